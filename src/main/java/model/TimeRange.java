/*
 * Holds a time span as public long bounds, low and high; the nested default subclass presets them
 * to -1 and 5000.
 */
package model;

import range.Rangeable;

public class TimeRange implements Rangeable<TimeRange> {
	public long low;
	public long high;

	public TimeRange() {
	}

	public TimeRange(final long start, final long end) {
		this.low = start;
		this.high = end;
	}

	public static class DefaultTimeRange extends TimeRange {
		public DefaultTimeRange() {
			super(-1, 5000);
		}
	}
}
