/*
 * Runs a bound Android service that keeps one TCP connection to the market server, sends command
 * packets and turns pushed packets into lists of records broadcast inside the app. On creation a
 * background thread connects, starts a reader thread, logs in anonymously and schedules a
 * heartbeat on the main-thread handler. The reader thread splits the stream into length-prefixed
 * packets, decodes each to text, and routes it by prefix to a handler for quotes, deals, orders,
 * time-share data, minute K-lines or day/week/month K-lines. Handlers merge new records with
 * shared caches held as static maps on ATradeApp, derive price-change fields, and broadcast the
 * result. Unbinding cancels subscriptions, stops the heartbeat and reader, closes the socket and
 * drops the broadcast manager, so later pushes are only logged.
 */
package com.quarilia.mit_atrade.commons.socket.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.socket.codec.ByteArrayBuilder;
import com.quarilia.mit_atrade.commons.socket.codec.ByteConverter;
import com.quarilia.mit_atrade.commons.socket.codec.KLineDataUtils;
import com.quarilia.mit_atrade.commons.socket.codec.MarketSocketUtils;
import com.quarilia.mit_atrade.commons.util.json.JsonMapParser;
import com.quarilia.mit_atrade.commons.util.datetime.DateTimeUtils;
import com.quarilia.mit_atrade.commons.util.number.DecimalMath;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.commons.util.indicator.MovingAverage;
import com.quarilia.mit_atrade.commons.util.string.StringUtil;
import com.quarilia.mit_atrade.trapattern.common.bean.DataRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 行情推送服务。
 * <p>
 * 用于处理交易行情的异步接收与请求提交。
 */
public class BackService extends Service
{
    // 异常、错误等信息记录标签
    static final String logTag = Logger.tagOf(BackService.class);
    // 行情Socket服务器地址
    private String serverAddress = ATradeApp.marketName;
    // Socket连接引用
    WeakReference socketRef;
    // 读取行情响应数据的线程
    ReadThread readThread;
    // 绑定时返回的Binder
    private BackServiceBinder.BinderContract binder = new ServiceBinder(this);
    // 用于调度心跳检测任务
    Handler handler = new Handler();
    // 心跳检测任务
    Runnable heartbeatTask = new HeartbeatTask(this);
    // 上一次发送消息的时间戳
    long lastSendTime = 0L;
    // 本地广播管理器
    private LocalBroadcastManager broadcastManager;
    // 品种ID
    public static String wareId = "";


    /**
     * 处理日K（周、月）响应数据
     * @param message    消息
     * @param messageType    消息类型前缀
     */
    private void handleDayKLines(String message, String messageType)
    {
        // A null or empty message produces neither parsing nor a broadcast. A message is the
        // messageType prefix, then one period letter, then a JSON array, for example
        // "getKLinesDayDetailsDetails" followed by "W" and "[...]".
        if (!StringUtil.isEmpty(message))
        {
            // Minute-line handlers use this same action, so receivers tell the payloads apart by
            // the "ktype" extra and by the "type" extra set to "日K" near the end.
            Intent intent = new Intent("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
            // The period letter is the single character right after the prefix. With the
            // 26-character day prefix this is the character at index 26. A message that ends there
            // makes substring throw, and only JSONException is caught below.
            String kspan = message.substring(messageType.length(), messageType.length() + 1);
            // Maps D to ktype "E", W to "F" and M to "G". Any other letter leaves "ktype" unset,
            // and later branches then treat the data as monthly because they only test for D and
            // W.
            if ("D".equals(kspan))
            {
                intent.putExtra("ktype", "E");
            }
            else if ("W".equals(kspan))
            {
                intent.putExtra("ktype", "F");
            }
            else if ("M".equals(kspan))
            {
                intent.putExtra("ktype", "G");
            }

            // Records are appended one per JSON element in response order. The loop relies on this
            // because each later record reads its predecessor with lstData.get(i - 1).
            List<DataRecord> lstData = new ArrayList<DataRecord>();
            try
            {
                // Skips the prefix plus the one period character, so the JSON parser receives only
                // the array text.
                JSONArray jsonArray = new JSONArray(message.substring(messageType.length() + 1));
                // An empty array adds no records and no "message" extra, but the broadcast below
                // is still sent with "type" and possibly "ktype".
                if (jsonArray.length() > 0)
                {
                    // The first element supplies the WAREID used for every product, quote, session
                    // and cache lookup in this method, so all records in one response are treated
                    // as one product.
                    Map mapRecord = JsonMapParser.toMap(jsonArray.get(0).toString());

                    // Logs the first record and the record count together as one line, which is
                    // the only trace of how many rows the server sent.
                    Logger.logError(logTag, kspan + "K数据第一条记录为：" + mapRecord.toString() + jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        // A fresh DataRecord wraps each element's map. The map itself is enriched
                        // in place with derived fields before being stored.
                        DataRecord dataRecord = new DataRecord();
                        // Each element is converted to a Map independently, so fields missing from
                        // one row are not filled in from neighbours except where the code below
                        // copies them.
                        Map map = JsonMapParser.toMap(jsonArray.get(i).toString());

                        // Later rows derive yesterday's price from the row before, while the first
                        // row has no predecessor and uses its own close.
                        if (i != 0)
                        {
                            // mapPrevious is the already enriched predecessor, so its SETPRICE is
                            // the value computed on the previous pass, not the raw server field.
                            Map mapPrevious = lstData.get(i - 1).getData();
                            if ("D".equals(kspan))
                            {
                                // The product's tick size is looked up by this WAREID, so the
                                // product must be present in productMap or the cast chain below
                                // throws.
                                String recordWareId = (String) mapRecord.get("WAREID");
                                // 平均价格=交易金额/交易数量
                                double avgPrices;
                                // Average price is CONTMONEY divided by CONTNUM, scaled by 100
                                // into hundredths, nudged by 1e-06 and truncated to long. For
                                // CONTMONEY 123450 and CONTNUM 100 this gives 1234.5 × 100 =
                                // 123450. The small nudge lifts results such as 123449.9999999 to
                                // 123450 before truncation.
                                if (DecimalParser.parseDouble((String) map.get("CONTNUM")) > 0.0)
                                {
                                    avgPrices = (long) DecimalMath.add(DecimalMath.multiply(DecimalMath.divide(
                                            DecimalParser.parseDouble((String) map.get("CONTMONEY")),
                                            DecimalParser.parseDouble((String) map.get("CONTNUM"))), 100.0), 1e-06);
                                }
                                else
                                {
                                    // Zero or negative volume gives an average of 0, so the
                                    // settlement computed next is 0 as well when the tick is
                                    // non-zero.
                                    avgPrices = 0.0;
                                }
                                // 结算价按CP的整数倍对齐
                                double cc = DecimalParser.parseDouble((String) ((Map) ATradeApp.productMap.get(recordWareId))
                                        .get("CP")) * 100.0;
                                // cc is the product's CP field scaled by 100, the tick in
                                // hundredths. The remainder measures how far the average is from a
                                // tick multiple. With an average of 123470 and CP 0.5, cc is 50
                                // and the remainder is 20.
                                double remainder = avgPrices % cc;
                                // An average off the tick grid is moved to a neighbouring
                                // multiple. If the previous settlement is at least the average in
                                // price units, it rounds up: 50 − 20 + 123470 = 123500. Otherwise
                                // it rounds down to 123450. An average already on the grid is
                                // kept.
                                double setPrice = remainder != 0.0
                                        ? (DecimalParser.parseDouble((String) mapPrevious.get("SETPRICE")) >= 0.01 * avgPrices
                                        ? cc - remainder + avgPrices : avgPrices - remainder)
                                        : avgPrices;

                                // Converts hundredths back to price units with two decimals, so
                                // 123500 becomes "1235.00". Later rows read this value as their
                                // predecessor's settlement.
                                map.put("SETPRICE", DecimalParser.format("" + setPrice * 0.01, 2));
                                // Yesterday's price is the predecessor's computed settlement when
                                // that key exists, and otherwise the predecessor's close.
                                if (mapPrevious.containsKey("SETPRICE"))
                                {
                                    map.put("YAVGPRICE", mapPrevious.get("SETPRICE"));
                                }
                                else
                                {
                                    map.put("YAVGPRICE", mapPrevious.get("CLOSEPRICE"));
                                }
                            }
                            else
                            {
                                // 昨收等于前一条数据的收盘价
                                map.put("YAVGPRICE", mapPrevious.get("CLOSEPRICE"));
                            }

                            // 涨跌额= 收盘 – 昨收
                            map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")),
                                    DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                            // 涨跌幅= 涨跌额/昨收
                            map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                    DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));
                        }
                        else
                        {
                            // These lines only log, but they need the product in productMap and
                            // its KEY in marketMap. An absent entry throws before any row is
                            // built, and that exception is not caught here.
                            Logger.logError(logTag, "该品种详情：" + ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).toString());
                            Logger.logError(logTag, "本地行情：" + ATradeApp.marketMap.toString());
                            Logger.logError(logTag, "该品种本地行情：" + ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY"))).toString());

                            // 第一条记录的结算价和昨收都取收盘价
                            map.put("SETPRICE", map.get("CLOSEPRICE"));
                            // Setting YAVGPRICE to the close makes the first row's RAISELOSS 0,
                            // and its UPRATE is 0 divided by the close.
                            map.put("YAVGPRICE", map.get("CLOSEPRICE"));
                            // The change amount is the close minus yesterday's price, stored as
                            // text by string concatenation.
                            map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")),
                                    DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                            // UPRATE is the change divided by yesterday's price, passed through
                            // DecimalMath.percent and stored as text.
                            map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                    DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));
                        }
                        // Day rows carry zero placeholders for average price and ZCNUM because the
                        // server rows do not supply them here.
                        map.put("AVGPRICE", "0");
                        map.put("ZCNUM", "0");
                        // The display name comes from the product entry's "WN" field, looked up by
                        // the first record's WAREID.
                        map.put("WARENAME", ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("WN"));
                        // COUNTDATE keeps the part of HQTIME before the first space with hyphens
                        // removed, so "YYYY-MM-DD hh:mm:ss" becomes "YYYYMMDD".
                        map.put("COUNTDATE", ((String) map.get("HQTIME")).split(" ")[0].replace("-", ""));
                        // HQTIME keeps only the first 8 digits after all non-digits are stripped,
                        // which is day precision. The date comparisons and duplicate checks below
                        // expect this 8-digit form, while minute handlers keep 12 digits.
                        map.put("HQTIME", ((String) map.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 8));

                        // Moving-average fields start at "0". The four MovingAverage passes near
                        // the end of the method overwrite them.
                        map.put("AVG5", "0");
                        map.put("AVG10", "0");
                        map.put("AVG20", "0");
                        map.put("AVG30", "0");

                        // The record is stored only after all derived fields are set, because the
                        // next row reads it as its predecessor.
                        dataRecord.setData(map);
                        Logger.logError(logTag, kspan + "K项：" + map.toString());
                        lstData.add(dataRecord);
                    }

                    // lstData cannot be empty here because the array held at least one element and
                    // every element added one record.
                    Logger.logError(logTag, "接收到日(周、月)K数据" + lstData.size() + lstData.get(lstData.size() - 1).getData().toString());
                    // After the server rows are built, each period merges cached rows and the live
                    // quote in its own way: day adds a separate row, while week and month either
                    // fold the quote into the last bar or add a new one.
                    if ("D".equals(kspan))
                    {
                        // A cache entry exists when alarmMap is not printed as "{}" and holds a
                        // list for this WAREID. Cached day rows are then appended after the server
                        // rows instead of building a row from the live quote.
                        if (!"{}".equals(ATradeApp.alarmMap.toString()) && ATradeApp.alarmMap.get(mapRecord.get("WAREID")) != null)
                        {
                            // 合并本地缓存中开盘价有效的记录
                            for (int i = 0; i < ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).size(); i++)
                            {
                                // Each cached row is copied into a new map, so later edits to the
                                // appended row do not touch the cached list being read.
                                DataRecord dataRecord = new DataRecord();
                                Map map = new HashMap();
                                map.putAll(((DataRecord) ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).get(i)).getData());
                                // Only cached rows whose OPENPRICE has no "-" and parses to
                                // non-zero are kept. Rows with placeholder or zero opens are
                                // dropped.
                                if (!((String) map.get("OPENPRICE")).contains("-")
                                        && DecimalParser.parseDouble((String) map.get("OPENPRICE")) != 0.0)
                                {
                                    dataRecord.setData(map);
                                    lstData.add(dataRecord);
                                }
                            }
                        }
                        else
                        {
                            // 获取当前品种交易日信息，取逗号后的第二项。
                            String bidDateInfo = (String) ATradeApp.sessionMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("BID"));
                            // The session entry is found through the product's BID field and split
                            // on commas, and the trading date is the item at index 1. An entry
                            // without a comma makes this index throw.
                            String date = bidDateInfo.split(",")[1];
                            Logger.logError(logTag, date + "当前品种交易日信息：" + bidDateInfo);
                            // 用本地行情生成当日日K记录
                            DataRecord dataRecord = new DataRecord();
                            Map map = new HashMap();
                            // A copy of the live quote for the product's KEY becomes the base of
                            // today's day row, so the cached quote map is not changed.
                            map.putAll((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY")));
                            // The row is built only when the quote's opening price is real,
                            // meaning it has no "-" and is not zero.
                            if (!((String) map.get("OPENPRICE")).contains("-")
                                    && DecimalParser.parseDouble((String) map.get("OPENPRICE")) != 0.0)
                            {
                                // Renames quote fields to K-line names: turnover COUNTMONEY
                                // becomes CONTMONEY and the latest price becomes the close.
                                map.put("CONTMONEY", map.get("COUNTMONEY"));
                                map.put("CLOSEPRICE", map.get("NEWPRICE"));//收盘=最新价
                                map.put("COUNTDATE", date);
                                // Yesterday's price for today's row is the last server row's
                                // computed settlement, so today's change is measured against the
                                // settlement from the tick rounding above.
                                if (lstData.size() > 0)
                                {
                                    map.put("YAVGPRICE", lstData.get(lstData.size() - 1).getData().get("SETPRICE"));//昨收=前一天的结算价
                                }
                                else
                                {
                                    map.put("YAVGPRICE", map.get("OPENPRICE"));
                                }
                                // Open interest is copied from the quote's "HODENUM" into the
                                // K-line field "HOLDNUM".
                                map.put("HOLDNUM", map.get("HODENUM"));
                                map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")),
                                        DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                                map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                        DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));

                                map.put("AVGPRICE", "0");
                                map.put("ZCNUM", "0");
                                // The trading date is used as HQTIME so it matches the 8-digit
                                // form of the server rows, which the duplicate test below
                                // compares.
                                map.put("HQTIME", date);
                                Logger.logError(logTag, "当日品种日K生成记录：" + map.toString());
                                dataRecord.setData(map);
                                // Logs the last server row so the duplicate decision below can be
                                // checked against it in the log.
                                Logger.logError(logTag, "历史查询最后一条记录：" + lstData.get(lstData.size() - 1).getData()
                                        .toString());
                                // Today's row is added only when the last server row has a
                                // different HQTIME. If the history already contains the trading
                                // day, no second bar is added for that day.
                                if (!((String) lstData.get(lstData.size() - 1).getData().get("HQTIME")).equals(map.get("HQTIME")) &&
                                        !((String) map.get("OPENPRICE")).contains("-") && DecimalParser.parseDouble((String) map.get("OPENPRICE")) != 0.0)
                                {
                                    lstData.add(dataRecord);
                                }
                            }
                        }
                    }
                    else if ("W".equals(kspan) && lstData.size() > 0)
                    {
                        // When week rows for this product are cached, they are joined onto the
                        // server rows. The server's last week is dropped first if it overlaps the
                        // cache's first week.
                        if (!"{}".equals(ATradeApp.alarmMap.toString()) && ATradeApp.alarmMap.get(mapRecord.get("WAREID")) != null)
                        {
                            // 当前获取历史行情里末尾一条记录的日期：
                            String responseLastDate = (String) lstData.get(lstData.size() - 1)
                                    .getData().get("HQTIME");
                            Logger.logError(logTag, "当前响应的最后一条记录日期：" + responseLastDate);
                            String cachedFirstDate = (String) ((DataRecord) ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).get(0))
                                    .getData().get("HQTIME");
                            Logger.logError(logTag, "当前品种交易日信息：" + cachedFirstDate);
                            // Both values are 8-digit HQTIME strings, and DateTimeUtils decides
                            // whether they fall in the same week.
                            boolean sameWeek = DateTimeUtils.isSameWeek(responseLastDate, cachedFirstDate);
                            // 与本地缓存的首条记录同周时，去掉响应中的最后一条记录。
                            if (sameWeek) {
                                lstData.remove(lstData.size() - 1);
                            }
                            // Every cached week row is appended as a copied map without any
                            // open-price filter, unlike the day branch.
                            for (int i = 0; i < ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).size(); i++) {
                                DataRecord dataRecord = new DataRecord();
                                Map map = new HashMap();
                                map.putAll(((DataRecord) ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).get(i)).getData());
                                dataRecord.setData(map);
                                lstData.add(dataRecord);
                            }
                        }
                        // The last row is read after the merge, so it may come from the cache
                        // rather than the server.
                        String lastDate = (String) lstData.get(lstData.size() - 1).getData().get("HQTIME");
                        Logger.logError(logTag, "当前响应的最后一条记录日期：" + lastDate);
                        // 获取当前品种交易日信息，取逗号后的第二项。
                        String date = ((String) ATradeApp.sessionMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("BID")))
                                .split(",")[1];
                        Logger.logError(logTag, "当前品种交易日信息：" + date);
                        // When the last bar and the trading date fall in one week, today's quote
                        // is folded into that bar. Otherwise it starts a new weekly bar.
                        if (DateTimeUtils.isSameWeek(lastDate, date))
                        {
                            // 同一周内，用本地行情合并到最后一条记录
                            DataRecord dataRecord = new DataRecord();
                            // mapLast is the bar being replaced. Its open, high, low, volume,
                            // turnover and previous close are combined with today's quote.
                            Map mapLast = lstData.get(lstData.size() - 1).getData();
                            Map map = new HashMap();
                            map.putAll((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY")));
                            // The merge runs only for a real opening price. With a "-" or zero
                            // open the last bar stays unchanged.
                            if (!((String) map.get("OPENPRICE")).contains("-")
                                    && DecimalParser.parseDouble((String) map.get("OPENPRICE")) != 0.0)
                            {
                                // The week keeps the open of its existing bar, not today's open.
                                map.put("OPENPRICE", mapLast.get("OPENPRICE"));
                                map.put("CONTMONEY", map.get("COUNTMONEY"));
                                // High becomes the larger of the two highs. With a quote high of
                                // 10.5 and a bar high of 10.8, the bar keeps 10.8.
                                if (DecimalParser.parseDouble((String) map.get("HIGHPRICE"))
                                        < DecimalParser.parseDouble((String) mapLast.get("HIGHPRICE"))) {
                                    map.put("HIGHPRICE", mapLast.get("HIGHPRICE"));
                                } else {
                                    map.put("HIGHPRICE", map.get("HIGHPRICE"));
                                }
                                // Low becomes the smaller of the two lows. With a quote low of 9.7
                                // and a bar low of 9.9, the low becomes 9.7.
                                if (DecimalParser.parseDouble((String) map.get("LOWPRICE"))
                                        < DecimalParser.parseDouble((String) mapLast.get("LOWPRICE"))) {
                                    map.put("LOWPRICE", map.get("LOWPRICE"));
                                } else {
                                    map.put("LOWPRICE", mapLast.get("LOWPRICE"));
                                }

                                // The bar's old volume is kept as LAST_CONTNUM before CONTNUM is
                                // replaced by old plus today's. Both strings go through
                                // Integer.parseInt, which throws on decimal text.
                                map.put("LAST_CONTNUM", mapLast.get("CONTNUM"));
                                int contNum = Integer.parseInt((String) map.get("CONTNUM"));
                                map.put("CONTNUM", "" + (Integer.parseInt((String) mapLast.get("CONTNUM")) + contNum));
                                // Turnover follows the same pattern as volume but is summed as
                                // float, which keeps only about seven significant digits.
                                map.put("LAST_CONTMONEY", mapLast.get("CONTMONEY"));
                                float contMoney = Float.parseFloat((String) map.get("CONTMONEY"));
                                map.put("CONTMONEY", "" + (Float.parseFloat((String) mapLast.get("CONTMONEY")) + contMoney));
                                map.put("CLOSEPRICE", map.get("NEWPRICE"));
                                map.put("COUNTDATE", date);
                                // Yesterday's price is the close of the bar before the replaced
                                // one. With only one bar it falls back to the quote's SETPRICE.
                                if (lstData.size() > 1) {
                                    map.put("YAVGPRICE", lstData.get(lstData.size() - 2).getData().get("CLOSEPRICE"));
                                } else {
                                    map.put("YAVGPRICE", map.get("SETPRICE"));
                                }
                                map.put("HOLDNUM", map.get("HODENUM"));
                                // The change is taken against the replaced bar's YAVGPRICE
                                // (mapLast), not the value just written into the new map.
                                map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")),
                                        DecimalParser.parseDouble((String) mapLast.get("YAVGPRICE"))));
                                map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                        DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) mapLast.get("YAVGPRICE")))));
                                map.put("AVGPRICE", "0");
                                map.put("ZCNUM", "0");
                                map.put("HQTIME", date);
                                Logger.logError(logTag, "最后一条记录：" + map.toString());
                                dataRecord.setData(map);
                                // The last bar is removed and the merged one appended in its
                                // place, so the list length stays the same.
                                lstData.remove(lstData.size() - 1);
                                lstData.add(dataRecord);
                            }
                        }
                        else
                        {
                            // 用本地行情生成一条新记录
                            DataRecord dataRecord = new DataRecord();
                            Map map = new HashMap();
                            map.putAll((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY")));
                            // A new weekly bar needs only a non-zero open. Unlike the merge
                            // branch, this test does not check for "-".
                            if (DecimalParser.parseDouble((String) map.get("OPENPRICE")) != 0.0)
                            {
                                map.put("CONTMONEY", map.get("COUNTMONEY"));
                                map.put("CLOSEPRICE", map.get("NEWPRICE"));
                                map.put("COUNTDATE", date);
                                // The new bar's previous close is the current last bar's close. If
                                // the list is empty, the quote's SETPRICE is used.
                                if (lstData.size() > 0)
                                {
                                    map.put("YAVGPRICE", lstData.get(lstData.size() - 1).getData().get("CLOSEPRICE"));
                                }
                                else
                                {
                                    map.put("YAVGPRICE", map.get("SETPRICE"));
                                }
                                map.put("HOLDNUM", map.get("HODENUM"));
                                map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")),
                                        DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                                map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                        DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));

                                map.put("AVGPRICE", "0");
                                map.put("ZCNUM", "0");
                                // 最后一条记录时间为品种交易日期
                                map.put("HQTIME", date);
                                // The new bar's HQTIME is the trading date, so the next response's
                                // same-week test can match it.
                                Logger.logError(logTag, "最后一条记录：" + map.toString());
                                dataRecord.setData(map);
                                lstData.add(dataRecord);
                            }
                        }
                    }
                    else
                    {
                        // The monthly branch follows the weekly merge, using month comparison in
                        // place of week comparison.
                        if (!"{}".equals(ATradeApp.alarmMap.toString()) && ATradeApp.alarmMap.get(mapRecord.get("WAREID")) != null)
                        {
                            // 当前获取历史行情里末尾一条记录的日期：
                            String responseLastDate = (String) lstData.get(lstData.size() - 1)
                                    .getData().get("HQTIME");
                            Logger.logError(logTag, "当前响应的最后一条记录日期：" + responseLastDate);
                            String cachedFirstDate = (String) ((DataRecord) ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).get(0))
                                    .getData().get("HQTIME");
                            Logger.logError(logTag, "当前品种交易日信息：" + cachedFirstDate);
                            // The server's last month is dropped when it falls in the same month
                            // as the first cached row, so the cached rows replace that month.
                            boolean sameMonth = DateTimeUtils.isSameMonth(responseLastDate, cachedFirstDate);
                            // 与本地缓存的首条记录同月时，去掉响应中的最后一条记录。
                            if (sameMonth) {
                                lstData.remove(lstData.size() - 1);
                            }
                            // Cached month rows are appended as copied maps with no filter.
                            for (int i = 0; i < ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).size(); i++) {
                                DataRecord dataRecord = new DataRecord();
                                Map map = new HashMap();
                                map.putAll(((DataRecord) ((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID"))).get(i)).getData());
                                dataRecord.setData(map);
                                lstData.add(dataRecord);
                            }
                        }
                        String lastDate = (String) lstData.get(lstData.size() - 1).getData().get("HQTIME");
                        Logger.logError(logTag, "当前响应的最后一条记录日期：" + lastDate);
                        // 获取当前品种交易日信息，取逗号后的第二项。
                        String date = ((String) ATradeApp.sessionMap.get(((Map) ATradeApp.productMap
                                .get(mapRecord.get("WAREID"))).get("BID"))).split(",")[1];
                        Logger.logError(logTag, "当前品种交易日信息：" + date);
                        // The last bar's HQTIME is compared with the trading date taken from the
                        // session entry.
                        boolean sameMonth = DateTimeUtils.isSameMonth(lastDate, date);

                        // In the same month, today's quote is folded into the last monthly bar
                        // with the same high, low, volume and turnover rules as the weekly merge.
                        if (sameMonth) {
                            // 同一月内，用本地行情合并到最后一条记录
                            DataRecord dataRecord = new DataRecord();
                            Map mapLast = lstData.get(lstData.size() - 1).getData();
                            // Logs the bar that is about to be replaced, before any merge changes
                            // it.
                            Logger.logError(logTag, "**&&**" + lstData.get(lstData.size() - 1).getData());
                            Map map = new HashMap();
                            map.putAll((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap
                                    .get(mapRecord.get("WAREID"))).get("KEY")));
                            // A "-" or zero open skips the merge and leaves the last month bar as
                            // it is.
                            if (!((String) map.get("OPENPRICE")).contains("-")
                                    && DecimalParser.parseDouble((String) map.get("OPENPRICE")) != 0.0) {
                                map.put("OPENPRICE", mapLast.get("OPENPRICE"));
                                map.put("CONTMONEY", map.get("COUNTMONEY"));
                                if (DecimalParser.parseDouble((String) map.get("HIGHPRICE"))
                                        < DecimalParser.parseDouble((String) mapLast.get("HIGHPRICE"))) {
                                    map.put("HIGHPRICE", mapLast.get("HIGHPRICE"));
                                } else {
                                    map.put("HIGHPRICE", map.get("HIGHPRICE"));
                                }
                                if (DecimalParser.parseDouble((String) map.get("LOWPRICE"))
                                        < DecimalParser.parseDouble((String) mapLast.get("LOWPRICE"))) {
                                    map.put("LOWPRICE", map.get("LOWPRICE"));
                                } else {
                                    map.put("LOWPRICE", mapLast.get("LOWPRICE"));
                                }

                                // The previous monthly volume and turnover are saved under LAST_
                                // keys before being summed with today's values.
                                map.put("LAST_CONTNUM", mapLast.get("CONTNUM"));
                                int contNum = Integer.parseInt((String) map.get("CONTNUM"));
                                map.put("CONTNUM", "" + (Integer.parseInt((String) mapLast.get("CONTNUM")) + contNum));
                                map.put("LAST_CONTMONEY", mapLast.get("CONTMONEY"));
                                float contMoney = Float.parseFloat((String) map.get("CONTMONEY"));
                                map.put("CONTMONEY", "" + (Float.parseFloat((String) mapLast.get("CONTMONEY")) + contMoney));
                                map.put("CLOSEPRICE", map.get("NEWPRICE"));
                                map.put("COUNTDATE", date);
                                // The bar before the replaced one supplies yesterday's price. A
                                // single-bar list uses the quote's SETPRICE.
                                if (lstData.size() > 1) {
                                    map.put("YAVGPRICE", lstData.get(lstData.size() - 2).getData()
                                            .get("CLOSEPRICE"));
                                } else {
                                    map.put("YAVGPRICE", map.get("SETPRICE"));
                                }
                                map.put("HOLDNUM", map.get("HODENUM"));
                                // As in the weekly merge, the change is taken against mapLast's
                                // YAVGPRICE.
                                map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser
                                        .parseDouble((String) map.get("CLOSEPRICE")), DecimalParser
                                        .parseDouble((String) mapLast.get("YAVGPRICE"))));
                                map.put("UPRATE",
                                        "" + DecimalMath.percent(DecimalMath
                                                .divide(DecimalParser.parseDouble((String) map
                                                                .get("RAISELOSS")),
                                                        DecimalParser.parseDouble((String) mapLast
                                                                .get("YAVGPRICE")))));

                                map.put("AVGPRICE", "0");
                                map.put("ZCNUM", "0");
                                map.put("HQTIME", date);
                                Logger.logError(logTag, "最后一条记录：" + map.toString());
                                dataRecord.setData(map);
                                // The merged month bar replaces the last one in place.
                                lstData.remove(lstData.size() - 1);
                                lstData.add(dataRecord);
                            }
                        }
                        else
                        {
                            // 用本地行情生成一条新记录
                            DataRecord dataRecord = new DataRecord();
                            Map map = new HashMap();
                            map.putAll((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY")));
                            // This branch checks only that OPENPRICE is not the exact string "0".
                            // Text such as "0.00" passes this test.
                            if (!((String) map.get("OPENPRICE")).equals("0"))
                            {
                                map.put("CONTMONEY", map.get("COUNTMONEY"));
                                map.put("CLOSEPRICE", map.get("NEWPRICE"));
                                // A new monthly bar is dated from ATradeApp.branchCode with
                                // hyphens removed, unlike the weekly branch, which uses the
                                // session trading date.
                                map.put("COUNTDATE", ATradeApp.branchCode.replace("-", ""));

                                if (lstData.size() > 0)
                                {
                                    // The new bar's previous close is the last bar's close, or the
                                    // quote's SETPRICE when the list is empty.
                                    map.put("YAVGPRICE", lstData.get(lstData.size() - 1).getData().get("CLOSEPRICE"));
                                }
                                else
                                {
                                    map.put("YAVGPRICE", map.get("SETPRICE"));
                                }
                                map.put("HOLDNUM", map.get("HODENUM"));
                                map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")),
                                        DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                                map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                        DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));

                                map.put("AVGPRICE", "0");
                                map.put("ZCNUM", "0");
                                // 最后一条记录时间为行情日期
                                map.put("HQTIME", ATradeApp.branchCode.replace("-", ""));
                                Logger.logError(logTag, "最后一条记录：" + map.toString());
                                dataRecord.setData(map);
                                lstData.add(dataRecord);
                            }
                        }
                    }

                    // The merged list replaces any earlier cache entry for the product. The next
                    // response of any period reads this entry as its cache.
                    if (ATradeApp.alarmMap.containsKey(mapRecord.get("WAREID")))
                    {
                        ATradeApp.alarmMap.remove(mapRecord.get("WAREID"));
                    }
                    // The cache now holds lstData itself, so the moving-average passes below start
                    // from this list.
                    ATradeApp.alarmMap.put(mapRecord.get("WAREID"), lstData);

                    //计算5、10、20、30日均线
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    // Four passes compute 5-, 10-, 20- and 30-period averages. Each pass reads the
                    // list stored by the previous pass and stores its result back, so the last
                    // stored list carries all four fields.
                    ATradeApp.alarmMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID")), 5));
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    ATradeApp.alarmMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID")), 10));
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    ATradeApp.alarmMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID")), 20));
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    ATradeApp.alarmMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(mapRecord.get("WAREID")), 30));
                    // Logs the count from lstData, which may differ from the list that
                    // MovingAverage stored if that method returns a new list.
                    Logger.logError(logTag, "解析日K响应数据完毕，共计条数：" + lstData.size());


                    // The payload is the list now cached for the product after all four average
                    // passes, not lstData.
                    intent.putExtra("message", (Serializable) ATradeApp.alarmMap.get(mapRecord.get("WAREID")));
                }

            } catch (JSONException e)
            {
                // A JSON error leaves "message" unset but the broadcast below still goes out.
                // Other runtime exceptions are not caught here and leave the method before any
                // broadcast.
                e.printStackTrace();
                Logger.logError(logTag, "解析日K到JSON时发生异常：" + e.getMessage());
            }
            // "type" is set to "日K" for week and month payloads too, so "ktype" is the field that
            // tells the period.
            intent.putExtra("type", "日K");
            // broadcastManager is null after onUnbind, and in that case the result is only logged.
            if (broadcastManager != null) {
                broadcastManager.sendBroadcast(intent);
            }else {
                Logger.logInfo(logTag, "2、已经关闭=======>" + broadcastManager);
            }
        }
    }

    /**
     * 处理分K响应数据
     * @param message
     * @param type
     */
    private void handleMinuteKLines(String message, String messageType, String type, Map minuteKLinesMap, Map minuteKLinesCacheMap)
    {
        // Parsing and cache merging for current minute lines are delegated to KLineDataUtils. This
        // method only tags the period and broadcasts the result.
        if (!StringUtil.isEmpty(message))
        {
            Intent intent = new Intent("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
            List<DataRecord> lstData = new ArrayList<DataRecord>();

            // Period text maps to ktype: "1" to H, "5" to A, "15" to B, "30" to C and "60" to D.
            // Other text leaves ktype unset.
            if ("1".equals(type)) {
                intent.putExtra("ktype", "H");
            }else if ("5".equals(type)) {
                intent.putExtra("ktype", "A");
            } else if ("15".equals(type)) {
                intent.putExtra("ktype", "B");
            } else if ("30".equals(type)) {
                intent.putExtra("ktype", "C");
            } else if ("60".equals(type)) {
                intent.putExtra("ktype", "D");
            }

            // The parser receives the full message, its prefix, the period and both minute maps
            // for that period, and its returned list becomes the payload.
            intent.putExtra("message", (Serializable) KLineDataUtils.parseDailyKLine(message, messageType, type, minuteKLinesMap, minuteKLinesCacheMap));

            // A null manager, as after unbinding, means the parsed list is dropped and only
            // logged.
            if (broadcastManager != null)
            {
                broadcastManager.sendBroadcast(intent);
            } else {
                Logger.logInfo(logTag, "解析当日分K时遭遇mLocalBroadcastManager is null .");
            }
        }
    }

    /**
     * 处理行情
     * @param message
     */
    private void handleQuotes(String message)
    {
        // Quote pushes are raw JSON arrays with no command prefix, because the dispatcher routes
        // any message starting with "[{" here.
        if (!StringUtil.isEmpty(message))
        {
            // A message of exactly 31 characters is taken as the server's connection status reply
            // and is only logged.
            if (message.length() == 31)
            {
                Logger.logError(logTag, "2、Socket连接成功返回状态=====>" + message);
            }
            else
            {
                Intent intent = new Intent("SOCKET_PUSH_DATA_ACTION");
                List<DataRecord> lstData = new ArrayList<DataRecord>();
                try
                {
                    // The whole message is the array. A parse error keeps whatever records were
                    // added before it and still broadcasts them.
                    JSONArray jsonArray = new JSONArray(message);

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        DataRecord dataRecord = new DataRecord();
                        // Each array element becomes one quote map that is cached first and then
                        // filtered below.
                        Map map = JsonMapParser.toMap(jsonArray.get(i).toString());

                        // Every quote is merged into marketMap before filtering, so the cache
                        // stays complete even when the UI follows one product.
                        cacheQuote(map);

                        // With no product selected, wareId is empty and every quote is forwarded.
                        // Otherwise only quotes whose WAREID equals it are forwarded.
                        if (StringUtil.isEmpty(wareId))
                        {
                            dataRecord.setData(map);
                            lstData.add(dataRecord);
                        }
                        else if (map.containsKey("WAREID") && wareId.equals(map.get("WAREID")))
                        {
                            dataRecord.setData(map);
                            lstData.add(dataRecord);
                        }
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    Logger.logError(logTag, "解析行情到JSON时发生异常：" + e.getMessage());
                }

                // The filtered list is sent even when it is empty, so receivers get a broadcast
                // for every non-status push.
                intent.putExtra("message", (Serializable) lstData);
                if(broadcastManager != null)
                {
                    broadcastManager.sendBroadcast(intent);
                } else {
                    Logger.logInfo(logTag, "2、已经关闭=======>" + broadcastManager);
                }
            }
        }
    }
    // 交易明细
    private void handleDeals(String message)
    {
        // Deal pushes carry the 14-character "getDealDetails" prefix followed by the JSON array.
        if (!StringUtil.isEmpty(message))
        {
            Intent intent = new Intent("SOCKET_PUSH_DEALS_DATA_ACTION");
            List<DataRecord> lstData = new ArrayList<DataRecord>();
            try
            {
                // Skipping 14 characters removes that prefix, so the parser starts at the array.
                JSONArray jsonArray = new JSONArray(message.substring(14));

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    DataRecord dataRecord = new DataRecord();
                    // Deal rows are not merged into marketMap. They only pass through the same
                    // product filter as quotes.
                    Map map = JsonMapParser.toMap(jsonArray.get(i).toString());

                    // An empty wareId forwards every deal row, while a selected product keeps only
                    // rows with its WAREID.
                    if (StringUtil.isEmpty(wareId))
                    {
                        dataRecord.setData(map);
                        lstData.add(dataRecord);
                    }
                    else if (map.containsKey("WAREID") && wareId.equals(map.get("WAREID")))
                    {
                        dataRecord.setData(map);
                        lstData.add(dataRecord);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                Logger.logError(logTag, "解析行情到JSON时发生异常：" + e.getMessage());
            }

            // A JSON error keeps the rows parsed so far, and those are still broadcast.
            intent.putExtra("message", (Serializable) lstData);
            if(broadcastManager != null)
            {
                broadcastManager.sendBroadcast(intent);
            } else {
                Logger.logInfo(logTag, "2、已经关闭=======>" + broadcastManager);
            }
        }
    }

    // 排序后的行情数据
    private void handleOrders(String message)
    {
        // Order pushes reuse the broadcast action text as their message prefix, so the prefix and
        // the action share one string.
        if (!StringUtil.isEmpty(message))
        {
            Intent intent = new Intent("com.quarilia.message_order_ACTION");
            List lstData = new ArrayList();
            try
            {
                // The first 33 characters are the action prefix "com.quarilia.message_order_ACTION".
                // The JSON array follows them.
                JSONArray jsonArray = new JSONArray(message.substring(33));

                // Each element is cached through cacheQuote before its merged quote is read back
                // from marketMap.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    DataRecord dataRecord = new DataRecord();
                    Map map = JsonMapParser.toMap(jsonArray.get(i).toString());
                    // mapQuote starts empty and becomes a copy of the cached quote, so the list
                    // items are plain maps rather than DataRecord objects.
                    Map mapQuote = new HashMap();
                    // Caching first means the copy below already holds the merged values and any
                    // recomputed RAISELOSE and ZDF.
                    cacheQuote(map);

                    if (wareId != null)
                    {
                        // A KEY missing from marketMap leaves mapQuote empty, and an empty map is
                        // still added to the list.
                        if (ATradeApp.marketMap.containsKey(map.get("KEY")))
                        {
                            mapQuote.putAll((Map) ATradeApp.marketMap.get(map.get("KEY")));
                        }
                        dataRecord.setData(mapQuote);
                        // The list receives the copied quote map. The DataRecord built alongside
                        // it is not added to the list.
                        lstData.add(mapQuote);
                    }
                    else if (map.containsKey("WAREID") && wareId.equals(map.get("WAREID")))
                    {
                        dataRecord.setData(map);
                        lstData.add(mapQuote);
                    }
                    else
                    {
                        // Elements that match no branch are only logged and are left out of the
                        // broadcast.
                        Logger.logError(logTag, "2、过滤掉的品种=======>" + map.toString());
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                Logger.logError(logTag, "解析行情到JSON时发生异常：" + e.getMessage());
            }

            // The payload is a list of maps, unlike the other handlers, which send lists of
            // DataRecord.
            intent.putExtra("message", (Serializable) lstData);
            if(broadcastManager != null)
            {
                broadcastManager.sendBroadcast(intent);
            } else {
                Logger.logInfo(logTag, "2、已经关闭=======>" + broadcastManager);
            }
        }
    }

    // 分时数据
    private void handleTimesDeals(String message)
    {
        // Time-share pushes carry the 20-character "getTimesDealsDetails" prefix. Rows are
        // per-minute trades with running totals added here.
        if (!StringUtil.isEmpty(message))
        {
            Intent intent = new Intent("SOCKET_PUSH_TIMES_DETAILS_DATA_ACTION");
            List<DataRecord> lstData = new ArrayList<DataRecord>();
            try
            {
                // Skipping 20 characters removes the prefix and leaves the JSON array.
                JSONArray jsonArray = new JSONArray(message.substring(20));

                // An empty array produces a broadcast with no "message" extra, and lstTimesLines
                // is left unchanged.
                if (jsonArray.length() > 0)
                {
                    // The first row supplies WAREID for the cache key and the incoming start time
                    // used to choose between replacing and appending.
                    Map mapRecord = JsonMapParser.toMap(jsonArray.get(0).toString());
                    // 判断本地缓存列表是否已存在此品种
                    if (ATradeApp.lstTimesLines.containsKey(mapRecord.get("WAREID")))
                    {
                        // The cached list for this product must be non-empty, because its first
                        // and last entries are read at once.
                        Logger.logInfo(logTag, "本地已经缓存过品种：" + mapRecord.get("WAREID"));
                        // Cached rows keep only the time part in HQTIME, converted on storage, so
                        // incoming "date time" values are split on the space before comparing.
                        List lstLocalData = (List) ATradeApp.lstTimesLines.get(mapRecord.get("WAREID"));
                        // 本地最新一条记录
                        DataRecord localLastData = (DataRecord) lstLocalData.get(lstLocalData.size() - 1);
                        // 目前本地最早一条记录
                        DataRecord localEarliestData = (DataRecord) lstLocalData.get(0);
                        // Logs both times that decide between replacing and appending, which helps
                        // trace a wrong choice from the log.
                        Logger.logInfo(logTag, "本地最新记录时间：" + localLastData.getData().get("HQTIME")
                                + "获取新数据开始时间：" + ((String) mapRecord.get("HQTIME")).split(" ")[1]);

                        // 新数据的开始时间与本地最早记录相同时，用新数据替换本地缓存。
                        if (((String) localEarliestData.getData().get("HQTIME"))
                                .equals(((String) mapRecord.get("HQTIME")).split(" ")[1]))
                        {
                            // An incoming start equal to the cached earliest time means a full
                            // resend, so running totals restart from this batch and the cache is
                            // replaced.
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                DataRecord dataRecord = new DataRecord();
                                Map map = JsonMapParser
                                        .toMap(jsonArray.get(i).toString());
                                // Running totals add each row's own value to the previous row's
                                // total. Turnovers 100 and 250 give TCOUNTMONEY 100 and then 350.
                                if (i != 0)
                                {
                                    // 累计成交金额
                                    map.put("TCOUNTMONEY", ""
                                            + DecimalMath.add(DecimalParser.parseDouble((String) lstData.get(i - 1).getData().get("TCOUNTMONEY")),
                                            DecimalParser.parseDouble((String) map.get("COUNTMONEY"))));
                                    // 累计成交量
                                    map.put("TCONTNUM", ""
                                            + DecimalMath.add(DecimalParser.parseLong((String) lstData.get(i - 1)
                                            .getData().get("TCONTNUM")), DecimalParser.parseLong((String) map
                                            .get("CONTNUM"))));
                                }
                                else
                                {
                                    // The first row's totals are its own turnover and volume.
                                    map.put("TCOUNTMONEY", map.get("COUNTMONEY"));
                                    map.put("TCONTNUM", map.get("CONTNUM"));
                                }
                                // Any total whose text starts with "0" counts as empty, and the
                                // average price falls back to the cached quote's SETPRICE instead
                                // of dividing.
                                if (((String) map.get("TCOUNTMONEY")).startsWith("0")
                                        || ((String) map.get("TCONTNUM")).startsWith("0"))
                                {
                                    map.put("AVGPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY"))).get("SETPRICE"));
                                }
                                else
                                {
                                    // 均价=成交总金额/成交总量
                                    map.put("AVGPRICE", MarketSocketUtils.formatNumber(""
                                                    + DecimalMath.divide(DecimalParser.parseDouble((String) map.get("TCOUNTMONEY")),
                                                    DecimalParser.parseDouble((String) map.get("TCONTNUM"))),
                                            (String) ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP")));
                                }
                                // NOWNUM repeats the row's own volume next to the running total.
                                map.put("NOWNUM", map.get("CONTNUM"));
                                // The display name is taken from the product's "WN" field, as in
                                // the K-line handlers.
                                map.put("WARENAME", ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("WN"));
                                // OPENPRICE and SETPRICE come from the cached live quote, so every
                                // row in the batch gets the same two values.
                                map.put("OPENPRICE", ((Map) ATradeApp.marketMap
                                        .get(((Map) ATradeApp.productMap
                                                .get(mapRecord.get("WAREID"))).get("KEY"))).get("OPENPRICE"));
                                map.put("SETPRICE", ((Map) ATradeApp.marketMap
                                        .get(((Map) ATradeApp.productMap
                                                .get(mapRecord.get("WAREID"))).get("KEY"))).get("SETPRICE"));
                                // Per-minute change is NEWPRICE minus SETPRICE. ZDF is that change
                                // divided by SETPRICE, passed through percent. These keys are
                                // spelled RAISELOSE and ZDF, not the K-line names.
                                map.put("RAISELOSE", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("NEWPRICE")),
                                        DecimalParser.parseDouble((String) map.get("SETPRICE"))));
                                map.put("ZDF", "" + DecimalMath.percent(DecimalMath.divide(
                                        DecimalParser.parseDouble((String) map.get("RAISELOSE")), DecimalParser.parseDouble((String) map.get("SETPRICE")))));
                                // COUNTDATE is the date part without hyphens. HQTIME is then cut
                                // to the time part, the form that later comparisons expect.
                                map.put("COUNTDATE", ((String) map.get("HQTIME")).split(" ")[0].replace("-", ""));
                                map.put("HQTIME", ((String) map.get("HQTIME")).split(" ")[1]);
                                dataRecord.setData(map);
                                lstData.add(dataRecord);
                            }
                            // The rebuilt list replaces the cache entry, and the same list is the
                            // payload.
                            ATradeApp.lstTimesLines.put(mapRecord.get("WAREID"), lstData);
                            intent.putExtra("message", (Serializable) lstData);
                        }
                        else
                        {
                            // 新数据的开始时间与本地最新记录相同时，先移除本地最新记录
                            if (((String) localLastData.getData().get("HQTIME"))
                                    .equals(((String) mapRecord.get("HQTIME")).split(" ")[1]))
                            {
                                // An incoming start equal to the cached latest minute drops that
                                // minute, so the new row for it replaces the old one.
                                lstLocalData.remove(lstLocalData.size() - 1);
                            }

                            // Otherwise the incoming rows are treated as a continuation and
                            // appended after the cached ones.
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                DataRecord dataRecord = new DataRecord();
                                Map map = JsonMapParser
                                        .toMap(jsonArray.get(i).toString());
                                // The first incoming row continues the running totals from the
                                // last cached row. This needs at least one cached row left after
                                // the removal above.
                                if (i == 0)
                                {
                                    // The predecessor is read after the possible removal, so
                                    // totals continue from the minute before the replaced one.
                                    Map mapPrevious = ((DataRecord) lstLocalData.get(lstLocalData.size() - 1)).getData();
                                    map.put("TCOUNTMONEY", ""
                                            + DecimalMath.add(DecimalParser.parseDouble((String) mapPrevious.get("TCOUNTMONEY")),
                                            DecimalParser.parseDouble((String) map.get("COUNTMONEY"))));
                                    map.put("TCONTNUM",
                                            ""
                                                    + DecimalMath.add(DecimalParser.parseLong((String) mapPrevious
                                                    .get("TCONTNUM")), DecimalParser.parseLong((String) map
                                                    .get("CONTNUM"))));
                                }
                                else
                                {
                                    // Later rows continue from the previous incoming row, already
                                    // stored in lstData.
                                    Map mapPrevious = lstData.get(i - 1).getData();
                                    map.put("TCOUNTMONEY", ""
                                            + DecimalMath.add(DecimalParser.parseDouble((String) mapPrevious.get("TCOUNTMONEY")),
                                            DecimalParser.parseDouble((String) map.get("COUNTMONEY"))));
                                    map.put("TCONTNUM", ""
                                            + DecimalMath.add(DecimalParser.parseLong((String) mapPrevious.get("TCONTNUM")),
                                            DecimalParser.parseLong((String) map.get("CONTNUM"))));
                                }

                                // The same leading-"0" rule applies: an empty-looking total uses
                                // the quote's SETPRICE as the average price.
                                if (((String) map.get("TCOUNTMONEY")).startsWith("0")
                                        || ((String) map.get("TCONTNUM")).startsWith("0"))
                                {
                                    map.put("AVGPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY"))).get("SETPRICE"));
                                }
                                else
                                {
                                    // 计算平均价格
                                    map.put("AVGPRICE", MarketSocketUtils.formatNumber(""
                                                    + DecimalMath.divide(DecimalParser.parseDouble((String) map.get("TCOUNTMONEY")),
                                                    DecimalParser.parseDouble((String) map.get("TCONTNUM"))),
                                            (String) ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP")));
                                }

                                // NOWNUM and WARENAME are filled the same way as in the
                                // replacement branch.
                                map.put("NOWNUM", map.get("CONTNUM"));
                                map.put("WARENAME", ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("WN"));
                                // 开盘价、结算价取本地缓存行情
                                map.put("OPENPRICE", ((Map) ATradeApp.marketMap.get(
                                        ((Map) ATradeApp.productMap.get(
                                                mapRecord.get("WAREID"))).get("KEY"))).get(
                                        "OPENPRICE"));
                                map.put("SETPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(
                                        mapRecord.get("WAREID"))).get("KEY"))).get(
                                        "SETPRICE"));
                                // Change and change rate are measured against the cached quote's
                                // SETPRICE, the same for every row.
                                map.put("RAISELOSE", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("NEWPRICE")),
                                        DecimalParser.parseDouble((String) map.get("SETPRICE"))));
                                map.put("ZDF", "" + DecimalMath.percent(DecimalMath.divide(
                                        DecimalParser.parseDouble((String) map.get("RAISELOSE")), DecimalParser.parseDouble((String) map.get("SETPRICE")))));
                                // The date is split off and HQTIME is reduced to its time part
                                // before storing.
                                map.put("COUNTDATE", ((String) map.get("HQTIME")).split(" ")[0].replace("-", ""));
                                map.put("HQTIME", ((String) map.get("HQTIME")).split(" ")[1]);
                                dataRecord.setData(map);
                                lstData.add(dataRecord);
                            }

                            // New rows are added to the cached list object itself, so the merged
                            // list is both the cache and the payload.
                            lstLocalData.addAll(lstData);
                            ATradeApp.lstTimesLines.put(mapRecord.get("WAREID"), lstLocalData);
                            intent.putExtra("message", (Serializable) lstLocalData);
                        }
                    }
                    else
                    {
                        // With no cached list for the product, the batch is built from scratch
                        // with running totals starting at the first row.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            DataRecord dataRecord = new DataRecord();
                            Map map = JsonMapParser.toMap(jsonArray.get(i).toString());
                            if (i != 0)
                            {
                                // Each later row's totals continue from the row just built, which
                                // sits at index i − 1 because every pass adds one row.
                                Map mapPrevious = lstData.get(i - 1).getData();

                                map.put("TCOUNTMONEY", ""
                                        + DecimalMath.add(DecimalParser.parseDouble((String) mapPrevious.get("TCOUNTMONEY")), DecimalParser.parseDouble((String) map.get("COUNTMONEY"))));
                                map.put("TCONTNUM", ""
                                        + DecimalMath.add(DecimalParser.parseLong((String) mapPrevious.get("TCONTNUM")), DecimalParser.parseLong((String) map.get("CONTNUM"))));
                            }
                            else
                            {
                                map.put("TCOUNTMONEY", map.get("COUNTMONEY"));
                                map.put("TCONTNUM", map.get("CONTNUM"));
                            }

                            // A total whose text starts with "0" uses the quote's SETPRICE as the
                            // average price. Otherwise the average is total turnover over total
                            // volume, formatted by the product's CP field.
                            if (((String) map.get("TCOUNTMONEY")).startsWith("0") || ((String) map.get("TCONTNUM")).startsWith("0"))
                            {
                                map.put("AVGPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY"))).get("SETPRICE"));
                            }
                            else
                            {
                                // 计算平均价格
                                map.put("AVGPRICE", MarketSocketUtils.formatNumber(""
                                                + DecimalMath.divide(DecimalParser.parseDouble((String) map.get("TCOUNTMONEY")), DecimalParser.parseDouble((String) map.get("TCONTNUM"))),
                                        (String) ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP")));
                            }
                            // NOWNUM copies the row's own volume, and WARENAME comes from the
                            // product entry.
                            map.put("NOWNUM", map.get("CONTNUM"));
                            map.put("WARENAME", ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("WN"));
                            // 开盘价、结算价取本地缓存行情
                            map.put("OPENPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("KEY"))).get(
                                    "OPENPRICE"));
                            map.put("SETPRICE", ((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(
                                    mapRecord.get("WAREID"))).get("KEY"))).get(
                                    "SETPRICE"));
                            // Change is NEWPRICE minus the quote's SETPRICE, and ZDF is that
                            // change over SETPRICE as a percent.
                            map.put("RAISELOSE", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("NEWPRICE")), DecimalParser.parseDouble((String) map.get("SETPRICE"))));
                            map.put("ZDF", "" + DecimalMath.percent(DecimalMath.divide(DecimalParser.parseDouble((String) map.get("RAISELOSE")), DecimalParser.parseDouble((String) map.get("SETPRICE")))));
                            // COUNTDATE keeps the date without hyphens. HQTIME keeps only the time
                            // after the space, matching the form cached rows use.
                            map.put("COUNTDATE", ((String) map.get("HQTIME")).split(" ")[0].replace("-", ""));
                            map.put("HQTIME", ((String) map.get("HQTIME")).split(" ")[1]);
                            // Each built row is logged at debug level, which shows the derived
                            // totals and averages.
                            Logger.logDebug(logTag, "分时数据项：" + map.toString());
                            dataRecord.setData(map);
                            lstData.add(dataRecord);
                        }
                        // The new list becomes this product's cache entry and the payload.
                        ATradeApp.lstTimesLines.put(mapRecord.get("WAREID"), lstData);
                        intent.putExtra("message", (Serializable) lstData);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Logger.logError(logTag, "解析分时行情到JSON时发生异常：" + e.getMessage());
            }

            // The broadcast goes out even after a JSON error, with or without a "message" extra.
            if(broadcastManager != null)
            {
                broadcastManager.sendBroadcast(intent);
            } else {
                Logger.logError(logTag, "发送广播时出错944，mLocalBroadcastManager is null .");
            }
        }
    }

    // 历史分K数据
    private void handleHistoryKLines(String message, String messageType, String type, Map minuteKLinesMap, Map minuteKLinesCacheMap)
    {
        // History pushes carry earlier minute bars that are put in front of the cached bars for
        // the same period.
        if (!StringUtil.isEmpty(message))
        {
            Intent intent = new Intent("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
            // "history" set to "true" tells receivers this is older data on the same action that
            // current minute lines use.
            intent.putExtra("history", "true");
            List<DataRecord> lstData = new ArrayList<DataRecord>();

            // Uses the same period-to-ktype mapping as current minute lines. An unknown period
            // leaves ktype unset.
            if ("1".equals(type)) {
                intent.putExtra("ktype", "H");
            }else if ("5".equals(type)) {
                intent.putExtra("ktype", "A");
            } else if ("15".equals(type)) {
                intent.putExtra("ktype", "B");
            } else if ("30".equals(type)) {
                intent.putExtra("ktype", "C");
            } else if ("60".equals(type)) {
                intent.putExtra("ktype", "D");
            }

            try
            {
                // JSON starts after the prefix plus the period text.
                // "getHistoryKLinesMinuteDetailsDetails" followed by "15" and "[...]" is cut at
                // index 38.
                JSONArray jsonArray = new JSONArray(message.substring(messageType.length() + type.length()));

                // An empty array skips every cache update, and the broadcast below carries an
                // empty list.
                if (jsonArray.length() > 0)
                {
                    Logger.logDebug(logTag, "收到" + type + "分K（历史）响应数据记录数：" + jsonArray.length());
                    // Here the last row is used, not the first. Its 12-digit time is checked
                    // against the earliest cached bar to detect overlap.
                    Map mapRecord = JsonMapParser.toMap(jsonArray.get(jsonArray.length() - 1).toString());
                    Logger.logDebug(logTag, "历史分K响应数据最后一条记录为：" + mapRecord.toString());


                    // A cached list for the product means this response holds older bars to put in
                    // front of it.
                    if (minuteKLinesCacheMap.containsKey(mapRecord.get("WAREID")))
                    {
                        Logger.logInfo(logTag, "本地已经缓存过该品种，合并更早的历史" + type + "分K数据到本地数据");
                        // 当前推送品种之前本地有缓存过，需要将新数据与本地缓存合并。
                        List lstCache = (List) minuteKLinesCacheMap.get(mapRecord.get("WAREID"));
                        Logger.logInfo(logTag, "本地历史数据记录条数:" + lstCache.size());
                        // The cached list runs from oldest to newest, so index 0 is the earliest
                        // bar already held.
                        DataRecord dataRecordCache = (DataRecord) lstCache.get(0);
                        Logger.logInfo(logTag, "本地历史数据第一条记录时间：" + dataRecordCache.getData().get("HQTIME"));
                        // Incoming times are reduced to 12 digits, minute precision, to match the
                        // form cached bars keep in HQTIME.
                        Logger.logInfo(logTag, "抵达数据最后一条记录时间：" + ((String) mapRecord.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12));

                        // 重叠时以新数据为准，删除本地重叠的记录。
                        if (((String) dataRecordCache.getData().get("HQTIME")).equals(((String) mapRecord.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12)))
                        {
                            Logger.logInfo(logTag, "同一时刻记录抵达：" + ((String) mapRecord.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12));
                            // If the newest incoming bar has the same minute as the earliest
                            // cached bar, the cached bar is dropped and the incoming one is kept.
                            lstCache.remove(0);
                        }
                        Logger.logInfo(logTag, "本地记录条数更新为:" + lstCache.size());
                        // Moves the reference to the new earliest cached bar. If the cache is now
                        // empty, it keeps pointing at the removed bar.
                        if (lstCache.size() > 0)
                        {
                            dataRecordCache = (DataRecord) lstCache.get(0);
                        }
                        // Logs the whole earliest cached bar that incoming bars are compared
                        // against.
                        Logger.logInfo(logTag, "本地记录的第一条记录时间:" + dataRecordCache.getData().toString());

                        // 不晚于本地首条记录的新数据逐条添加到本地列表前面：
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DataRecord dataRecord = new DataRecord();
                            Map map = JsonMapParser
                                    .toMap(jsonArray.get(i).toString());
                            // Only incoming bars no later than the earliest cached bar are kept,
                            // compared as numbers built from their 12 digits. Later bars are
                            // skipped.
                            if (!(DecimalParser.parseDouble(((String) map.get("HQTIME")).replaceAll(
                                    "[^\\d]", "").substring(0, 12)) > DecimalParser
                                    .parseDouble((String) dataRecordCache.getData().get("HQTIME"))))
                            {
                                // An incoming bar at exactly the cached earliest minute replaces
                                // that cached bar, and the reference then moves to the next cached
                                // bar.
                                if (DecimalParser.parseDouble(((String) map.get("HQTIME")).replaceAll(
                                        "[^\\d]", "").substring(0, 12)) == DecimalParser
                                        .parseDouble((String) dataRecordCache.getData().get("HQTIME")))
                                {
                                    Logger.logDebug(logTag, "移除本地旧记录：" + dataRecordCache.getData().get("HQTIME"));
                                    Logger.logDebug(logTag, "新记录时间：" + ((String) map.get("HQTIME")).replaceAll(
                                            "[^\\d]", "").substring(0, 12));
                                    // 时间重复时移除本地缓存的记录，以新记录为准。
                                    if (lstCache.size() > 0)
                                    {
                                        lstCache.remove(0);
                                    }

                                    if (lstCache.size() > 0)
                                    {
                                        dataRecordCache = (DataRecord) lstCache.get(0);
                                    }
                                }
                                // The oldest incoming bar has no predecessor, so its YAVGPRICE is
                                // "0".
                                if (i == 0)
                                {
                                    map.put("YAVGPRICE", "0");
                                }
                                else
                                {
                                    // On the last incoming bar, the earliest cached bar is linked
                                    // to it: YAVGPRICE becomes this bar's close and RAISELOSS and
                                    // UPRATE are recomputed. For closes 10.5 cached and 10.0
                                    // incoming, RAISELOSS is 0.5 and UPRATE is percent(0.05).
                                    if (i == jsonArray.length() - 1)
                                    {
                                        dataRecordCache.getData().put("YAVGPRICE", map.get("CLOSEPRICE"));
                                        dataRecordCache.getData().put("RAISELOSS", ""
                                                + DecimalMath.subtract(DecimalParser.parseDouble((String) dataRecordCache
                                                .getData().get("CLOSEPRICE")), DecimalParser.parseDouble((String) map
                                                .get("CLOSEPRICE"))));
                                        dataRecordCache.getData().put(
                                                "UPRATE",
                                                ""
                                                        + DecimalMath
                                                        .percent(DecimalMath
                                                                .divide(DecimalParser.parseDouble((String) dataRecordCache
                                                                                .getData().get(
                                                                                        "RAISELOSS")),
                                                                        DecimalParser.parseDouble((String) map
                                                                                .get("CLOSEPRICE")))));
                                    }

                                    // Yesterday's price is the close of the bar at index i − 1 in
                                    // lstData, or "0" while that list is still empty.
                                    if (lstData.size() > 0)
                                    {
                                        map.put("YAVGPRICE", lstData.get(i - 1).getData().get("CLOSEPRICE"));
                                    }
                                    else
                                    {
                                        map.put("YAVGPRICE", "0");
                                    }
                                }
                                // Change and rate are computed against the YAVGPRICE chosen above.
                                map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")), DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                                // 涨跌幅= 涨跌额/昨收
                                map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                        DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));
                                // Zero placeholders for average price and ZCNUM, as in the day
                                // handler.
                                map.put("AVGPRICE", "0");
                                map.put("ZCNUM", "0");
                                map.put("WARENAME", ((Map) ATradeApp.productMap.get(
                                        mapRecord.get("WAREID"))).get("WN"));
                                // COUNTDATE is the date part without hyphens. HQTIME is then cut
                                // to 12 digits, the form the comparisons above expect.
                                map.put("COUNTDATE", ((String) map.get("HQTIME")).split(" ")[0]
                                        .replace("-", ""));
                                map.put("HQTIME", ((String) map.get("HQTIME"))
                                        .replaceAll("[^\\d]", "").substring(0, 12));

                                // Average fields start at "0" and are filled by the MovingAverage
                                // passes after the merge.
                                map.put("AVG5", "0");
                                map.put("AVG10", "0");
                                map.put("AVG20", "0");
                                map.put("AVG30", "0");

                                dataRecord.setData(map);
                                Logger.logInfo(logTag, "新数据第" + i + "项：——" + map.toString());
                                lstData.add(dataRecord);
                            }
                        }

                        // 本地缓存的数据接到新数据后面：
                        lstData.addAll(lstCache);

                        // lstData now holds the older bars and then the cached bars, and it
                        // replaces the cache entry.
                        minuteKLinesCacheMap.put(mapRecord.get("WAREID"), lstData);
                    }
                    else
                    {
                        // With no cache for the product, the whole response becomes its cache
                        // after the check against today's bars.
                        Logger.logError(logTag, "1390本地没有缓存过该品种，直接赋值数据到本地缓存中");
                        // 历史数据的时间戳不早于当日分K首条记录时（已含当日分K），移除当日分K缓存。
                        if (minuteKLinesMap.containsKey(mapRecord.get("WAREID")))
                        {
                            // Compares the newest history TIMESTAMP with the first current-day
                            // bar's TIMESTAMP. If history reaches it, the current-day list is
                            // dropped so bars are not doubled. Both values must be numeric text
                            // for Long.valueOf.
                            long firstStamp = Long.valueOf((String) ((DataRecord) ((List) minuteKLinesMap.get(mapRecord.get("WAREID"))).get(0)).getData()
                                    .get("TIMESTAMP"));
                            if (Long.valueOf(((String) JsonMapParser.toMap(jsonArray.get(jsonArray.length() - 1).toString()).get("TIMESTAMP")).toString()) >= firstStamp)
                            {
                                minuteKLinesMap.remove(mapRecord.get("WAREID"));
                            }
                        }
                        // Bars are built in response order, and each uses the previous bar's close
                        // as yesterday's price.
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            DataRecord dataRecord = new DataRecord();
                            Map map = JsonMapParser.toMap(jsonArray.get(i).toString());

                            // Every bar after the first reads the close of the bar just added to
                            // lstData.
                            if (i != 0)
                            {
                                map.put("YAVGPRICE", lstData.get(i - 1).getData().get("CLOSEPRICE"));
                            }
                            else
                            {
                                // The first bar has no earlier close, so its YAVGPRICE is "0".
                                map.put("YAVGPRICE", "0");
                            }
                            // Change is the close minus yesterday's price, stored as text.
                            map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")), DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                            // 涨跌幅= 涨跌额/昨收
                            map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                    DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));
                            // Zero placeholders for average price and ZCNUM.
                            map.put("AVGPRICE", "0");
                            map.put("ZCNUM", "0");
                            // The product's "WN" field supplies the display name.
                            map.put("WARENAME", ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("WN"));
                            // COUNTDATE is the date part without hyphens. HQTIME becomes 12 digits
                            // for later merges.
                            map.put("COUNTDATE", ((String) map.get("HQTIME")).split(" ")[0].replace("-", ""));
                            map.put("HQTIME", ((String) map.get("HQTIME")).replaceAll("[^\\d]", "").substring(0, 12));

                            // Average fields start at "0" and are filled by the passes after the
                            // merge.
                            map.put("AVG5", "0");
                            map.put("AVG10", "0");
                            map.put("AVG20", "0");
                            map.put("AVG30", "0");

                            dataRecord.setData(map);
                            Logger.logInfo(logTag, "分k项：" + i + "——" + map.toString());
                            lstData.add(dataRecord);
                        }
                        // The built list becomes the cache entry for this period and product.
                        minuteKLinesCacheMap.put(mapRecord.get("WAREID"), lstData);
                    }

                    //计算5、10、20、30日均线
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    // The four average passes run on the cached list, each reading the result
                    // stored by the pass before.
                    minuteKLinesCacheMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) minuteKLinesCacheMap.get(mapRecord.get("WAREID")), 5));
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    minuteKLinesCacheMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) minuteKLinesCacheMap.get(mapRecord.get("WAREID")), 10));
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    minuteKLinesCacheMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) minuteKLinesCacheMap.get(mapRecord.get("WAREID")), 20));
                    ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                    minuteKLinesCacheMap.put(mapRecord.get("WAREID"), MovingAverage.calculateMovingAverage((List) minuteKLinesCacheMap.get(mapRecord.get("WAREID")), 30));

                    // If current-day bars are still held, they are appended after the history and
                    // the averages are recomputed over the combined list for the broadcast.
                    if (minuteKLinesMap.containsKey(mapRecord.get("WAREID")))
                    {
                        // 拼接当日分K数据后重新计算5、10、20、30日均线
                        lstData.addAll((Collection) minuteKLinesMap.get(mapRecord.get("WAREID")));

                        ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                        // Reassigning lstData makes the payload the list MovingAverage returns
                        // after the current-day bars are included.
                        lstData = MovingAverage.calculateMovingAverage(lstData, 5);
                        ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                        lstData = MovingAverage.calculateMovingAverage(lstData, 10);
                        ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                        lstData = MovingAverage.calculateMovingAverage(lstData, 20);
                        ((Map) ATradeApp.productMap.get(mapRecord.get("WAREID"))).get("CP");
                        lstData = MovingAverage.calculateMovingAverage(lstData, 30);
                    }
                }
            }
            catch (JSONException e)
            {
                // A JSON error still broadcasts lstData with whatever rows were built before the
                // error.
                e.printStackTrace();
                Logger.logError(logTag, "解析分K到JSON时发生异常：" + e.getMessage());
            }

            // The payload is lstData, which holds the combined list when current-day bars exist
            // and the merged history otherwise.
            intent.putExtra("message", (Serializable) lstData);
            if(broadcastManager != null)
            {
                broadcastManager.sendBroadcast(intent);
            } else {
                Logger.logInfo(logTag, "mLocalBroadcastManager is null .");
            }
        }
    }

    /**
     * 将推送的行情合并到本地缓存行情，并计算涨跌额（RAISELOSE）和涨跌幅（ZDF）。
     */
    private static void cacheQuote(Map map)
    {
        // A KEY already in marketMap is merged field by field into a new map. An unknown KEY
        // stores the pushed map itself.
        if (ATradeApp.marketMap.containsKey(map.get("KEY")))
        {
            // allMap is the cached quote. It is only read here and is then replaced by the merged
            // map.
            Map allMap = (Map) ATradeApp.marketMap.get(map.get("KEY"));
            // The merge builds a new map, so the old cached quote is left unchanged for anyone
            // still holding it.
            Map mergedQuote = new HashMap();
            // 只合并本地已有的字段，推送中有的字段取推送值
            for (Map.Entry entry : (Set<Map.Entry>) allMap.entrySet())
            {
                // Only keys present in the cached quote are kept. A pushed value replaces the
                // cached one, and fields only in the push are dropped. Cache {NEWPRICE, SETPRICE}
                // and push {NEWPRICE, VOL} give {NEWPRICE, SETPRICE}.
                if (map.containsKey(entry.getKey()))
                {
                    // Pushed values are stored as strings, so every pushed value for a cached key
                    // must be text.
                    mergedQuote.put(entry.getKey().toString(), ((String) map.get(entry.getKey())).toString());
                }
                else
                {
                    mergedQuote.put(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            // Change fields are recomputed only when the push has none of its own and carries a
            // NEWPRICE not starting with "0". Otherwise the merged or cached RAISELOSE and ZDF
            // stay.
            if (!map.containsKey("ZDF") && !map.containsKey("RAISELOSE") && map.containsKey("NEWPRICE")
                    && !((String) map.get("NEWPRICE")).startsWith("0"))
            {
                // A SETPRICE in the push is used first. With NEWPRICE 10.5 and SETPRICE 10.0,
                // RAISELOSE is 0.5 and ZDF is percent(0.5 / 10.0).
                if (map.containsKey("SETPRICE") && map.containsKey("NEWPRICE")
                        && !((String) map.get("NEWPRICE")).startsWith("0"))
                {
                    // Skips the exact string "0"; other zero forms were already excluded by the
                    // leading-"0" test above.
                    if (!"0".equals(((String) map.get("NEWPRICE")).toString()))
                    {
                        // 涨跌额
                        mergedQuote.put("RAISELOSE", ""
                                + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("NEWPRICE")), DecimalParser.parseDouble((String) map.get("SETPRICE"))));
                        // 涨跌幅= 涨跌额/昨结算价
                        mergedQuote.put("ZDF", ""
                                + DecimalMath.percent(DecimalMath.divide(DecimalMath.subtract(
                                DecimalParser.parseDouble((String) map.get("NEWPRICE")), DecimalParser.parseDouble((String) map.get("SETPRICE"))),
                                DecimalParser.parseDouble((String) map.get("SETPRICE")))));
                    }
                }
                else if (allMap.containsKey("SETPRICE") && map.containsKey("NEWPRICE")
                        && !((String) map.get("NEWPRICE")).startsWith("0"))
                {
                    // Without a pushed SETPRICE, the change is measured against the cached quote's
                    // SETPRICE.
                    if (!"0".equals(((String) map.get("NEWPRICE")).toString()))
                    {
                        // 推送中没有结算价时取本地缓存的结算价
                        mergedQuote.put("RAISELOSE", ""
                                + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("NEWPRICE")), DecimalParser.parseDouble((String) allMap.get("SETPRICE"))));
                        // ZDF repeats the subtraction and divides by the cached SETPRICE, passed
                        // through percent.
                        mergedQuote.put("ZDF", ""
                                + DecimalMath.percent(DecimalMath.divide(DecimalMath.subtract(
                                DecimalParser.parseDouble((String) map.get("NEWPRICE")), DecimalParser.parseDouble((String) allMap.get("SETPRICE"))),
                                DecimalParser.parseDouble((String) allMap.get("SETPRICE")))));
                    }
                }
                else
                {
                    // "--" marks the change as unknown when neither the push nor the cache has a
                    // SETPRICE.
                    mergedQuote.put("RAISELOSE", "--");
                    mergedQuote.put("ZDF", "--");
                }
            }
            // The merged map replaces the cached quote under the same KEY.
            ATradeApp.marketMap.put(map.get("KEY"), mergedQuote);
        }
        else
        {
            // For a first-seen KEY, change fields are computed only when both SETPRICE and
            // NEWPRICE exist and neither starts with "0". Otherwise both are set to "--".
            if (map.containsKey("SETPRICE") && !((String) map.get("SETPRICE"))
                    .startsWith("0") && map.containsKey("NEWPRICE") && !((String) map.get("NEWPRICE"))
                    .startsWith("0"))
            {
                // 涨跌额
                map.put("RAISELOSE", ""
                        + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("NEWPRICE")), DecimalParser.parseDouble((String) map.get("SETPRICE"))));
                // 涨跌幅= 涨跌额/昨结算价
                map.put("ZDF", ""
                        + DecimalMath.percent(DecimalMath.divide(DecimalMath.subtract(
                        DecimalParser.parseDouble((String) map.get("NEWPRICE")), DecimalParser.parseDouble((String) map.get("SETPRICE"))),
                        DecimalParser.parseDouble((String) map.get("SETPRICE")))));
            }
            else
            {
                // Writes the placeholder into the pushed map, which is also the map the caller
                // keeps.
                map.put("RAISELOSE", "--");
                map.put("ZDF", "--");
            }
            // The pushed map object becomes the cache entry, including any RAISELOSE and ZDF just
            // written.
            ATradeApp.marketMap.put(map.get("KEY"), map);
        }
    }

    /**
     * Closes the socket behind a weak reference and resets three shared caches if any of them is
     * null. Both stopReading and onUnbind call it.
     */
    private static void releaseSocket(WeakReference weakReference)
    {
        Logger.logError(logTag, "releaseLastSocket is called .");
        // A null reference does nothing at all, including the cache reset.
        if (weakReference != null)
        {
            Socket socket = null;
            try
            {
                // The weak reference may already be cleared, which gives null and skips the close.
                socket = (Socket) weakReference.get();
                if (socket != null && !socket.isClosed())
                {
                    Logger.logDebug(logTag, "socket is set closed ." + socket);
                    // Closing makes the reader's blocking read fail with an IOException, which
                    // ends its loop.
                    socket.close();
                }
                // If any of the three caches is null, all three are replaced by new empty maps, so
                // later size checks see empty maps instead of null.
                if (ATradeApp.quoteCache == null || ATradeApp.productMap == null
                        || ATradeApp.subscriptionMap == null)
                {
                    ATradeApp.quoteCache = new HashMap<>();
                    ATradeApp.productMap = new HashMap<>();
                    ATradeApp.subscriptionMap = new HashMap<>();
                }
            } catch (IOException e)
            {
                // A failing close is only printed. The caches are not reset when close throws,
                // because the reset comes after it inside the same try.
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息到Socket服务器。
     *
     * @param msg 发送的消息
     * @return true 发送成功;false 发送失败.
     */
    public final boolean sendMessage(String msg)
    {
        // false means nothing was written. Callers such as onUnbind and the reader thread ignore
        // the result.
        boolean result = false;
        // With no socket reference, or a cleared one, nothing is sent.
        if (socketRef == null || socketRef.get() == null)
        {
            Logger.logError(logTag, "Socket连接异常，mSocket is " + socketRef);
            return result;
        }

        // Taking a strong reference keeps the socket from being collected while this call writes
        // to it.
        Socket mSocket = (Socket) socketRef.get();
        try
        {
            // A closed socket or a shut-down output side returns false without writing.
            if (mSocket == null || mSocket.isClosed()
                    || mSocket.isOutputShutdown())
            {
                Logger.logError(logTag, "soc:" + mSocket + "soc.isClosed() is " + mSocket.isClosed() + "soc.isOutputShutdown() is " + mSocket.isOutputShutdown());
                return result;
            }

            // All packets in this call go to the same output stream, which is flushed once at the
            // end.
            OutputStream outputStream = mSocket.getOutputStream();

            // Non-empty text is a command. Empty text means a heartbeat once ware data is loaded,
            // and a login before that.
            if (!"".equals(msg))
            {
                // A non-empty quoteCache means ware data has arrived, which enables the full
                // command set. Before that, only the four info requests are honoured and anything
                // else sends a login.
                if (ATradeApp.quoteCache != null && ATradeApp.quoteCache.size() > 0)
                {
                    // Each subscription command is a fixed prefix followed by a parameter.
                    // Prefixes are tested with startsWith, and the parameter is what follows the
                    // prefix.
                    if (msg.startsWith("getDealDetails"))
                    {
                        Logger.logDebug(logTag, "01------请求了:" + msg + "------");
                        // substring(14) removes "getDealDetails", leaving the parameter passed to
                        // the deal subscription builder.
                        outputStream.write(MarketSocketUtils.buildDetailSubscribe(msg.substring(14)));
                    }
                    // 获取自选品种行情请求
                    else if (msg.startsWith("getOptionalWaresMarket"))
                    {
                        // Builds a comma list of subscription codes for each optional ware id
                        // found in subscriptionMap. Ids missing from the map are skipped.
                        StringBuilder stringBuilder = new StringBuilder("");
                        if (ATradeApp.subscriptionMap != null && ATradeApp.subscriptionMap.size() > 0)
                        {
                            String[] optionalWareIds = ATradeApp.optionalWares.split(",");
                            if (optionalWareIds.length > 0)
                            {
                                for (int i = 0; i < optionalWareIds.length; i++)
                                {
                                    if (ATradeApp.subscriptionMap.containsKey(optionalWareIds[i]))
                                    {
                                        stringBuilder.append(ATradeApp.subscriptionMap.get(optionalWareIds[i]) + ",");
                                    }
                                }
                            }
                        }

                        Logger.logDebug(logTag, "02------请求了:" + msg + "------");
                        // The trailing comma is cut off. If no id matched, the builder is empty,
                        // substring throws, the generic catch logs it, and false is returned with
                        // nothing sent.
                        Logger.logDebug(logTag, "订阅自选品种行情：" + stringBuilder.substring(0, stringBuilder.length() - 1));
                        outputStream.write(MarketSocketUtils.buildQuotePacket(stringBuilder.substring(0, stringBuilder.length() - 1)));
                    }
                    // 分时行情
                    else if (msg.startsWith("getTimesDealsDetails"))
                    {
                        Logger.logDebug(logTag, "03------请求了:" + msg + "------");
                        // substring(20) removes "getTimesDealsDetails" and leaves the time-share
                        // parameter.
                        outputStream.write(MarketSocketUtils.buildTimeSubscribe(msg.substring(20)));
                    }
                    // 分K
                    else if (msg.startsWith("getKLinesMinuteDetailsDetails"))
                    {
                        Logger.logDebug(logTag, "04------请求了:" + msg + "------");
                        // substring(29) removes "getKLinesMinuteDetailsDetails" and leaves the
                        // minute K-line request text.
                        outputStream.write(MarketSocketUtils.buildMinuteKLineRequestSpec(msg.substring(29)));
                    }
                    // 历史分K
                    else if (msg.startsWith("getHistoryKLinesMinuteDetailsDetails"))
                    {
                        Logger.logDebug(logTag, "05------请求了:" + msg + "------");
                        // substring(36) removes "getHistoryKLinesMinuteDetailsDetails" and leaves
                        // the history request text.
                        outputStream.write(MarketSocketUtils.buildHistoryKLineSubscribe(msg.substring(36)));
                    }
                    // 日K
                    else if (msg.startsWith("getKLinesDayDetailsDetails"))
                    {
                        Logger.logDebug(logTag, "06------请求了:" + msg + "------");
                        // substring(26) removes "getKLinesDayDetailsDetails" and leaves the day,
                        // week or month request text.
                        outputStream.write(MarketSocketUtils.buildDayKLineSubscribe(msg.substring(26)));
                    }
                    // 排序数据
                    else if (msg.startsWith("com.quarilia.message_order_ACTION"))
                    {
                        Logger.logDebug(logTag, "07------请求了:" + msg + "------");
                        // The sort request passes everything from index 31 on to the sort
                        // subscription builder.
                        outputStream.write(
                                MarketSocketUtils.buildSortSubscribe(msg.substring(31)));
                    }
                    else if ("getBidWidTradeIndexInfo".equals(msg))
                    {
                        Logger.logDebug(logTag, "08------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildWareTradeIndexRequest());
                    }
                    else if ("getBidTradeDateInfo".equals(msg))
                    {
                        Logger.logDebug(logTag, "09------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildTickVersion());
                    }
                    else if ("CANCEL_SUBSCRIBE".equals(msg))
                    {
                        Logger.logDebug(logTag, "------取消订阅------");
                        // Sent from onUnbind before the socket is closed, so the server stops
                        // pushing for this connection.
                        outputStream.write(MarketSocketUtils.buildCancelSubscribe());
                    }
                    else if ("GET_LOGIN".equals(msg))
                    {
                        Logger.logDebug(logTag, "------HOME登录------");
                        // Anonymous login, sent by InitThread right after the connection is
                        // opened.
                        outputStream.write(MarketSocketUtils.buildAnonymousLoginPacket());
                    }
                    else if ("getBidInfo".equals(msg))
                    {
                        Logger.logDebug(logTag, "------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildTickRequest());
                    }
                    else if ("getWareInfo".equals(msg))
                    {
                        Logger.logDebug(logTag, "------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildWareInfoRequest());
                    }
                    else
                    {
                        // 自定义消息
                        Logger.logDebug(logTag, "10------请求了:" + msg + "------");
                        // Any other text is treated as quote subscription codes and sent as a
                        // quote packet.
                        outputStream.write(MarketSocketUtils.buildQuotePacket(msg));
                    }
                }
                else
                {
                    // Before ware data is loaded, only the four info requests are sent as asked.
                    if ("getBidInfo".equals(msg))
                    {
                        Logger.logDebug(logTag, "11------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildTickRequest());
                    }else if ("getBidWidTradeIndexInfo".equals(msg)){
                        Logger.logDebug(logTag, "12------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildWareTradeIndexRequest());
                    }
                    else if ("getBidTradeDateInfo".equals(msg))
                    {
                        Logger.logDebug(logTag, "13------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildTickVersion());
                    }
                    else if ("getWareInfo".equals(msg))
                    {
                        Logger.logDebug(logTag, "14------请求了:" + msg + "------");
                        outputStream.write(MarketSocketUtils.buildWareInfoRequest());
                    }
                    else
                    {	// 本地品种信息为空时先登录
                        Logger.logDebug(logTag, "15------请求了:登录(本地品种信息为空)------");
                        // Any other command before ware data arrives is replaced by an anonymous
                        // login.
                        outputStream.write(MarketSocketUtils.buildAnonymousLoginPacket());
                    }
                }
            }
            else
            {
                // Empty text is a heartbeat once ware data exists, built with buildLoginPacket,
                // and an anonymous login before that.
                if (ATradeApp.quoteCache != null && ATradeApp.quoteCache.size() > 0)
                {	// 发送心跳监测
                    Logger.logDebug(logTag, "16------请求了:心跳------");
                    outputStream.write(MarketSocketUtils.buildLoginPacket());
                }
                else
                {	// 登录
                    Logger.logDebug(logTag, "17------请求了:登录" + msg + "------");
                    outputStream.write(MarketSocketUtils.buildAnonymousLoginPacket());
                }
            }

            // Flushing once covers every branch above, because each branch writes exactly one
            // packet.
            outputStream.flush();
            // lastSendTime is updated only after a successful write, so it records the last packet
            // that actually went out.
            lastSendTime = System.currentTimeMillis();
            result = true;
        }
        catch (SocketException socketException)
        {
            // Write errors are logged and leave result false. The socket is not closed here.
            Logger.logError(logTag, "sendMsg occur SocketException " + socketException.getMessage());
            socketException.printStackTrace();
        } catch (Exception e)
        {
            Logger.logError(logTag, "sendMsg occur error " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns the binder created when the service instance was built, so every bind gets the
        // same object.
        Logger.logError(logTag, "onBind() is called .");
        return binder;
    }

    @Override
    public void onCreate()
    {
        // Connecting happens on InitThread because socket connects block, and blocking I/O is not
        // allowed on the main thread.
        super.onCreate();
        // broadcastManager is assigned after the thread starts, so a reply that arrives before
        // this line finds it null and is only logged.
        Logger.logInfo(logTag, "行情推送创建onCreate()");
        // 启动线程
        new InitThread().start();
        // 获取广播管理
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // No cleanup happens here. The socket, reader and heartbeat are released in onUnbind.
        Logger.logError(logTag, "onDestroy() is called .");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.logError(logTag, "onStartCommand() is called .");
        // Start requests are only logged, and the default start behaviour is returned.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logger.logError(logTag, "onUnbind() is called .");
        // The cancel packet is sent first, while the socket is still open.
        sendMessage("CANCEL_SUBSCRIBE");
        if (handler != null)
        {
            // Removing the heartbeat callback stops further scheduled sends on the handler.
            handler.removeCallbacks(heartbeatTask);
        }
        if (readThread != null)
        {
            // stopReading clears the running flag and closes the socket, which unblocks the
            // reader's blocking read.
            readThread.stopReading();
            readThread = null;
        }
        // 断开Socket连接
        if (this.socketRef != null)
        {
            // The socket is released a second time through the service's own reference. The
            // isClosed check skips an already closed socket.
            releaseSocket(socketRef);
            socketRef = null;
        }
        if (broadcastManager != null)
        {
            // Nulling the manager makes every handler log instead of broadcasting if a packet is
            // still processed afterwards.
            broadcastManager = null;
        }

        return super.onUnbind(intent);
    }

    /**
     * Opens the connection, starts the reader, logs in and schedules the heartbeat, all off the
     * main thread.
     */
    final class InitThread extends Thread
    {
        @Override
        public final void run()
        {
            super.run();
            Logger.logError(logTag, "initSocket() is called .");
            try
            {
                // serverAddress is copied from ATradeApp.marketName when the service is
                // constructed. A null value only logs.
                if (serverAddress != null)
                {
                    // The host is everything before the last colon and the port everything after
                    // it, so "host:9000" gives "host" and 9000. A value without a colon throws
                    // outside the caught exception types.
                    String HOST = serverAddress
                            .substring(0, serverAddress.lastIndexOf(":"));
                    String port = serverAddress.substring(HOST.length() + 1,
                            serverAddress.length());
                    int portInt = Integer.parseInt(port);

                    // Blocks until connected. Unknown hosts and I/O errors are caught below, and
                    // no reader or heartbeat is started then.
                    Socket mSocket = new Socket(HOST, portInt);
                    // Only weak references to the socket are stored. While ReadThread runs, its
                    // local variable holds the socket strongly.
                    socketRef = new WeakReference(mSocket);
                    // The reader starts before the login is sent so the login reply is not missed.
                    readThread = new ReadThread(mSocket);
                    readThread.start();
                    // The anonymous login packet is chosen in sendMessage by the exact text
                    // "GET_LOGIN".
                    sendMessage("GET_LOGIN");
                    Logger.logError(logTag, "初始化成功后，就准备发送心跳检测包，此时WAREID:" + wareId);
                    //启动心跳服务
                    handler.postDelayed(heartbeatTask, HeartbeatTask.RATE);
                }
                else
                {
                    // Without an address no socket is opened, and socketRef stays null, so every
                    // later sendMessage returns false.
                    Logger.logError(logTag, "未获得服务器地址....HOST为：" + serverAddress);
                }
            } catch (UnknownHostException e)
            {
                e.printStackTrace();
                Logger.logError(logTag, "UnknownHostException：" + e.getMessage());
            } catch (IOException e)
            {
                e.printStackTrace();
                Logger.logError(logTag, "IOException：" + e.getMessage());
            }
        }
    }

    /**
     * Reads packets until the socket closes, the stream ends or stopReading is called, and routes
     * each decoded message to a handler.
     */
    final class ReadThread extends Thread
    {
        /**
         * The thread keeps its own weak reference. stopReading passes it to releaseSocket to close
         * the socket.
         */
        private WeakReference socketRef;
        /**
         * Checked once per packet, so a stop takes effect after the current read returns or fails.
         */
        private boolean running = true;

        public ReadThread(Socket socket)
        {
            // Storing only a weak reference leaves socket ownership with the running loop's local
            // variable.
            this.socketRef = new WeakReference(socket);
            Logger.logDebug(logTag, "创建读取socke服务端返回数据流线程");
        }

        public final void stopReading()
        {
            // Clearing the flag alone would not end a blocked read, so the socket is closed as
            // well.
            this.running = false;
            releaseSocket(this.socketRef);
        }

        @Override
        public final void run()
        {
            super.run();
            // The strong local reference keeps the socket alive for the whole loop.
            Socket socket = (Socket) this.socketRef.get();
            if(socket != null)
            {
                try
                {
                    // DataInputStream supplies readFully, which fills the fixed 8-byte header in
                    // one call.
                    DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                    int readSize = 0;
                    // The body buffer starts at 10240 bytes and grows to fit larger bodies. It
                    // never shrinks.
                    byte[] recvBuff = new byte[10240];
                    // Every packet starts with an 8-byte header, whose first two bytes give the
                    // body length.
                    byte[] headBuff = new byte[8];

                    while (!socket.isClosed() && !socket.isInputShutdown() && running)
                    {
                        inputStream.readFully(headBuff, 0, 8); // 读满包头，连接关闭时抛出EOFException结束读取
                        {
                            int sndlen = 8;

                            // 包头前两个字节为数据包内容长度
                            byte[] lenBuff = new byte[2];
                            // Only the first two header bytes hold the length. The other six bytes
                            // are passed on to parsePacket unread.
                            lenBuff[0] = headBuff[0];
                            lenBuff[1] = headBuff[1];
                            // The length is an unsigned 16-bit value, so a body is at most 65,535
                            // bytes.
                            int bodyLen = ByteConverter.bytesToShort(lenBuff) & 0xFFFF;
                            // A body longer than the buffer gets a new buffer of exactly that
                            // size, which later packets reuse.
                            if (bodyLen > recvBuff.length)
                            {
                                recvBuff = new byte[bodyLen];
                            }

                            // The read count is reset for each packet, because bytes are placed
                            // from the buffer start.
                            readSize = 0;
                            // 读取数据包内容
                            while (readSize < bodyLen)
                            {
                                int srcIndex = readSize;
                                int count = bodyLen - readSize;
                                // read may return fewer bytes than asked, so the loop keeps
                                // reading until the full body is in.
                                int readCount = inputStream.read(recvBuff, srcIndex, count);
                                // −1 means the peer closed mid-body. The IOException thrown here
                                // ends the thread through the catch below.
                                if (readCount < 0)
                                {
                                    throw new IOException("读取数据包内容时连接已关闭");
                                }
                                if(readCount > 0)
                                {
                                    readSize += readCount;
                                }
                            }

                            //构成行情消息包头和内容包的全部内容
                            ByteArrayBuilder byteBuilder = new ByteArrayBuilder();
                            // The header and body are joined again, so parsePacket receives the
                            // whole packet. A body length of 300 gives 308 bytes.
                            ByteArrayBuilder.concat(byteBuilder, headBuff);
                            byte[] bytesHQ = Arrays.copyOfRange(recvBuff, 0, bodyLen);
                            ByteArrayBuilder.concat(byteBuilder, bytesHQ);
                            byte[] recvbytes = byteBuilder.toByteArray();
                            sndlen = recvbytes.length;
                            if (sndlen > 0)
                            {
                                Logger.logInfo(logTag, "读取到响应字节长度：" + sndlen);
                                // parsePacket turns the packet into the text command that the
                                // branches below match.
                                String message = MarketSocketUtils.parsePacket(Arrays.copyOf(recvbytes, sndlen));

                                Logger.logDebug(logTag, "解析推送得到结果信息：" + message);
                                // "ok" and "no_data_generate" are heartbeat replies. They trigger
                                // a heartbeat broadcast instead of data handling.
                                if (message.equals("ok") || message.equals("no_data_generate")) {
                                    // 心跳回送数据
                                    Intent intent = new Intent("SOCKET_PUSH_HEART_BEAT_ACTION");
                                    if (broadcastManager != null)
                                    {
                                        broadcastManager.sendBroadcast(intent);
                                    } else {
                                        Logger.logError(logTag, "发送广播时出错2016，mLocalBroadcastManager is null .");
                                    }
                                    // An empty quoteCache during a heartbeat means ware data is
                                    // missing, so the four info requests that login success sends
                                    // are sent again.
                                    if (ATradeApp.quoteCache.size() == 0) {
                                        Logger.logDebug(logTag, "如果心跳检测期间发现品种行情丢失，重新请求品种详情");
                                        sendMessage("getBidInfo");
                                        sendMessage("getBidWidTradeIndexInfo");
                                        sendMessage("getBidTradeDateInfo");
                                        sendMessage("getWareInfo");
                                    }
                                } else {
                                    // Prefix tests run in order. Raw quote arrays start with "[{",
                                    // and command replies start with the command name the client
                                    // sent.
                                    if (message.startsWith("[{")) {
                                        // 行情推送
                                        handleQuotes(message);
                                    } else if (message.startsWith("getDealDetails")) {
                                        // 交易明细
                                        handleDeals(message);
                                    } else if (message.startsWith("getTimesDealsDetails")) {
                                        // A time-share reply ending in "no_data_generate" sends
                                        // the time-share action with "vals" set to "errror" in
                                        // place of data.
                                        if (message.endsWith("no_data_generate")) {
                                            // 当日无分时数据或数据未生成：
                                            Intent intent = new Intent("SOCKET_PUSH_TIMES_DETAILS_DATA_ACTION");
                                            intent.putExtra("vals", "errror");
                                            if (broadcastManager != null) {
                                                broadcastManager.sendBroadcast(intent);
                                            } else {
                                                Logger.logError(logTag, "发送广播时出错2040，mLocalBroadcastManager is null .");
                                            }
                                        } else {
                                            // 分时
                                            handleTimesDeals(message);
                                        }
                                        Logger.logInfo(logTag, "发送品种分时到UI层");
                                    } else if (message.startsWith("getKLinesMinuteDetailsDetails")) {
                                        // 分K（当前最新）
                                        if (message.contains("no_data_generate")) {
                                            Intent intent = new Intent("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
                                            // Period suffixes are tested with "1" first, then "15"
                                            // before "5", because "15" also ends with "5".
                                            // Unmatched suffixes fall back to ktype "H".
                                            if (message.endsWith("1")) {
                                                intent.putExtra("ktype", "H");
                                            }else if (message.endsWith("15")) {
                                                intent.putExtra("ktype", "B");
                                            } else if (message.endsWith("5")) {
                                                intent.putExtra("ktype", "A");
                                            } else if (message.endsWith("30")) {
                                                intent.putExtra("ktype", "C");
                                            } else if (message.endsWith("60")) {
                                                intent.putExtra("ktype", "D");
                                            } else {
                                                intent.putExtra("ktype", "H");
                                            }
                                            if (broadcastManager != null) {
                                                broadcastManager.sendBroadcast(intent);
                                            } else {
                                                Logger.logError(logTag, "发送广播时出错2067，mLocalBroadcastManager is null .");
                                            }
                                        } else {
                                            // The period is the text between the 29-character
                                            // prefix and the first "[", so "...Details15[{" gives
                                            // "15". Unknown periods go to the 1-minute maps.
                                            String type = message.substring(29, message.indexOf("["));
                                            if ("1".equals(type)) {
                                                handleMinuteKLines(message, "getKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_1, ATradeApp.lstMinuteKLines_1_cache);
                                            } else if ("5".equals(type)) {
                                                handleMinuteKLines(message, "getKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_5, ATradeApp.lstMinuteKLines_5_cache);
                                            } else if ("15".equals(type)) {
                                                handleMinuteKLines(message, "getKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_15, ATradeApp.lstMinuteKLines_15_cache);
                                            } else if ("30".equals(type)) {
                                                handleMinuteKLines(message, "getKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_30, ATradeApp.lstMinuteKLines_30_cache);
                                            } else if ("60".equals(type)) {
                                                handleMinuteKLines(message, "getKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_60, ATradeApp.lstMinuteKLines_60_cache);
                                            } else {
                                                handleMinuteKLines(message, "getKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_1, ATradeApp.lstMinuteKLines_1_cache);
                                            }
                                        }
                                        Logger.logError(logTag, "发送品种分K到UI层");
                                    } else if (message.startsWith("getHistoryKLinesMinuteDetailsDetails")){
                                        // 历史分K
                                        if (message.contains("no_data_generate")) {
                                            Intent intent = new Intent("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
                                            intent.putExtra("history", "true");
                                            if (message.endsWith("1")) {
                                                intent.putExtra("ktype", "H");
                                            }else if (message.endsWith("15")) {
                                                intent.putExtra("ktype", "B");
                                            } else if (message.endsWith("5")) {
                                                intent.putExtra("ktype", "A");
                                            } else if (message.endsWith("30")) {
                                                intent.putExtra("ktype", "C");
                                            } else if (message.endsWith("60")) {
                                                intent.putExtra("ktype", "D");
                                            } else {
                                                intent.putExtra("ktype", "H");
                                            }
                                            if (broadcastManager != null) {
                                                broadcastManager.sendBroadcast(intent);
                                            } else {
                                                Logger.logError(logTag, "发送广播时出错2121，mLocalBroadcastManager is null .");
                                            }
                                        } else {
                                            // The history period is the text between the
                                            // 36-character prefix and the first "[".
                                            String type = message.substring(36, message.indexOf("["));
                                            // Logs the period text so that a reply routed to the
                                            // 1-minute fallback can be spotted.
                                            Logger.logError(logTag, "本次响应历史分K周期类型：" + type);
                                            if ("1".equals(type)) {
                                                handleHistoryKLines(message, "getHistoryKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_1, ATradeApp.lstMinuteKLines_1_cache);
                                            }else if ("5".equals(type)) {
                                                handleHistoryKLines(message, "getHistoryKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_5, ATradeApp.lstMinuteKLines_5_cache);
                                            } else if ("15".equals(type)) {
                                                handleHistoryKLines(message, "getHistoryKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_15, ATradeApp.lstMinuteKLines_15_cache);
                                            } else if ("30".equals(type)) {
                                                handleHistoryKLines(message, "getHistoryKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_30, ATradeApp.lstMinuteKLines_30_cache);
                                            } else if ("60".equals(type)) {
                                                handleHistoryKLines(message, "getHistoryKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_60, ATradeApp.lstMinuteKLines_60_cache);
                                            } else {
                                                handleHistoryKLines(message, "getHistoryKLinesMinuteDetailsDetails", type, ATradeApp.lstMinuteKLines_1, ATradeApp.lstMinuteKLines_1_cache);
                                            }
                                        }

                                        Logger.logError(logTag, "发送历史分K到UI层");
                                    } else if (message.startsWith("getKLinesDayDetailsDetails")) {
                                        // 日K、周K、月K
                                        Logger.logError(logTag, "接收到日(周、月)K数据：" + message);
                                        if (message.contains("no_data_generate")) {
                                            // 无日K数据时，用本地行情生成一条记录通知界面。
                                            String warId = message.substring(42, message.length() - 1);
                                            String type;
                                            // The trailing period letter picks the ktype: D to E,
                                            // W to F, M to G, and anything else to E.
                                            if (message.endsWith("D")) {
                                                type = "E";
                                            } else if (message.endsWith("W")) {
                                                type = "F";
                                            } else if (message.endsWith("M")) {
                                                type = "G";
                                            } else {
                                                type = "E";
                                            }
                                            if (broadcastManager != null) {
                                                Logger.logError(logTag, "没有得到历史日K数据" + type + warId + message);
                                                // A synthetic row is built only when no day list is
                                                // cached for this ware, so cached history is not
                                                // replaced by a single-row list.
                                                if ((ATradeApp.alarmMap == null || !ATradeApp.alarmMap
                                                        .containsKey(warId)) && !StringUtil.isEmpty(message))
                                                {
                                                    Intent intent = new Intent("SOCKET_PUSH_KLINESS_DETAILS_DATA_ACTION");
                                                    intent.putExtra("ktype", type);
                                                    List<DataRecord> lstData = new ArrayList<DataRecord>();
                                                    try {
                                                        DataRecord dataRecord = new DataRecord();
                                                        Map map = new HashMap();
                                                        // Builds one row from the live quote, with
                                                        // yesterday's price taken from the quote's SETPRICE
                                                        // and the date from branchCode.
                                                        map.putAll((Map) ATradeApp.marketMap.get(((Map) ATradeApp.productMap.get(warId)).get("KEY")));
                                                        map.put("CONTMONEY", map.get("COUNTMONEY"));
                                                        map.put("CLOSEPRICE", map.get("NEWPRICE"));
                                                        map.put("COUNTDATE", ATradeApp.branchCode.replace("-", ""));
                                                        map.put("YAVGPRICE", map.get("SETPRICE"));
                                                        map.put("HOLDNUM", map.get("HODENUM"));
                                                        map.put("RAISELOSS", "" + DecimalMath.subtract(DecimalParser.parseDouble((String) map.get("CLOSEPRICE")),
                                                                DecimalParser.parseDouble((String) map.get("YAVGPRICE"))));
                                                        // 涨跌幅= 涨跌额/昨收
                                                        map.put("UPRATE", "" + DecimalMath.percent(DecimalMath.divide(
                                                                DecimalParser.parseDouble((String) map.get("RAISELOSS")), DecimalParser.parseDouble((String) map.get("YAVGPRICE")))));

                                                        map.put("AVGPRICE", "0");
                                                        map.put("ZCNUM", "0");
                                                        // 记录时间为行情日期
                                                        map.put("HQTIME", ATradeApp.branchCode.replace("-", ""));
                                                        Logger.logError(logTag, "最后一条记录：" + map.toString());
                                                        dataRecord.setData(map);
                                                        lstData.add(dataRecord);

                                                        if (ATradeApp.alarmMap.containsKey(warId)) {
                                                            ATradeApp.alarmMap.remove(warId);
                                                        }
                                                        // The single-row list becomes the cache entry, so a
                                                        // later reply for this ware is merged with it.
                                                        ATradeApp.alarmMap.put(warId, lstData);

                                                        //计算5、10、20、30日均线
                                                        ((Map) ATradeApp.productMap.get(warId)).get("CP");
                                                        // The same four average passes as in handleDayKLines
                                                        // run on the one-row list.
                                                        ATradeApp.alarmMap.put(warId, MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(warId), 5));
                                                        ((Map) ATradeApp.productMap.get(warId)).get("CP");
                                                        ATradeApp.alarmMap.put(warId, MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(warId), 10));
                                                        ((Map) ATradeApp.productMap.get(warId)).get("CP");
                                                        ATradeApp.alarmMap.put(warId, MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(warId), 20));
                                                        ((Map) ATradeApp.productMap.get(warId)).get("CP");
                                                        ATradeApp.alarmMap.put(warId, MovingAverage.calculateMovingAverage((List) ATradeApp.alarmMap.get(warId), 30));
                                                        Logger.logError(logTag, "解析日K响应数据完毕，共计条数：" + lstData.size());

                                                        intent.putExtra("message", (Serializable) ATradeApp.alarmMap.get(warId));
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                        Logger.logError(logTag, "生成日K时发生异常：" + ex.getMessage());
                                                    }

                                                    if(broadcastManager != null)
                                                    {
                                                        broadcastManager.sendBroadcast(intent);
                                                    } else {
                                                        Logger.logInfo(logTag, "2、已经关闭=======>" + broadcastManager);
                                                    }
                                                }
                                            } else {
                                                Logger.logError(logTag, "发送广播时出错2180，mLocalBroadcastManager is null .");
                                            }
                                        } else {
                                            // Replies with data go to the full day, week or month
                                            // parser.
                                            handleDayKLines(message, "getKLinesDayDetailsDetails");
                                        }
                                        Logger.logError(logTag, "发送日(周、月)K到UI层");
                                    } else if (message.startsWith("com.quarilia.message_order_ACTION")) {
                                        // 发送排序后的数据列表到UI层
                                        handleOrders(message);
                                        Logger.logError(logTag, "发送排序后的数据到UI层");
                                    } else if (message.startsWith("DATE")) {
                                        // 登录成功就发送一次板块、品种信息请求。
                                        Logger.logInfo(logTag, "登录成功，开始请求板块、品种信息，此时WAREID:" + wareId);
                                        sendMessage("getBidInfo");
                                        sendMessage("getBidWidTradeIndexInfo");
                                        sendMessage("getBidTradeDateInfo");
                                        sendMessage("getWareInfo");
                                        // When no product is selected, wareId is empty, and
                                        // sending it takes sendMessage's empty-text path: a
                                        // heartbeat if ware data exists, otherwise a login.
                                        if ("".equals(wareId)) {
                                            Logger.logError(logTag, "2187sendMsg(WAREID)");
                                            sendMessage(wareId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e)
                {
                    // An I/O failure, including the socket being closed by stopReading, ends the
                    // thread. No reconnect is attempted here.
                    Logger.logError(logTag, "ReadThread.run Socket occur error ：" + e.getMessage());
                    e.printStackTrace();
                }
            }
            else
            {
                // A socket already collected before the thread ran means no reading takes place at
                // all.
                Logger.logError(logTag, "ReadThread.run socket is null");
            }
        }
    }
}
