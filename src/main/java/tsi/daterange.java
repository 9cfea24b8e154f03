package tsi;

import com.bralatix.sdk.form.StandardDateRange;

/**
 * A date range over a chronological entry list: raw dates (ms, both exclusive) and the indices of
 * the entries within them (startind inclusive, stopind exclusive).
 */
public final class daterange {
	public long startDateRaw;
	public long endDateRaw;
	public int startind;
	public int stopind;

	public daterange(long startDateRaw, long endDateRaw) {
		this.startDateRaw = startDateRaw;
		this.endDateRaw = endDateRaw;
	}

	/** The raw dates of a focus range. */
	public static daterange of(StandardDateRange range) {
		long end = range.getFocusDate().getTime() + 86400000L;
		return new daterange(range.getDays() <= 0 ? Long.MIN_VALUE : end - range.getDays() * 86400000L - 1, end);
	}

	public IndexIterator getIndexIterator(boolean descending) {
		return new IndexIterator(descending ? this.stopind - 1 : this.startind, descending);
	}

	/** Makes the range empty, at its stop end when descending, else at its start. */
	public void collapse(boolean descending) {
		if (descending) {
			this.startind = this.stopind;
			this.startDateRaw = this.endDateRaw;
		} else {
			this.stopind = this.startind;
			this.endDateRaw = this.startDateRaw;
		}
	}

	/** The indices of the range, one way. */
	public final class IndexIterator {
		private int next;
		private final boolean descending;

		private IndexIterator(int first, boolean descending) {
			this.next = first;
			this.descending = descending;
		}

		public boolean hasNext() {
			return this.descending ? this.next >= daterange.this.startind : this.next < daterange.this.stopind;
		}

		public int next() {
			return this.descending ? this.next-- : this.next++;
		}

		public boolean isDescending() {
			return this.descending;
		}

		@Override
		public String toString() {
			return (this.descending ? "descending" : "ascending") + " indices " + daterange.this.startind + ".." + daterange.this.stopind;
		}
	}
}
