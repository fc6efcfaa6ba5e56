/*
 * Tests MessageBroker's dispatch without a server by building Message objects by hand and calling
 * onMessage directly. A handler is found under the received routing key joined to the cmd header
 * by a dot, with the star entry as fallback. Unmatched messages go to DefaultMessageHandler's log
 * unless that is switched off.
 */
package com.syletia.amqp.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syletia.amqp.handle.DefaultMessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;

public class MessageBrokerTest {

	/**
	 * JUnit makes a new test instance per method, so each test starts with an empty handler map
	 * and an empty record list.
	 */
	private final MessageBroker<String> broker = new MessageBroker<String>();
	private final List<String> handled = new ArrayList<String>();

	private MessageHandlerInterface<String> recorder(final String name) {
		return new MessageHandlerInterface<String>() {
			public void handleMessage(String body, String cmd) {
				handled.add(name + " " + body + " " + cmd);
			}
		};
	}

	/**
	 * Sets the received routing key, the cmd header and the body as UTF-8 bytes, which are the
	 * fields these tests depend on.
	 */
	private Message message(String routingKey, String cmd, String body) {
		MessageProperties properties = new MessageProperties();
		properties.setReceivedRoutingKey(routingKey);
		properties.setHeader("cmd", cmd);
		return new Message(body.getBytes(StandardCharsets.UTF_8), properties);
	}

	@Test
	public void exactKeyWinsAndStarTakesTheRest() {
		broker.getMessageHandlerMap().put("order.hr", recorder("exact"));
		broker.getMessageHandlerMap().put("*", recorder("star"));
		// order with hr forms order.hr and reaches the exact handler, while order with pay has no
		// entry, so star takes it.
		broker.onMessage(message("order", "hr", "one"));
		broker.onMessage(message("order", "pay", "two"));
		assertEquals(Arrays.asList("exact one hr", "star two pay"), handled);
	}

	@Test
	public void unmatchedIsLoggedByDefaultHandlerOnlyWhenMessageUnMatchedLog() {
		StringWriter log = new StringWriter();
		// The layout writes level, message and a bar for each event, so the whole captured text
		// shows how many warnings were logged.
		Logger.getLogger(DefaultMessageHandler.class).addAppender(new WriterAppender(new PatternLayout("%p %m|"), log));
		broker.getMessageHandlerMap().put("order.hr", recorder("exact"));
		broker.onMessage(message("order", "pay", "{\"a\":1}"));
		assertEquals("WARN drop the message，{\"a\":1},cmd:pay|", log.toString());

		// With the flag off, the second unmatched message adds nothing to the log and still
		// reaches no recorder.
		broker.setMessageUnMatchedLog(false);
		broker.onMessage(message("order", "pay", "again"));
		assertEquals("WARN drop the message，{\"a\":1},cmd:pay|", log.toString());
		assertTrue(handled.isEmpty());
	}

	@Test
	public void mainPrintsTestUtilsParsedFromJson() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			MessageBroker.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString().startsWith("org.springframework.amqp.utils.test.TestUtils@"));
	}
}
