package com.quarilia.mit_atrade.commons.widget.priceListview.entity.market;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.CommonUtils;
import com.quarilia.mit_atrade.commons.util.list.ListUtil;
import com.quarilia.mit_atrade.commons.util.map.MapUtil;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.widget.priceListview.entity.EntyMarket;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for the quote lists: holds one EntyMarket per ware in markets, a ware-ID-to-position index,
 * parallel ID and name lists, and last-push times per ware. The constructor builds all of them
 * through loadMarkets, which calls the subclass getColumnKeys and getColumnDefs before the
 * subclass constructor body runs, so those overrides must not depend on subclass fields.
 * Subclasses apply pushes in place by position, so sortBy rebuilds the index and both lists after
 * reordering. isSamePrice and comparePrice are the shared price tests.
 */
public abstract class MarketList {
	protected List markets;
	/**
	 * Ware ID to the System.currentTimeMillis() of its last applied push; removeMarket drops the
	 * entry.
	 */
	protected Map updateTimes;
	/**
	 * Ware ID to its position in markets, kept in step by loadMarkets and sortBy and used by every
	 * updateMarkets and removeMarket to find a row.
	 */
	protected Map indexByWareId;

	protected List wareIds;
	protected List wareNames;

	public MarketList(List wareList) {
		loadMarkets(wareList);
	}

	/**
	 * 判断两个字符串的价格是否相等
	 * 
	 * @param originPrice
	 *            源价格
	 * @param destPrice
	 *            目标价格
	 */
	protected static boolean isSamePrice(String originPrice, String destPrice) {
		// Non-numeric text counts as "0", and values are compared as doubles, so "1.50" equals
		// "1.5".
		if (!DecimalParser.isNumeric(originPrice))
			originPrice = "0";
		if (!DecimalParser.isNumeric(destPrice))
			destPrice = "0";
		Double originVal = DecimalParser.toDouble(originPrice);
		Double destVal = DecimalParser.toDouble(destPrice);

		return originVal.doubleValue() == destVal.doubleValue();
	}

	/**
	 * 比较两个价格，返回涨、跌或持平的状态
	 */
	protected static int comparePrice(String originPrice, String destPrice) {
		// Non-numeric input becomes "0", and an origin of exactly "0" gives STATE_FLAT; otherwise
		// ("101", "100") gives STATE_UP, ("99", "100") STATE_DOWN and equal values STATE_FLAT. The
		// zero test is on the text, so "0.00" is compared numerically.
		if (!DecimalParser.isNumeric(originPrice))
			originPrice = "0";
		if (!DecimalParser.isNumeric(destPrice))
			destPrice = "0";
		Double originVal = Double.valueOf(originPrice);
		Double destVal = Double.valueOf(destPrice);

		return "0".equals(originPrice) ? CommonUtils.STATE_FLAT : originVal
				.doubleValue() == destVal.doubleValue() ? CommonUtils.STATE_FLAT
				: (originVal.doubleValue() > destVal.doubleValue()) ? CommonUtils.STATE_UP
						: CommonUtils.STATE_DOWN;
	}

	/**
	 * An empty list leaves markets, indexByWareId, wareIds, wareNames and updateTimes unset. Each
	 * entry's position i goes into the index, so a repeated WAREID keeps only its last position.
	 */
	private void loadMarkets(List wareList) {
		if (!ListUtil.isEmpty(wareList)) {
			if (updateTimes == null) {
				updateTimes = new HashMap();
			}
			List lists = new ArrayList();
			Map wareIDPosition = new HashMap();
			int setPriceState;
			int newPriceState;
			List wareIds = new ArrayList();
			List wareNames = new ArrayList();

			for (int i = 0; i < wareList.size(); i++) {
				EntyMarket market = new EntyMarket();

				String setPrice = (String) ((Map) wareList.get(i))
						.get("SETPRICE");
				String newPrice = (String) ((Map) wareList.get(i))
						.get("NEWPRICE");

				newPriceState = CommonUtils.getPriceState(newPrice, setPrice);

				market.setData(((Map) wareList.get(i)));
				market.setWareId((String) ((Map) wareList.get(i)).get("WAREID"));

				market.setWareName((String) ((Map) wareList.get(i)).get("WARENAME"));

				wareIds.add(((Map) wareList.get(i)).get("WAREID"));
				wareNames.add(((Map) wareList.get(i)).get("WARENAME"));
				wareIDPosition.put(((Map) wareList.get(i)).get("WAREID"), i);

				Map statusFlag = new HashMap();
				Map amendFlag = new HashMap();
				List columnKeys = getColumnKeys();
				List columnDefs = getColumnDefs();
				// State flags start per column type: "0" STATE_HIGHLIGHT, "1" the column value
				// against SETPRICE via getPriceState (STATE_HIGHLIGHT in OTC mode), "2"
				// STATE_SPECIAL, "3" NEWPRICE against SETPRICE, others STATE_NORMAL; change flags
				// start empty.
				if (!ListUtil.isEmpty(columnKeys)) {
					for (int j = 0; j < columnKeys.size(); j++) {
						String tableType = (String) columnDefs.get(j * 3 + 2);
						if ("0".equals(tableType)) {
							statusFlag
									.put(columnDefs.get(j * 3), CommonUtils.STATE_HIGHLIGHT);
						} else if ("1".equals(tableType)) {
							setPriceState = CommonUtils.getPriceState(
									(String) ((Map) wareList.get(i)).get(columnDefs
											.get(j * 3)), setPrice);
							// OTC模式下此类列不与SETPRICE比较
							if (ATradeApp.tradePattern
									.equals(TradePattern.OTC)) {
								statusFlag.put(columnDefs
										.get(j * 3),
										CommonUtils.STATE_HIGHLIGHT);
							} else {
								statusFlag.put(columnDefs.get(j * 3),
										setPriceState);
							}
						} else if ("2".equals(tableType)) {
							statusFlag.put(columnDefs.get(j * 3),
									CommonUtils.STATE_SPECIAL);
						} else if ("3".equals(tableType)) {
							statusFlag.put(columnDefs.get(j * 3),
									newPriceState);
						} else {
							statusFlag.put(columnDefs.get(j * 3),
									CommonUtils.STATE_NORMAL);
						}
					}
				}

				market.setStateFlags(statusFlag);
				market.setChangeFlags(amendFlag);
				lists.add(market);
			}
			this.wareIds = wareIds;
			this.wareNames = wareNames;
			this.indexByWareId = wareIDPosition;
			markets = lists;
		}
	}

	public abstract void updateMarkets(List updateMarketList);

	protected abstract List getColumnKeys();

	protected abstract List getColumnDefs();

	/**
	 * Sorts markets in place with MarketComparator, then rewrites each index entry and refills
	 * wareIds and wareNames in the new order, because updates locate rows by position. The same
	 * list instances are kept, so lists already handed out by the getters see the new order; an
	 * empty list is only logged.
	 */
	public final List sortBy(int sortId, boolean isDesc) {
		if (!ListUtil.isEmpty(markets) && !MapUtil.isEmpty(indexByWareId)) {
			Collections.sort(markets, new MarketComparator(this, sortId,
					isDesc));
			wareIds.clear();
			wareNames.clear();

			for (int i = 0; i < markets.size(); i++) {
				indexByWareId.put(((EntyMarket) markets.get(i)).getWareId(),
						i);
				wareIds.add(((EntyMarket) markets.get(i)).getWareId());
				wareNames.add(((EntyMarket) markets.get(i)).getWareName());
			}
		} else {
			Logger.logInfo("EntyMarketList", "数据源为空========>" + markets);
		}
		return markets;
	}

	public abstract boolean removeMarket(String wareId);

	public final List getMarkets() {
		return markets;
	}

	public final Map getUpdateTimes() {
		return updateTimes;
	}

	public final List getWareIds() {
		return wareIds;
	}

	public final List getWareNames() {
		return wareNames;
	}
}
