/*
 * Shows the item's single image, fetched from the book reader by its image index, as an image
 * child of the base item view.
 */
package com.qm.ui.item;

import android.content.Context;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.ImageItem;

import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

/**
 * 图片项
 */
public class ImageItemView extends BaseItemView {

	public ImageItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper);
		addImage(reader.getBitmapMedia(((ImageItem) item).getImageIndex()));
	}
}
