/*
 * Unit tests for two Analytics helpers: the label given to the time elapsed since a start
 * timestamp, and the escaping applied to values.
 */
package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnalyticsTest {
	final Analytics analytics = new Analytics();

	long secondsAgo(long seconds) {
		return System.currentTimeMillis() - seconds * 1000;
	}

	@Test
	public void timeBuckets() {
		// Sample points sit well inside their buckets (0 s, 7 s, 90 s, 2400 s = 40 min, 7200 s = 2
		// h), so the milliseconds the test itself takes cannot move them across an edge.
		assertEquals("0-5 seconds", analytics.getTimeBucket(secondsAgo(0)));
		assertEquals("5-10 seconds", analytics.getTimeBucket(secondsAgo(7)));
		assertEquals("1-2 minutes", analytics.getTimeBucket(secondsAgo(90)));
		assertEquals("30-60 minutes", analytics.getTimeBucket(secondsAgo(2400)));
		assertEquals("> 1 hour", analytics.getTimeBucket(secondsAgo(7200)));
	}

	@Test
	public void escapeDropsQuotesAndBlanksEmptyValues() {
		assertEquals(" ", analytics.escape(null));
		assertEquals(" ", analytics.escape(""));
		assertEquals("its", analytics.escape("it's"));
	}
}
