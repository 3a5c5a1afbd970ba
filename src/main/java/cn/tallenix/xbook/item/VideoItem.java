/*
 * Video item with an in-book video media index and a cover image index.
 */
package cn.tallenix.xbook.item;

/**
 * 视频项：书内视频媒体序号和封面图
 */
public class VideoItem extends BaseItem {
	private final int videoIndex;
	private final int imageIndex;

	public VideoItem(int itemId, int videoIndex, int imageIndex) {
		this(TYPE_VIDEO, itemId, videoIndex, imageIndex);
	}

	/**
	 * Lets subclasses such as NetVideoItem supply their own type code; the public constructor uses
	 * TYPE_VIDEO.
	 */
	protected VideoItem(int type, int itemId, int videoIndex, int imageIndex) {
		super(type, itemId);
		this.videoIndex = videoIndex;
		this.imageIndex = imageIndex;
	}

	public int getVideoIndex() {
		return videoIndex;
	}

	public int getImageIndex() {
		return imageIndex;
	}
}
