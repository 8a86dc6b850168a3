/*
 * Sends query requests to the nfxg adapter endpoint, with one public method per function code.
 * Each method hands the caller's parameter map, a fixed six-digit function code and the flag false
 * to the inherited BaseDataQuery.request, and returns the map it produces. The endpoint path is
 * fixed once, in the constructor, so every method here goes to the same adapter and differs only
 * by its code. Callers pick the method for the code they need and build the parameter map
 * themselves.
 */
package com.quarilia.mit_atrade.trapattern.nfxg;

import com.quarilia.mit_atrade.request.BaseDataQuery;
import com.quarilia.mit_atrade.commons.base.logging.Logger;

import java.util.Map;

/**
 * nfxg 接口请求，每个方法对应一个功能号
 */
public class NfxgRequestService extends BaseDataQuery {
	private static final String TAG = Logger.tagOf(NfxgRequestService.class);

	/**
	 * Every request from this service uses this path; the base class stores it, and each request
	 * call adds its own function code and parameters.
	 */
	public NfxgRequestService() {
		super("nfxgAdapter.ylsoft?");
	}

	/**
	 * The code string and the false flag go to request unchanged; every method in this class
	 * passes false, so they behave alike apart from the code.
	 */
	public final Map requestFn011021(Map paramsMap) {
		return request(paramsMap, "011021", false);
	}

	public final Map requestFn011042(Map paramsMap) {
		return request(paramsMap, "011042", false);
	}

	public final Map requestFn011041(Map paramsMap) {
		return request(paramsMap, "011041", false);
	}

	public final Map requestFn011039(Map paramsMap) {
		return request(paramsMap, "011039", false);
	}

	public final Map requestFn011040(Map paramsMap) {
		return request(paramsMap, "011040", false);
	}

	public final Map requestFn011001(Map paramsMap) {
		return request(paramsMap, "011001", false);
	}

	public final Map requestFn011032(Map paramsMap) {
		return request(paramsMap, "011032", false);
	}

	public final Map requestFn011009(Map paramsMap) {
		return request(paramsMap, "011009", false);
	}

	public final Map requestFn011010(Map paramsMap) {
		return request(paramsMap, "011010", false);
	}

	public final Map requestFn011013(Map paramsMap) {
		return request(paramsMap, "011013", false);
	}

	public final Map requestFn011035(Map paramsMap) {
		return request(paramsMap, "011035", false);
	}

	public final Map requestFn011036(Map paramsMap) {
		return request(paramsMap, "011036", false);
	}

	public final Map requestFn011007(Map paramsMap) {
		return request(paramsMap, "011007", false);
	}

	public final Map requestFn011037(Map paramsMap) {
		return request(paramsMap, "011037", false);
	}

	public final Map requestFn011038(Map paramsMap) {
		return request(paramsMap, "011038", false);
	}

	public final Map requestFn011011(Map paramsMap) {
		return request(paramsMap, "011011", false);
	}

	public final Map requestFn011012(Map paramsMap) {
		return request(paramsMap, "011012", false);
	}

	public final Map requestFn011003(Map paramsMap) {
		return request(paramsMap, "011003", false);
	}

	public final Map requestFn011005(Map paramsMap) {
		return request(paramsMap, "011005", false);
	}

	public final Map requestFn011008(Map paramsMap) {
		return request(paramsMap, "011008", false);
	}

	public final Map requestFn011002(Map paramsMap) {
		return request(paramsMap, "011002", false);
	}

	public final Map requestFn011029(Map paramsMap) {
		return request(paramsMap, "011029", false);
	}

	/**
	 * Sends code 011007, exactly as requestFn011007 does, so callers get the same request under
	 * either name.
	 */
	public final Map requestFn011007Again(Map paramsMap) {
		return request(paramsMap, "011007", false);
	}

	public final Map requestFn011015(Map paramsMap) {
		return request(paramsMap, "011015", false);
	}

	public final Map requestFn011043(Map paramsMap) {
		return request(paramsMap, "011043", false);
	}

	public final Map requestFn011016(Map paramsMap) {
		return request(paramsMap, "011016", false);
	}

	public final Map requestFn011017(Map paramsMap) {
		return request(paramsMap, "011017", false);
	}

	public final Map requestFn011020(Map paramsMap) {
		return request(paramsMap, "011020", false);
	}

	public final Map requestFn011018(Map paramsMap) {
		return request(paramsMap, "011018", false);
	}

	public final Map requestFn011019(Map paramsMap) {
		return request(paramsMap, "011019", false);
	}

}
