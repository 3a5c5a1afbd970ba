/*
 * Plays video from the item's URL instead of the book's file, keeping the video item's surface,
 * poster and play/pause handling. The URL goes straight to MediaPlayer, which is then prepared
 * synchronously like book media.
 */
package com.qm.ui.item;

import android.content.Context;
import android.media.MediaPlayer;

import cn.tallenix.xbook.item.BaseItem;
import cn.tallenix.xbook.item.NetVideoItem;

import com.qm.common.DisplayHelper;
import com.qm.reader.BookReader;
import com.qm.ui.page.BasePageView;

import java.io.IOException;

/**
 * 网络视频项：从视频地址播放
 */
public class NetVideoItemView extends VideoItemView {

	public NetVideoItemView(Context context, BasePageView pageView, BaseItem item, DisplayHelper displayHelper, BookReader reader) {
		super(context, pageView, item, displayHelper, reader);
	}

	@Override
	protected void openSource(MediaPlayer mp) throws IOException {
		mp.setDataSource(((NetVideoItem) videoItem).getUrl());
	}
}
