/*
 * Callback that receives a decoded message body of type T together with the value of the "cmd"
 * header.
 */
package com.syletia.amqp.consumer;

public interface MessageHandlerInterface<T> {


	void handleMessage(T body,String cmd);
}
