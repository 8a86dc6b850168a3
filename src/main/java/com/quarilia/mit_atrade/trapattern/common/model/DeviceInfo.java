/*
 * Collects eleven device registration values under fixed upper-case keys and hands that same map
 * out as the registration request parameters.
 */
package com.quarilia.mit_atrade.trapattern.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备注册信息
 */
public class DeviceInfo {
	/**
	 * A LinkedHashMap keeps insertion order, so iterating toParams yields BRAND first and
	 * DEVICETYPE last.
	 */
	private final Map params = new LinkedHashMap();

	public DeviceInfo(String brand, String model, String osName, String osVersion, String sdkVersion,
			String resolution, String density, String deviceId, String osId, String appVersion, String deviceType) {
		params.put("BRAND", brand);
		params.put("MODEL", model);
		params.put("OS", osName);
		params.put("OSVERSION", osVersion);
		params.put("SDKVERSION", sdkVersion);
		params.put("RESOLUTION", resolution);
		params.put("DENSITY", density);
		params.put("DEVICEID", deviceId);
		params.put("OSID", osId);
		params.put("APPVERSION", appVersion);
		params.put("DEVICETYPE", deviceType);
	}

	/**
	 * 注册请求参数
	 */
	public Map toParams() {
		return params;
	}
}
