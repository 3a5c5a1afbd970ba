/*
 * Frame animation item: an array of image media indexes, each shown for duration milliseconds,
 * with a loop flag. The array is stored as passed, not copied.
 */
package cn.tallenix.xbook.item;

/**
 * 帧动画项：一组图片，每帧 duration 毫秒，可循环
 */
public class FrameItem extends BaseItem {
	private final int[] images;
	private final int duration;
	private final boolean loop;

	public FrameItem(int itemId, int[] images, int duration, boolean loop) {
		super(TYPE_FRAME, itemId);
		this.images = images;
		this.duration = duration;
		this.loop = loop;
	}

	public int[] getImages() {
		return images;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isLoop() {
		return loop;
	}
}
