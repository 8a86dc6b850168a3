/*
 * Keeps quote rows for the change column set and applies pushed updates to them. Each pushed
 * record is merged over the stored row by mergeWithChange, which also fills RAISELOSE and ZDF from
 * NEWPRICE and SETPRICE when the push omits both. The old and merged values are then compared
 * column by column to set each row's change flags and state flags. removeMarket resets those flags
 * and the row's update time, and mergeWithChange is package-visible so FuturesMarketList and
 * SpotMarketList reuse it.
 */
package com.quarilia.mit_atrade.commons.widget.priceListview.entity.market;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalMath;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述：3n1行情数据集合，有两列数据不在接受数据的msg中，需要重新计算得出
 * 
 */
public final class ChangeMarketList extends MarketList {

	public ChangeMarketList(List wareList) {
		super(wareList);
	}

	/**
	 * 推送该品种的所有行情数据，作对应的更新
	 */
	@Override
	public final void updateMarkets(List updateMarketList) {
		if (!ListUtil.isEmpty(updateMarketList)) {
			Map markTimes = new HashMap();
			for (int i = 0; i < updateMarketList.size(); i++) {
				Map msg = ((DataRecord) updateMarketList.get(i)).toMap();
				String setPrice;

				// A SETPRICE or WAREID absent from the push stays null; a missing SETPRICE falls
				// back to the stored one below, and records whose WAREID is not indexed are
				// skipped without logging.
				if (msg.containsKey("SETPRICE")) {
					setPrice = (String) msg.get("SETPRICE");
				} else {
					setPrice = null;
				}

				String wareID;
				if (msg.containsKey("WAREID")) {
					wareID = (String) msg.get("WAREID");
				} else {
					wareID = null;
				}

				if (!ListUtil.isEmpty(markets)
						&& indexByWareId.containsKey(wareID)) {
					markTimes.put(wareID, Long.valueOf(System.currentTimeMillis()));
					int j = ((Integer) indexByWareId.get(wareID))
							.intValue();
					EntyMarket mk = (EntyMarket) markets
							.get(j);
					// The row is reinserted at the same index j after the column loop, so
					// positions in indexByWareId stay valid for later records in the batch.
					markets.remove(j);

					// Column definitions are a flat list with three entries per key: entry k*3 is
					// the data key and k*3+2 the type code. The loop runs column.size() times, so
					// the defs list needs three entries for every key.
					List column = ATradeApp.tradeConfig
							.getChangeColumnKeys();
					List tables = ATradeApp.tradeConfig.getChangeColumnDefs();
					Map dataHistory = mk.getData();

					if (setPrice == null) {
						setPrice = (String) dataHistory.get("SETPRICE");
					}
					if (wareID == null) {
						wareID = (String) dataHistory.get("WAREID");
					}

					// Writing the stored name into the push makes the merge keep the stored
					// WARENAME even when the push carries its own.
					msg.put("WARENAME", dataHistory.get("WARENAME"));

					// 组装新数据
					Map copyMsg = mergeWithChange(dataHistory, msg);

					// 更新数据
					mk.setData(copyMsg);

					// mergeWithChange builds a new map and never writes to dataHistory, so
					// dataHistory still holds the pre-push values compared below. statusFlag is
					// the change-flag map and amendFlag the state-flag map; both are edited in
					// place and set back after the loop.
					Map statusFlag = mk.getChangeFlags();
					Map amendFlag = mk.getStateFlags();
					String type;
					int setPriceState;

					for (int k = 0; k < column.size(); k++) {
						type = (String) tables.get(k * 3 + 2);
						String newStr = (String) copyMsg.get(tables
								.get(k * 3));
						String oldStr = (String) dataHistory.get(tables
								.get(k * 3));
						// Type "1": when the value moved and the stored SETPRICE exists and does
						// not start with "0", the change flag becomes comparePrice(new value,
						// SETPRICE) and the state flag is highlighted; for example "99" to "101"
						// with SETPRICE "100" gives STATE_UP.
						if ("1".equals(type)) {
							if (!isSamePrice(newStr, oldStr)
									&& dataHistory.get("SETPRICE") != null
									&& !((String) dataHistory.get("SETPRICE"))
											.startsWith("0")) {
								setPriceState = comparePrice(
										(String) copyMsg.get(tables
												.get(k * 3)), setPrice);
								statusFlag.put(tables.get(k * 3),
										setPriceState);
								amendFlag.put(tables.get(k * 3),
										(CommonUtils.STATE_HIGHLIGHT));
							}
						} else if ("2".equals(type)
								&& dataHistory.get("SETPRICE") != null
								&& !((String) dataHistory.get("SETPRICE"))
										.startsWith("0")) {
							// Type "2", with the same SETPRICE check: a moved value sets the
							// change flag to STATE_FLAT, and the state flag becomes STATE_SPECIAL
							// even when the value is unchanged.
							if (!isSamePrice(newStr, oldStr)) {
								statusFlag.put(tables.get(k * 3),
										CommonUtils.STATE_FLAT);
							}
							amendFlag.put(tables.get(k * 3),
									CommonUtils.STATE_SPECIAL);
						} else if ("3".equals(type)
								&& dataHistory.get("SETPRICE") != null
								&& !((String) dataHistory.get("SETPRICE"))
										.startsWith("0")) {
							// Type "3" follows NEWPRICE rather than its own column: if NEWPRICE
							// moved, the change flag is NEWPRICE compared with SETPRICE and the
							// state flag is highlighted.
							String newPrice = (String) copyMsg.get("NEWPRICE");
							String oldPrice = (String) dataHistory
									.get("NEWPRICE");

							if (!isSamePrice(newPrice, oldPrice)) {

								setPriceState = comparePrice(newPrice,
										setPrice);
								statusFlag.put(tables.get(k * 3),
										setPriceState);
								amendFlag.put(tables.get(k * 3),
										(CommonUtils.STATE_HIGHLIGHT));
							}
						} else {
							// Reached for other type codes, and for types "2" and "3" when the
							// stored SETPRICE is missing or starts with "0"; only the change flag
							// is reset.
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
	 * Leaves the row in markets and only resets it: type "1" state flags become getPriceState of
	 * the column value against SETPRICE, type "3" NEWPRICE against SETPRICE, and every change flag
	 * becomes STATE_NORMAL. Returns false when the ware is not indexed.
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

			List column = ATradeApp.tradeConfig.getChangeColumnKeys();
			List tables = ATradeApp.tradeConfig.getChangeColumnDefs();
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
			// updateTimes is non-null here because loadMarkets creates it whenever it fills
			// markets.
			updateTimes.remove(wareId);
			result = true;
		}
		return result;

	}

	@Override
	protected final List getColumnKeys() {
		return ATradeApp.tradeConfig.getChangeColumnKeys();
	}

	/**
	 * 使用原始数据和变更数据构造map
	 */
	static Map mergeWithChange(Map originMap, Map changeMap) {
		// Only keys already in originMap are copied, taking the pushed value where one exists;
		// keys found only in changeMap are dropped, apart from RAISELOSE and ZDF below. Each value
		// is stored through toString, and originMap is not modified.
		Map copyMsg = new HashMap();
		Iterator iterator = originMap.entrySet().iterator();
		String value;
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			if (changeMap.containsKey(entry.getKey())) {
				value = ((String) changeMap.get(entry.getKey())).toString();
				copyMsg.put(entry.getKey().toString(), value);
			} else {
				copyMsg.put(entry.getKey().toString(), entry.getValue()
						.toString());
			}
		}

		// 推送中未带涨跌和涨跌幅且最新价有效时，根据最新价计算补齐
		if (!changeMap.containsKey("ZDF")
				&& !changeMap.containsKey("RAISELOSE")
				&& changeMap.containsKey("NEWPRICE")
				&& !((String) changeMap.get("NEWPRICE")).startsWith("0")) {
			// Reached only when the push omits both ZDF and RAISELOSE and its NEWPRICE does not
			// start with "0". SETPRICE comes from the push if present, else from the stored row:
			// NEWPRICE "105" and SETPRICE "100" give RAISELOSE as the text of 105 − 100 and ZDF as
			// toPercent of 5 / 100; with no SETPRICE anywhere both become "--".
			if (changeMap.containsKey("SETPRICE")
					&& changeMap.containsKey("NEWPRICE")
					&& !((String) changeMap.get("NEWPRICE")).startsWith("0")) {
				copyMsg.put("RAISELOSE", DecimalMath.subtract(DecimalParser.
						toDecimal((String) changeMap.get("NEWPRICE")),
						DecimalParser.toDecimal((String) changeMap.get("SETPRICE"))) + "");
				copyMsg.put(
						"ZDF",
						DecimalMath.toPercent(DecimalMath.divide(
								DecimalMath.subtract(DecimalParser.toDecimal((String) changeMap.get("NEWPRICE")),
					DecimalParser.toDecimal((String) changeMap.get("SETPRICE"))),
					DecimalParser.toDecimal((String) changeMap.get("SETPRICE")))) + "");
			} else if (originMap.containsKey("SETPRICE")
					&& changeMap.containsKey("NEWPRICE")
					&& !((String) changeMap.get("NEWPRICE")).startsWith("0")) {
				copyMsg.put("RAISELOSE", DecimalMath.subtract(DecimalParser.
						toDecimal((String) changeMap.get("NEWPRICE")),
						DecimalParser.toDecimal((String) originMap.get("SETPRICE"))) + "");
				copyMsg.put(
						"ZDF",
						DecimalMath.toPercent(DecimalMath.divide(
								DecimalMath.subtract(DecimalParser.toDecimal((String) changeMap.get("NEWPRICE")),
								DecimalParser.toDecimal((String) originMap.get("SETPRICE"))),
								DecimalParser.toDecimal((String) originMap.get("SETPRICE")))) + "");
			} else {
				copyMsg.put("RAISELOSE", "--");
				copyMsg.put("ZDF", "--");
			}
		}
		// If the push carries only one of ZDF and RAISELOSE, the other is not computed and keeps
		// its stored value.
		return copyMsg;
	}

	@Override
	protected final List getColumnDefs() {
		return ATradeApp.tradeConfig.getChangeColumnDefs();
	}
}
