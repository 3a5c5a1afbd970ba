/*
 * Holds one lyric line with its start time and an end time that is set later, and tests whether a
 * playback time falls within that inclusive range.
 */
package com.qm.ting.lyric;

import java.io.Serializable;

/**
 * 一句歌词：内容及其起止时间(ms)
 */
public class Sentence implements Serializable {
	private static final long serialVersionUID = 3925108746311640392L;

	private final String content;
	private final long fromTime;
	/**
	 * Stays 0 until setToTime is called, so before then isInTime is false for any time above zero.
	 */
	private long toTime;

	public Sentence(String content, int fromTime) {
		this.content = content;
		this.fromTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	public long getFromTime() {
		return fromTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	public boolean isInTime(long time) {
		return fromTime <= time && time <= toTime;
	}
}
