/*
 * Self-rescheduling Runnable posted on BackService's handler; it reads the service's lastSendTime,
 * and when a send fails while readThread is set, it stops reading and starts the service's
 * InitThread.
 */
package com.quarilia.mit_atrade.commons.socket.service;

/**
 * 心跳检测：距上次发送满10秒时发送心跳（在后台线程发送），发送失败则断开并重新连接
 */
class HeartbeatTask implements Runnable
{

    // 心跳间隔
    static final long RATE = 10 * 1000;

    private final BackService service;

    HeartbeatTask(BackService service)
    {
        this.service = service;
    }

    @Override
    public void run()
    {
        // Example: last send at 0 s, check at 4 s reposts for 14 s, when 14 ≥ 10 sends a
        // heartbeat.
        if (System.currentTimeMillis() - service.lastSendTime < RATE)
        {
            service.handler.postDelayed(this, RATE);
            return;
        }
        new Thread()
        {
            @Override
            public void run()
            {
                if (service.sendMessage(""))
                {
                    service.handler.postDelayed(HeartbeatTask.this, RATE);
                }
                else if (service.readThread != null)
                {// 未解绑时重连
                    // Drops any queued run of this task before reconnecting.
                    service.handler.removeCallbacks(HeartbeatTask.this);
                    service.readThread.stopReading();
                    service.new InitThread().start();
                }
            }
        }.start();
    }
}
