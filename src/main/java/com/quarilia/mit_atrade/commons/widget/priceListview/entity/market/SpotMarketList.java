/*
 * Keeps quote rows for the spot column set and applies pushed updates to them. Each push is merged
 * over the stored row with ChangeMarketList.mergeWithChange, and for each configured column the
 * old and merged values decide the row's change flags, measured against SETPRICE, and its state
 * flags. Unlike ChangeMarketList, no check on the stored SETPRICE gates this. removeMarket resets
 * the flags and drops the update time, and pushes for unknown wares are skipped without logging.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview.entity.market;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：现货行情数据集合
 * 
 */
public final class SpotMarketList extends MarketList {

	public SpotMarketList(List wareList) {
		super(wareList);
	}

	@Override
	protected final List getColumnKeys() {
		return ATradeApp.tradeConfig.getSpotColumnKeys();
	}

	@Override
	protected final List getColumnDefs() {
		return ATradeApp.tradeConfig.getSpotColumnDefs();
	}

	@Override
	public final void updateMarkets(List updateMarketList) {
		if (!ListUtil.isEmpty(updateMarketList)) {
			Map markTimes = new HashMap();
			for (int i = 0; i < updateMarketList.size(); i++) {
				Map msg = ((DataRecord) updateMarketList.get(i)).toMap();

				int newPriceState;

				String setPrice = (String) msg.get("SETPRICE");

				String wareID = (String) msg.get("WAREID");

				if (!ListUtil.isEmpty(markets)
						&& indexByWareId.containsKey(wareID)) {
					// Times for the batch reach updateTimes after the loop, so a ware pushed twice
					// keeps the later stamp.
					markTimes.put(wareID, Long.valueOf(System.currentTimeMillis()));
					int j = ((Integer) indexByWareId.get(wareID))
							.intValue();

					EntyMarket mk = (EntyMarket) markets
							.get(j);
					// Reinserted at index j below, so indexByWareId stays valid.
					markets.remove(j);

					List column = ATradeApp.tradeConfig
							.getSpotColumnKeys();
					List tables = ATradeApp.tradeConfig.getSpotColumnDefs();
					Map dataHistory = mk.getData();
					msg.put("WARENAME", dataHistory.get("WARENAME"));
					// 推送只带变动字段：与原数据合并（同ChangeMarketList），昨结算取合并后的
					msg = ChangeMarketList.mergeWithChange(dataHistory, msg);
					// SETPRICE is reread from the merged map, so a push without it uses the stored
					// value.
					setPrice = (String) msg.get("SETPRICE");
					mk.setData(msg);

					// statusFlag is the change-flag map and amendFlag the state-flag map, both
					// edited in place and set back after the loop; dataHistory still holds
					// pre-push values because the merge builds a new map.
					Map statusFlag = mk.getChangeFlags();
					Map amendFlag = mk.getStateFlags();
					String type;

					for (int k = 0; k < column.size(); k++) {
						type = (String) tables.get(k * 3 + 2);
						String newStr = (String) msg.get(tables
								.get(k * 3));
						String oldStr = (String) dataHistory.get(tables
								.get(k * 3));
						// Type "1": a moved value sets the change flag to comparePrice(value,
						// SETPRICE) and highlights the state flag; for example "99" to "102" with
						// SETPRICE "100" gives STATE_UP. An unchanged value leaves both flags
						// alone.
						if ("1".equals(type)) {
							if (!isSamePrice(newStr, oldStr)) {
								newPriceState = comparePrice(
										(String) msg.get(tables
												.get(k * 3)), setPrice);
								statusFlag.put(tables.get(k * 3),
										newPriceState);
								amendFlag.put(tables.get(k * 3),
										(CommonUtils.STATE_HIGHLIGHT));
							}
						} else if ("2".equals(type)) {
							// Type "2": a moved value sets the change flag to STATE_FLAT, and the
							// state flag becomes STATE_SPECIAL either way.
							if (!isSamePrice(newStr, oldStr)) {
								statusFlag.put(tables.get(k * 3),
										CommonUtils.STATE_FLAT);
							}
							amendFlag.put(tables.get(k * 3),
									CommonUtils.STATE_SPECIAL);
						} else if ("3".equals(type)) {

							// Type "3" columns follow NEWPRICE: if it moved, the change flag is
							// NEWPRICE against SETPRICE and the state flag is highlighted.
							String newPrice = (String) msg.get("NEWPRICE");
							String oldPrice = (String) dataHistory
									.get("NEWPRICE");

							if (!isSamePrice(newPrice, oldPrice)) {

								newPriceState = comparePrice(newPrice,
										setPrice);
								statusFlag.put(tables.get(k * 3),
										newPriceState);
								amendFlag.put(tables.get(k * 3),
										(CommonUtils.STATE_HIGHLIGHT));
							}
						} else {
							// Any other type only has its change flag reset.
							statusFlag.put(tables.get(k * 3),
									CommonUtils.STATE_NORMAL);
						}
					}

					mk.setStateFlags(amendFlag);
					mk.setChangeFlags(statusFlag);
					markets.add(j, mk);
				}
			}
			if (updateTimes == null) {
				updateTimes = new HashMap();
			}
			updateTimes.putAll(markTimes);
		} else {
			Logger.logError("EntyMarketList", "推送接受数据异常为空=======>"
					+ updateMarketList);
		}
	}

	/**
	 * Keeps the row in markets: type "1" state flags become the column value against SETPRICE,
	 * type "3" NEWPRICE against SETPRICE, both via getPriceState, and every change flag becomes
	 * STATE_NORMAL. The update time is dropped and true returned, or false when the ware is not
	 * indexed.
	 */
	@Override
	public final boolean removeMarket(String wareId) {
		boolean result = false;
		if (!ListUtil.isEmpty(markets) && indexByWareId.containsKey(wareId)) {
			int removeIndex = ((Integer) indexByWareId
					.get(wareId)).intValue();
			EntyMarket mk = (EntyMarket) markets
					.get(removeIndex);

			String setPrice = (String) mk.getData().get("SETPRICE");
			int newPriceState = CommonUtils.getPriceState((String) mk
					.getData().get("NEWPRICE"), setPrice);

			List column = ATradeApp.tradeConfig.getSpotColumnKeys();
			List tables = ATradeApp.tradeConfig.getSpotColumnDefs();
			String type;
			for (int i = 0; i < column.size(); i++) {
				type = (String) tables.get(i * 3 + 2);
				if ("1".equals(type)) {
					int setPriceState = CommonUtils.getPriceState(
							(String) ((EntyMarket) markets
									.get(removeIndex)).getData()
									.get(tables.get(i * 3)), setPrice);
					((EntyMarket) markets.get(removeIndex)).getStateFlags()
							.put(tables.get(i * 3), setPriceState);
				} else if ("3".equals(type)) {
					((EntyMarket) markets.get(removeIndex)).getStateFlags()
							.put(tables.get(i * 3), newPriceState);
				}
				((EntyMarket) markets.get(removeIndex)).getChangeFlags()
						.put(tables.get(i * 3), CommonUtils.STATE_NORMAL);
			}
			// updateTimes is created with markets in loadMarkets, so it is set here.
			updateTimes.remove(wareId);
			result = true;
		}
		return result;

	}
}
