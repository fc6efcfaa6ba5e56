/*
 * Checks the producer's argument refusals: null, a blank and the star wildcard are each rejected
 * as routing key and as cmd, and both main entry points end in the routing-key refusal.
 */
package com.syletia.amqp.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.syletia.amqp.Main;

import org.junit.Test;

public class AmqpProducerTest {

	@Test
	public void refusesBlankOrWildcardRoutingKeyAndCmd() {
		AmqpProducer producer = new AmqpProducer();
		for (String bad : new String[] { null, " ", "*" }) {
			assertEquals("the routingKey can not  be null, '',*",
					assertThrows(RuntimeException.class, () -> producer.sendMessage(bad, "body", "hr")).getMessage());
			assertEquals("the cmd can not  be null, '',*",
					assertThrows(RuntimeException.class, () -> producer.sendMessage("order", "body", bad)).getMessage());
		}
	}

	@Test
	public void mainsEndInTheRefusalOfTheirEmptyRoutingKey() {
		String refusal = "the routingKey can not  be null, '',*";
		// assertThrows returns the thrown exception, so its message can be compared with the exact
		// refusal text.
		assertEquals(refusal, assertThrows(RuntimeException.class, () -> Main.main(new String[0])).getMessage());
		assertEquals(refusal, assertThrows(RuntimeException.class, () -> AmqpProducer.main(new String[0])).getMessage());
	}
}
