/*
 * Keeps one process-wide Spring context and sends messages through its "producer" bean. The first
 * start call decides which context is used: the one passed in, or one loaded from config/mq.xml on
 * the classpath. Later calls change nothing.
 */
package com.syletia.amqp;

import com.syletia.amqp.exception.NoRouteException;
import com.syletia.amqp.producer.AmqpProducer;

import java.io.UnsupportedEncodingException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Mq {
	private static volatile ApplicationContext mqContext;
	
	public static void sendMessage(String routingKey, Object object,String cmd) throws UnsupportedEncodingException, NoRouteException{
		 // This check is unlocked, but start checks again under its lock, so threads racing here
		 // still create only one context.
		 if(mqContext == null) start(null);
		 AmqpProducer producer = (AmqpProducer) mqContext.getBean("producer");
		 producer.sendMessage(routingKey, object,cmd);
	}
	
	public static void start(){
		start(null);
	}
	
	public static synchronized void start(ApplicationContext context){
		if(context!=null&&mqContext==null){
			mqContext=context;
		}else if(mqContext==null){
			mqContext = new ClassPathXmlApplicationContext(
					"classpath:/config/mq.xml");
		}
	}
	
}
