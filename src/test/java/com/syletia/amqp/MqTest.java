/*
 * Runs a round trip through a live broker: loads the mq.xml context, hands it to Mq.start, adds
 * two handlers to the broker's map, then sends a map and a string. Both handlers push body and cmd
 * onto one queue, so each assertion reads the result of the send just before it.
 */
package com.syletia.amqp;

import static org.junit.Assert.assertEquals;

import com.syletia.amqp.consumer.MessageBroker;
import com.syletia.amqp.consumer.MessageHandlerInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MqTest {

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sendsThroughTheBrokerToTheHandlerOfRoutingKeyAndCmd() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("classpath:/config/mq.xml");
		Mq.start(context);
		final BlockingQueue<List<Object>> received = new LinkedBlockingQueue<List<Object>>();
		// The raw map type lets handlers with different body types, HashMap and String, share one
		// map, which is why the unchecked warnings are suppressed.
		HashMap handlers = context.getBean("messageBroker", MessageBroker.class).getMessageHandlerMap();
		handlers.put("order.hr", new MessageHandlerInterface<HashMap>() {
			public void handleMessage(HashMap body, String cmd) {
				received.add(Arrays.<Object>asList(body, cmd));
			}
		});
		handlers.put("*", new MessageHandlerInterface<String>() {
			public void handleMessage(String body, String cmd) {
				received.add(Arrays.<Object>asList(body, cmd));
			}
		});

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "撒");
		map.put("b", "2");
		Mq.sendMessage("order", map, "hr");
		// poll returns null after 20 seconds, so a lost message fails the assertion instead of
		// hanging the test.
		assertEquals(Arrays.asList(map, "hr"), received.poll(20, TimeUnit.SECONDS));

		Mq.sendMessage("notice", "ünïcode 撒", "say");
		assertEquals(Arrays.asList("ünïcode 撒", "say"), received.poll(20, TimeUnit.SECONDS));
	}
}
