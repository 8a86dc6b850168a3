/*
 * The Binder that BackService hands to binding clients; each sendMessage call is forwarded to the
 * service and returns its result.
 */
package com.quarilia.mit_atrade.commons.socket.service;

/**
 * BackService 绑定时返回的Binder，命令转交给服务发送
 */
class ServiceBinder extends BackServiceBinder.BinderContract
{

    private final BackService service;

    ServiceBinder(BackService service)
    {
        this.service = service;
    }

    @Override
    public boolean sendMessage(String message)
    {
        return service.sendMessage(message);
    }
}
