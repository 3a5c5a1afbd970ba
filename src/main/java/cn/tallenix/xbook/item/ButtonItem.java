/*
 * Button item holding a normal image index, a selected-state image index and a radio group id,
 * where 0 means no group. The type is always TYPE_BUTTON.
 */
package cn.tallenix.xbook.item;

/**
 * 按钮项：普通图、选中（按下）图和单选组（0 为不分组）
 */
public class ButtonItem extends BaseItem {
	private final int imageIndex;
	private final int selImageIndex;
	private final int groupId;

	public ButtonItem(int itemId, int imageIndex, int selImageIndex, int groupId) {
		super(TYPE_BUTTON, itemId);
		this.imageIndex = imageIndex;
		this.selImageIndex = selImageIndex;
		this.groupId = groupId;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public int getSelImageIndex() {
		return selImageIndex;
	}

	public int getGroupId() {
		return groupId;
	}
}
