/*
 * Passes a list to the owner's uiHandler as message code 11006, with the list in obj. Whatever
 * handles that code receives the list on the handler's thread; this thread does no other work.
 */
package com.quarilia.mit_atrade.market;

import android.os.Message;

import java.util.List;

final class SendListThread
        extends Thread
{
    final List list;
    final NewFragQuotation.MessageBackReciver receiver;

    SendListThread(NewFragQuotation.MessageBackReciver reciver, List items)
    {
        super();
        receiver = reciver;
        list = items;
    }

    @Override
    public final void run()
    {
        Message message = receiver.owner.uiHandler.obtainMessage(11006);
        message.obj = list;
        message.sendToTarget();
    }
}
