/*
 * Turns quote-server K-line responses and live market quotes into lists of DataRecord bars for
 * charting, keeping per-product bar caches in step. parseDailyKLine handles intraday minute bars:
 * it strips the text header, parses the JSON array, merges it with the caller's klineMap cache
 * through mergeKLineArray or builds a fresh list with parseKLineArray, then runs the 5, 10, 20 and
 * 30 period moving averages and may put the initMap history in front. buildKLineData handles day,
 * week and month bars, copying the bars cached in ATradeApp.alarmMap and folding the current quote
 * from ATradeApp.marketMap into the newest bar. Both read static maps on ATradeApp and write their
 * result back to a cache before returning.
 */
package com.quarilia.mit_atrade.commons.socket.codec;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.json.JsonMapParser;
import com.quarilia.mit_atrade.commons.util.number.DecimalMath;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.util.datetime.DateTimeUtils;
import com.quarilia.mit_atrade.commons.util.indicator.MovingAverage;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 曲线数据工具类
 */
public final class KLineDataUtils {

	/**
	 * <p>Description: 根据品种代码获取开市时间</p> 
	 * @param codeID 品种代码
	 * @return 开市时间
	 */
	private static String getOpenTime(String codeID) {
		// 根据品种代码获取交易日信息、获取市场订阅信息
		String sessionStr = (String) ATradeApp.sessionMap.get(((String) ATradeApp.subscriptionMap.get(codeID)).substring(0, 2));
		// Both lookups key on the first two characters of the product's subscription entry; a
		// product with no subscription entry, or a key missing from either map, ends in a
		// NullPointerException, which neither this method nor the JSONException handler in
		// parseDailyKLine catches.
		String subscrStr = (String) ATradeApp.depthMap.get(((String) ATradeApp.subscriptionMap.get(codeID)).substring(0, 2));
		// The result is the second comma field of the session string followed by the start of the
		// first range in the depth string with colons removed; a depth string starting
		// "09:00-11:30," contributes "0900".
		String openMarketStr = sessionStr.split(",")[1] + subscrStr.split(",")[0].split("-")[0].replace(":", "");
		Logger.logDebug("KLineDatasUtils", "该品种开市时间为：" + openMarketStr);
		return openMarketStr;
	}
	
	/**
	 * <p>Description: 解析当日分时数据，返回当前界面需要的数据集合</p>
	 * @param resp 响应
	 * @param prefix 前缀
	 * @param period 分K周期
	 * @param klineMap 本地缓存的当日分时数据集合
	 * @param initMap 本地缓存的初始数据集合
	 * @return
	 */
	public static List parseDailyKLine(String resp, String prefix, String period, Map klineMap, Map initMap) {
		String dailyStatusInfo = null; // 首条记录的JSON串
		List respList = null; // 最终返回的集合
		Map dataMap = null; // array元素转换的 map
		DataRecord dataRecord = null;
		List localList = null; // 本地缓存
		
		respList = new ArrayList(); // 最终返回的list集合，注意与本地缓存集合的区分
		
		try {
			// Only the text after prefix and period is parsed, so resp must begin with both; a
			// resp shorter than the two makes substring throw StringIndexOutOfBoundsException,
			// which the JSONException handler does not catch.
			JSONArray klineArray = new JSONArray(resp.substring(prefix.length() + period.length()));
			// An empty array skips all work, leaving klineMap untouched and returning an empty
			// list.
			if (klineArray.length() > 0) {
				Logger.logError("KLineDatasUtils", "收到当日" + period + "分响应数据，数据量：" + klineArray.length());
				// The first element supplies the WAREID under which the whole array is stored, and
				// the first arriving time used in the checks below.
				dailyStatusInfo = klineArray.get(0).toString();
				dataMap = JsonMapParser.parse(dailyStatusInfo);
				Logger.logError("KLineDatasUtils",
						"当日" + period + "分K响应数据第一条记录为：" + dataMap.toString());

				// Without a cached list for this product, the response alone becomes the day's
				// bars.
				if (klineMap.containsKey(dataMap.get("WAREID"))) { // 重组当日JSON数据到缓存
					localList = (List) klineMap.get(dataMap.get("WAREID"));
					
					// 取本地缓存的有效记录，没有时拼凑开盘时间
					if (localList.size() > 1) {
						// The second-newest local bar gives the reference time, because the check
						// below decides whether the newest bar itself is dropped.
						dataRecord = (DataRecord) localList.get(localList.size() - 2);
						Logger.logError("KLineDatasUtils", "本地缓存数据有效记录时间："
								+ dataRecord.getValues().get("HQTIME"));
					} else {
						dataRecord = new DataRecord();
						Map values = new HashMap();
						
						if (localList.size() > 0) {
							DataRecord firstRecord = (DataRecord) localList.get(0);
							// dayStr keeps the first eight digits of the only cached bar's time,
							// the date part of the 12-digit form that parseKLineArray writes; the
							// depth string's opening time is appended to make a reference time on
							// that day.
							String dayStr = ((String) firstRecord.getValues().get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 8);
							String depthStr = (String) ATradeApp.depthMap.get(((String) ATradeApp.subscriptionMap.get(dataMap.get("WAREID"))).substring(0, 2));
							values.put("HQTIME", dayStr + depthStr.split(",")[0].split("-")[0].replace(":", ""));
							Logger.logError("KLineDatasUtils", "拼凑品种开盘时间作为效记录时间：" + dayStr + depthStr.split(",")[0].split("-")[0].replace(":", "")); 
						} else {
							// With an empty cache the reference time comes from getOpenTime, which
							// reads the subscription, session and depth maps again for this
							// product.
							values.put("HQTIME", getOpenTime((String) dataMap.get("WAREID")));
							Logger.logError("KLineDatasUtils", "取品种开盘时间作为效记录时间：" + getOpenTime((String) dataMap.get("WAREID")));
						}
						
						dataRecord.setValues(values);
					}
					
					Logger.logError("KLineDatasUtils", "本地记录条数:" + localList.size());
					
					if (localList.size() > 0) {
						Logger.logError("KLineDatasUtils", "本地最后一条记录时间："
								+ ((DataRecord) localList.get(localList.size() - 1)).getValues().get("HQTIME"));
					}
					
					Logger.logError("KLineDatasUtils", "抵达数据首条记录时间："
							+ ((String) dataMap.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12));
					
					// If the first arriving record falls within one period of the
					// reference time, the newest local bar is dropped so that the response
					// rebuilds it.
					if (DateTimeUtils.isWithinInterval((String) dataRecord.getValues().get("HQTIME"),
							((String) dataMap.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12), period)) {
						// The size check covers the empty-cache case, where the reference time was
						// built above and there is no bar to drop.
						if (localList.size() > 0) {
							localList.remove(localList.size() - 1);
						}
					}
					Logger.logDebug("KLineDatasUtils", "本地缓存数据校验完毕后，记录条数更新为:" + localList.size());
					
					// If the drop above emptied the cache, the response is parsed from scratch
					// instead of merged.
					if (localList.size() > 0) {
						// 重新拼接后的每条契约分时数据放入hashmap中
						respList.addAll(mergeKLineArray(klineArray, localList, (String) dataMap.get("WAREID")));
						respList.addAll(0, localList);
						// The combined list is stored back under the product so the next response
						// merges against it.
						klineMap.put(dataMap.get("WAREID"), respList);
					} else {
						klineMap.put(dataMap.get("WAREID"), parseKLineArray(klineArray, (String) dataMap.get("WAREID")));
					}
				} else {
					klineMap.put(dataMap.get("WAREID"), parseKLineArray(klineArray, (String) dataMap.get("WAREID")));
				}
							
				// 计算MA5
				((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
				// Each averaging pass reads the list stored under the product and stores its
				// result back, so the passes run in order 5, 10, 20, 30 over the same bars, whose
				// AVG fields the parsers set to "0".
				klineMap.put(dataMap.get("WAREID"),
						MovingAverage.calculateMovingAverage((List) klineMap.get(dataMap.get("WAREID")), 5));
				// 计算MA10
				((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
				klineMap.put(dataMap.get("WAREID"),
						MovingAverage.calculateMovingAverage((List) klineMap.get(dataMap.get("WAREID")), 10));
				// 计算MA20
				((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
				klineMap.put(dataMap.get("WAREID"),
						MovingAverage.calculateMovingAverage((List) klineMap.get(dataMap.get("WAREID")), 20));
				// 计算MA30
				((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
				klineMap.put(dataMap.get("WAREID"),
						MovingAverage.calculateMovingAverage((List) klineMap.get(dataMap.get("WAREID")), 30));
				
				// 合并读取
				respList.clear();
				respList.addAll((Collection) klineMap.get(dataMap.get("WAREID")));
				
				// 把初始缓存数据放在最前面
				if (initMap.containsKey(dataMap.get("WAREID"))) {
					// TIMESTAMP is parsed with Long.valueOf, so a missing or non-numeric value
					// throws NumberFormatException, and an empty init list makes the get below
					// throw; neither is caught by the JSONException handler.
					long firstTimestamp = Long.valueOf((String) JsonMapParser.parse(klineArray.get(0).toString()).get("TIMESTAMP"));
					
					// 初始缓存的最后一条数据晚于响应首条数据时，清除当日数据
					if (Long.valueOf(((String) ((DataRecord) ((List) initMap.get(dataMap.get("WAREID"))).get(((List) initMap.get(dataMap.get("WAREID"))).size() - 1)).getValues().get("TIMESTAMP")).toString()) > firstTimestamp) {
						respList.clear();
					}
					// Init bars go to the front in both cases; without the clearing above, the
					// result is init bars followed by the day's bars.
					respList.addAll(0, (Collection) initMap.get(dataMap.get("WAREID")));
					
					// 补上初始数据后重新计算均线
					((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
					// These averages cover the combined list and are only returned; klineMap keeps
					// the day's bars without the init bars.
					respList = MovingAverage.calculateMovingAverage(respList, 5);
					
					((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
					respList = MovingAverage.calculateMovingAverage(respList, 10);
					
					((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
					respList = MovingAverage.calculateMovingAverage(respList, 20);
					
					((Map) ATradeApp.productMap.get(dataMap.get("WAREID"))).get("CP");
					respList = MovingAverage.calculateMovingAverage(respList, 30);
				}
			}
		} catch (JSONException ex) {
			// On a JSON error whatever respList holds at that point is returned, which may be
			// empty or partly filled, while klineMap may already hold the updated bars.
			ex.printStackTrace();
			Logger.logError("KLineDatasUtils",
					"解析当日分K到JSON时发生异常：" + ex.getMessage());
		}
		
		return respList;
	}

	/**
	 * <p>Description: 解析批数据数据，返回当前界面需要的数据集合</p>
	 * @param dataFlag 周期标识（E：日K，F：周K，其他：月K）
	 * @param wareMap 品种信息
	 * @return
	 */
	public static List buildKLineData(String dataFlag, Map wareMap) {
		// Each branch starts from a copy of the product's cached bars in alarmMap, then appends,
		// replaces or merges one bar built from the live quote; the result replaces the cache
		// entry before the averages are recomputed.
		List respList = new ArrayList(); // 返回的集合
		
		try {
			if ("E".equals(dataFlag)) { // 日K
				// Copying is skipped when alarmMap's text form is "{}", and also when it has no
				// entry for this product.
				if (!"{}".equals(ATradeApp.alarmMap.toString())) {
					// 复制缓存中已有的记录
					if (ATradeApp.alarmMap.get(wareMap.get("WAREID")) != null) {
						for (int i = 0; i < ((List) ATradeApp.alarmMap.get(wareMap.get("WAREID"))).size(); i++) {
							DataRecord dataRecord = new DataRecord();
							// Each cached bar gets a new DataRecord and a new values map with the
							// same entries, so later puts on the copy's map do not reach the
							// cached record.
							Map values = new HashMap();
							values.putAll(((DataRecord) ((List) ATradeApp.alarmMap.get(wareMap.get("WAREID")))
									.get(i)).getValues());
							dataRecord.setValues(values);
							respList.add(dataRecord);
						}
					}
				}
				
				DataRecord dataRecord = new DataRecord();
				Map values = new HashMap();
				
				// 根据品种代码获取交易日信息
				String sessionStr = (String) ATradeApp.sessionMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("BID"));
				// sessionArray[1] is the current trading day; it is compared with the last cached
				// COUNTDATE and written to COUNTDATE and HQTIME of the live bar. A session string
				// with fewer than two fields throws here, and the handler below catches it.
				String[] sessionArray = sessionStr.split(",");
				
				if (respList.size() > 0) {
					// If the last cached daily bar has the current trading day and a live quote is
					// there, it is dropped so the live bar built below replaces it rather than
					// duplicating it.
					if (((String) ((DataRecord) respList.get(respList.size() - 1)).getValues().get("COUNTDATE")).equals(sessionArray[1])
							&& DecimalParser.parseDecimal((String) ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("KEY"))).get("OPENPRICE")) != 0.00D) {
						respList.remove(respList.size() - 1);
					}
				}
				
				Logger.logError("KLineDatasUtils", sessionArray[1] + "当前品种交易日信息：" + sessionStr);
				values.putAll(
						(Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("KEY")));
				
				// A zero OPENPRICE means no live bar is built; the cached bars, today's included,
				// stay as they are, since the removal above needs the same non-zero OPENPRICE.
				if (DecimalParser.parseDecimal(((String) values.get("OPENPRICE"))) != 0.00D) {
					// 用COUNTMONEY作为成交金额
					values.put("CONTMONEY", values.get("COUNTMONEY"));
					values.put("CLOSEPRICE", values.get("NEWPRICE"));
					values.put("COUNTDATE", sessionArray[1]);
					if (respList.size() > 0) {
						// The reference price is the previous bar's SETPRICE, or the live
						// OPENPRICE when no earlier bar exists. Example: previous SETPRICE 100 and
						// NEWPRICE 102.5 give RAISELOSS from 102.5 minus 100, and UPRATE from that
						// 2.5 divided by 100, passed to DecimalMath.toPercent.
						values.put("YAVGPRICE", ((DataRecord) respList.get(respList.size() - 1)).getValues().get("SETPRICE"));
					} else {
						values.put("YAVGPRICE", values.get("OPENPRICE"));
					}
					values.put("HOLDNUM", values.get("HODENUM"));
					values.put("RAISELOSS", String.valueOf(DecimalMath.subtract(DecimalParser.parseDecimal((String) values.get("CLOSEPRICE")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE")))));
					values.put("UPRATE", String.valueOf(DecimalMath.toPercent(DecimalMath.divide(DecimalParser.parseDecimal((String) values.get("RAISELOSS")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE"))))));
					// AVGPRICE and ZCNUM are set to "0" on every bar this class builds.
					values.put("AVGPRICE", "0");
					values.put("ZCNUM", "0");
					values.put("HQTIME", sessionArray[1]);
					Logger.logError("KLineDatasUtils", "最后一条记录：" + values.toString());
					List cachedList = (List) ATradeApp.alarmMap.get(wareMap.get("WAREID"));
					if (cachedList != null) {
						for (int j = 0; j < cachedList.size(); j++) {
							Logger.logError("KLineDatasUtils", "最后一条记录：@@@@ +" + j + ":" + ((DataRecord) cachedList.get(j)).getValues());
						}
					}
					dataRecord.setValues(values);
					respList.add(dataRecord);
				}
			} else if ("F".equals(dataFlag)) { // 周K
				if (!"{}".equals(ATradeApp.alarmMap.toString())) {
					// 复制缓存中已有的记录
					if (ATradeApp.alarmMap.get(wareMap.get("WAREID")) != null) {
						for (int i = 0; i < ((List) ATradeApp.alarmMap.get(wareMap.get("WAREID"))).size(); i++) {
							DataRecord dataRecord = new DataRecord();
							Map values = new HashMap();
							values.putAll(((DataRecord) ((List) ATradeApp.alarmMap.get(wareMap.get("WAREID")))
									.get(i)).getValues());
							dataRecord.setValues(values);
							respList.add(dataRecord);
						}
					}
				}
				
				// 获取最后一条记录，用于校验和打印
				String lastDateStr = respList.size() > 0 ? (String) ((DataRecord) respList.get(respList.size() - 1)).getValues().get("HQTIME") : null;
				Logger.logError("KLineDatasUtils", "当前响应的最后一条记录日期：" + lastDateStr);
				
				// 根据品种代码获取交易日信息
				String sessionStr = (String) ATradeApp.sessionMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("BID"));
				// The second comma field of the session string is the current trading day; it is
				// compared with the last cached bar's HQTIME to choose between updating that bar
				// and appending a new one.
				String currentDateStr = sessionStr.split(",")[1];
				Logger.logError("KLineDatasUtils", "当前品种交易日信息：" + currentDateStr);
				
				// 自拼接
				if (respList.size() > 0 && DateTimeUtils.isSameWeek(lastDateStr, currentDateStr)) {
					// Same week: the live quote is merged into the last cached bar, and the merged
					// bar takes its place at the end of this block.
					DataRecord dataRecord = new DataRecord();
					Map lastValues = ((DataRecord) respList.get(respList.size() - 1)).getValues();
					Map values = new HashMap();
					values.putAll(
							(Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("KEY")));
					if (DecimalParser.parseDecimal(((String) values.get("OPENPRICE"))) != 0.00D) {
						// The merged bar keeps the week's opening price from the cached bar, and
						// high and low take the larger and smaller of cached and live values.
						// Example: cached high 108 with live high 105 keeps 108; cached low 96
						// with live low 95 takes 95.
						values.put("OPENPRICE", lastValues.get("OPENPRICE"));
						// 用COUNTMONEY作为成交金额
						values.put("CONTMONEY", values.get("COUNTMONEY"));
						if (DecimalParser.parseDecimal((String) values.get("HIGHPRICE")) < DecimalParser.parseDecimal((String) lastValues.get("HIGHPRICE"))) {
							values.put("HIGHPRICE", lastValues.get("HIGHPRICE"));
						} else {
							values.put("HIGHPRICE", values.get("HIGHPRICE"));
						}
						if (DecimalParser.parseDecimal((String) values.get("LOWPRICE")) < DecimalParser.parseDecimal((String) lastValues.get("LOWPRICE"))) {
							values.put("LOWPRICE", values.get("LOWPRICE"));
						} else {
							values.put("LOWPRICE", lastValues.get("LOWPRICE"));
						}
						// Volume and amount add up only when the cached bar carries LAST_CONTNUM
						// or LAST_CONTMONEY: live CONTNUM 300 plus LAST_CONTNUM 1200 gives 1500,
						// and the LAST_ fields are copied so the next merge adds to the same base.
						// Without those keys the live values stand alone.
						if (lastValues.containsKey("LAST_CONTNUM")) {
							values.put("LAST_CONTNUM", lastValues.get("LAST_CONTNUM"));
							values.put("CONTNUM", String.valueOf(Integer.parseInt((String) values.get("CONTNUM")) + Integer.parseInt((String) lastValues.get("LAST_CONTNUM"))));
						}
						if (lastValues.containsKey("LAST_CONTMONEY")) {
							values.put("LAST_CONTMONEY", lastValues.get("LAST_CONTMONEY"));
							// The sum of COUNTMONEY and LAST_CONTMONEY overwrites the CONTMONEY
							// set above and is stored as a float string.
							values.put("CONTMONEY", String.valueOf(Float.parseFloat((String) values.get("COUNTMONEY")) + Float.parseFloat((String) lastValues.get("LAST_CONTMONEY"))));
						}
						
						values.put("CLOSEPRICE", values.get("NEWPRICE"));
						values.put("COUNTDATE", currentDateStr);
						// YAVGPRICE is the close of the bar before the one being replaced, or the
						// live SETPRICE when the replaced bar is the only one.
						if (respList.size() > 1) {
							values.put("YAVGPRICE", ((DataRecord) respList.get(respList.size() - 2)).getValues().get("CLOSEPRICE"));
						} else {
							values.put("YAVGPRICE", values.get("SETPRICE"));
						}
						values.put("HOLDNUM", values.get("HODENUM"));
						values.put("RAISELOSS", String.valueOf(DecimalMath.subtract(DecimalParser.parseDecimal((String) values.get("CLOSEPRICE")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE")))));
						values.put("UPRATE", String.valueOf(DecimalMath.toPercent(DecimalMath.divide(DecimalParser.parseDecimal((String) values.get("RAISELOSS")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE"))))));
						values.put("AVGPRICE", "0");
						values.put("ZCNUM", "0");
						values.put("HQTIME", currentDateStr);
						Logger.logError("KLineDatasUtils", "最后一条记录：" + values.toString());
						dataRecord.setValues(values);
						// Removing the last cached bar and appending the merged one keeps the list
						// length; with a zero OPENPRICE nothing in the list changes.
						respList.remove(respList.size() - 1);
						respList.add(dataRecord);
					}
				} else {
					// A new week, or no cached bars, appends a fresh bar built from the live quote
					// alone when OPENPRICE is non-zero.
					DataRecord dataRecord = new DataRecord();
					Map values = new HashMap();
					values.putAll(
							(Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("KEY")));
					if (DecimalParser.parseDecimal(((String) values.get("OPENPRICE"))) != 0.00D) {
						// These parse calls throw if CONTNUM or COUNTMONEY is missing or not
						// numeric. The exception is caught below, and no bar is added.
						values.put("CONTNUM", String.valueOf(Integer.parseInt((String) values.get("CONTNUM"))));
						values.put("CONTMONEY", String.valueOf(Float.parseFloat((String) values.get("COUNTMONEY"))));
						// 用COUNTMONEY作为成交金额
						values.put("CONTMONEY", values.get("COUNTMONEY"));
						values.put("CLOSEPRICE", values.get("NEWPRICE"));
						values.put("COUNTDATE", currentDateStr);
						if (respList.size() > 0) {
							// Here the previous bar is the newest cached one, since no bar is
							// replaced.
							values.put("YAVGPRICE", ((DataRecord) respList.get(respList.size() - 1)).getValues().get("CLOSEPRICE"));
						} else {
							values.put("YAVGPRICE", values.get("SETPRICE"));
						}
						values.put("HOLDNUM", values.get("HODENUM"));
						values.put("RAISELOSS", String.valueOf(DecimalMath.subtract(DecimalParser.parseDecimal((String) values.get("CLOSEPRICE")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE")))));
						values.put("UPRATE", String.valueOf(DecimalMath.toPercent(DecimalMath.divide(DecimalParser.parseDecimal((String) values.get("RAISELOSS")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE"))))));
						values.put("AVGPRICE", "0");
						values.put("ZCNUM", "0");
						values.put("HQTIME", currentDateStr);
						Logger.logError("KLineDatasUtils", "最后一条记录：" + values.toString());
						dataRecord.setValues(values);
						respList.add(dataRecord);
					}
				}
			} else { // 月K
				if (!"{}".equals(ATradeApp.alarmMap.toString())) {
					if (ATradeApp.alarmMap.get(wareMap.get("WAREID")) != null) {
						for (int i = 0; i < ((List) ATradeApp.alarmMap.get(wareMap.get("WAREID"))).size(); i++) {
							DataRecord dataRecord = new DataRecord();
							Map values = new HashMap();
							values.putAll(((DataRecord) ((List) ATradeApp.alarmMap.get(wareMap.get("WAREID")))
									.get(i)).getValues());
							dataRecord.setValues(values);
							respList.add(dataRecord);
						}
					}
				}

				// 获取最后一条记录，用于校验和打印
				String lastDateStr = respList.size() > 0 ? (String) ((DataRecord) respList.get(respList.size() - 1)).getValues().get("HQTIME") : null;
				Logger.logError("KLineDatasUtils", "当前响应的最后一条记录日期：" + lastDateStr);
				
				// 根据品种代码获取交易日信息
				String sessionStr = (String) ATradeApp.sessionMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("BID"));
				String currentDateStr = sessionStr.split(",")[1];
				Logger.logError("KLineDatasUtils", "当前品种交易日信息：" + currentDateStr);
				
				// 自拼接
				if (respList.size() > 0 && DateTimeUtils.isSameMonth(lastDateStr, currentDateStr)) {
					// Same month: the merge follows the weekly one, keeping the cached open,
					// widening high and low and adding LAST_ totals, except that CONTMONEY is not
					// first taken from COUNTMONEY, so without LAST_CONTMONEY it keeps whatever
					// CONTMONEY the quote map holds.
					DataRecord dataRecord = new DataRecord();
					Map lastValues = ((DataRecord) respList.get(respList.size() - 1)).getValues();
					Map values = new HashMap();
					values.putAll(
							(Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("KEY")));
					if (DecimalParser.parseDecimal(((String) values.get("OPENPRICE"))) != 0.00D) {
						values.put("OPENPRICE", lastValues.get("OPENPRICE"));
						if (DecimalParser.parseDecimal((String) values.get("HIGHPRICE")) < DecimalParser.parseDecimal((String) lastValues.get("HIGHPRICE"))) {
							values.put("HIGHPRICE", lastValues.get("HIGHPRICE"));
						} else {
							values.put("HIGHPRICE", values.get("HIGHPRICE"));
						}
						if (DecimalParser.parseDecimal((String) values.get("LOWPRICE")) < DecimalParser.parseDecimal((String) lastValues.get("LOWPRICE"))) {
							values.put("LOWPRICE", values.get("LOWPRICE"));
						} else {
							values.put("LOWPRICE", lastValues.get("LOWPRICE"));
						}
						if (lastValues.containsKey("LAST_CONTNUM")) {
							values.put("LAST_CONTNUM", lastValues.get("LAST_CONTNUM"));
							values.put("CONTNUM", String.valueOf(Integer.parseInt((String) values.get("CONTNUM")) + Integer.parseInt((String) lastValues.get("LAST_CONTNUM"))));
						}
						if (lastValues.containsKey("LAST_CONTMONEY")) {
							values.put("LAST_CONTMONEY", lastValues.get("LAST_CONTMONEY"));
							values.put("CONTMONEY", String.valueOf(Float.parseFloat((String) values.get("COUNTMONEY")) + Float.parseFloat((String) lastValues.get("LAST_CONTMONEY"))));
						}

						values.put("CLOSEPRICE", values.get("NEWPRICE"));
						values.put("COUNTDATE", currentDateStr);
						if (respList.size() > 1) {
							values.put("YAVGPRICE", ((DataRecord) respList.get(respList.size() - 2)).getValues().get("CLOSEPRICE"));
						} else {
							values.put("YAVGPRICE", values.get("SETPRICE"));
						}
						values.put("HOLDNUM", values.get("HODENUM"));
						values.put("RAISELOSS", String.valueOf(DecimalMath.subtract(DecimalParser.parseDecimal((String) values.get("CLOSEPRICE")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE")))));
						values.put("UPRATE", String.valueOf(DecimalMath.toPercent(DecimalMath.divide(DecimalParser.parseDecimal((String) values.get("RAISELOSS")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE")))))); 
						values.put("AVGPRICE", "0");
						values.put("ZCNUM", "0");
						values.put("HQTIME", currentDateStr);
						Logger.logError("KLineDatasUtils", "最后一条记录：" + values.toString());
						dataRecord.setValues(values);
						// As in the weekly branch, the merged bar replaces the last cached bar one
						// for one.
						respList.remove(respList.size() - 1);
						respList.add(dataRecord);
					}
				} else {
					DataRecord dataRecord = new DataRecord();
					Map values = new HashMap();
					values.putAll(
							(Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("KEY")));
					if (DecimalParser.parseDecimal(((String) values.get("OPENPRICE"))) != 0.00D) {
						// 用COUNTMONEY作为成交金额
						values.put("CONTMONEY", values.get("COUNTMONEY"));
						values.put("CLOSEPRICE", values.get("NEWPRICE"));
						values.put("COUNTDATE", ATradeApp.branchCode.replace("-", ""));
						if (respList.size() > 0) {
							values.put("YAVGPRICE", ((DataRecord) respList.get(respList.size() - 1)).getValues().get("CLOSEPRICE"));
						} else {
							values.put("YAVGPRICE", values.get("SETPRICE"));
						}
						values.put("HOLDNUM", values.get("HODENUM"));
						values.put("RAISELOSS", String.valueOf(DecimalMath.subtract(DecimalParser.parseDecimal((String) values.get("CLOSEPRICE")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE")))));
						values.put("UPRATE", String.valueOf(DecimalMath.toPercent(DecimalMath.divide(DecimalParser.parseDecimal((String) values.get("RAISELOSS")), DecimalParser.parseDecimal((String) values.get("YAVGPRICE"))))));
						values.put("AVGPRICE", "0");
						values.put("ZCNUM", "0");
						values.put("HQTIME", ATradeApp.branchCode.replace("-", ""));
						Logger.logError("KLineDatasUtils", "最后一条记录：" + values.toString());
						dataRecord.setValues(values);
						respList.add(dataRecord);
					}
				}
			}
			
			// 新增曲线数据集合，添加实时数据到缓存
			if (ATradeApp.alarmMap.containsKey(wareMap.get("WAREID"))) {
				ATradeApp.alarmMap.remove(wareMap.get("WAREID"));
			}
			ATradeApp.alarmMap.put(wareMap.get("WAREID"), respList);
			
			// 重新计算实时均线数据
			// 计算MA5
			((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("CP");
			// Averages are recomputed over the whole cached list in order 5, 10, 20, 30, each pass
			// stored back under the product.
			ATradeApp.alarmMap.put(wareMap.get("WAREID"),
					MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(wareMap.get("WAREID")), 5));
			// 计算MA10
			((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("CP");
			ATradeApp.alarmMap.put(wareMap.get("WAREID"),
					MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(wareMap.get("WAREID")), 10));
			// 计算MA20
			((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("CP");
			ATradeApp.alarmMap.put(wareMap.get("WAREID"),
					MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(wareMap.get("WAREID")), 20));
			// 计算MA30
			((Map) ATradeApp.productMap.get(wareMap.get("WAREID"))).get("CP");
			ATradeApp.alarmMap.put(wareMap.get("WAREID"),
					MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(wareMap.get("WAREID")), 30));
			
		} catch (Exception ex) {
			// An exception before the cache is replaced leaves the earlier alarmMap entry in
			// place, and that entry, or null when none exists, is what this method returns.
			ex.printStackTrace();
			Logger.logError("KLineDatasUtils",
					"解析日K到JSON时发生异常：" + ex.getMessage());
		}
		
		return (List) ATradeApp.alarmMap.get(wareMap.get("WAREID"));
	}
	
	/**
	 * <p>Description: 将分K响应数据解析为记录集合</p>
	 * @param klineArray 分K响应数据
	 * @param wareID 品种代码
	 * @return
	 */
	private static List parseKLineArray(JSONArray klineArray, String wareID) {
		Map dataMap = null; // array元素转换的 map
		List respList = null; // 返回的契约分时数据
		
		// Every array element becomes a bar in order, with no cache involved; parseDailyKLine uses
		// this when there is nothing local to merge with.
		respList = new ArrayList();
		try {
			for (int i = 0; i < klineArray.length(); i++) {
				DataRecord dataRecord = new DataRecord();
				// 解析JSON对象
				dataMap = JsonMapParser.parse(klineArray.get(i).toString());
				// YAVGPRICE chains from the previous element's CLOSEPRICE; respList.get(i - 1) is
				// valid because each earlier element was appended. The first element uses the live
				// OPENPRICE of the product's quote.
				if (i != 0) {
					dataMap.put("YAVGPRICE", ((DataRecord) respList.get(i - 1)).getValues().get("CLOSEPRICE"));
				} else {
					dataMap.put("YAVGPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareID)).get("KEY"))).get("OPENPRICE"));
				}
				// Example: CLOSEPRICE 10.2 with YAVGPRICE 10.0 gives RAISELOSS from 10.2 minus
				// 10.0, and UPRATE from that 0.2 divided by 10.0, passed to toPercent.
				dataMap.put("RAISELOSS", String.valueOf(DecimalMath.subtract(DecimalParser.parseDecimal((String) dataMap.get("CLOSEPRICE")), DecimalParser.parseDecimal((String) dataMap.get("YAVGPRICE")))));
				dataMap.put("UPRATE", String.valueOf(DecimalMath.toPercent(DecimalMath.divide(DecimalParser.parseDecimal((String) dataMap.get("RAISELOSS")), DecimalParser.parseDecimal((String) dataMap.get("YAVGPRICE"))))));
				dataMap.put("AVGPRICE", "0");
				dataMap.put("ZCNUM", "0");
				dataMap.put("WARENAME", ((Map) ATradeApp.productMap.get(wareID)).get("WN"));
				// COUNTDATE must be taken before HQTIME is overwritten on the next line: it keeps
				// the text before the first space with hyphens removed, so "YYYY-MM-DD hh:mm:ss"
				// gives "YYYYMMDD".
				dataMap.put("COUNTDATE", ((String) dataMap.get("HQTIME")).split(" ")[0].replace("-", ""));
				// HQTIME keeps the first 12 digits, "YYYYMMDDhhmm", the form compared as a number
				// in mergeKLineArray and passed to isWithinInterval; a time with fewer than 12
				// digits throws here.
				dataMap.put("HQTIME", ((String) dataMap.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12));
				// The AVG fields start at "0"; parseDailyKLine then runs the moving-average passes
				// over the list.
				dataMap.put("AVG5", "0");
				dataMap.put("AVG10", "0");
				dataMap.put("AVG20", "0");
				dataMap.put("AVG30", "0");
				
				dataRecord.setValues(dataMap);
				respList.add(dataRecord);
			}
		} catch (JSONException e) {
			// Any error stops the loop and returns the bars parsed so far, so a bad element
			// shortens the day's list instead of failing the call.
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return respList;
	}

	/**
	 * <p>Description: 将分K响应数据与本地缓存合并，返回不早于本地最后一条记录的新记录</p>
	 * @param klineArray 分K响应数据
	 * @param localList 本地缓存，时间相同的记录会从中移除
	 * @param wareID 品种代码
	 * @return
	 */
	private static List mergeKLineArray(JSONArray klineArray, List localList, String wareID) {
		Map dataMap = null; // array元素转换的 map
		List respList = null; // 返回的契约分时数据
		
		respList = new ArrayList();
		// 本地缓存的最后一条记录，遇到相同时间的数据时移除并更新
		DataRecord lastRecord = (DataRecord) localList.get(localList.size() - 1);
		Logger.logDebug("KLineDatasUtils", "本地记录的最后一条记录时间:" + lastRecord.getValues().toString());
		try {
			for (int i = 0; i < klineArray.length(); i++) {
				DataRecord dataRecord = new DataRecord();
				// 解析JSON对象
				dataMap = JsonMapParser.parse(klineArray.get(i).toString());
				// Times are compared as numbers built from their 12 digits. Example with the
				// newest local bar at ...0931: an arriving ...0930 is skipped, ...0931 removes the
				// local bar and is added again from the response, and ...0932 is appended.
				if (DecimalParser.parseDecimal(((String) dataMap.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12)) < DecimalParser.parseDecimal((String) lastRecord.getValues().get("HQTIME"))) {
					continue;
				}
				if (DecimalParser.parseDecimal(((String) dataMap.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12)) == DecimalParser.parseDecimal((String) lastRecord.getValues().get("HQTIME"))) {
					Logger.logDebug("KLineDatasUtils", "remove一条数据");
					if (localList.size() > 0) {
						localList.remove(localList.size() - 1);
					}
					// After a removal lastRecord moves to the new newest local bar, so later
					// arriving times are compared against it.
					if (localList.size() > 0) {
						lastRecord = (DataRecord) localList.get(localList.size() - 1);
					}
				}
				
				// i == 0 means the first array element, not the first kept one; if that element
				// was skipped, the first kept record takes the branch below, which uses the newest
				// local bar's close since respList is still empty.
				if (i == 0) {
					if (localList.size() > 0) {
						dataMap.put("YAVGPRICE", ((DataRecord) localList.get(localList.size() - 1)).getValues().get("CLOSEPRICE"));						
					} else {
						// When the removal emptied localList, the live OPENPRICE of the product's
						// quote is the reference, as in parseKLineArray.
						dataMap.put("YAVGPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(wareID)).get("KEY"))).get("OPENPRICE"));
					}
				} else {
					// Later records take the reference close from the last merged record once one
					// exists. Otherwise it comes from the newest local bar, or from lastRecord when
					// localList is empty.
					dataMap.put("YAVGPRICE", (respList.size() > 0 ?
							((DataRecord) respList.get(respList.size() - 1)).getValues() : localList.size() > 0 ? ((DataRecord) localList.get(localList.size() - 1)).getValues() : lastRecord.getValues()).get("CLOSEPRICE")
							); 
				}
				// The derived fields follow parseKLineArray, so merged and freshly parsed bars
				// carry the same keys.
				dataMap.put("RAISELOSS", String.valueOf(DecimalMath.subtract(DecimalParser.parseDecimal((String) dataMap.get("CLOSEPRICE")), DecimalParser.parseDecimal((String) dataMap.get("YAVGPRICE")))));
				dataMap.put("UPRATE", String.valueOf(DecimalMath.toPercent(DecimalMath.divide(DecimalParser.parseDecimal((String) dataMap.get("RAISELOSS")), DecimalParser.parseDecimal((String) dataMap.get("YAVGPRICE"))))));
				dataMap.put("AVGPRICE", "0");
				dataMap.put("ZCNUM", "0");
				dataMap.put("WARENAME", ((Map) ATradeApp.productMap.get(wareID)).get("WN"));
				dataMap.put("COUNTDATE", ((String) dataMap.get("HQTIME")).split(" ")[0].replace("-", ""));
				dataMap.put("HQTIME", ((String) dataMap.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12));
				dataMap.put("AVG5", "0");
				dataMap.put("AVG10", "0");
				dataMap.put("AVG20", "0");
				dataMap.put("AVG30", "0");
				
				dataRecord.setValues(dataMap);
				respList.add(dataRecord);
			}
		} catch (JSONException e) {
			// As in parseKLineArray, an error returns only the records merged so far, while any
			// removal already made from localList stays in effect.
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return respList;
	}
}
