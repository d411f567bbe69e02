/*
 * Pairs a javacv Frame with a time stamp; the frame is fixed at construction, while setTimestamp
 * can change the time stamp later.
 */
package com.obmevia.photo.model;

import org.bytedeco.javacv.Frame;

/**
 * A recorded video frame with its time stamp (microseconds from the start of the recording).
 */
public class RecordedFrame {
	private long timestamp;
	private Frame frame;

	public RecordedFrame(long timestamp, Frame frame) {
		this.timestamp = timestamp;
		this.frame = frame;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Frame getFrame() {
		return frame;
	}
}
