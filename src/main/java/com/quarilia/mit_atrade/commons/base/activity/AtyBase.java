/*
 * Base activity that registers each instance with the ATradeApp singleton in onCreate and
 * unregisters it in onDestroy, so the registry holds only live activities.
 */
package com.quarilia.mit_atrade.commons.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarilia.mit_atrade.ATradeApp;

/**
 * 页面基类：在应用的页面栈中登记自己（供退出时统一关闭），并提供页面跳转
 */
public abstract class AtyBase extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATradeApp.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ATradeApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 打开页面
	 *
	 * @param cls 目标页面
	 * @param finishSelf 是否关闭当前页面
	 */
	public void openActivity(Class<?> cls, boolean finishSelf) {
		startActivity(new Intent(this, cls));
		// With finishSelf true the current page also leaves ATradeApp's registry once its
		// onDestroy runs.
		if (finishSelf) {
			finish();
		}
	}
}
