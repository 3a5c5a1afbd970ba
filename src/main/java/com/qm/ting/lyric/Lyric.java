/*
 * Holds a song's lyric sentences in time order and finds the sentence for a playback position.
 * init expands parsed LRC lines into Sentence objects, sorts them and closes each time range at
 * the next start. It marks the lyric as synced only when the last sentence has a positive start.
 * Both init and clear notify the listener so a view can resize.
 */
package com.qm.ting.lyric;

import cn.tallenix.yclrc.bean.LrcLine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Lyric implements Serializable {
	private static final long serialVersionUID = 7707430847636024688L;
	private final onLyricChangeListener callBack;

	public final List<Sentence> list = new ArrayList<Sentence>();

	public boolean isSync = true;

	private boolean initDone = false;

	public Lyric(onLyricChangeListener callBack) {
		this.callBack = callBack;
	}

	/**
	 * Added to every lookup position; adjustTime accumulates into it and ignores the call when the
	 * list holds exactly one sentence.
	 */
	private int offset;

	/**
	 * @param time
	 */
	public void adjustTime(int time) {
		if (list.size() != 1)
			offset += time;
	}

	/**
	 * 清理歌词，线程不安全
	 */
	public void clear() {
		initDone = false;
		list.clear();
		isSync = true;
		callBack.onLyricChange();
	}

	/**
	 * 初始化歌词
	 */
	public void init(ArrayList<LrcLine> lines) {
		list.clear();
		boolean needSort = false;
		for (LrcLine line : lines) {
			ArrayList<Integer> time = line.getLineFromTimes();
			if (time != null && time.size() != 0) {
				needSort = true;
				// A line stamped with several times yields one sentence per time, so a repeated
				// chorus appears at each of its positions after sorting.
				for (int t : time) {
					list.add(new Sentence(line.getLineContent(), t));
				}
			} else {
				list.add(new Sentence(line.getLineContent(), 0));
			}
		}
		if (needSort) {
			Collections.sort(list, new Comparator<Sentence>() {
				@Override
				public int compare(Sentence o1, Sentence o2) {
					// At equal start times an empty sentence sorts before a non-empty one.
					if (o1.getFromTime() == o2.getFromTime()) {
						if ("".equals(o1.getContent()) && "".equals(o2.getContent())) {
							return (int) (o1.getFromTime() - o2.getFromTime());
						}
						if ("".equals(o1.getContent())) {
							return -1;
						}
						return "".equals(o2.getContent()) ? 1 : 0;
					}
					return (int) (o1.getFromTime() - o2.getFromTime());
				}
			});
		}
		for (int i = 0, len = list.size(); i < len; i++) {
			Sentence stmp = null;
			if (i + 1 < len) {
				stmp = list.get(i + 1);
			}
			Sentence now = list.get(i);
			if (stmp != null) {
				// Each range ends one unit before the next start, e.g. starts 1000 and 3500 give
				// the first sentence the range 1000 to 3499.
				now.setToTime(stmp.getFromTime() - 1);
			}
		}
		Sentence last = list.get(list.size() - 1);
		// After sorting, the last start is the largest, so a value of 0 means no line had a
		// positive time and the lyric is shown as static text.
		if (last.getFromTime() > 0) {
			last.setToTime(Integer.MAX_VALUE);
			isSync = true;
		} else {
			isSync = false;
		}
		setInitDone(true);
		callBack.onLyricChange();
	}

	public synchronized boolean isInitDone() {
		return initDone;
	}

	public synchronized void setInitDone(boolean initDone) {
		this.initDone = initDone;
	}


	int getNowSentenceIndex(long timepoint) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isInTime(timepoint + offset)) {
				return i;
			}
		}
		// Integer.MIN_VALUE means no sentence covers the position; it never equals a list index.
		return Integer.MIN_VALUE;
	}

	public interface onLyricChangeListener {
		void onLyricChange();
	}
}
