/*
 * Exercises TaskScheduler's worker: start succeeds once, post with an optional delay in
 * milliseconds runs BaseEvent.doEvent off the test thread, and stop turns later posts away. Tests
 * wait on latches for the worker.
 */
package glnk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskSchedulerTest {

	/**
	 * The event records its name, then counts down, so the test can wait for it.
	 */
	private static BaseEvent event(final List<String> ran, final String name, final CountDownLatch done) {
		return new BaseEvent() {
			@Override
			public void doEvent() {
				ran.add(name);
				done.countDown();
			}
		};
	}

	@Test
	public void runsEventsInDueOrder() throws Exception {
		TaskScheduler scheduler = new TaskScheduler();
		assertTrue(scheduler.start());
		assertFalse(scheduler.start());
		// The list is synchronized because the worker thread appends to it.
		List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		CountDownLatch done = new CountDownLatch(3);

		// These are posted in reverse of their due order, so the delays alone must give now, soon,
		// late.
		assertTrue(scheduler.post(event(ran, "late", done), 300));
		assertTrue(scheduler.post(event(ran, "soon", done), 100));
		assertTrue(scheduler.post(event(ran, "now", done)));

		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("now", "soon", "late"), ran);
		scheduler.stop();
	}

	@Test
	public void refusesPostsAfterStop() {
		TaskScheduler scheduler = new TaskScheduler();
		// A post before start is refused.
		assertFalse(scheduler.post(event(new ArrayList<String>(), "never", new CountDownLatch(1))));
		scheduler.start();
		scheduler.stop();
		assertFalse(scheduler.isStarted());
		assertFalse(scheduler.post(event(new ArrayList<String>(), "never", new CountDownLatch(1))));
	}

	@Test
	public void runsEachEventPostedAsTheWorkerFallsIdle() throws Exception {
		TaskScheduler scheduler = new TaskScheduler();
		scheduler.start();
		List<String> ran = new ArrayList<String>();
		// Each post waits for the previous event to run, so a post to an idle worker must never be
		// lost.
		for (int i = 0; i < 20000; i++) {
			CountDownLatch done = new CountDownLatch(1);
			scheduler.post(event(ran, "next", done));
			assertTrue("event " + i, done.await(1, TimeUnit.SECONDS));
		}
		scheduler.stop();
	}

	@Test
	public void keepsRunningWhenClearedFromAnotherThread() {
		TaskScheduler scheduler = new TaskScheduler();
		scheduler.start();
		// A post must still be accepted after each clear, and the worker must survive every round.
		for (int i = 0; i < 200000; i++) {
			assertTrue("post " + i, scheduler.post(event(new ArrayList<String>(), "cleared", new CountDownLatch(1))));
			scheduler.clear();
		}
		scheduler.stop();
	}
}
