package com.quarilia.mit_atrade.commons.socket.codec;

import com.google.protobuf.CodedInputStream;
import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.AppLogger;
import com.quarilia.mit_atrade.commons.util.number.DecimalMath;
import com.quarilia.mit_atrade.commons.util.number.DecimalParser;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 行情Socket报文构建与解析工具
 */
public final class MarketSocketUtils {

	/** 日志标签 */
	public static String logTag = "MarketSocketUtils";

	public static String typeInt16 = "ftInt16";
	public static String typeInt32 = "ftInt32";
	public static String typeInt64 = "ftInt64";

	/**
	 * 行情字段定义集合
	 */
	@SuppressWarnings("rawtypes")
	public static List fieldDefs;

	/** OTC模式下品种扩展属性的字段名 */
	public static final String[] otcFieldNames = { "BLANK", "WAREID",
			"WARENAME", "WARESTATE", "MINCHANGENUM", "MINCHANGEPRICE",
			"DEPOSITMETHOD", "TRADEDEPOSIT", "COMMMETHOD", "ORDERTRADEFEE",
			"PICKUPTRADEFEE", "DELAYMETHOD", "BUYDELAYCOMM", "SALDELAYCOMM",
			"LADDERVAL", "SETTLEMENTFEE", "YSETPRICE", "POINT",
			"BUYMAXDIFPOINT", "BUYMINDIFPOINT", "SALEMAXDIFPOINT",
			"SALEMINDIFPOINT", "BUYZHIYINGDC", "BUYZHISUNDC", "SALEZHIYINGDC",
			"SALEZHISUNDC", "MAXDIFPOINT", "DEFAULTDIFPOINT",
			"QUOTESDIFFPOINTMETHOD", "DIFPOINT", "CATEID", "CATENAME",
			"BIDCODE", "BIDNAME", "MODECODE", "MODEORDER", "OTHER", };

	/**
	 * 按最小变动价的小数位数格式化数值
	 *
	 * @param value   值
	 * @param pattern 最小变动价
	 * @return 格式化后的字符串
	 */
	public static String formatNumber(String value, String pattern) {
		String result = "--";
		DecimalFormat df = null;
		if (pattern.contains(".")) {
			switch (pattern.split("\\.")[1].length()) {
				case 1:
					df = new DecimalFormat("#,##0.0");
					break;
				case 2:
					df = new DecimalFormat("#,##0.00");
					break;
				case 3:
					df = new DecimalFormat("#,##0.000");
					break;
				case 4:
					df = new DecimalFormat("#,##0.0000");
					break;
				default:
					break;
			}
		}
		if (df != null && DecimalParser.isNumeric(value)) {
			try {
				result = df.format(df.parse(value)).replace(",", "");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			df = new DecimalFormat("#,##0");
			try {
				result = df.format(df.parse(value)).replace(",", "");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 根据获取到的Socket服务器响应报文进行解析
	 *
	 * @param data Socket服务器响应数据数组字节
	 * @return 解析结果
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String parsePacket(byte[] data) {
		String result = "";
		if (data.length >= 8 /* 完整包头数据 */) {
			byte[] bit = ByteConverter.byteToBits(data[5]);
			String responseId = ByteConverter.bytesToHex(new byte[]{data[2],
					data[3]}).toUpperCase();
			int bodyLen = ByteConverter.bytesToShort(new byte[]{data[0],
					data[1]}) & 0xFFFF;
			AppLogger.logDebug(logTag, "响应结果状态：" + bit[2]
					+ "；是否压缩：" + bit[0] + "；后续包标志：" + bit[1] + "；协议ID："
					+ responseId.substring(2)
					+ responseId.substring(0, 2)
					+ "；包体大小：" + bodyLen);
			if (bodyLen > data.length - 8 || bodyLen == 0/* 数据量为0 */) {
				result = "ok";
			} else {
				if ("01F0".equals(responseId)) {
					try {
						result = new String(data, 8, bodyLen, "UTF-8").replace(
								fieldSeparator(), " ").replace(
								recordSeparator(), ";");
						AppLogger.logInfo(logTag, "登录响应结果：" + result);
						if (!result.contains("ErrCode")) {
							String temp = result.split(" ")[0];
							String date = result.split(" ").length > 1 ? result.split(" ")[1] : "";
							if (temp.contains("DATE")) {
								result = temp;
							} else if (date.contains("DATE")) {
								result = date;
							}
							if (result.startsWith("DATE")) {
								ATradeApp.branchCode = result.split("=")[1];
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if ("52F0".equals(responseId)) {
					try {
						result = new String(data, 8, bodyLen, "UTF-8").replace(
								fieldSeparator(), " ").replace(
								recordSeparator(), ";");
						AppLogger.logInfo(logTag, "收到行情状态信息推送"
								+ result);
						String[] bankuais = result.split(";");
						if (bankuais.length > 0) {
							for (int i = 0; i < bankuais.length; i++) {
								if (bankuais[i].contains("MID")) {
									String[] bankuai = bankuais[i].split(" ");
									String mid = "";
									String st = "";
									if (bankuai.length > 0) {
										for (int j = 0; j < bankuai.length; j++) {
											if (bankuai[j].contains("MID")) {
												mid = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("ST")) {
												st = bankuai[j].split("=")[1];
											}
										}
										ATradeApp.marketStates.put(mid, st);
									}

								}
							}
							AppLogger.logInfo(logTag, "板块交易状态："
									+ ATradeApp.marketStates.toString());
						}

						result = "ok";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if ("12F0".equals(responseId)) {// 板块信息
					AppLogger.logInfo(logTag, "收到板块信息推送");
					byte[] bankbody = Arrays.copyOfRange(data, 8, bodyLen + 8);
					try {
						if (bit[0] == 1) {// 压缩
							byte[] temp = ZipUtils.inflate(bankbody);
							result = new String(temp, "UTF-8").replace(
									fieldSeparator(), " ").replace(
									recordSeparator(), ";");
						} else {
							result = new String(data, 8, bodyLen, "UTF-8")
									.replace(fieldSeparator(), " ").replace(
											recordSeparator(), ";");
						}
						AppLogger.logInfo(logTag, "解析得到板块信息："
								+ result);
						String[] bankuais = result.split(";");
						ATradeApp.tickList.clear();
						if (bankuais.length > 0) {
							AppLogger.logError(logTag, "bids.length---"
									+ bankuais.length);
							AppLogger.logError(logTag, "bids---"
									+ bankuais[0]);
							for (int i = 0; i < bankuais.length; i++) {
								if (bankuais[i].contains("SL")) {
									String[] bankuai = bankuais[i].split(" ");
									String bid = "";
									String bname = "";
									String wl = "";
									String sl = "";
									String lv = "";
									if (bankuai.length > 0) {
										for (int j = 0; j < bankuai.length; j++) {
											if (bankuai[j].contains("BID")) {
												bid = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("SL")) {
												sl = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("LV")) {
												lv = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("BN")) {
												bname = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("WL")) {
												if (bankuai[j].split("=").length > 1) {
													wl = bankuai[j].split("=")[1];
												}

											}
										}
										ATradeApp.tickMap.put(bid, lv);
										ATradeApp.lvl = lv;
										ATradeApp.depthMap.put(bid, sl);
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("BID", bid);
										map.put("BNAME", bname);
										ATradeApp.tickList.add(map);
										ATradeApp.klineMap.put(bid, wl);

									}

								}
							}
							AppLogger.logInfo(logTag, "板块信息："
									+ ATradeApp.tickList.toString());
							AppLogger.logInfo(logTag, "板块品种信息："
									+ ATradeApp.klineMap.toString());
							AppLogger.logInfo(logTag, "板块交易时间节信息："
									+ ATradeApp.depthMap.toString());

						}
						AppLogger.logInfo(logTag, "获取板块信息响应结果：" + result);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if ("50F0".equals(responseId)) {// 清盘指令推送
					AppLogger.logInfo(logTag, "收到清盘指令推送");
					try {
						result = new String(data, 8, bodyLen, "UTF-8").replace(
								fieldSeparator(), " ").replace(
								recordSeparator(), ";");
						AppLogger.logDebug(logTag, "解析得到清盘指令信息："
								+ result);
						String[] bankuais = result.split(";");
						if (bankuais.length > 0) {
							for (int i = 0; i < bankuais.length; i++) {
								if (bankuais[i].contains("BID")) {
									String[] bankuai = bankuais[i].split(" ");
									String bid = "";
									String td = "";
									String fd = "";
									if (bankuai.length > 0) {
										for (int j = 0; j < bankuai.length; j++) {
											if (bankuai[j].contains("BID")) {
												bid = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("TD")) {
												td = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("FD")) {
												fd = bankuai[j].split("=")[1];
											}
										}
										ATradeApp.sessionMap.put(bid,
												td + "," + fd);
									}

								}
							}
							AppLogger.logDebug(logTag, "板块交易日信息："
									+ ATradeApp.sessionMap.toString());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if ("15F0".equals(responseId)) {// 板块交易日信息
					AppLogger.logInfo(logTag, "收到板块交易日信息推送");
					byte[] bankbody = Arrays.copyOfRange(data, 8, bodyLen + 8);
					try {
						if (bit[0] == 1) {// 压缩
							byte[] temp = ZipUtils.inflate(bankbody);
							result = new String(temp, "UTF-8").replace(
									fieldSeparator(), " ").replace(
									recordSeparator(), ";");
						} else {
							result = new String(data, 8, bodyLen, "UTF-8")
									.replace(fieldSeparator(), " ").replace(
											recordSeparator(), ";");
						}
						AppLogger.logDebug(logTag, "解析得到板块交易日信息："
								+ result);
						String[] bankuais = result.split(";");
						if (bankuais.length > 0) {
							for (int i = 0; i < bankuais.length; i++) {
								if (bankuais[i].contains("BID")) {
									String[] bankuai = bankuais[i].split(" ");
									String bid = "";
									String td = "";
									String fd = "";
									if (bankuai.length > 0) {
										for (int j = 0; j < bankuai.length; j++) {
											if (bankuai[j].contains("BID")) {
												bid = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("TD")) {
												td = bankuai[j].split("=")[1];
											} else if (bankuai[j]
													.contains("FD")) {
												fd = bankuai[j].split("=")[1];
											}
										}
										ATradeApp.sessionMap.put(bid,
												td + "," + fd);
									}

								}
							}
							AppLogger.logDebug(logTag, "板块交易日信息："
									+ ATradeApp.sessionMap.toString());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if ("13F0".equals(responseId)) {// 品种信息
					AppLogger.logInfo(logTag, "收到品种信息信息推送");
					byte[] wares = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(wares);
						result = parseWareInfo(temp);
					} else {
						result = parseWareInfo(wares);
					}
				} else if ("14F0".equals(responseId)) {// 品种交易日索引
					AppLogger.logInfo(logTag, "收到品种交易日索引列表信息推送");
					byte[] indexBody = Arrays.copyOfRange(data, 8, bodyLen + 8);
					try {
						if (bit[0] == 1) {// 压缩
							byte[] temp = ZipUtils.inflate(indexBody);
							result = new String(temp, "UTF-8").replace(
									fieldSeparator(), " ").replace(
									recordSeparator(), ";");
						} else {
							result = new String(data, 8, bodyLen, "UTF-8")
									.replace(fieldSeparator(), " ").replace(
											recordSeparator(), ";");
						}
						String[] v_indexs = result.split(";");
						AppLogger.logInfo(logTag, "解析得到品种交易日索引列表信息："
								+ result);
						if (v_indexs.length > 0) {
							for (int i = 0; i < v_indexs.length; i++) {
								String[] v_index = v_indexs[i].split("=");
								if (v_index.length > 1) {
									ATradeApp.indexMap.put(v_index[0],
											v_index[1]);
								}
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if ("00F1".equals(responseId)) {// 品种标准行情
					AppLogger.logInfo(logTag, "收到品种标准行情信息推送");
					byte[] body = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(body);
						result = parseQuotes(temp);
					} else {
						result = parseQuotes(body);
					}
				} else if ("10F1".equals(responseId)) {// 当日成交明细信息
					AppLogger.logInfo(logTag, "收到当日成交明细信息推送");
					byte[] deals = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(deals);
						result = parseDeals(temp);
					} else {
						result = parseDeals(deals);
					}
				} else if ("20F1".equals(responseId)) {// 品种当日分时信息
					AppLogger.logInfo(logTag, "获取得到品种当日分时数据");
					byte[] body = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(body);
						result = parseTimeDeals(temp);
					} else {
						result = parseTimeDeals(body);
					}
				} else if ("30F1".equals(responseId)) {// 品种当日分K
					AppLogger.logInfo(logTag, "获取得到品种当日分K数据");
					byte[] body = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(body);
						result = parseMinuteKLines(temp);
					} else {
						result = parseMinuteKLines(body);
					}
				} else if ("31F1".equals(responseId)) {// 品种历史分K明细
					AppLogger.logError(logTag, "获取得到品种历史分K数据");
					byte[] body = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(body);
						result = parseHistoryKLines(temp);
					} else {
						result = parseHistoryKLines(body);
					}
				} else if ("21F1".equals(responseId)) {// 历史分时数据
					AppLogger.logError(logTag, "获取得到历史分时数据列表");
					byte[] deals = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(deals);
						result = parseDeals(temp);
					} else {
						result = parseDeals(deals);
					}
				} else if ("40F1".equals(responseId)) {// 品种日K明细
					AppLogger.logError(logTag, "获取得到品种日K数据");
					byte[] body = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(body);
						result = parseDayKLines(temp);
					} else {
						result = parseDayKLines(body);
					}
				} else if ("01F1".equals(responseId)) {// 排序列表
					AppLogger.logError(logTag, "获取得到排序列表");
					byte[] body = Arrays.copyOfRange(data, 8, bodyLen + 8);
					if (bit[0] == 1) {// 压缩
						byte[] temp = ZipUtils.inflate(body);
						result = parseSortedQuotes(temp);
					} else {
						result = parseSortedQuotes(body);
					}
				} else if ("FFFF".equals(responseId)) {
					result = "ok";
				}
			}
		}
		return result;
	}

	/**
	 * 根据解析得到的品种信息，初始化品种信息列表并排序
	 *
	 * @param rawWares 未排序的品种Map
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void sortWareMaps(Map rawWares) {
		List list = new ArrayList();
		for (Map.Entry entry : (Set<Map.Entry>) rawWares.entrySet()) {
			list.add(entry.getValue());
		}
		Collections.sort(list, new WidComparator());
		ATradeApp.pendingList = list;
	}

	/**
	 * 构建登录数据包
	 *
	 * @return 登录数据包数组字节
	 */
	public static byte[] buildLoginPacket() throws UnsupportedEncodingException {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		// 包体大小
		builder.writeBytes(ByteConverter.shortToBytes((short) 0));
		// 协议ID
		builder.writeByte((byte) 0x00);
		builder.writeByte((byte) 0x00);
		builder.writeByte((byte) 0x01);
		// 标志位
		builder.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		builder.writeBytes(new byte[]{0x00, 0x00});
		return builder.toByteArray();
	}

	/**
	 * 构建行情订阅数据包
	 *
	 * @param tradeType 订阅品种，或getAllWaresMarket订阅全部板块
	 * @return 行情订阅数据包数组字节
	 */
	public static byte[] buildQuotePacket(String tradeType) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildMarketSubscribe(tradeType);
		ByteArrayBuilder.appendBytes(builder, buildHeader(body));
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建当日分K订阅请求包体
	 *
	 * @param bid     板块ID
	 * @param wid     品种ID
	 * @param kperiod 分K周期（分钟）：1，5，15，30，60
	 * @return 分K订阅包体
	 */
	@SuppressWarnings("rawtypes")
	private static byte[] buildKLineSubscribe(String bid, String wid,
			String kperiod) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		// 品种
		AppLogger.logInfo(logTag, "订阅品种：" + bid + wid);
		// 版块和品种ID
		String wareList = "WareList=" + bid + wid;
		// 已缓存分K的最后序号
		String minidx = "MinIdx=-1";
		if ("1".equals(kperiod)) {
			if (ATradeApp.lstMinuteKLines_1.containsKey(wid)) {
				minidx = "MinIdx="
						+ (((List) ATradeApp.lstMinuteKLines_1.get(wid)).size() - 1);
			}
		} else if ("5".equals(kperiod)) {
			if (ATradeApp.lstMinuteKLines_5.containsKey(wid)) {
				minidx = "MinIdx="
						+ (((List) ATradeApp.lstMinuteKLines_5.get(wid)).size() - 1);
			}
		} else if ("15".equals(kperiod)) {
			if (ATradeApp.lstMinuteKLines_15.containsKey(wid)) {
				minidx = "MinIdx="
						+ (((List) ATradeApp.lstMinuteKLines_15.get(wid)).size() - 1);
			}
		} else if ("30".equals(kperiod)) {
			if (ATradeApp.lstMinuteKLines_30.containsKey(wid)) {
				minidx = "MinIdx="
						+ (((List) ATradeApp.lstMinuteKLines_30.get(wid)).size() - 1);
			}
		} else if ("60".equals(kperiod)) {
			if (ATradeApp.lstMinuteKLines_60.containsKey(wid)) {
				minidx = "MinIdx="
						+ (((List) ATradeApp.lstMinuteKLines_60.get(wid)).size() - 1);
			}
		}
		// K类型
		String period = "KPeriod=" + kperiod;
		// Kind\Opt\BkList\WareList\KPeriod\MinIdx\RcdCnt
		AppLogger.logError(logTag, "订阅当日分K提交参数列表：" + "Kind=4Opt=Only"
				+ "BkList=" + wareList + period + minidx + "RcdCnt=12");
		try {
			ByteArrayBuilder.appendString(builder, "Kind=4");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Opt=Only");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "BkList=");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, wareList);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, period);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, minidx);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "RcdCnt=12");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 排序订阅提交-订阅请求数据
	 *
	 * @param sortName 排序字段
	 * @param sorttype 排序方向
	 * @param start    行情开始序号
	 * @param plates   板块
	 * @return 排序订阅数据
	 */
	private static byte[] buildSortSubscribeBody(String sortName,
			String sorttype, String start, String plates) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		String bid = "BkID=" + plates;
		String sortBy = "SortBy=" + sortName;
		String sortDir = "SortDir=" + sorttype;
		String begin = "Start=" + start;
		AppLogger.logError(logTag, "排序订阅提交参数：" + "Kind=6," + "Opt=Only,"
				+ bid+","+"WareList=,"+sortBy+","+sortDir+","+begin);
		try {
			ByteArrayBuilder.appendString(builder, "Kind=6");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Opt=Only");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, bid);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "WareList=");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, sortBy);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, sortDir);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, begin);
			if(ATradeApp.sortStop){
				builder.writeByte((byte) 0x01);
				ByteArrayBuilder.appendString(builder, "Stop=500");
			}
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 去除列表重复对象
	 *
	 * @param objects 对象列表
	 * @return 去重后的数组
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String[] distinct(String[] objects) {
		List list = new LinkedList();
		for (int i = 0; i < objects.length; i++) {
			if (!list.contains(objects[i])) {
				list.add(objects[i]);
			}
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * 使用英文逗号连接列表
	 *
	 * @param value 列表
	 * @return 逗号连接后的字符串
	 */
	private static String joinWithComma(String[] value) {
		StringBuilder builder = new StringBuilder("");
		for (String v : value) {
			builder.append(v + ",");
		}
		return builder.substring(0, builder.length() - 1);
	}

	/**
	 * 构建匿名登录数据包
	 *
	 * @return 匿名登录数据数组字节
	 */
	public static byte[] buildAnonymousLoginPacket() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildAnonymousLoginBody();
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x01);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建品种明细订阅数据包
	 *
	 * @param regcode 板块ID（2位）+品种ID
	 * @return 品种明细订阅数据数组字节
	 */
	public static byte[] buildDetailSubscribe(String regcode) {
		// 品种代码
		AppLogger.logInfo(logTag, "订阅明细：" + regcode + ","
				+ regcode.substring(0, 2) + "," + regcode.substring(2));
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildWareSubscribeBody(regcode.substring(0, 2),
				regcode.substring(2));
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x51);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建品种明细订阅包体
	 *
	 * @param bid 板块ID
	 * @param wid 品种ID
	 * @return 品种明细订阅包体
	 */
	private static byte[] buildWareSubscribeBody(String bid, String wid) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		// 品种
		AppLogger.logInfo(logTag, "订阅品种：" + bid + wid);
		// 版块和品种ID
		String wareList = "WareList=" + bid + wid;
		// Kind\Opt\BkList\WareList\RcdCnt
		try {
			ByteArrayBuilder.appendString(builder, "Kind=2");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Opt=Only");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "BkList=");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, wareList);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "RcdCnt=12");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 构建历史分K查询包体
	 *
	 * @param mid     板块ID
	 * @param wid     品种ID
	 * @param kperiod 分K周期（分钟）
	 * @param page    当前请求页码
	 * @return 历史分K查询包体
	 */
	private static byte[] buildHistoryKLineBody(String mid, String wid,
			String kperiod, String page) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		AppLogger.logInfo(logTag, "查询品种：" + mid + wid + "的K线信息");
		// 板块标识
		String mk = "BlockID=" + mid;
		// 品种标识
		String wd = "WareID=" + wid;
		AppLogger.logError(logTag, "该品种交易日索引："
				+ ATradeApp.indexMap.get(mid + wid));
		AppLogger.logError(logTag, "当前请求页码：" + page);
		AppLogger.logError(logTag, "######" + ATradeApp.marketStates.toString());
		// 按交易日索引与页码计算请求的交易日序号
		String idx;
		if (ATradeApp.marketStates.containsKey(ATradeApp.tradePattern.toString())) {
			if ("1".equals(ATradeApp.marketStates.get(ATradeApp.tradePattern.toString()))) {
				idx = "Index=" + (Integer.valueOf((String) ATradeApp.indexMap.get(mid + wid))
						- (Integer.valueOf(page) - 3));
			} else {
				idx = "Index=" + (Integer.valueOf((String) ATradeApp.indexMap.get(mid + wid))
						- (Integer.valueOf(page) - 2));
			}
		} else {
			idx = "Index=" + (Integer.valueOf((String) ATradeApp.indexMap.get(mid + wid))
					- (Integer.valueOf(page) - 2));
		}
		AppLogger.logError(logTag, "######" + idx);
		// 周期类型
		String period = "Period=" + kperiod;
		AppLogger.logError(logTag, "查询历史分K线数据，提交参数：" + mk + "," + wd
				+ "," + idx + "," + period + ",CQCX=XR");
		try {
			ByteArrayBuilder.appendString(builder, mk);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, wd);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, idx);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, period);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "CQCX=XR");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 构建订阅请求包头（协议ID 51F0）
	 *
	 * @param body 包体
	 * @return 包头数组字节
	 */
	private static byte[] buildHeader(byte[] body) {
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x51);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		return header.toByteArray();
	}

	/**
	 * 解析品种信息，刷新品种缓存
	 *
	 * @param data 品种信息包体
	 * @return 以空格分隔字段、分号分隔记录的品种信息
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static String parseWareInfo(byte[] data) {
		String result;
		try {
			String text = new String(data, "UTF-8");
			StringBuilder builder = new StringBuilder("");
			String[] records = text.split("\u0006");
			if (records.length > 0) {
				AppLogger.logError(logTag, "rs.length：" + records.length);
				ATradeApp.quoteCache.clear();
				ATradeApp.productMap.clear();
				ATradeApp.subscriptionMap.clear();
				String[] bids = new String[records.length];
				for (int i = 0; i < records.length; i++) {
					String[] fields = records[i].split("\u0001");
					Map map = new HashMap();
					for (int j = 0; j < fields.length; j++) {
						String[] pair = fields[j].split("=");
						if ("EXT".equals(pair[0])) {
							if (pair.length > 2) {
								if (pair.length > 1) {
									String[] items = fields[j].substring(
											fields[j].indexOf("=") + 1).split(",");
									for (int k = 0; k < items.length; k++) {
										String[] item = items[k].split("=");
										map.put(item[0], item[1]);
									}
								} else {
									map.put(pair[0], "");
								}
							} else if (TradePattern.OTC.equals(ATradeApp.tradePattern)
									&& pair.length == 2) {
								String[] values = pair[1].split("\\|");
								int count = Math.min(values.length, otcFieldNames.length);
								for (int k = 0; k < count; k++) {
									map.put(otcFieldNames[k], values[k]);
								}
							}
						} else if (pair.length == 2) {
							map.put(pair[0], pair[1]);
						} else {
							map.put(pair[0], "");
						}
						builder.append(fields[j] + " ");
					}
					AppLogger.logError(logTag, "当前品种信息序号：" + i + "-内容--"
							+ map.toString());
					if (map.containsKey("WARENAME")) {
						map.put("WN", map.get("WARENAME"));
					}
					ATradeApp.quoteCache.put("" + map.get("KEY"), map);
					ATradeApp.productMap.put(((String) map.get("WID")).toString(), map);
					ATradeApp.subscriptionMap.put(((String) map.get("WID")).toString(),
							(String) map.get("BID") + (String) map.get("WID"));
					bids[i] = "" + map.get("BID");
					builder.append(";");
				}
				sortWareMaps(ATradeApp.quoteCache);
				ATradeApp.bidIDs = distinct(bids);
				ATradeApp.subscribedCount = "" + ATradeApp.quoteCache.size();
				AppLogger.logError(logTag, "当前品种信息个数为：" + ATradeApp.subscribedCount
						+ "；具体内容：" + ATradeApp.quoteCache.toString());
			}
			result = builder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * 构建板块信息请求数据包（协议ID 12F0）
	 *
	 * @return 板块信息请求数据数组字节
	 */
	public static byte[] buildTickRequest() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildBlockListVersion();
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x12);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建分时、成交明细订阅数据包
	 *
	 * @param regcode 板块ID（2位）+品种ID
	 * @return 分时订阅数据数组字节
	 */
	public static byte[] buildTimeSubscribe(String regcode) {
		AppLogger.logError(logTag, "订阅分时、成交明细，"
				+ "板块：" + regcode.substring(0, 2) + ",品种" + regcode.substring(2));
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildTimeSubscribeBody(regcode.substring(0, 2),
				regcode.substring(2));
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x51);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	private static byte[] buildTimeSubscribeBody(String bid, String wid) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		// 品种
		AppLogger.logInfo(logTag, "订阅品种：" + bid + wid);
		// 版块和品种ID
		String wareList = "WareList=" + bid + wid;
		// Kind\Opt\BkList\WareList\RcdCnt
		AppLogger.logInfo(logTag, "订阅分时提交参数："
				+ "Kind=3;"
				+ "Opt=Only;"
				+ "BkList=;"
				+ wareList
				+ ";"
				+"RcdCnt=12");
		try {
			ByteArrayBuilder.appendString(builder, "Kind=3");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Opt=Only");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "BkList=");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, wareList);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "RcdCnt=12");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 构建日K查询包体
	 *
	 * @param mid     板块ID
	 * @param wid     品种ID
	 * @param kperiod 周期类型：D，W，M
	 * @param index   结束日期，为空时按板块交易日推算
	 * @return 日K查询包体
	 */
	@SuppressWarnings("rawtypes")
	private static byte[] buildDayKLineBody(String mid, String wid,
			String kperiod, String index) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		// 品种
		AppLogger.logInfo(logTag, "查询品种：" + mid + wid + "的K线信息");
		// 板块标识
		String mk = "BlockID=" + mid;
		// 品种标识
		String wd = "WareID=" + wid;
		String tempStart = "";
		if ("".equals(index)) {
			String start = ((String) ATradeApp.sessionMap.get(
					((Map) ATradeApp.productMap.get(wid)).get("BID"))).split(",")[1];
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date startDate = formatter.parse(start, new ParsePosition(0));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			calendar.set(Calendar.DAY_OF_YEAR,
					calendar.get(Calendar.DAY_OF_YEAR) + 7);
			tempStart = "End=" + formatter.format(calendar.getTime());
		} else {
			tempStart = "End=" + index;
		}
		// 记录数
		String idx = "Count=";
		if (kperiod.equals("M")) {
			idx += "1500";
		} else if (kperiod.equals("W")) {
			idx += "350";
		} else {
			idx += "56";
		}
		// 周期类型
		String period = "Period=" + kperiod;
		AppLogger.logError(logTag, "查询日K线数据，提交参数：" + mk + "," + wd
				+ "," + "Start=" + "," + tempStart + "," + idx + "," + period
				+ ",CQCX=XR");
		try {
			ByteArrayBuilder.appendString(builder, mk);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, wd);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Start=");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, tempStart);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, idx);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, period);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "CQCX=XR");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 按最小变动价的小数位数将整数行情值换算为价格
	 *
	 * @param value 整数行情值
	 * @param type  最小变动价
	 * @return 字符串
	 */
	private static String formatDecimal(String value, String type) {
		DecimalFormat df = null;
		String suffix = "0.01";
		if (type.contains(".")) {
			switch (type.split("\\.")[1].length()) {
				case 1:
					df = new DecimalFormat("#,##0.0");
					suffix = "0.1";
					break;
				case 2:
					df = new DecimalFormat("#,##0.00");
					suffix = "0.01";
					break;
				case 3:
					df = new DecimalFormat("#,##0.000");
					suffix = "0.001";
					break;
				case 4:
					df = new DecimalFormat("#,##0.0000");
					suffix = "0.0001";
					break;
				default:
					break;
			}
		}
		if (df != null) {
			return df.format(DecimalMath.multiply(
					DecimalParser.parseNumber(value),
					DecimalParser.parseNumber(suffix))).replace(",", "");// 去除格式化中的逗号分隔符
		} else {
			return value;
		}
	}

	/**
	 * 解析当日分时数据包
	 *
	 * @param data 数据包(分时)
	 */
	@SuppressWarnings("rawtypes")
	private static String parseTimeDeals(byte[] data) {
		String result = "getTimesDealsDetails";
		StringBuilder builder = new StringBuilder("[");
		try {
			// 分时日期
			String dateStr = formatTimestamp(ByteConverter.bytesToInt(
					Arrays.copyOfRange(data, 0, 4)) + "", "yyyy-MM-dd");
			AppLogger.logInfo(logTag, "分时日期:" + dateStr);
			// 板块序号
			String mid = new String(data, 4, 2, "UTF-8");
			// 品种序号
			String wid = new String(data, 6, 16, "UTF-8").trim();
			Map map = (Map) ATradeApp.productMap.get(wid);
			AppLogger.logInfo(logTag, "板块ID:" + mid + ",品种ID:" + wid
					+ "最小变动价：" + map.get("CP"));
			String yestClsPrice = formatNumber(new BigDecimal(
					ByteConverter.bytesToFloat(Arrays.copyOfRange(data, 22, 26)))
					.toPlainString(), (String) map.get("CP"));
			String yestPriceMax = formatNumber(new BigDecimal(
					ByteConverter.bytesToFloat(Arrays.copyOfRange(data, 26, 30)))
					.toPlainString(), (String) map.get("CP"));
			String yestPriceMin = formatNumber(new BigDecimal(
					ByteConverter.bytesToFloat(Arrays.copyOfRange(data, 30, 34)))
					.toPlainString(), (String) map.get("CP"));
			// 记录体
			byte[] body = Arrays.copyOfRange(data, 34, data.length);
			if (body.length == 0) {
				AppLogger.logDebug(logTag, "得到当日分时记录为空");
				result += "no_data_generate";
				return result;
			}
			int len = body.length;
			int index = 0;
			while (index != len) {
				String timestamp = ByteConverter.bytesToInt(Arrays.copyOfRange(
						body, index, index += 4))
						+ "";// timeStamp
				String newPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String nowNum = new BigDecimal(
						ByteConverter.bytesToInt(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				String countMoney = DecimalParser.formatScale(new BigDecimal(
						ByteConverter.bytesToDouble(Arrays.copyOfRange(body,
								index, index += 8))).toPlainString(), 2,
						true);
				String holdeNum = new BigDecimal(
						ByteConverter.bytesToInt(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				builder.append("{\"HQTIME\":\""
						+ formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss")
						+ "\",\"WAREID\":\"" + wid + "\",\"CLOSEPRICE\":\""
						+ yestClsPrice + "\",\"HIGHPRICE\":\"" + yestPriceMax
						+ "\",\"LOWPRICE\":\"" + yestPriceMin
						+ "\",\"CONTNUM\":\"" + nowNum + "\",\"COUNTMONEY\":\""
						+ countMoney + "\",\"TIMESTAMP\":\"" + timestamp
						+ "\",\"NEWPRICE\":\"" + newPrice + "\",\"HODENUM\":\""
						+ holdeNum + "\"},");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result
				+ builder.substring(0, builder.length() - 1) + "]";
	}

	/**
	 * 构建板块交易日请求数据包（协议ID 15F0）
	 *
	 * @return 板块交易日请求数据数组字节
	 */
	public static byte[] buildTickVersion() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildTickVersionBody();
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x15);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建排序订阅数据包
	 *
	 * @param regcode 以逗号分隔的参数：第2至4项为排序字段、排序方向、开始序号，第5项为板块（可选）
	 * @return 排序订阅数据包数组字节
	 */
	public static byte[] buildSortSubscribe(String regcode) {
		String sortName = regcode.split(",")[1];
		String sortDir = regcode.split(",")[2];
		String start = regcode.split(",")[3];
		String plates = "*";
		if (regcode.split(",").length == 5) {
			plates = regcode.split(",")[4];
		}
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildSortSubscribeBody(sortName, sortDir, start, plates);
		ByteArrayBuilder.appendBytes(builder, buildHeader(body));
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 将秒级时间戳按GMT时区格式化
	 *
	 * @param timeStamp 时间戳（秒）
	 * @param pattern   日期格式
	 * @return 新的字符串
	 */
	private static String formatTimestamp(String timeStamp, String pattern) {
		// 设置时间格式
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// 设置时区
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// 转换时间格式
		return format.format(Long.parseLong(timeStamp) * 1000);
	}

	/**
	 * 解析当日分K数据包
	 *
	 * @param data 数据包(当日分K)
	 */
	@SuppressWarnings("rawtypes")
	private static String parseMinuteKLines(byte[] data) {
		String result = "getKLinesMinuteDetailsDetails";
		StringBuilder builder = new StringBuilder("[");
		String period = "";
		try {
			// 板块序号
			String mid = new String(data, 0, 2, "UTF-8");
			// 品种序号
			String wid = new String(data, 2, 16, "UTF-8").trim();
			// 周期类型
			byte[] byteKPeriod = Arrays.copyOfRange(data, 18, 19);
			period = readVarLong(byteKPeriod) + "";
			AppLogger.logDebug(logTag, "本次响应周期类型：" + byteKPeriod[0]);
			AppLogger.logDebug(logTag, "本次响应板块ID：" + mid + "，品种ID：" + wid
					+ "，周期类型：" + byteKPeriod[0]);
			Map map = (Map) ATradeApp.productMap.get(wid);
			// 记录体
			byte[] body = Arrays.copyOfRange(data, 19, data.length);
			if (body.length == 0) {
				AppLogger.logDebug(logTag, "得到当日分K记录为空");
				result += "no_data_generate";
				return result + period;
			}
			int len = body.length;
			int index = 0;
			while (index != len) {
				String timestamp = ByteConverter.bytesToInt(Arrays.copyOfRange(
						body, index, index += 4))
						+ "";// timeStamp
				String openPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String highPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String lowPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String closePrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String nowNum = new BigDecimal(
						ByteConverter.bytesToInt(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				String countMoney = DecimalParser.formatScale(new BigDecimal(
						ByteConverter.bytesToDouble(Arrays.copyOfRange(body,
								index, index += 8))).toPlainString(), 2,
						true);
				String holdeNum = new BigDecimal(
						ByteConverter.bytesToInt(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				// HQTIME:行情时间，PERIOD:周期类型 HOLDNUM:持仓量
				builder.append("{\"WAREID\":\""
						+ wid
						+ "\",\"OPENPRICE\":\""
						+ openPrice
						+ "\",\"HIGHPRICE\":\""
						+ highPrice
						+ "\",\"PERIOD\":\""
						+ period
						+ "\",\"LOWPRICE\":\""
						+ lowPrice
						+ "\",\"CLOSEPRICE\":\""
						+ closePrice
						+ "\",\"CONTNUM\":\""
						+ nowNum
						+ "\",\"CONTMONEY\":\""
						+ countMoney
						+ "\",\"TIMESTAMP\":\""
						+ timestamp
						+ "\",\"HQTIME\":\""
						+ formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss")
						+ "\",\"HOLDNUM\":\"" + holdeNum + "\"},");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result + period
				+ builder.substring(0, builder.length() - 1) + "]";
	}

	/**
	 * 构建品种交易日索引请求数据包（协议ID 14F0）
	 *
	 * @return 品种交易日索引请求数据
	 */
	public static byte[] buildWareTradeIndexRequest() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildWareTradeIndexBody();
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x14);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建当日分K订阅数据包
	 *
	 * @param regcode 板块ID（2位）+品种ID,周期类型
	 * @return 分K订阅数据数组字节
	 */
	public static byte[] buildMinuteKLineRequestSpec(String regcode) {
		// 品种代码
		String webCode = regcode.split(",")[0];
		AppLogger.logInfo(logTag, "订阅K线、成交明细：" + webCode + ","
				+ webCode.substring(0, 2) + "," + webCode.substring(2));
		// 周期类型
		String kperiod = regcode.split(",")[1];
		AppLogger.logError(logTag, "订阅分K线数据，周期类型：" + kperiod);
		if (!"H".equals(kperiod)) {
			if ("A".equals(kperiod)) {
				kperiod = "5";
			} else if ("B".equals(kperiod)) {
				kperiod = "15";
			} else if ("C".equals(kperiod)) {
				kperiod = "30";
			} else if ("D".equals(kperiod)) {
				kperiod = "60";
			} else {
				kperiod = "1";
			}
		} else {
			kperiod = "1";
		}
		AppLogger.logError(logTag, "最终订阅分K线数据，周期类型：" + kperiod);
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildKLineSubscribe(webCode.substring(0, 2),
				webCode.substring(2), kperiod);
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x51);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 解析历史分K数据包
	 *
	 * @param data 数据包(历史分K)
	 */
	@SuppressWarnings("rawtypes")
	private static String parseHistoryKLines(byte[] data) {
		String result = "getHistoryKLinesMinuteDetailsDetails";
		StringBuilder builder = new StringBuilder("[");
		String period = "";
		try {
			// 当前序号
			String index = ByteConverter.bytesToInt(Arrays.copyOfRange(data, 0,
					4))
					+ "";
			AppLogger.logError(logTag, "历史分K序号:" + index);
			// 品种日期
			String dateStr = formatTimestamp(ByteConverter.bytesToInt(
					Arrays.copyOfRange(data, 4, 8)) + "", "yyyy-MM-dd");
			AppLogger.logError(logTag, "历史分K日期:" + dateStr);
			// 板块序号
			String mid = new String(data, 8, 2, "UTF-8");
			// 品种序号
			String wid = new String(data, 10, 16, "UTF-8").trim();
			AppLogger.logError(logTag, "板块ID:" + mid + ",品种ID:" + wid);
			// 周期类型
			byte[] byteKPeriod = Arrays.copyOfRange(data, 26, 27);
			period = readVarLong(byteKPeriod) + "";
			AppLogger.logError(logTag, "本次历史分K响应周期类型："
					+ byteKPeriod[0]);
			Map map = (Map) ATradeApp.productMap.get(wid);
			AppLogger.logInfo(logTag, "该品种信息：" + map.toString());
			// 记录体
			byte[] body = Arrays.copyOfRange(data, 27, data.length);
			if (body.length == 0) {
				AppLogger.logError(logTag, "得到历史分K记录为空");
				result += "no_data_generate";
				return result + period;
			}
			int len = body.length;
			int idx = 0;
			while (idx != len) {
				// 行情时间
				String timestamp = ByteConverter.bytesToInt(Arrays
						.copyOfRange(body, idx, idx += 4))
						+ "";// timeStamp
				String openPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								idx, idx += 4))).toPlainString(),
						(String) map.get("CP"));
				String highPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								idx, idx += 4))).toPlainString(),
						(String) map.get("CP"));
				String lowPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								idx, idx += 4))).toPlainString(),
						(String) map.get("CP"));
				String closePrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								idx, idx += 4))).toPlainString(),
						(String) map.get("CP"));
				String nowNum = new BigDecimal(ByteConverter.bytesToInt(Arrays
						.copyOfRange(body, idx, idx += 4))).toPlainString();
				String countMoney = new BigDecimal(
						ByteConverter.bytesToDouble(Arrays.copyOfRange(body,
								idx, idx += 8))).toPlainString();
				String holdeNum = new BigDecimal(ByteConverter.bytesToInt(Arrays
						.copyOfRange(body, idx, idx += 4))).toPlainString();
				// HQTIME:行情时间，PERIOD:周期类型 HOLDNUM:持仓量
				builder.append("{\"WAREID\":\"" + wid + "\",\"OPENPRICE\":\""
						+ openPrice + "\",\"PERIOD\":\"" + period
						+ "\",\"HIGHPRICE\":\"" + highPrice
						+ "\",\"LOWPRICE\":\"" + lowPrice
						+ "\",\"CLOSEPRICE\":\"" + closePrice
						+ "\",\"CONTNUM\":\"" + nowNum + "\",\"CONTMONEY\":\""
						+ countMoney + "\",\"TIMESTAMP\":\"" + timestamp
						+ "\",\"HQTIME\":\""
						+ formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss")
						+ "\",\"HOLDNUM\":\"" + holdeNum + "\"},");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result + period
				+ builder.substring(0, builder.length() - 1) + "]";
	}

	/**
	 * 构建品种信息请求数据包（协议ID 13F0）
	 *
	 * @return 品种信息请求数据
	 */
	public static byte[] buildWareInfoRequest() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildWareInfoBody();
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x13);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建历史分K查询数据包（协议ID 31F1）
	 *
	 * @param regcode 板块ID（2位）+品种ID,周期类型,页码
	 * @return 历史分K查询数据数组字节
	 */
	public static byte[] buildHistoryKLineSubscribe(String regcode) {
		// 品种代码
		String webCode = regcode.split(",")[0];
		AppLogger.logInfo(logTag, "查询K线：" + webCode + "——"
				+ webCode.substring(0, 2) + "," + webCode.substring(2));
		// 分K周期类型
		String kperiod = regcode.split(",")[1];
		// 请求页码
		String page = regcode.split(",")[2];
		AppLogger.logError(logTag, "查询历史分K周期类型：" + kperiod);
		if (!"H".equals(kperiod)) {
			if ("A".equals(kperiod)) {
				kperiod = "5";
			} else if ("B".equals(kperiod)) {
				kperiod = "15";
			} else if ("C".equals(kperiod)) {
				kperiod = "30";
			} else if ("D".equals(kperiod)) {
				kperiod = "60";
			} else {
				kperiod = "1";
			}
		} else {
			kperiod = "1";
		}
		AppLogger.logError(logTag, "最终提交请求分K数据，周期类型：" + kperiod);
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildHistoryKLineBody(webCode.substring(0, 2),
				webCode.substring(2), kperiod, page);
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x31);
		header.writeByte((byte) 0xF1);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 解析日K数据包
	 *
	 * @param data 数据包(日K)
	 */
	@SuppressWarnings("rawtypes")
	private static String parseDayKLines(byte[] data) {
		String result = "getKLinesDayDetailsDetails";
		StringBuilder builder = new StringBuilder("[");
		String period = "D";
		int n = 0;
		try {
			// 板块序号
			String mid = new String(data, 0, 2, "UTF-8");
			// 品种序号
			String wid = new String(data, 2, 16, "UTF-8").trim();
			AppLogger.logError(logTag, "日K响应-板块ID:" + mid + ",品种ID:"
					+ wid);
			// 周期类型
			byte[] byteKPeriod = Arrays.copyOfRange(data, 18, 19);
			period = readVarLong(byteKPeriod) + "";
			AppLogger.logError(logTag, "本次日K响应周期类型："
					+ byteKPeriod[0]);
			AppLogger.logError(logTag, "本次日K响应周期类型："
					+ (char) byteKPeriod[0]);
			period = (char) byteKPeriod[0] + "";
			Map map = (Map) ATradeApp.productMap.get(wid);
			// 记录体
			byte[] body = Arrays.copyOfRange(data, 19, data.length);
			if (body.length == 0) {
				AppLogger.logError(logTag, "得到日K记录为空");
				result += "no_data_generate";
				return result + wid + period;
			}
			int len = body.length;
			int index = 0;
			while (index != len) {
				String timestamp = ByteConverter.bytesToInt(Arrays.copyOfRange(
						body, index, index += 4))
						+ "";// timeStamp
				String openPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String highPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String lowPrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String closePrice = formatNumber(new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString(),
						(String) map.get("CP"));
				String nowNum = new BigDecimal(
						ByteConverter.bytesToInt(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				String countMoney = DecimalParser.formatScale(new BigDecimal(
						ByteConverter.bytesToDouble(Arrays.copyOfRange(body,
								index, index += 8))).toPlainString(), 2,
						false);
				String holdeNum = new BigDecimal(
						ByteConverter.bytesToInt(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				// WARID:品种ID,PERIOD:周期类型,OPENPRICE:开盘价,HIGHPRICE:最高价,LOWPRICE:最低价,
				// CLOSEPRICE:收盘价,CONTNUM:成交数量,CONTMONEY:成交金额,HQTIME:行情时间, TIMESTAMP
				builder.append("{\"WAREID\":\"" + wid + "\",\"PERIOD\":\""
						+ period + "\",\"OPENPRICE\":\"" + openPrice
						+ "\",\"HIGHPRICE\":\"" + highPrice
						+ "\",\"LOWPRICE\":\"" + lowPrice
						+ "\",\"CLOSEPRICE\":\"" + closePrice
						+ "\",\"CONTNUM\":\"" + nowNum + "\",\"CONTMONEY\":\""
						+ countMoney + "\",\"TIMESTAMP\":\"" + timestamp
						+ "\",\"HQTIME\":\""
						+ formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss")
						+ "\",\"HOLDNUM\":\"" + holdeNum + "\"},");
				n++;
			}
			AppLogger.logError(logTag, "得到日K记录数量：" + n);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result + period
				+ builder.substring(0, builder.length() - 1) + "]";
	}

	/**
	 * 构建清盘请求数据包
	 *
	 * @return 请求数据数组字节
	 */
	public static byte[] buildCancelSubscribe() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildCancelSubscribeBody();
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x51);
		header.writeByte((byte) 0xF0);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 构建日K查询数据包（协议ID 40F1）
	 *
	 * @param regcode 板块ID（2位）+品种ID,周期类型[,,结束日期]
	 * @return 日K查询数据数组字节
	 */
	public static byte[] buildDayKLineSubscribe(String regcode) {
		// 品种代码
		String webCode = regcode.split(",")[0];
		AppLogger.logInfo(logTag, "查询日K线：" + webCode + "——"
				+ webCode.substring(0, 2) + "," + webCode.substring(2));
		// 日K类型
		String kperiod = regcode.split(",")[1];
		AppLogger.logError(logTag, "查询日K类型：" + kperiod);
		if (!"E".equals(kperiod)) {
			if ("F".equals(kperiod)) {
				// 周K
				kperiod = "W";
			} else if ("G".equals(kperiod)) {
				// 月K
				kperiod = "M";
			} else {
				kperiod = "D";
			}
		} else {
			kperiod = "D";
		}
		String start = "";
		if (regcode.split(",").length == 4) {
			start = regcode.split(",")[3];
		}
		AppLogger.logError(logTag, "最终提交请求日K数据，周期类型：" + kperiod+start+regcode.split(",").length);
		ByteArrayBuilder builder = new ByteArrayBuilder();
		byte[] body = buildDayKLineBody(webCode.substring(0, 2),
				webCode.substring(2), kperiod, start);
		ByteArrayBuilder header = new ByteArrayBuilder();
		// 包体大小
		header.writeBytes(ByteConverter.shortToBytes((short) body.length));
		// 协议ID
		header.writeByte((byte) 0x40);
		header.writeByte((byte) 0xF1);
		header.writeByte((byte) 0x01);
		// 标志位
		header.writeBytes(ByteConverter.parseBinaryByte("00001010"));
		header.writeBytes(new byte[]{0x00, 0x00});
		// 构建包
		ByteArrayBuilder.appendBytes(builder, header.toByteArray());
		ByteArrayBuilder.appendBytes(builder, body);
		return builder.toByteArray();
	}

	/**
	 * 解析成交明细包
	 *
	 * @param data 数据包
	 */
	private static String parseDeals(byte[] data) {
		String result = "getDealDetails";
		StringBuilder builder = new StringBuilder("[");
		try {
			// 板块序号
			String mid = new String(data, 0, 2, "UTF-8");
			// 品种序号
			String wid = new String(data, 2, 16, "UTF-8").trim();
			AppLogger.logInfo(logTag, "板块ID:" + mid + ",品种ID:" + wid);
			// 记录体
			byte[] body = Arrays.copyOfRange(data, 18, data.length);
			if (body.length == 0) {
				AppLogger.logError(logTag, "得到成交明细记录为空");
				return "no_data_generate";
			}
			int len = body.length;
			int index = 0;
			int num = 0;
			while (index != len) {
				String timestamp = ByteConverter.bytesToInt(Arrays.copyOfRange(
						body, index, index += 4))
						+ "";// timeStamp
				// 成交价
				String newPrice = new BigDecimal(
						ByteConverter.bytesToFloat(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				// 成交量
				String nowNum = new BigDecimal(
						ByteConverter.bytesToInt(Arrays.copyOfRange(body,
								index, index += 4))).toPlainString();
				new StringBuilder().append(body[index]);
				index += 1;
				// HQTIME:行情时间,WAREID:品种ID,NEWPRICE:最新价,NOWNUM:当前成交量
				builder.append("{\"WAREID\":\"" + wid + "\",\"TIMESTAMP\":\""
						+ timestamp + "\",\"HQTIME\":\""
						+ formatTimestamp(timestamp, "yyyy-MM-dd HH:mm:ss")
						+ "\",\"NEWPRICE\":\"" + newPrice + "\",\"NOWNUM\":\""
						+ nowNum + "\"},");
				num++;
			}
			AppLogger.logInfo(logTag, "获取得到当日成交明细记录数：" + num);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result + builder.substring(0, builder.length() - 1)
				+ "]";
	}

	/**
	 * 静态变量字段定义集合初始化
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void initFieldDefs() {
		fieldDefs = new ArrayList();
		Map field1 = new HashMap();
		field1.put("Index", "1");
		field1.put("FieldID", "WAREID");
		field1.put("FType", typeInt16);
		field1.put("IsFixDigit", "True");
		field1.put("DigitNum", "0");
		field1.put("Name", "品种ID（KEY）");
		fieldDefs.add(field1);

		Map field2 = new HashMap();
		field2.put("Index", "2");
		field2.put("FieldID", "BUYPRICE1");
		field2.put("FType", typeInt32);
		field2.put("IsFixDigit", "False");
		field2.put("DigitNum", "0");
		field2.put("Name", "买一价");
		fieldDefs.add(field2);

		Map field3 = new HashMap();
		field3.put("Index", "3");
		field3.put("FieldID", "BUYPRICE2");
		field3.put("FType", typeInt32);
		field3.put("IsFixDigit", "False");
		field3.put("DigitNum", "0");
		field3.put("Name", "买二价");
		fieldDefs.add(field3);

		Map field4 = new HashMap();
		field4.put("Index", "4");
		field4.put("FieldID", "BUYPRICE3");
		field4.put("FType", typeInt32);
		field4.put("IsFixDigit", "False");
		field4.put("DigitNum", "0");
		field4.put("Name", "买三价");
		fieldDefs.add(field4);

		Map field5 = new HashMap();
		field5.put("Index", "5");
		field5.put("FieldID", "BUYQTY1");
		field5.put("FType", typeInt32);
		field5.put("IsFixDigit", "True");
		field5.put("DigitNum", "0");
		field5.put("Name", "买一量");
		fieldDefs.add(field5);

		Map field6 = new HashMap();
		field6.put("Index", "6");
		field6.put("FieldID", "BUYQTY2");
		field6.put("FType", typeInt32);
		field6.put("IsFixDigit", "True");
		field6.put("DigitNum", "0");
		field6.put("Name", "买二量");
		fieldDefs.add(field6);

		Map field7 = new HashMap();
		field7.put("Index", "7");
		field7.put("FieldID", "BUYQTY3");
		field7.put("FType", typeInt32);
		field7.put("IsFixDigit", "True");
		field7.put("DigitNum", "0");
		field7.put("Name", "买三量");
		fieldDefs.add(field7);

		Map field8 = new HashMap();
		field8.put("Index", "8");
		field8.put("FieldID", "SALPRICE1");
		field8.put("FType", typeInt64);
		field8.put("IsFixDigit", "False");
		field8.put("DigitNum", "0");
		field8.put("Name", "卖一价");
		fieldDefs.add(field8);

		Map field9 = new HashMap();
		field9.put("Index", "9");
		field9.put("FieldID", "SALPRICE2");
		field9.put("FType", typeInt64);
		field9.put("IsFixDigit", "False");
		field9.put("DigitNum", "0");
		field9.put("Name", "卖二价");
		fieldDefs.add(field9);

		Map field10 = new HashMap();
		field10.put("Index", "10");
		field10.put("FieldID", "SALPRICE3");
		field10.put("FType", typeInt64);
		field10.put("IsFixDigit", "False");
		field10.put("DigitNum", "0");
		field10.put("Name", "卖三价");
		fieldDefs.add(field10);

		Map field11 = new HashMap();
		field11.put("Index", "11");
		field11.put("FieldID", "SALQTY1");
		field11.put("FType", typeInt32);
		field11.put("IsFixDigit", "True");
		field11.put("DigitNum", "0");
		field11.put("Name", "卖一量");
		fieldDefs.add(field11);

		Map field12 = new HashMap();
		field12.put("Index", "12");
		field12.put("FieldID", "SALQTY2");
		field12.put("FType", typeInt32);
		field12.put("IsFixDigit", "True");
		field12.put("DigitNum", "0");
		field12.put("Name", "卖二量");
		fieldDefs.add(field12);

		Map field13 = new HashMap();
		field13.put("Index", "13");
		field13.put("FieldID", "SALQTY3");
		field13.put("FType", typeInt32);
		field13.put("IsFixDigit", "True");
		field13.put("DigitNum", "0");
		field13.put("Name", "卖三量");
		fieldDefs.add(field13);

		Map field14 = new HashMap();
		field14.put("Index", "14");
		field14.put("FieldID", "NumRate");
		field14.put("FType", typeInt16);
		field14.put("IsFixDigit", "True");
		field14.put("DigitNum", "2");
		field14.put("Name", "量比");
		fieldDefs.add(field14);

		Map field15 = new HashMap();
		field15.put("Index", "15");
		field15.put("FieldID", "UpLoseRate5");
		field15.put("FType", typeInt16);
		field15.put("IsFixDigit", "True");
		field15.put("DigitNum", "2");
		field15.put("Name", "5分涨跌幅");
		fieldDefs.add(field15);

		Map field16 = new HashMap();
		field16.put("Index", "16");
		field16.put("FieldID", "NEWPRICE");
		field16.put("FType", typeInt64);
		field16.put("IsFixDigit", "False");
		field16.put("DigitNum", "0");
		field16.put("Name", "最新价");
		fieldDefs.add(field16);

		Map field17 = new HashMap();
		field17.put("Index", "17");
		field17.put("FieldID", "AVGPRICE");
		field17.put("FType", typeInt64);
		field17.put("IsFixDigit", "False");
		field17.put("DigitNum", "0");
		field17.put("Name", "结算价");
		fieldDefs.add(field17);

		Map field18 = new HashMap();
		field18.put("Index", "18");
		field18.put("FieldID", "CONTNUM");
		field18.put("FType", typeInt32);
		field18.put("IsFixDigit", "True");
		field18.put("DigitNum", "0");
		field18.put("Name", "成交量");
		fieldDefs.add(field18);

		Map field19 = new HashMap();
		field19.put("Index", "19");
		field19.put("FieldID", "NOWNUM");
		field19.put("FType", typeInt32);
		field19.put("IsFixDigit", "True");
		field19.put("DigitNum", "0");
		field19.put("Name", "现量");
		fieldDefs.add(field19);

		Map field20 = new HashMap();
		field20.put("Index", "20");
		field20.put("FieldID", "INSIDENUM");
		field20.put("FType", typeInt32);
		field20.put("IsFixDigit", "True");
		field20.put("DigitNum", "0");
		field20.put("Name", "内盘（主动卖出）");
		fieldDefs.add(field20);

		Map field21 = new HashMap();
		field21.put("Index", "21");
		field21.put("FieldID", "COUNTMONEY");
		field21.put("FType", typeInt64);
		field21.put("IsFixDigit", "False");
		field21.put("DigitNum", "0");
		field21.put("Name", "成交额");
		fieldDefs.add(field21);

		Map field22 = new HashMap();
		field22.put("Index", "22");
		field22.put("FieldID", "STOCKMARKET");
		field22.put("FType", typeInt64);
		field22.put("IsFixDigit", "False");
		field22.put("DigitNum", "0");
		field22.put("Name", "市值");
		fieldDefs.add(field22);

		Map field23 = new HashMap();
		field23.put("Index", "23");
		field23.put("FieldID", "FLOWMARKET");
		field23.put("FType", typeInt64);
		field23.put("IsFixDigit", "False");
		field23.put("DigitNum", "0");
		field23.put("Name", "流通市值");
		fieldDefs.add(field23);

		Map field24 = new HashMap();
		field24.put("Index", "24");
		field24.put("FieldID", "HIGHPRICE");
		field24.put("FType", typeInt64);
		field24.put("IsFixDigit", "False");
		field24.put("DigitNum", "0");
		field24.put("Name", "最高价");
		fieldDefs.add(field24);

		Map field25 = new HashMap();
		field25.put("Index", "25");
		field25.put("FieldID", "LOWPRICE");
		field25.put("FType", typeInt64);
		field25.put("IsFixDigit", "False");
		field25.put("DigitNum", "0");
		field25.put("Name", "最低价");
		fieldDefs.add(field25);

		Map field26 = new HashMap();
		field26.put("Index", "26");
		field26.put("FieldID", "OPENPRICE");
		field26.put("FType", typeInt64);
		field26.put("IsFixDigit", "False");
		field26.put("DigitNum", "0");
		field26.put("Name", "开盘价");
		fieldDefs.add(field26);

		Map field27 = new HashMap();
		field27.put("Index", "27");
		field27.put("FieldID", "SETPRICE");
		field27.put("FType", typeInt64);
		field27.put("IsFixDigit", "False");
		field27.put("DigitNum", "0");
		field27.put("Name", "昨结算");
		fieldDefs.add(field27);

		Map field28 = new HashMap();
		field28.put("Index", "28");
		field28.put("FieldID", "HODENUM");
		field28.put("FType", typeInt32);
		field28.put("IsFixDigit", "True");
		field28.put("DigitNum", "0");
		field28.put("Name", "持仓量");
		fieldDefs.add(field28);

		Map field29 = new HashMap();
		field29.put("Index", "29");
		field29.put("FieldID", "FLOWNUM");
		field29.put("FType", typeInt32);
		field29.put("IsFixDigit", "True");
		field29.put("DigitNum", "0");
		field29.put("Name", "流通量");
		fieldDefs.add(field29);

		Map field30 = new HashMap();
		field30.put("Index", "30");
		field30.put("FieldID", "");
		field30.put("FType", typeInt32);
		field30.put("IsFixDigit", "False");
		field30.put("DigitNum", "0");
		field30.put("Name", "保留");
		fieldDefs.add(field30);

		Map field31 = new HashMap();
		field31.put("Index", "31");
		field31.put("FieldID", "BUYPRICE4");
		field31.put("FType", typeInt32);
		field31.put("IsFixDigit", "False");
		field31.put("DigitNum", "0");
		field31.put("Name", "买四价");
		fieldDefs.add(field31);

		Map field32 = new HashMap();
		field32.put("Index", "32");
		field32.put("FieldID", "BUYPRICE5");
		field32.put("FType", typeInt32);
		field32.put("IsFixDigit", "False");
		field32.put("DigitNum", "0");
		field32.put("Name", "买五价");
		fieldDefs.add(field32);

		Map field33 = new HashMap();
		field33.put("Index", "33");
		field33.put("FieldID", "BUYQTY4");
		field33.put("FType", typeInt32);
		field33.put("IsFixDigit", "True");
		field33.put("DigitNum", "0");
		field33.put("Name", "买四量");
		fieldDefs.add(field33);

		Map field34 = new HashMap();
		field34.put("Index", "34");
		field34.put("FieldID", "BUYQTY5");
		field34.put("FType", typeInt32);
		field34.put("IsFixDigit", "True");
		field34.put("DigitNum", "0");
		field34.put("Name", "买五量");
		fieldDefs.add(field34);

		Map field35 = new HashMap();
		field35.put("Index", "35");
		field35.put("FieldID", "SALPRICE4");
		field35.put("FType", typeInt32);
		field35.put("IsFixDigit", "False");
		field35.put("DigitNum", "0");
		field35.put("Name", "卖四价");
		fieldDefs.add(field35);

		Map field36 = new HashMap();
		field36.put("Index", "36");
		field36.put("FieldID", "SALPRICE5");
		field36.put("FType", typeInt32);
		field36.put("IsFixDigit", "False");
		field36.put("DigitNum", "0");
		field36.put("Name", "卖五价");
		fieldDefs.add(field36);

		Map field37 = new HashMap();
		field37.put("Index", "37");
		field37.put("FieldID", "SALQTY4");
		field37.put("FType", typeInt32);
		field37.put("IsFixDigit", "True");
		field37.put("DigitNum", "0");
		field37.put("Name", "卖四量");
		fieldDefs.add(field37);

		Map field38 = new HashMap();
		field38.put("Index", "38");
		field38.put("FieldID", "SALQTY5");
		field38.put("FType", typeInt32);
		field38.put("IsFixDigit", "True");
		field38.put("DigitNum", "0");
		field38.put("Name", "卖五量");
		fieldDefs.add(field38);

		Map field39 = new HashMap();
		field39.put("Index", "39");
		field39.put("FieldID", "STATE");
		field39.put("FType", typeInt32);
		field39.put("IsFixDigit", "True");
		field39.put("DigitNum", "0");
		field39.put("Name", "状态");
		fieldDefs.add(field39);

		Map field40 = new HashMap();
		field40.put("Index", "40");
		field40.put("FieldID", "DATE");
		field40.put("FType", typeInt32);
		field40.put("IsFixDigit", "True");
		field40.put("DigitNum", "0");
		field40.put("Name", "日期");
		fieldDefs.add(field40);

		Map field41 = new HashMap();
		field41.put("Index", "41");
		field41.put("FieldID", "TIME");
		field41.put("FType", typeInt32);
		field41.put("IsFixDigit", "True");
		field41.put("DigitNum", "0");
		field41.put("Name", "时间");
		fieldDefs.add(field41);
	}

	/**
	 * 构建行情订阅包体
	 *
	 * @param subscribe 订阅品种，或getAllWaresMarket订阅全部板块
	 * @return 行情订阅包体
	 */
	private static byte[] buildMarketSubscribe(String subscribe) {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		// 版块和品种ID
		String bkList = "";
		String wareList = "";
		if ("getAllWaresMarket".equals(subscribe)) {// 订阅全部板块
			AppLogger.logInfo(logTag,
					"订阅版块：" + joinWithComma(ATradeApp.bidIDs));
			bkList = "BkList=" + joinWithComma(ATradeApp.bidIDs);
			wareList = "WareList=";
		} else {
			bkList = "BkList=";
			AppLogger.logInfo(logTag, "订阅品种：" + subscribe);
			wareList = "WareList=" + subscribe;
		}
		// 序号
		String ord = "TickIdx=-1";
		String min = "MinIdx=0";

		// Kind\Opt\BkList\WareList\TickIdx\MinIdx
		try {
			ByteArrayBuilder.appendString(builder, "Kind=0");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Opt=Only");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, bkList);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, wareList);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, ord);
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, min);
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 解析品种标准行情包体，按字段定义拼接为JSON数组字符串
	 *
	 * @param data 数据包
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String parseQuotes(byte[] data) {
		if (fieldDefs == null) {
			initFieldDefs();
		}
		int index = 0;
		int cursor = 0;
		StringBuilder builder = new StringBuilder("[");
		while (index <= data.length - 1) {
			if (data[index] >= 0 && data[index] <= 127) {
				// 字段存在标志位
				byte[] valueHead;
				if (cursor != 0) {
					valueHead = Arrays.copyOfRange(data, cursor + 1,
							index += 2);
					cursor += valueHead.length;
				} else {
					valueHead = Arrays.copyOfRange(data, cursor, index += 2);
					cursor += valueHead.length - 1;
				}
				byte[] isEffective = new byte[]{};
				switch (valueHead.length) {
					case 2:
						isEffective = ByteArrayBuilder.concat(Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[0]), 1, 8),
								Arrays.copyOfRange(
										ByteConverter.byteToBits(valueHead[1]),
										0, 8));
						break;
					case 4: {
						byte[] half1 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[0]), 1, 8);
						byte[] half2 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[1]), 0, 8);
						byte[] half3 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[2]), 1, 8);
						byte[] half4 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[3]), 0, 8);
						isEffective = ByteArrayBuilder.concat(
								ByteArrayBuilder.concat(half1, half2),
								ByteArrayBuilder.concat(half3, half4));
						break;
					}
					case 6: {
						byte[] half1 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[0]), 1, 8);
						byte[] half2 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[1]), 0, 8);
						byte[] half3 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[2]), 1, 8);
						byte[] half4 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[3]), 0, 8);
						byte[] half5 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[4]), 1, 8);
						byte[] half6 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[5]), 0, 4);
						isEffective = ByteArrayBuilder.concat(
								ByteArrayBuilder.concat(
										ByteArrayBuilder
												.concat(half1, half2),
										ByteArrayBuilder
												.concat(half3, half4)),
								ByteArrayBuilder.concat(half5, half6));
						break;
					}
				}
				Map ware = null;
				for (int i = 0; i < isEffective.length; i++) {
					if (isEffective[i] == 0x01) {
						while (index <= data.length - 1) {
							if (data[index] >= 0 && data[index] <= 127) {
								if (typeInt16.equals(((Map) (fieldDefs.get(i)))
										.get("FType"))) {
									byte[] value = Arrays.copyOfRange(data, cursor
											+ 1, index + 1);
									if (i == 0) {
										if (ATradeApp.quoteCache != null
												&& ATradeApp.quoteCache.size() > 0) {
											ware = (Map) ATradeApp.quoteCache.get("" + readVarLong(value));
											if (ware != null) {
												builder.append("{\""
														+ (String) ((Map) (fieldDefs
														.get(i))).get("FieldID")
														+ "\":\""
														+ (String) ware.get("WID")
														+ "\",");
												builder.append("\"KEY\":\""
														+ readVarLong(value)
														+ "\",");
												builder.append("\"WARENAME\":\""
														+ (String) ware
														.get("WN") + "\",");
											} else {
												builder.append("{\""
														+ (String) ((Map) (fieldDefs
														.get(i))).get("FieldID")
														+ "\":\""
														+ readVarLong(value)
														+ "\",");
											}
										} else {
											builder.append("{\""
													+ (String) ((Map) (fieldDefs
													.get(i))).get("FieldID")
													+ "\":\""
													+ readVarLong(value) + "\",");
										}
									} else {
										if ("False".equals(((Map) (fieldDefs
												.get(i))).get("IsFixDigit"))
												&& ware != null) {
											builder.append("\""
													+ (String) ((Map) (fieldDefs
													.get(i))).get("FieldID")
													+ "\":\""
													+ formatDecimal(
													readVarLong(value) + "",
													(String) ware.get("CP"))
													+ "\",");
										} else {
											builder.append("\""
													+ (String) ((Map) (fieldDefs
													.get(i))).get("FieldID")
													+ "\":\""
													+ readVarLong(value) + "\",");
										}
									}
								} else if (typeInt32.equals(((Map) (fieldDefs
										.get(i))).get("FType"))) {
									byte[] value = Arrays.copyOfRange(data,
											cursor + 1, index + 1);
									if ("False".equals(((Map) (fieldDefs.get(i)))
											.get("IsFixDigit")) && ware != null) {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\""
												+ formatDecimal(
												readVarLong(value) + "",
												(String) ware.get("CP")) + "\",");
									} else {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\""
												+ readVarLong(value) + "\",");
									}
								} else if (typeInt64.equals(((Map) (fieldDefs.get(i)))
										.get("FType"))) {
									byte[] value = Arrays.copyOfRange(data,
											cursor + 1, index + 1);
									AppLogger.logInfo(logTag,
											"start:" + (cursor + 1) + ";end:" + (index + 1)
													+ ";"
													+ (String) ((Map) (fieldDefs
													.get(i))).get("Name")
													+ readCompressedLong(value));
									if ("False".equals(((Map) (fieldDefs.get(i)))
											.get("IsFixDigit")) && ware != null) {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\""
												+ formatDecimal(
												readCompressedLong(value) + "",
												(String) ware.get("CP")) + "\",");
									} else {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\"" + readCompressedLong(value)
												+ "\",");
									}
								}
								cursor = index;
								index += 1;
								break;
							}
							index += 1;
						}
					}
				}
				if (isEffective.length > 0) {
					builder.replace(builder.length() - 1, builder.length() - 1,
							"}");
				}
			} else {
				index += 2;
				continue;
			}
		}

		return builder.substring(0, builder.length() - 1) + "]";
	}

	/**
	 * 构建匿名登录数据
	 *
	 * @return 匿名登录数据数组字节
	 */
	private static byte[] buildAnonymousLoginBody() {
		ByteArrayBuilder builder = new ByteArrayBuilder();

		try {
			// 用户登录账号
			ByteArrayBuilder.appendString(builder, "UserID=ANONYMOU");

			builder.writeByte((byte) 0x01);
			// 用户登录密码
			ByteArrayBuilder.appendString(builder, "PassWord=PASSWORD");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Ver=v1.1");
			builder.writeByte((byte) 0x01);
			ByteArrayBuilder.appendString(builder, "Kind=android");
			builder.writeByte((byte) 0x01);
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 解析排序行情包体，按字段定义拼接为JSON数组字符串
	 *
	 * @param data 数据包
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static String parseSortedQuotes(byte[] data) {
		if (fieldDefs == null) {
			initFieldDefs();
		}
		int index = 0;
		int cursor = 0;
		StringBuilder builder = new StringBuilder("[");
		while (index <= data.length - 1) {
			if (data[index] >= 0 && data[index] <= 127) {
				// 字段存在标志位
				byte[] valueHead;
				if (cursor != 0) {
					valueHead = Arrays.copyOfRange(data, cursor + 1,
							index += 2);
					cursor += valueHead.length;
				} else {
					valueHead = Arrays.copyOfRange(data, cursor, index += 2);
					cursor += valueHead.length - 1;
				}
				byte[] isEffective = new byte[]{};
				switch (valueHead.length) {
					case 2:
						isEffective = ByteArrayBuilder.concat(Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[0]), 1, 8),
								Arrays.copyOfRange(
										ByteConverter.byteToBits(valueHead[1]),
										0, 8));
						break;
					case 4: {
						byte[] half1 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[0]), 1, 8);
						byte[] half2 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[1]), 0, 8);
						byte[] half3 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[2]), 1, 8);
						byte[] half4 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[3]), 0, 8);
						isEffective = ByteArrayBuilder.concat(
								ByteArrayBuilder.concat(half1, half2),
								ByteArrayBuilder.concat(half3, half4));
						break;
					}
					case 6: {
						byte[] half1 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[0]), 1, 8);
						byte[] half2 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[1]), 0, 8);
						byte[] half3 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[2]), 1, 8);
						byte[] half4 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[3]), 0, 8);
						byte[] half5 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[4]), 1, 8);
						byte[] half6 = Arrays.copyOfRange(
								ByteConverter.byteToBits(valueHead[5]), 0, 4);
						isEffective = ByteArrayBuilder.concat(
								ByteArrayBuilder.concat(
										ByteArrayBuilder
												.concat(half1, half2),
										ByteArrayBuilder
												.concat(half3, half4)),
								ByteArrayBuilder.concat(half5, half6));
						break;
					}
				}
				Map ware = null;
				for (int i = 0; i < isEffective.length; i++) {
					if (isEffective[i] == 0x01) {
						while (index <= data.length - 1) {
							if (data[index] >= 0 && data[index] <= 127) {
								if (typeInt16.equals(((Map) (fieldDefs.get(i)))
										.get("FType"))) {
									byte[] value = Arrays.copyOfRange(data, cursor
											+ 1, index + 1);
									if (i == 0) {
										if (ATradeApp.quoteCache != null
												&& ATradeApp.quoteCache.size() > 0) {
											ware = (Map) ATradeApp.quoteCache.get("" + readVarLong(value));
											if (ware != null) {
												builder.append("{\""
														+ (String) ((Map) (fieldDefs
														.get(i))).get("FieldID")
														+ "\":\""
														+ (String) ware.get("WID")
														+ "\",");
												builder.append("\"KEY\":\""
														+ readVarLong(value)
														+ "\",");
												builder.append("\"WARENAME\":\""
														+ (String) ware
														.get("WN") + "\",");
											} else {
												builder.append("{\""
														+ (String) ((Map) (fieldDefs
														.get(i))).get("FieldID")
														+ "\":\""
														+ readVarLong(value)
														+ "\",");
											}
										} else {
											builder.append("{\""
													+ (String) ((Map) (fieldDefs
													.get(i))).get("FieldID")
													+ "\":\""
													+ readVarLong(value) + "\",");
										}
									} else {
										if ("False".equals(((Map) (fieldDefs
												.get(i))).get("IsFixDigit"))
												&& ware != null) {
											builder.append("\""
													+ (String) ((Map) (fieldDefs
													.get(i))).get("FieldID")
													+ "\":\""
													+ formatDecimal(
													readVarLong(value) + "",
													(String) ware.get("CP"))
													+ "\",");
										} else {
											builder.append("\""
													+ (String) ((Map) (fieldDefs
													.get(i))).get("FieldID")
													+ "\":\""
													+ readVarLong(value) + "\",");
										}
									}
								} else if (typeInt32.equals(((Map) (fieldDefs
										.get(i))).get("FType"))) {
									byte[] value = Arrays.copyOfRange(data,
											cursor + 1, index + 1);
									if ("False".equals(((Map) (fieldDefs.get(i)))
											.get("IsFixDigit")) && ware != null) {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\""
												+ formatDecimal(
												readVarLong(value) + "",
												(String) ware.get("CP")) + "\",");
									} else {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\""
												+ readVarLong(value) + "\",");
									}
								} else if (typeInt64.equals(((Map) (fieldDefs.get(i)))
										.get("FType"))) {
									byte[] value = Arrays.copyOfRange(data,
											cursor + 1, index + 1);
									if ("False".equals(((Map) (fieldDefs.get(i)))
											.get("IsFixDigit")) && ware != null) {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\""
												+ formatDecimal(
												readCompressedLong(value) + "",
												(String) ware.get("CP")) + "\",");
									} else {
										builder.append("\""
												+ (String) ((Map) (fieldDefs
												.get(i))).get("FieldID")
												+ "\":\"" + readCompressedLong(value)
												+ "\",");
									}
								}
								cursor = index;
								index += 1;
								break;
							}
							index += 1;
						}
					}
				}
				if (isEffective.length > 0) {
					builder.replace(builder.length() - 1, builder.length() - 1,
							"}");
				}
			} else {
				index += 2;
				continue;
			}
		}
		String returnData = builder.substring(0, builder.length() - 1)
				+ "]";
		AppLogger.logError(logTag, "待解析排序行情数据：" + returnData);
		return "com.quarilia.message_order_ACTION" + returnData;
	}

	/**
	 * 构建板块信息请求包体
	 *
	 * @return 板块信息请求包体
	 */
	private static byte[] buildBlockListVersion() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		try {
			ByteArrayBuilder.appendString(builder, "Ver=");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 将变长编码（每字节低7位）的字节数组转为长整型
	 *
	 * @param data 数据包
	 * @return 长整型值，字节不足以结束编码时为0
	 */
	private static long readVarLong(byte[] data) {
		long value = 0;
		int len = data.length;
		int index = 0;
		long result = 0;
		for (int i = 0; i < 64; i += 7) {
			if (index >= len) {
				return value;
			}
			byte current = data[index];
			index += 1;
			result |= (long) (current & 0xFF & 127) << i;
			if (current >= 0 && current <= 127) {
				return result;
			}
		}
		return result;
	}

	/**
	 * 构建板块交易日请求包体
	 *
	 * @return 请求包体
	 */
	private static byte[] buildTickVersionBody() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		try {
			ByteArrayBuilder.appendString(builder, "Ver=");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 将长整型压缩后的字节数组转为原始的长整型
	 *
	 * @param data 压缩过的字节数组值
	 * @return 返回原始的长整型
	 */
	private static long readCompressedLong(byte[] data) {
		long value = 0;
		CodedInputStream reader = CodedInputStream.newInstance(new ByteArrayInputStream(data));
		try {
			value = reader.readInt64();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 构建品种交易日索引请求包体
	 *
	 * @return 请求包体
	 */
	private static byte[] buildWareTradeIndexBody() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		try {
			ByteArrayBuilder.appendString(builder, "Ver=");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 构建品种信息请求包体
	 *
	 * @return 请求包体
	 */
	private static byte[] buildWareInfoBody() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		try {
			ByteArrayBuilder.appendString(builder, "Ver=");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 构建清盘请求包体
	 *
	 * @return 请求包体
	 */
	private static byte[] buildCancelSubscribeBody() {
		ByteArrayBuilder builder = new ByteArrayBuilder();
		try {
			ByteArrayBuilder.appendString(builder, "Opt=Cls");
		} catch (UnsupportedEncodingException ignore) {
		}
		return builder.toByteArray();
	}

	/**
	 * 字段分隔符（0x01）
	 */
	private static String fieldSeparator() {
		byte[] bytes = {1};
		Charset charset = Charset.forName("UTF-8");
		ByteBuffer buffer = ByteBuffer.allocate(1);
		buffer.put(bytes);
		((Buffer) buffer).flip();
		return charset.decode(buffer).toString();
	}

	/**
	 * 记录分隔符（0x06）
	 */
	private static String recordSeparator() {
		byte[] bytes = {6};
		Charset charset = Charset.forName("UTF-8");
		ByteBuffer buffer = ByteBuffer.allocate(1);
		buffer.put(bytes);
		((Buffer) buffer).flip();
		return charset.decode(buffer).toString();
	}

}
