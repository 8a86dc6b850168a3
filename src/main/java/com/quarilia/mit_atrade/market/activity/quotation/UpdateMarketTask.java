/*
 * Runnable that asks the server for upgrade information and delivers the reply to the activity's
 * handler as message 11003, where handleMessage decides whether to show the update dialog. The
 * request map carries TYPE from the update_market string and VERSION from versionName.
 */
package com.quarilia.mit_atrade.market.activity.quotation;

import android.os.Message;

import com.quarilia.mit_atrade.E279.R;
import com.quarilia.mit_atrade.request.ServerRequest;

import java.util.HashMap;
import java.util.Map;

// 应用升级
final class UpdateMarketTask
        implements Runnable
{
    final AtyQuotationBase activity;
    
    UpdateMarketTask(AtyQuotationBase qactivity)
    {
        activity = qactivity;
    }
    
    @Override
    public final void run()
    {
        // 获取消息对象
        Message msg = activity.handler.obtainMessage(11003);
        ServerRequest request = new ServerRequest();
        Map<String, String> map = new HashMap();
        // 参数 业务类型
        map.put("TYPE",
                activity.getResources().getString(R.string.update_market));
        map.put("VERSION",
                activity.getResources().getString(R.string.versionName));
        // 获取返回的消息
        msg.obj = request.request(map);
        // 发送消息
        msg.sendToTarget();
    }
}
