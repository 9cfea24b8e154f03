/*
 * Named global meters gather the count and the total time of timed runs. start returns a nanoTime
 * stamp, and end adds one run and the elapsed nanoseconds. A Timer's start returns a Resource
 * whose close calls end, and toString reports the totals.
 */
package com.bralatix.sdk.util.meter;

import com.bralatix.sdk.Resource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A named performance meter: counts the timed runs and their total nanoseconds.
 */
public final class Meter {
	public static final Meter contentRenderItemGeneral = new Meter("contentRenderItemGeneral");
	public static final Meter passwordHashV1 = new Meter("passwordHashV1");
	public static final Meter passwordHashV2 = new Meter("passwordHashV2");
	public static final Meter passwordTestV1 = new Meter("passwordTestV1");
	public static final Meter passwordTestV2 = new Meter("passwordTestV2");
	public static final Meter rsParseLabelNames = new Meter("rsParseLabelNames");
	public static final Meter rsParseTractionIds = new Meter("rsParseTractionIds");
	public static final Meter rsProcessNavigation = new Meter("rsProcessNavigation");
	public static final Meter tsiDbChronRequest = new Meter("tsiDbChronRequest");

	private final String name;
	/**
	 * Atomic, so runs ending on different threads at the same time each add their count and time.
	 */
	private final AtomicLong count = new AtomicLong();
	private final AtomicLong nanos = new AtomicLong();

	private Meter(String name) {
		this.name = name;
	}

	/** @return the start time, to be handed to {@link #end(long)}. */
	public long start() {
		return System.nanoTime();
	}

	public void end(long start) {
		this.count.incrementAndGet();
		this.nanos.addAndGet(System.nanoTime() - start);
	}

	public Timer getTimer() {
		return new Timer();
	}

	@Override
	public String toString() {
		// Integer division truncates, so 2,500,000 ns shows as 2 ms.
		return this.name + ": " + this.count + " runs, " + this.nanos.get() / 1000000 + " ms";
	}

	/** One timed run of the meter. */
	public final class Timer {
		public Resource start() {
			long start = Meter.this.start();
			// The run counts only when the resource is closed; a resource that is never closed
			// adds nothing.
			return () -> end(start);
		}
	}
}
