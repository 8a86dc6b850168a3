/*
 * Defines the command-sending interface of the background service and a same-process Binder base;
 * subscribe and send are plain aliases of sendMessage, and BinderContract registers itself under
 * DESCRIPTOR so asInterface can find it.
 */
package com.quarilia.mit_atrade.commons.socket.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 行情推送服务的调用接口（同进程绑定）
 */
public interface BackServiceBinder extends IInterface
{

    /** 发送命令串到行情服务器 */
    boolean sendMessage(String message) throws RemoteException;

    /** 同 sendMessage */
    default boolean subscribe(String message) throws RemoteException
    {
        return sendMessage(message);
    }

    /** 同 sendMessage */
    default boolean send(String message) throws RemoteException
    {
        return sendMessage(message);
    }

    abstract class BinderContract extends Binder implements BackServiceBinder
    {

        private static final String DESCRIPTOR = "com.quarilia.mit_atrade.commons.socket.service.BackServiceBinder";

        public BinderContract()
        {
            // Registers this object under DESCRIPTOR; without it queryLocalInterface would return
            // null.
            attachInterface(this, DESCRIPTOR);
        }

        public static BackServiceBinder asInterface(IBinder binder)
        {
            if (binder == null)
            {
                return null;
            }
            // A proxy from another process yields null here rather than a working implementation.
            return (BackServiceBinder) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
