package com.bralatix.sdk.form;

import java.util.Date;

/** The days days up to and including a focus date; 0 days means all time up to it. */
public final class StandardDateRange {
	private final Date focusDate;
	private final int days;

	public StandardDateRange(Date focusDate, int days) {
		this.focusDate = focusDate;
		this.days = days;
	}

	public static StandardDateRange createSimpleAllInstance(Date focusDate) {
		return new StandardDateRange(focusDate, 0);
	}

	public Date getFocusDate() {
		return this.focusDate;
	}

	public int getDays() {
		return this.days;
	}

	/** Whether time (ms) lies in the range. */
	public boolean contains(long time) {
		long end = this.focusDate.getTime() + 86400000L;
		return time < end && (this.days <= 0 || time >= end - this.days * 86400000L);
	}
}
