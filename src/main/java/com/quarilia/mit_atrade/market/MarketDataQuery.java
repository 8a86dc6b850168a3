/*
 * Two roles: instances send request codes through BaseDataQuery.query against the adapter path
 * given to super, while the static builders assemble one page of quote rows locally from ATradeApp
 * caches without any request. Each builder picks the page's index range, then takes each product's
 * cached quote Map from marketMap or fills a placeholder row. It collects the rows under "DATAS"
 * and, as a side effect, stores the comma-joined subscription ids of those rows in
 * ATradeApp.subscribeCode. buildPageData reads products from a block's code string;
 * buildPageDataFromList reads them from already filtered product Maps.
 */
package com.quarilia.mit_atrade.market;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.request.BaseDataQuery;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.PageRangeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MarketDataQuery extends BaseDataQuery {
	private static final String TAG = Logger.tagOf(MarketDataQuery.class);

	public MarketDataQuery() {
		super("marketAdapter.ylsoft?");
	}

	public final Map queryAllMarkets(Map parameters) {
		return this.query(parameters, "MT2002", true);
	}

	public final Map queryMarketQuotes(Map parameters) {
		return this.query(parameters, "MT2005", false);
	}

	public final Map queryMarketSnapshot(Map parameters) {
		return this.query(parameters, "MT2008", false);
	}

	/**
	 * 构建页码分页数据
	 */
	public static Map buildPageData(String sub_market, int pageIndex) {
		// sub_market is both the klineMap key of a comma-separated code list and a prefix stripped
		// from each code to get its productMap key; e.g. codes "AB01,AB02" with sub_market "AB"
		// give keys "01" and "02".
		int[] position = new int[2];

		Map totalDate = new HashMap();
		totalDate.put("STATE", "0");
		totalDate.put("MSG", "" + ATradeApp.pageSize);
		totalDate.put("SIZE", "" + ATradeApp.pageSize);
		totalDate.put("DATAS", "");

		List pageList = new ArrayList();

		// This runs outside the try, so a missing klineMap entry throws out to the caller, where
		// MarketListLoader catches it.
		String[] codes = ((String) ATradeApp.klineMap.get(sub_market)).split(",");
		try {
			// ******************生成列转行的Map结构的数据,需要设置所有字段、列名**********************************
			JSONArray JCols = new JSONArray();

			// Column names for placeholder rows: index 1 and 2 take the product's WID and WN,
			// every other column gets "0".
			JCols = new JSONArray(
					"[\"EXCHANGEID\",\"WAREID\",\"WARENAME\",\"OPENPRICE\",\"NEWPRICE\",\"RAISELOSE\",\"HIGHPRICE\",\"LOWPRICE\",\"AVGPRICE\",\"NOWNUM\",\"CONTNUM\",\"HODENUM\",\"SETPRICE\",\"BUYPRICE1\",\"BUYPRICE2\",\"BUYPRICE3\",\"BUYPRICE4\",\"BUYPRICE5\",\"BUYQTY1\",\"BUYQTY2\",\"BUYQTY3\",\"BUYQTY4\",\"BUYQTY5\",\"SALPRICE1\",\"SALPRICE2\",\"SALPRICE3\",\"SALPRICE4\",\"SALPRICE5\",\"SALQTY1\",\"SALQTY2\",\"SALQTY3\",\"SALQTY4\",\"SALQTY5\",\"ZDF\",\"COUNTMONEY\",\"COUNTDATE\",\"HQTIME\",\"SYSTIME\",\"COUNTTIME\",\"MODE\",\"FN\",\"FMVE\",\"MV\",\"HN\"]");

			position[0] = 0;
			position[1] = 1;
			// When everything fits on one page the range is 0 to the last index inclusive, e.g. 3
			// codes with pageSize 20 give 0..2; otherwise PageRangeUtils.getPageRange supplies the
			// bounds for pageIndex.
			if (codes.length <= ATradeApp.pageSize) {
				position[1] = codes.length - 1;
			} else {
				position = PageRangeUtils.getPageRange(pageIndex,
						ATradeApp.pageSize, codes.length);
			}
			Logger.logError(TAG, "本页品种序号：" + position[0] + "——" + position[1]);
			// ----------------对应每个产品的数据--------------------------------------------
			StringBuilder wareIds = new StringBuilder("");
			// Ceiling division counts pages, e.g. 45 codes at pageSize 20 give (45+19)/20 = 3.
			// With more than one page the loop below stops before position[1], while the
			// single-page loop includes it.
			if ((codes.length + ATradeApp.pageSize - 1) / ATradeApp.pageSize > 1) {
				// 多页
				for (int i = position[0]; i < position[1]; i++) {
					Map item = new HashMap();
					String key = codes[i].substring(sub_market.length());
					// The row is the cached marketMap Map itself, not a copy. A key missing from
					// productMap throws NullPointerException here; the outer catch swallows it, so
					// DATAS keeps the rows added so far and subscribeCode is not updated.
					if (ATradeApp.marketMap.containsKey(((Map) ATradeApp.productMap
							.get(key)).get("KEY"))) {
						item = (Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap
								.get(key)).get("KEY"));
					} else {
						Logger.logError(TAG, "缓存中没有该品种" + key);
						// ++++++++++一个产品对应的键值对+++++++++++
						for (int j = 0; j < JCols.length(); j++) {
							if (j == 1) {
								item.put("WAREID", ((Map) ATradeApp.productMap.get(key))
										.get("WID"));
							} else if (j == 2) {
								item.put("WARENAME", ((Map) ATradeApp.productMap.get(key))
										.get("WN"));
							} else {
								item.put(JCols.get(j).toString(), "0");
							}
						}
					}

					// 添加到报文中
					wareIds.append((String) ATradeApp.subscriptionMap.get(item
							.get("WAREID")) + ",");
					pageList.add(item);
				}
			} else {
				// 单页
				for (int i = position[0]; i <= position[1]; i++) {
					Map item = new HashMap();
					String key = codes[i].substring(sub_market.length());
					if (ATradeApp.marketMap.containsKey(((Map) ATradeApp.productMap
							.get(key)).get("KEY"))) {
						item = (Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap
								.get(key)).get("KEY"));
					} else {
						Logger.logError(TAG, "缓存中没有该品种" + key);
						// ++++++++++一个产品对应的键值对+++++++++++
						for (int j = 0; j < JCols.length(); j++) {
							if (j == 1) {
								item.put("WAREID", ((Map) ATradeApp.productMap.get(key))
										.get("WID"));
							} else if (j == 2) {
								item.put("WARENAME", ((Map) ATradeApp.productMap.get(key))
										.get("WN"));
							} else {
								item.put(JCols.get(j).toString(), "0");
							}
						}
					}
					// 添加到报文中
					wareIds.append((String) ATradeApp.subscriptionMap.get(item
							.get("WAREID")) + ",");
					pageList.add(item);
				}
			}
			// 保存本页品种的订阅串
			ATradeApp.subscribeCode = wareIds.substring(0,
					wareIds.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even after an exception, holding whatever rows were built.
		totalDate.put("DATAS", pageList);

		return totalDate;
	}

	/**
	 * 构建页码分页数据(过滤后)
	 */
	public static Map buildPageDataFromList(List list, int pageIndex) {
		// Same layout as buildPageData, but each list element is already a product Map carrying
		// KEY, WID and WN, so no klineMap or productMap lookup is needed; list must be non-null.
		int[] position = new int[2];

		Map totalDate = new HashMap();
		totalDate.put("STATE", "0");
		totalDate.put("MSG", "" + ATradeApp.pageSize);
		totalDate.put("SIZE", "" + ATradeApp.pageSize);
		totalDate.put("DATAS", "");

		List pageList = new ArrayList();

		try {
			// ******************生成列转行的Map结构的数据,需要设置所有字段、列名**********************************
			JSONArray JCols = new JSONArray();

			JCols = new JSONArray(
					"[\"EXCHANGEID\",\"WAREID\",\"WARENAME\",\"OPENPRICE\",\"NEWPRICE\",\"RAISELOSE\",\"HIGHPRICE\",\"LOWPRICE\",\"AVGPRICE\",\"NOWNUM\",\"CONTNUM\",\"HODENUM\",\"SETPRICE\",\"BUYPRICE1\",\"BUYPRICE2\",\"BUYPRICE3\",\"BUYPRICE4\",\"BUYPRICE5\",\"BUYQTY1\",\"BUYQTY2\",\"BUYQTY3\",\"BUYQTY4\",\"BUYQTY5\",\"SALPRICE1\",\"SALPRICE2\",\"SALPRICE3\",\"SALPRICE4\",\"SALPRICE5\",\"SALQTY1\",\"SALQTY2\",\"SALQTY3\",\"SALQTY4\",\"SALQTY5\",\"ZDF\",\"COUNTMONEY\",\"COUNTDATE\",\"HQTIME\",\"SYSTIME\",\"COUNTTIME\",\"MODE\",\"FN\",\"FMVE\",\"MV\",\"HN\"]");

			position[0] = 0;
			position[1] = 1;
			// An empty list gives the range 0..-1 and zero pages, so the single-page loop adds
			// nothing and subscribeCode is left unchanged.
			if (list.size() <= ATradeApp.pageSize) {
				position[1] = list.size() - 1;
			} else {
				position = PageRangeUtils.getPageRange(pageIndex,
						ATradeApp.pageSize, list.size());
			}
			Logger.logError(TAG, "本页品种序号：" + position[0] + "——" + position[1]);
			// ----------------对应每个产品的数据--------------------------------------------
			StringBuilder wareIds = new StringBuilder("");
			if ((list.size() + ATradeApp.pageSize - 1) / ATradeApp.pageSize > 1) {
				// 多页
				for (int i = position[0]; i < position[1]; i++) {
					Map item = new HashMap();
					if (ATradeApp.marketMap
							.containsKey(((Map) list.get(i)).get("KEY"))) {
						item = (Map) ATradeApp.marketMap.get(((Map) list
								.get(i)).get("KEY"));
					} else {
						Logger.logError(TAG, "缓存中没有该品种"
								+ (String) ((Map) list.get(i)).get("KEY"));
						// ++++++++++一个产品对应的键值对+++++++++++
						for (int j = 0; j < JCols.length(); j++) {
							if (j == 1) {
								item.put("WAREID", ((Map) list.get(i)).get("WID"));
							} else if (j == 2) {
								item.put("WARENAME", ((Map) list.get(i))
										.get("WN"));
							} else {
								item.put(JCols.get(j).toString(), "0");
							}
						}
					}

					// 添加到报文中
					wareIds.append((String) ATradeApp.subscriptionMap.get(item
							.get("WAREID")) + ",");
					pageList.add(item);
				}
			} else {
				// 单页
				for (int i = position[0]; i <= position[1]; i++) {
					Map item = new HashMap();
					if (ATradeApp.marketMap
							.containsKey(((Map) list.get(i)).get("KEY"))) {
						item = (Map) ATradeApp.marketMap.get(((Map) list
								.get(i)).get("KEY"));
					} else {
						Logger.logError(TAG, "缓存中没有该品种"
								+ (String) ((Map) list.get(i)).get("KEY"));
						// ++++++++++一个产品对应的键值对+++++++++++
						for (int j = 0; j < JCols.length(); j++) {
							if (j == 1) {
								item.put("WAREID", ((Map) list.get(i)).get("WID"));
							} else if (j == 2) {
								item.put("WARENAME", ((Map) list.get(i))
										.get("WN"));
							} else {
								item.put(JCols.get(j).toString(), "0");
							}
						}
					}
					// 添加到报文中
					wareIds.append((String) ATradeApp.subscriptionMap.get(item
							.get("WAREID")) + ",");
					pageList.add(item);
				}
			}
			// 保存本页品种的订阅串
			ATradeApp.subscribeCode = wareIds.substring(0,
					wareIds.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		totalDate.put("DATAS", pageList);

		return totalDate;
	}
}
