/*
 * Stores a start and an end time set by the caller and derives their difference.
 */
package com.obmevia.photo.model;

/**
 * One stretch of a video recording, from pressing record to releasing it (millisecond times).
 */
public class RecordFragment {
	private long startTimestamp;
	private long endTimestamp;

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	/**
	 * Subtracts start from end: start 1000 and end 3500 give 2500; with end still 0 the result is
	 * negative, -1000.
	 */
	public long getDuration() {
		return endTimestamp - startTimestamp;
	}
}
