package com.quarilia.mit_atrade.market.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;
import com.quarilia.mit_atrade.trapattern.TradePattern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 自选品种存取：每个交易模式一个偏好键（模式名，AtyWelcome 以其存在判断进入自选），
 * 值为逗号分隔的品种代码，新加的在前
 */
public class OptionStore {
	private final Context context;
	private final String key;

	public OptionStore(Context context, TradePattern tradePattern) {
		this.context = context;
		// TradePattern does not override toString, so the key is the constant name, e.g. "OTC".
		this.key = tradePattern.toString();
	}

	/** 已存品种代码（逗号分隔），未存过时为 null */
	public String getSavedCodes() {
		return PreferenceUtils.getString(context, key);
	}

	public void saveCodes(String codes) {
		PreferenceUtils.putString(context, key, codes);
	}

	public boolean containsCode(String code) {
		return getCodeList().contains(code);
	}

	/** 删除品种；删空后去掉偏好键 */
	public void removeCode(String code) {
		List codes = getCodeList();
		// Removes every copy of the code, not just the first.
		codes.removeAll(Collections.singleton(code));
		if (codes.isEmpty()) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
		} else {
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < codes.size(); i++) {
				// E.g. [A, B] gives "A,B", with no trailing comma.
				joined.append(i == 0 ? "" : ",").append(codes.get(i));
			}
			saveCodes(joined.toString());
		}
	}

	/** 自选行情订阅：BackService 收到 getOptionalWaresMarket 时按 optionalWares 订阅已存品种 */
	public void subscribeSaved() {
		String saved = getSavedCodes();
		// null becomes "", so optionalWares is never null.
		ATradeApp.optionalWares = saved == null ? "" : saved;
		ATradeApp.subscribeCode = "getOptionalWaresMarket";
	}

	/** 已存品种的品种信息 {KEY, WID, WN}，按保存顺序，只含本地品种信息中有的 */
	public List getSavedWares() {
		List wares = new ArrayList();
		List codes = getCodeList();
		for (int i = 0; i < codes.size(); i++) {
			Map ware = (Map) ATradeApp.productMap.get(codes.get(i));
			if (ware != null) {
				wares.add(ware);
			}
		}
		return wares;
	}

	private List getCodeList() {
		String saved = getSavedCodes();
		List codes = new ArrayList();
		// Skips "" because "".split(",") would give one empty code.
		if (saved != null && !saved.equals("")) {
			// split drops trailing empty strings ("A,B," gives [A, B]) but keeps a leading one
			// (",A" gives ["", A]).
			codes.addAll(Arrays.asList(saved.split(",")));
		}
		return codes;
	}
}
