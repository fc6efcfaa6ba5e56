/*
 * Publishes one message through a RabbitTemplate injected with the setter. The payload becomes
 * UTF-8 bytes: a String as it is, and any other object as its fastjson JSON text. The cmd travels
 * in a "cmd" message header. Routing key and cmd are checked first, and null, blank or "*" values
 * are refused with a RuntimeException. main loads a context from config/mq.xml and sends a sample
 * map.
 */
package com.syletia.amqp.producer;

import com.alibaba.fastjson.JSON;
import com.syletia.amqp.exception.NoRouteException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.log4j.PropertyConfigurator;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class AmqpProducer {
	public static int NO_ROUTE_CODE = 312;
	private volatile RabbitTemplate rabbitTemplate;
	private static ApplicationContext context;
	
	/**
	 * cmd不能指定成为 *
	 * routingKey
	 * @param routingKey
	 * @param object
	 * @throws UnsupportedEncodingException
	 * @throws NoRouteException
	 */
	public  void sendMessage(String routingKey, Object object,String cmd) throws UnsupportedEncodingException, NoRouteException{
		// Serializes checks and sends on this producer instance.
		synchronized (this) {
			// Only an exact "*" is refused; " *" passes, because trim is applied only to the blank
			// test.
			if(routingKey==null||"".equals(routingKey.trim())||"*".equals(routingKey))
				throw new RuntimeException("the routingKey can not  be null, '',*");
			if(cmd==null||"".equals(cmd.trim())||"*".equals(cmd))
				throw new RuntimeException("the cmd can not  be null, '',*");
			
			
			MessageProperties messageProperties =new MessageProperties();
			// The consumer joins this header to the received routing key, so key "hr" with cmd
			// "add" looks up handler "hr.add".
			messageProperties.setHeader("cmd", cmd);
			Message message=null;
			if(object instanceof String){
				 
				 message =new Message(((String) object).getBytes("UTF-8"),messageProperties);
			}else{
				// For example, a map holding a and b becomes a JSON object with those two keys as
				// string fields.
				String messageBody = JSON.toJSONString(object);
				message =new Message(messageBody.getBytes("UTF-8"),messageProperties);
			} 
			 // A Message argument is sent as built, to the template's default exchange.
			 rabbitTemplate.convertAndSend(
			                routingKey
							,message);   
		}

	}
 
	public static void main(String[] args) throws UnsupportedEncodingException, NoRouteException {
		String configPath = "classpath:/config/mq.xml";
		String log4j="bin/config/properties/log4j.properties";
		PropertyConfigurator.configure(log4j);
		// The context is static, so it is built at most once per process.
		if(context==null){ 
		
			context = new FileSystemXmlApplicationContext(configPath);
		}
		String routingKey="";
		HashMap<String ,String> map = new HashMap<String ,String>();
		map.put("a", "撒");
		map.put("b", "2");
		
		
		AmqpProducer producer = (AmqpProducer) context.getBean("producer");
		producer.sendMessage(routingKey, map,"hr");
	}

	 
	
	public void setRabbitTemplate(RabbitTemplate rabbitTemplate) {
		this.rabbitTemplate = rabbitTemplate;
	}
	
	

}
