/*
 * Page item showing a single image, given by its media index; its type is TYPE_IMAGE.
 */
package cn.tallenix.xbook.item;

/**
 * 图片项
 */
public class ImageItem extends BaseItem {
	private final int imageIndex;

	public ImageItem(int itemId, int imageIndex) {
		super(TYPE_IMAGE, itemId);
		this.imageIndex = imageIndex;
	}

	/** 图片的媒体序号 */
	public int getImageIndex() {
		return imageIndex;
	}
}
