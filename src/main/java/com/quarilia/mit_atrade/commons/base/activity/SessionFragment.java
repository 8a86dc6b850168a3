/*
 * Base for pager fragments: setUserVisibleHint records visibility in the visible flag and calls
 * onVisible, which runs the subclass's init(), or onHidden, which does nothing by default. The
 * visible and loaded flags and the context saved in onAttach are shared with subclasses, and each
 * fragment owns one ResultHelper for failed responses.
 */
package com.quarilia.mit_atrade.commons.base.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.quarilia.mit_atrade.commons.base.logging.Logger;

import java.util.Map;

/**
 * 延迟加载的Fragment基类：页面可见时（setUserVisibleHint/onVisible）调用init()，
 * 子类在视图建好后置loaded=true，init()在visible且loaded时才加载数据。
 */
public abstract class SessionFragment extends Fragment {
	protected boolean visible;
	protected boolean loaded;
	protected Context context;
	protected final ResultHelper helper = new ResultHelper();

	protected abstract void init();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored before the callbacks run so init() sees the new value.
		visible = isVisibleToUser;
		if (isVisibleToUser) {
			onVisible();
		} else {
			onHidden();
		}
	}

	public void onVisible() {
		init();
	}

	public void onHidden() {
	}

	public void showToast(String msg) {
		// getActivity() is null when detached, so call this only while attached.
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToastRes(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void showConfirmDialog(Context context, String msg) {
		// A null listener on the positive button just closes the dialog.
		new AlertDialog.Builder(context).setTitle("信息提示").setMessage(msg).setPositiveButton("确定", null).create().show();
	}

	/**
	 * 处理失败的接口响应：记录日志，需要时提示响应中的MSG
	 */
	public static class ResultHelper {
		private static final String TAG = Logger.tagOf(ResultHelper.class);

		public void handleResult(Object source, Context context, Map result, boolean showMessage) {
			// With a null result the log shows null and no toast appears.
			Object msg = result != null ? result.get("MSG") : null;
			Logger.logError(TAG, "接口响应失败：" + result);
			if (showMessage && msg != null && context != null) {
				Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
