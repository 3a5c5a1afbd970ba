/*
 * Slideshow item: image media indexes shown in turn, changing every interval milliseconds. The
 * array is kept as passed, not copied.
 */
package cn.tallenix.xbook.item;

/**
 * 幻灯片项：一组图片，播放时每隔 interval 毫秒换一张
 */
public class SlideItem extends BaseItem {
	private final int[] images;
	private final int interval;

	public SlideItem(int itemId, int[] images, int interval) {
		super(TYPE_SLIDE, itemId);
		this.images = images;
		this.interval = interval;
	}

	public int[] getImages() {
		return images;
	}

	public int getInterval() {
		return interval;
	}
}
