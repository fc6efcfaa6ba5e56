package com.syletia.amqp.consumer;

import com.alibaba.fastjson.JSON;
import com.syletia.amqp.handle.DefaultMessageHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageListener;
import org.springframework.amqp.utils.test.TestUtils;

/**
 * 消息收发中间类.
 *
 * @param <T> the generic type
 */
public class MessageBroker<T> implements MessageListener {

	/** The default message handler. */
	private MessageHandlerInterface<T> defaultMessageHandler;

	/** true 表示在没有Handler能处理消息打印日志，否则就直接为丢弃消息. */
	private boolean messageUnMatchedLog=true;
	
	/** 处理RoutingKey 对应的 消息处理类. */
	HashMap<String, MessageHandlerInterface<T>> messageHandlerMap = new HashMap<String, MessageHandlerInterface<T>>();

	/* (non-Javadoc)
	 * @see org.springframework.amqp.core.MessageListener#onMessage(org.springframework.amqp.core.Message)
	 */
	@SuppressWarnings("unchecked")
	public void onMessage(Message message) {
		// Handler key is "<routingKey>.<cmd>", e.g. routing key "order" and cmd "hr" give
		// "order.hr".
		try {
			Map<String, Object> header = message.getMessageProperties().getHeaders();
			String routingKey = message.getMessageProperties().getReceivedRoutingKey();
			
			
			//routingKey和cmd组合成一个值
			String messageHandlerKey = routingKey + "." + (String) header.get("cmd");
			String cmd = (String) header.get("cmd");
			// 能够处理这类消息的，就处理，否则就丢弃此消息
			if (header != null) { 
				// Lookup order: exact key, then the "*" fallback entry, then DefaultMessageHandler
				// only if messageUnMatchedLog is true; otherwise the message is silently dropped.
				MessageHandlerInterface<T> messageHandler = 	messageHandlerMap.get(messageHandlerKey); 
				
				//优先按规则查找Handler
				if (messageHandler != null) { 
					convertMessage(messageHandler, message,cmd); 
					
				}else{
						//如果规则是*则作为托底处理类
						messageHandler = messageHandlerMap.get("*");
					if (messageHandler != null) { 
						convertMessage(messageHandler, message,cmd); 
					}else{
						//找不到处理类，丢弃此消息
						if(messageUnMatchedLog){
							//记录在一个默认处理类中
							defaultMessageHandler= (MessageHandlerInterface) new DefaultMessageHandler();
							convertMessage(defaultMessageHandler, message,cmd); 
						}
					}
				} 
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}catch (RuntimeException ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}

	}

	/**
	 * Convert message.
	 *
	 * @param messageHandler the message handler
	 * @param message the message
	 * @throws RuntimeException the runtime exception
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	@SuppressWarnings("unchecked")
	private void convertMessage(MessageHandlerInterface<T> messageHandler, Message message, String cmd) throws RuntimeException, UnsupportedEncodingException {
		// 以下把Message Body转成泛型对应的类型 获取Handler的泛型的实际类型，之后把MessageBody json化成这个对象
		Type[] typeArray = messageHandler.getClass().getGenericInterfaces();
		for (Type typeTemp : typeArray) {
			if (typeTemp instanceof ParameterizedType) {
				ParameterizedType tp = (ParameterizedType) typeTemp;
				// 匹配MessageHandlerInterface
				if (tp.getRawType() == MessageHandlerInterface.class) {
					// The type argument must be a concrete Class; a parameterized argument like
					// List<X> fails this cast with ClassCastException.
					Class<?> genericClazz = (Class<?>) tp.getActualTypeArguments()[0];
					// String handlers get the raw body decoded as UTF-8; every other type is
					// parsed from JSON into the declared class.
					if ("java.lang.String".equals(genericClazz.getCanonicalName())) {
						MessageHandlerInterface<String> stringHandler = (MessageHandlerInterface<String>) messageHandler;
						stringHandler.handleMessage(new String(message.getBody(), "UTF-8"),cmd);
					} else {

						T messageBody = JSON.parseObject(message.getBody(), genericClazz);
						messageHandler.handleMessage(messageBody,cmd);
					}
				}
			}
		}
	}

	/**
	 * Gets the message handler map.
	 *
	 * @return the message handler map
	 */
	public HashMap<String, MessageHandlerInterface<T>> getMessageHandlerMap() {
		return messageHandlerMap;
	}

	/**
	 * Sets the message handler map.
	 *
	 * @param messageHandlerMap the message handler map
	 */
	public void setMessageHandlerMap(HashMap<String, MessageHandlerInterface<T>> messageHandlerMap) {
		this.messageHandlerMap = messageHandlerMap;
	}

	/**
	 * Checks if is message un matched log.
	 *
	 * @return true, if is message un matched log
	 */
	public boolean isMessageUnMatchedLog() {
		return messageUnMatchedLog;
	}

	/**
	 * Sets the message un matched log.
	 *
	 * @param messageUnMatchedLog the messageUnMatchedLog to set
	 */
	public void setMessageUnMatchedLog(boolean messageUnMatchedLog) {
		this.messageUnMatchedLog = messageUnMatchedLog;
	}
	
	
	 public static void main (String []  args){
		TestUtils a= com.alibaba.fastjson.JSON.parseObject("{\"a\":\"q\",\"b\":\"c\"}", TestUtils.class);
		System.out.println(a);
	}

}
