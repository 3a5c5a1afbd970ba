/*
 * Three flags for an item, set once at construction: mutual exclusion within its group, initial
 * visibility, and auto play on page entry. To change any flag, replace the whole object.
 */
package cn.tallenix.xbook.item;

/**
 * 项选项：同组互斥、初始可见、进入页面自动播放
 */
public class ItemOption {
	private final boolean mutexMode;
	private final boolean visible;
	private final boolean autoPlay;

	public ItemOption(boolean mutexMode, boolean visible, boolean autoPlay) {
		this.mutexMode = mutexMode;
		this.visible = visible;
		this.autoPlay = autoPlay;
	}

	public boolean isMutexMode() {
		return mutexMode;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}
}
