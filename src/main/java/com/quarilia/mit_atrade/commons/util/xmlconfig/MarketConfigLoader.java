/*
 * Reads a market-specific XML file from the app's assets and builds a MarketConfig from it with a
 * pull parser. openMarketConfigStream picks the file by lowercasing the marketCode string resource
 * and adding ".xml". loadMarketConfig walks the events once, appending attribute values and
 * element text for each leaf tag into paired lists. It hands each pair to the MarketConfig, or
 * wraps it in a TimeRange, when the end tag of the matching group arrives. Parse and read errors
 * are logged and whatever config was built so far, possibly null, is returned.
 */
package com.quarilia.mit_atrade.commons.util.xmlconfig;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.trapattern.common.bean.MarketConfig;
import com.quarilia.mit_atrade.trapattern.common.bean.TimeRange;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 市场设置项配置文件加载类
 */
public class MarketConfigLoader {
	private static final String logTag = Logger.tagOf(MarketConfigLoader.class);
	
	/**
	 * 载本地(assets)配置文件并解析XML文档
	 */
	public static MarketConfig loadMarketConfig() {
		// Stays null until START_DOCUMENT is seen, so an error before that makes the method return
		// null.
		MarketConfig mc = null;
		XmlPullParser pullParser = Xml.newPullParser();
		InputStream is = null;

		try {
			is = MarketConfigLoader.openMarketConfigStream();
			// A null stream means opening failed and was already logged by openMarketConfigStream.
			if (is == null) {
				Logger.logError(logTag, "加载本地(assets)配置文件出错");
				return null;
			}

			pullParser.setInput(is, "UTF-8");

			// item 标签
			List pubJQTypesValue = new ArrayList();
			// Value lists can take up to three entries per tag (first attribute, then scale and
			// color when present), so their indices do not line up one-to-one with the text lists.
			List pubJQTypesText = new ArrayList();
			// sale 标签
			List pubSalesTypesValue = new ArrayList();
			List pubSalesTypesText = new ArrayList();
			// otc 标签
			List pubOtcTypesValue = new ArrayList();
			List pubOtcTypesText = new ArrayList();
			// kind 标签
			List pubRuleTypesValue = new ArrayList();
			List pubRuleTypesText = new ArrayList();
			// title 标签
			List titlesText = new ArrayList();
			// time 标签
			List pubJQTimesText = new ArrayList();
			// Time-style tags carry the first attribute and an optional color, but no scale.
			List pubJQTimesValue = new ArrayList();
			// otime 标签
			List pubOTCTimesText = new ArrayList();
			List pubOTCTimesValue = new ArrayList();
			// kline 标签
			List pubJQKLinesText = new ArrayList();
			List pubJQKLinesValue = new ArrayList();
			// okline 标签
			List pubOTCKLinesText = new ArrayList();
			List pubOTCKLinesValue = new ArrayList();
			
			// Filled in the order the jqtime, otctime, jqkline and otckline end tags appear.
			List timeRanges = new ArrayList();

			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Created here, before any tag event, because every END_TAG branch writes into
					// it.
					mc = new MarketConfig();
					break;
				case XmlPullParser.START_TAG:
					if (pullParser.getName().equals("item")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String scale = pullParser.getAttributeValue("",
								"scale");
						String color = pullParser.getAttributeValue("",
								"color");
						// Relies on the key attribute being listed first on the tag; scale and
						// color are then looked up by name.
						pubJQTypesValue.add(pullParser.getAttributeValue(0));
						if (scale != null) {
							pubJQTypesValue.add(scale);
						}
						if (color != null) {
							pubJQTypesValue.add(color);
						}
						// Moving to the next event to read the element's text consumes that event,
						// so the loop's own next() at the bottom continues past it.
						pullParser.next();
						pubJQTypesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("sale")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String scale = pullParser.getAttributeValue("",
								"scale");
						String color = pullParser.getAttributeValue("",
								"color");
						pubSalesTypesValue.add(pullParser.getAttributeValue(0));
						if (scale != null) {
							pubSalesTypesValue.add(scale);
						}
						if (color != null) {
							pubSalesTypesValue.add(color);
						}
						pullParser.next();
						pubSalesTypesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("otc")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String scale = pullParser.getAttributeValue("",
								"scale");
						String color = pullParser.getAttributeValue("",
								"color");
						pubOtcTypesValue.add(pullParser.getAttributeValue(0));
						if (scale != null) {
							pubOtcTypesValue.add(scale);
						}
						if (color != null) {
							pubOtcTypesValue.add(color);
						}
						pullParser.next();
						pubOtcTypesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("kind")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String scale = pullParser.getAttributeValue("",
								"scale");
						String color = pullParser.getAttributeValue("",
								"color");
						pubRuleTypesValue.add(pullParser.getAttributeValue(0));
						if (scale != null) {
							pubRuleTypesValue.add(scale);
						}
						if (color != null) {
							pubRuleTypesValue.add(color);
						}
						pullParser.next();
						pubRuleTypesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("title")) {
						// Titles keep text only; their attributes are not read.
						pullParser.next();
						titlesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("time")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String color = pullParser.getAttributeValue("",
								"color");
						pubJQTimesValue.add(pullParser.getAttributeValue(0));
						if (color != null) {
							pubJQTimesValue.add(color);
						}
						pullParser.next();
						pubJQTimesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("otime")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String color = pullParser.getAttributeValue("",
								"color");
						pubOTCTimesValue.add(pullParser.getAttributeValue(0));
						if (color != null) {
							pubOTCTimesValue.add(color);
						}
						pullParser.next();
						pubOTCTimesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("kline")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String color = pullParser.getAttributeValue("",
								"color");
						pubJQKLinesValue.add(pullParser.getAttributeValue(0));
						if (color != null) {
							pubJQKLinesValue.add(color);
						}
						pullParser.next();
						pubJQKLinesText.add(pullParser.getText());
					} else if (pullParser.getName().equals("okline")) {
						// 解析属性数据，只对第一个属性做全解析，其他属性默认按照约定顺序处理，只做简单最小数据量约束
						String color = pullParser.getAttributeValue("",
								"color");
						pubOTCKLinesValue.add(pullParser.getAttributeValue(0));
						if (color != null) {
							pubOTCKLinesValue.add(color);
						}
						pullParser.next();
						pubOTCKLinesText.add(pullParser.getText());
					} 
					break;
				case XmlPullParser.END_TAG:
					// Group end tags hand over the accumulated lists; the lists are never cleared,
					// so a repeated group would append to the same lists.
					if (pullParser.getName().equals("jq")) {
						mc.setJqTypeValues(pubJQTypesValue);
						mc.setJqTypeTexts(pubJQTypesText);
					} else if (pullParser.getName().equals("sales")) {
						mc.setSaleTypeValues(pubSalesTypesValue);
						mc.setSaleTypeTexts(pubSalesTypesText);
					} else if (pullParser.getName().equals("otcs")) {
						mc.setOtcTypeValues(pubOtcTypesValue);
						mc.setOtcTypeTexts(pubOtcTypesText);
					} else if (pullParser.getName().equals("kinds")) {
						mc.setKindTypeValues(pubRuleTypesValue);
						mc.setKindTypeTexts(pubRuleTypesText);
					} else if (pullParser.getName().equals("jqtime")) {
						// Each time-style group end wraps its text and value lists in one
						// TimeRange.
						TimeRange tr = new TimeRange();
						tr.setTexts(pubJQTimesText);
						tr.setValues(pubJQTimesValue);
						timeRanges.add(tr);
					} else if (pullParser.getName().equals("otctime")) {
						TimeRange tr = new TimeRange();
						tr.setTexts(pubOTCTimesText);
						tr.setValues(pubOTCTimesValue);
						timeRanges.add(tr);
					} else if (pullParser.getName().equals("jqkline")) {
						TimeRange tr = new TimeRange();
						tr.setTexts(pubJQKLinesText);
						tr.setValues(pubJQKLinesValue);
						timeRanges.add(tr);
					} else if (pullParser.getName().equals("otckline")) {
						TimeRange tr = new TimeRange();
						tr.setTexts(pubOTCKLinesText);
						tr.setValues(pubOTCKLinesValue);
						timeRanges.add(tr);
						// The collected ranges are attached only here, so if no otckline group
						// closes, the config gets no time ranges even when other groups were
						// parsed.
						mc.setTimeRanges(timeRanges);
					} else if (pullParser.getName().equals("titles")) {
						mc.setTitles(titlesText);
					} 
					break;
				default:
					break;
				}

				// Advances to the next event; the loop ends at END_DOCUMENT.
				eventType = pullParser.next();
			}
			
		} catch (XmlPullParserException xppe) {
			// On failure mc may be partly filled, holding only the groups closed before the error.
			Logger.logError(logTag, "XML文件解析发生异常：" + xppe.getMessage());
			xppe.printStackTrace();
		} catch (IOException ioe) {
			Logger.logError(logTag, "XML文件读取发生异常：" + ioe.getMessage());
			ioe.printStackTrace();
		} finally {
			// Closes the stream opened by openMarketConfigStream, whether or not parsing
			// succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignore) {
				}
			}
		}

		return mc;
	}

	/**
	 * 打开assets中以市场代码命名的配置文件，失败时返回null
	 */
	private static InputStream openMarketConfigStream() {
		Resources resources = ATradeApp.getInstance().getResources();
		// A marketCode of "ABC" gives "abc.xml"; Locale.CHINA keeps the lowercasing independent of
		// the device locale.
		String configFileName = resources.getString(R.string.marketCode).toLowerCase(Locale.CHINA) + ".xml";

		// 打开本地assets中的配置文件
		AssetManager am = resources.getAssets();
		InputStream is = null;
		try {
			// The loader closes the stream when it has read it.
			is = am.open(configFileName);
		} catch (Exception ex) {
			// Any failure to open the asset is logged and null is returned, which loadMarketConfig
			// treats as a missing config.
			Logger.logError(logTag,
							"加载assets中的配置文件"
									+ resources.getString(R.string.marketCode) + 
									"时发生了异常，异常信息：" + ex.getMessage());
			ex.printStackTrace();
		}
		return is;
	}
}
