package com.syletia.amqp;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.springframework.amqp.rabbit.connection.CachingConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;

// Its own class, so that its JVM (surefire does not reuse forks) starts with no context set.
public class MqStartTest {

	@Test
	public void concurrentFirstSendsBuildOneContext() throws Exception {
		// One latch releases all four threads together, so their first sends race to build the
		// context.
		final CountDownLatch go = new CountDownLatch(1);
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread() {
				public void run() {
					try {
						go.await();
						Mq.sendMessage("notice", "start", "say");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			};
			threads[i].start();
		}
		go.countDown();
		for (Thread thread : threads) {
			thread.join();
		}
		// A separate factory reads the queue state from the broker on localhost, outside any
		// context built by Mq.
		CachingConnectionFactory connectionFactory = new CachingConnectionFactory("localhost");
		try {
			// each context holds its own listener container, so extra contexts show as extra consumers
			assertEquals(1, new RabbitAdmin(connectionFactory).getQueueProperties("syletia.amqp.queue")
					.get(RabbitAdmin.QUEUE_CONSUMER_COUNT));
		} finally {
			connectionFactory.destroy();
		}
	}
}
