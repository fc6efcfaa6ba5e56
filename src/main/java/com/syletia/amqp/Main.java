/*
 * Configures log4j from a file path, builds a two-entry string map, starts the shared Spring
 * context through Mq with no context of its own, and sends the map with cmd "aaaa".
 */
package com.syletia.amqp;

import com.syletia.amqp.exception.NoRouteException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.log4j.PropertyConfigurator;

public class Main {

	public static void main(String[] args) throws UnsupportedEncodingException, NoRouteException {
		String routingKey= "";
		String log4j="bin/config/properties/log4j.properties";
		PropertyConfigurator.configure(log4j);

		HashMap<String ,String> map = new HashMap<String ,String>();
		map.put("a", "撒");
		map.put("b", "2");
		Mq.start(null);
		Mq.sendMessage(routingKey, map,"aaaa");
	}

}
