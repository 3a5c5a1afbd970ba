/*
 * Displays one topic as a list row. The constructor inflates the row layout once and keeps its
 * child views in public fields. setData fills those views from a Topic: the publisher's round
 * avatar and name, badge icons shown or hidden by the topic's flags and timestamps, the last post
 * time and the title. It also attaches a click listener that hands the same Topic back through
 * Callback.
 */
package com.qm.group.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.common.FormatUtil;
import com.qm.common.ImageHelper;
import com.qm.group.bean.Topic;
import com.qm.group.common.GroupUtils;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

public class GroupTopicUI extends AutoRelativeLayout {
    public ImageView img_icon;
    public TextView tv_name;
    public ImageView img_top;
    public ImageView img_new;
    public ImageView img_hot;
    public ImageView img_img;
    public ImageView img_quality;
    public ImageView img_recommend;
    public TextView tv_time;
    public TextView tv_title;

    private AutoRelativeLayout mainLayout;
    private static final int COLOR_BG = 0xffffffff;

    @SuppressLint("NewApi")
    public GroupTopicUI(Context context) {
        super(context);
        setBackgroundColor(COLOR_BG);

        // With a null root the inflated layout's own layout_ attributes are not applied; addView
        // then gives it default parameters from this view.
        mainLayout = (AutoRelativeLayout) inflate(context, R.layout.ui_group_topic, null);
        addView(mainLayout);

        img_icon = (ImageView) mainLayout.findViewById(R.id.topic_publisher_info_icon);
        img_icon.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
        AutoRelativeLayout info_text_layout = (AutoRelativeLayout) mainLayout.findViewById(R.id.topic_info_text_layout);
        tv_name = (TextView) info_text_layout.findViewById(R.id.topic_publisher_info_name);
        tv_time = (TextView) info_text_layout.findViewById(R.id.topic_publisher_info_time);
        AutoLinearLayout icons_layout = (AutoLinearLayout) info_text_layout.findViewById(R.id.topic_icons_layout);
        img_top = (ImageView) icons_layout.findViewById(R.id.topic_icons_top);
        img_new = (ImageView) icons_layout.findViewById(R.id.topic_icons_new);
        img_hot = (ImageView) icons_layout.findViewById(R.id.topic_icons_hot);
        img_img = (ImageView) icons_layout.findViewById(R.id.topic_icons_img);
        img_quality = (ImageView) icons_layout.findViewById(R.id.topic_icons_quality);
        img_recommend = (ImageView) icons_layout.findViewById(R.id.topic_icons_recommend);
        tv_title = (TextView) mainLayout.findViewById(R.id.group_topic_name);
    }

    /**
     * Does nothing unless object is a Topic. Every display field is set on each call, so a reused
     * row keeps no old text or badges. The click listener is replaced only when callback is
     * non-null, otherwise the previous one stays.
     */
    public void setData(Object object, final Callback callback) {
        if (object instanceof Topic) {
            final Topic topic = (Topic) object;

            if (topic.publisher != null) {
                if (topic.publisher.iconDetail != null) {
                    // With no publisher or no icon detail, an empty URL is passed with the same
                    // default drawable.
                    ImageHelper.setRoundImageWithCache(GroupUtils.getUrl_UserIcon(topic.publisher.iconDetail),
                            img_icon, R.drawable.default_group_user_icon, true, true, 0f, null, true);
                } else {
                    ImageHelper.setRoundImageWithCache("",
                            img_icon, R.drawable.default_group_user_icon, true, true, 0f, null, true);
                }
                tv_name.setText(FormatUtil.removeRedundantSpaceAndNewLine(topic.publisher.getuName()));
            } else {
                ImageHelper.setRoundImageWithCache("",
                        img_icon, R.drawable.default_group_user_icon, true, true, 0f, null, true);
                tv_name.setText("");
            }

            img_top.setVisibility(topic.isTop ? VISIBLE : GONE);
            // The "new" badge shows when ctime is within one hour (3,600,000 ms) of now in either
            // direction; a topic created 30 minutes ago gives 1,800,000 < 3,600,000 and is shown.
            // ctime is taken as epoch milliseconds, like System.currentTimeMillis().
            img_new.setVisibility(Math.abs(System.currentTimeMillis() - topic.ctime) < 60 * 60 * 1000L ? VISIBLE : GONE);
            img_hot.setVisibility(topic.isHot ? VISIBLE : GONE);
            img_img.setVisibility(topic.hasImage ? VISIBLE : GONE);
            img_quality.setVisibility(topic.isQuality ? VISIBLE : GONE);
            img_recommend.setVisibility(topic.isRecommend ? VISIBLE : GONE);
            // The time line shows lastPostTime, not the creation time used for the "new" badge.
            tv_time.setText(StringUtil.getTopicTime(topic.lastPostTime));
            tv_title.setText(FormatUtil.removeRedundantSpaceAndNewLine(topic.getName()));

            if (callback != null) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this topic, so a later setData on the same view
                        // installs a new listener for the new topic.
                        callback.onSelect(topic);
                    }
                });
            }
        }
    }

    public interface Callback {
        void onSelect(Topic topic);
    }
}
