package com.quarilia.mit_atrade.trapattern.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.quarilia.mit_atrade.ATradeApp;
import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.commons.base.activity.AtyBase;
import com.quarilia.mit_atrade.commons.util.prefs.PreferenceUtils;

/**
 * 设置：当前交易模式的缺省起始页（行情或自选），写入&lt;jq|otc|tzp|nfxg|sale&gt;DefaultStartPage，
 * 下次启动时由AtyWelcome读取（"1" 行情，其他值 自选）
 */
public class AtySet extends AtyBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public static final String START_QUOTATION = "1";
	public static final String START_OPTIONAL = "2";

	private String startPageKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_set);
		// No pattern name contains I, so default-locale toLowerCase gives the same key everywhere,
		// e.g. "otcDefaultStartPage".
		startPageKey = ATradeApp.tradePattern.name().toLowerCase() + "DefaultStartPage";
		findViewById(R.id.ibtnBack).setOnClickListener(this);
		RadioGroup startPageGroup = (RadioGroup) findViewById(R.id.rg_start_page);
		// An unset key means quotation.
		if (PreferenceUtils.hasKey(this, startPageKey)
				&& !START_QUOTATION.equals(PreferenceUtils.getString(this, startPageKey))) {
			startPageGroup.check(R.id.rb_start_optional);
		} else {
			startPageGroup.check(R.id.rb_start_quotation);
		}
		// The listener is added after the initial check, so restoring the saved choice does not
		// write it back.
		startPageGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		PreferenceUtils.putString(this, startPageKey,
				checkedId == R.id.rb_start_optional ? START_OPTIONAL : START_QUOTATION);
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener.
		finish();
	}
}
