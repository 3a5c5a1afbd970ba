/*
 * Sticker group item holding the array of sticker image media indexes; its type is
 * TYPE_PASTERGROUP.
 */
package cn.tallenix.xbook.item;

/**
 * 贴纸组项：一组贴纸图片，可拖到页面上
 */
public class PasterGroupItem extends BaseItem {
	private final int[] images;

	public PasterGroupItem(int itemId, int[] images) {
		super(TYPE_PASTERGROUP, itemId);
		this.images = images;
	}

	public int[] getImages() {
		return images;
	}
}
