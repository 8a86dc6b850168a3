/*
 * Receives the registration outcome from the Tencent push library; success logs data as the token,
 * failure logs the error code and message under AtyWelcome.TAG.
 */
package com.quarilia.mit_atrade;

import com.quarilia.mit_atrade.commons.base.logging.Logger;
import com.tencent.android.tpush.XGIOperateCallback;

/**
 * 推送注册结果回调，只记录日志
 */
final class PushRegisterCallback implements XGIOperateCallback {
	PushRegisterCallback(AtyWelcome welcome) {
	}

	@Override
	public final void onSuccess(Object data, int flag) {
		Logger.logInfo(AtyWelcome.TAG, "推送注册成功，token：" + data);
	}

	@Override
	public final void onFail(Object data, int errCode, String msg) {
		Logger.logError(AtyWelcome.TAG, "推送注册失败，错误码：" + errCode + "，" + msg);
	}
}
