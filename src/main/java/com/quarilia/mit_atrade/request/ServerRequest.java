/*
 * 设备注册和版本检查的接口编号（源码中没有，在此选定；MIS-Adapter替身服务器按此实现），都走commonAdapter.action?：
 *   MT1001 设备注册：参数 BRAND, MODEL, OS, OSVERSION, SDKVERSION, RESOLUTION, DENSITY, DEVICEID, OSID, APPVERSION, DEVICETYPE
 *          返回 STATE, MSG, SIGNATURE, RISKFLAG, IS_BIND, AGREEFLAG
 *   MT1002 版本检查：参数 TYPE, VERSION
 *          返回 STATE, UPDATEFLG, CURVER, RELEASEDATE, UPDATELOG, DOWNURL
 */
package com.quarilia.mit_atrade.request;

import com.quarilia.mit_atrade.trapattern.common.model.DeviceInfo;

import java.util.Map;

/**
 * 通用接口：设备注册、版本检查
 */
public class ServerRequest extends BaseDataQuery {
	public static final String REGISTER_DEVICE = "MT1001";
	public static final String CHECK_UPDATE = "MT1002";

	public ServerRequest() {
		// The same prefix that BaseDataQuery.execute uses.
		super("commonAdapter.action?");
	}

	public Map registerDevice(DeviceInfo deviceInfo) {
		// toParams must not hold an ADAPTER entry, since it would replace MT1001 in the request.
		return query(deviceInfo.toParams(), REGISTER_DEVICE, false);
	}

	/**
	 * These one-argument forms always send CHECK_UPDATE; the inherited three-argument ones take
	 * any code.
	 */
	public Map request(Map params) {
		return query(params, CHECK_UPDATE, false);
	}

	public Map send(Map params) {
		return request(params);
	}
}
