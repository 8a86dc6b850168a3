/*
 * Builds a query string by appending encoded map entries to a base URL in the map's iteration
 * order.
 */
package com.quarilia.mit_atrade.commons.util.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * URL拼接工具类
 */
public final class UrlUtils {
	/**
	 * 在以"?"结尾的地址后追加 k=v&k=v 参数（值做URL编码）
	 */
	public static String buildUrl(String baseUrl, Map params) {
		StringBuilder sb = new StringBuilder(baseUrl);
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			try {
				// Keys go in unencoded; values pass String.valueOf then URLEncoder, so "x y"
				// becomes x+y and null becomes null.
				sb.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			if (it.hasNext()) {
				sb.append('&');
			}
		}
		return sb.toString();
	}
}
