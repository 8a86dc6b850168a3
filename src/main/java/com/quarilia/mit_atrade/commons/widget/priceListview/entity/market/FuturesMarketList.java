/*
 * Keeps quote rows for the futures column set and applies pushed updates that carry only changed
 * fields. Each push is merged over the stored row with ChangeMarketList.mergeWithChange, then only
 * state flags are recomputed, comparing each column with its own previous value rather than with
 * SETPRICE; change flags are left as they were. removeMarket resets a row's flags and drops its
 * update time, and both methods log wares they cannot find.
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
 * 描述：期货行情数据集合
 * 
 */
public final class FuturesMarketList extends MarketList {

	public FuturesMarketList(List wareList) {
		super(wareList);
	}

	/**
	 * 对外部实现类的使用该id的数据列表进行更新
	 */
	@Override
	public final void updateMarkets(List updateMarketList) {
		if (!ListUtil.isEmpty(updateMarketList)) {
			Map markTimes = new HashMap();
			for (int i = 0; i < updateMarketList.size(); i++) {
				Map msg = ((DataRecord) updateMarketList.get(i)).toMap();

				int newPriceState;

				String wareID = (String) msg.get("WAREID");

				if (!ListUtil.isEmpty(markets)
						&& indexByWareId.containsKey(wareID)) {
					// Stamped per ware; the batch's times reach updateTimes only after the loop,
					// so a ware pushed twice keeps the later time.
					markTimes.put(wareID, Long.valueOf(System.currentTimeMillis()));
					int j = ((Integer) indexByWareId.get(wareID))
							.intValue();

					EntyMarket mk = (EntyMarket) markets
							.get(j);
					// Reinserted at index j below, so indexByWareId stays valid for the rest of
					// the batch.
					markets.remove(j);

					List column = ATradeApp.tradeConfig
							.getFuturesColumnKeys();
					List tables = ATradeApp.tradeConfig.getFuturesColumnDefs();
					Map dataHistory = mk.getData();
					msg.put("WARENAME", dataHistory.get("WARENAME"));
					// 推送只带变动字段：与原数据合并（同ChangeMarketList）
					msg = ChangeMarketList.mergeWithChange(dataHistory, msg);
					mk.setData(msg);

					Map amendFlag = mk.getStateFlags();
					String type;
					String newStr;
					String oldStr;
					int setPriceState;
					// Type "1" state flags are getPriceState(new value, old value) of the same
					// column; type "2" is always STATE_SPECIAL; type "3" is comparePrice of the
					// new NEWPRICE against the previous one, so "100" falling to "98" gives
					// STATE_DOWN. Other types keep their flag.
					for (int k = 0; k < column.size(); k++) {
						type = (String) tables.get(k * 3 + 2);
						newStr = (String) msg.get(tables.get(k * 3));
						oldStr = (String) dataHistory.get(tables
								.get(k * 3));
						if ("1".equals(type)) {
							setPriceState = CommonUtils.getPriceState(newStr, oldStr);
							amendFlag.put(tables.get(k * 3), setPriceState);
						} else if ("2".equals(type)) {
							amendFlag.put(tables.get(k * 3),
									CommonUtils.STATE_SPECIAL);
						} else if ("3".equals(type)) {
							String newPrice = (String) msg.get("NEWPRICE");
							String oldPrice = (String) dataHistory
									.get("NEWPRICE");
							newPriceState = comparePrice(newPrice, oldPrice);

							amendFlag.put(tables.get(k * 3), newPriceState);
						}
					}

					mk.setStateFlags(amendFlag);
					markets.add(j, mk);
				} else {
					// Pushes for wares missing from indexByWareId, or arriving before any rows
					// exist, are only logged.
					Logger.logInfo("EntyMarketList", "mWareIDPosition:"
							+ indexByWareId + ";wareID:" + wareID);
					Logger.logInfo("EntyMarketList", "本地数据为空====>" + markets
							+ "==或没有找到索引中存在改品种==>" + wareID);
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
	 * 重置该品种的状态标识，并移除其更新时间
	 */
	@Override
	public final boolean removeMarket(String wareId) {
		// Type "1" state flags are reset to STATE_HIGHLIGHT rather than recomputed against
		// SETPRICE; type "3" gets getPriceState(NEWPRICE, SETPRICE); every change flag becomes
		// STATE_NORMAL. The row stays in markets, and false is returned when the ware is not
		// indexed.
		boolean result = false;
		if (!ListUtil.isEmpty(markets) && indexByWareId.containsKey(wareId)) {
			int removeIndex = ((Integer) indexByWareId
					.get(wareId)).intValue();
			int newPriceState;
			EntyMarket mk = (EntyMarket) markets
					.get(removeIndex);

			String setPrice = (String) mk.getData().get("SETPRICE");
			newPriceState = CommonUtils.getPriceState((String) mk
					.getData().get("NEWPRICE"), setPrice);

			List column = ATradeApp.tradeConfig.getFuturesColumnKeys();
			List tables = ATradeApp.tradeConfig.getFuturesColumnDefs();
			String type;
			for (int i = 0; i < column.size(); i++) {
				type = (String) tables.get(i * 3 + 2);
				// 需要重置该品种所有状态flag
				if ("1".equals(type)) {
					((EntyMarket) markets.get(removeIndex)).getStateFlags()
							.put(tables.get(i * 3), CommonUtils.STATE_HIGHLIGHT);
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
		} else {
			Logger.logInfo("EntyMarketList", "本地数据为空====>" + markets
					+ "==或没有找到索引中存在改品种==>" + wareId);
		}
		return result;
	}

	@Override
	protected final List getColumnKeys() {
		return ATradeApp.tradeConfig.getFuturesColumnKeys();
	}

	@Override
	protected final List getColumnDefs() {
		return ATradeApp.tradeConfig.getFuturesColumnDefs();
	}
}
