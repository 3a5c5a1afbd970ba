/*
 * Lets a list owner intercept a video item click before the default action.
 */
package com.qm.cinema.ui;

import com.qm.cinema.bean.VideoBean;

/**
 * 视频项点击回调，返回true表示已处理点击
 */
public interface BlockVideoItemUI_Callback {
    public boolean clickVideo(VideoBean video);
}
