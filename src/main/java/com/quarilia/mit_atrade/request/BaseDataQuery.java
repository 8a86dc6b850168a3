package com.quarilia.mit_atrade.request;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.quarilia.mit_atrade.commons.util.http.UrlUtils;
import com.quarilia.mit_atrade.commons.util.json.JsonMapParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * MIS-Adapter接口请求基类：GET ATradeApp.appName + "/MIS-Adapter/" + 接口前缀 + "ADAPTER=编号&amp;参数..."，
 * 返回解析后的JSON（STATE/MSG/DATAS）；请求或解析失败时返回空Map，不抛异常。
 */
public class BaseDataQuery {
	private static final String TAG = Logger.tagOf(BaseDataQuery.class);
	private static final String COMMON_ACTION = "commonAdapter.action?";

	private final String actionPrefix;

	/**
	 * @param actionPrefix 接口前缀，以"?"结尾，如"otcAdapter.action?"
	 */
	public BaseDataQuery(String actionPrefix) {
		this.actionPrefix = actionPrefix;
	}

	/**
	 * @param flag 调用方标记，请求内容与它无关
	 */
	public Map query(Map params, String code, boolean flag) {
		return fetch(actionPrefix, params, code);
	}

	public Map request(Map params, String code, boolean flag) {
		return query(params, code, flag);
	}

	public Map send(Map params, String code) {
		return query(params, code, false);
	}

	/**
	 * 不经子类前缀，走通用接口
	 */
	public static Map execute(Map params, String code) {
		return fetch(COMMON_ACTION, params, code);
	}

	private static Map fetch(String prefix, Map params, String code) {
		Map all = new LinkedHashMap();
		// ADAPTER goes in first and the LinkedHashMap keeps that order. An ADAPTER entry in params
		// overwrites the code but keeps the first place.
		all.put("ADAPTER", code);
		if (params != null) {
			all.putAll(params);
		}
		// Any exception, network or parse, is logged here and the call still returns the empty map
		// below.
		try {
			String url = UrlUtils.buildUrl(ATradeApp.appName + "/MIS-Adapter/" + prefix, all);
			Logger.logDebug(TAG, url);
			Map result = JsonMapParser.parse(url);
			if (result != null) {
				return result;
			}
		} catch (Exception e) {
			Logger.logError(TAG, "接口" + code + "请求异常：" + e.getMessage());
		}
		return new HashMap();
	}
}
