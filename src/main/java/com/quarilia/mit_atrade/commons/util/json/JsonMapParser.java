/*
 * Turns JSON, given as text or fetched from an http or https address, into nested HashMaps and
 * ArrayLists whose leaves are strings or null. parse routes URLs through fetch and then toMap, and
 * toValue recurses over objects and arrays. A failed request gives null while unparseable text
 * gives an empty map, so callers can tell the two apart.
 */
package com.quarilia.mit_atrade.commons.util.json;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON转Map工具类：值为字符串，数组为Map的ArrayList，嵌套对象为Map
 */
public final class JsonMapParser {
	private static final String TAG = Logger.tagOf(JsonMapParser.class);
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * 参数为http地址时先取回响应再解析（失败返回null），否则按JSON对象文本解析
	 */
	public static Map parse(String source) {
		// The prefix test also accepts https addresses.
		if (source != null && source.startsWith("http")) {
			try {
				return toMap(fetch(source));
			} catch (IOException e) {
				Logger.logError(TAG, "请求" + source + "失败：" + e.getMessage());
				return null;
			}
		}
		return toMap(source);
	}

	/**
	 * 解析JSON对象文本，不能解析时返回空Map
	 */
	public static Map toMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			Logger.logError(TAG, "JSON解析失败：" + e.getMessage());
			return new HashMap();
		}
	}

	private static Map toMap(JSONObject object) throws JSONException {
		Map map = new HashMap();
		Iterator keys = object.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		} else if (value == JSONObject.NULL) {
			// JSON null keeps its key, mapped to Java null.
			return null;
		} else if (value instanceof Double) {
			// Doubles avoid scientific notation: 1.5E10 becomes "15000000000"; integers and
			// booleans go through String.valueOf.
			return BigDecimal.valueOf((Double) value).toPlainString();
		}
		return String.valueOf(value);
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			// An HTTP error status makes getInputStream throw an IOException, so parse returns
			// null for it; callers must stay off the main thread, where Android rejects network
			// access.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 regardless of the response's declared charset.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
