/*
 * Handles String bodies by logging a warning with the body and cmd. Nothing else is done with the
 * message, so it is dropped.
 */
package com.syletia.amqp.handle;

import com.syletia.amqp.consumer.MessageHandlerInterface;

import org.apache.log4j.Logger;

/**
 * 丢弃消息的，默认的类.
 */
public class DefaultMessageHandler implements MessageHandlerInterface<String> {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syletia.amqp.consumer.MessageHandlerInterface#handleMessage(java
	 * .lang.Object, java.lang.String)
	 */
	public void handleMessage(String body, String cmd) {
		// The logger is looked up on each call by the runtime class.
		Logger.getLogger(getClass()).warn(
				"drop the message，" + body + ",cmd:" + cmd);
	}


}
