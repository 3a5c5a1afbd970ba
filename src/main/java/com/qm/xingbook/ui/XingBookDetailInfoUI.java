/*
 * Fills a book detail header, inflated from a layout resource, with the cover image, name, age
 * range, publisher, a fixed category label, a like count and a collect count. The constructor
 * looks up every child view once; setup adds the layout params; bindData copies the fields from a
 * XingBookStoreBean. Fields that bindData skips keep the text that was already in the layout.
 */
package com.qm.xingbook.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qm.common.ImageHelper;
import com.qm.xingbook.bean.XingBookStoreBean;
import com.fennovo.qmpark.R;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * @ClassName XingBookDetailInfoUI
 * @Description 星书详情页 基本信息布局
 */
public class XingBookDetailInfoUI extends AutoRelativeLayout {
    private float uiScale;
    private ImageView img_pic;
    private TextView txt_name;
    private TextView txt_comment;
    private TextView txt_recommend;
    private TextView txt_ageSection;
    private TextView txt_publisher;
    private TextView txt_mi;
    private AutoRelativeLayout mainLayout;

    @SuppressLint("NewApi")
    public XingBookDetailInfoUI(Context context, float _uiScale, LayoutParams params) {
        super(context);
        View view = View.inflate(context, R.layout.ui_xingbook_detail_info, null);
        // The inflated root is used directly as this view's single child.
        mainLayout = (AutoRelativeLayout) view;

        //星书图片
        AutoRelativeLayout imgLayout = (AutoRelativeLayout) mainLayout.findViewById(R.id.ui_xingbook_detail_info_img_layout);
        img_pic = (ImageView) imgLayout.findViewById(R.id.ui_xingbook_detail_info_img);

        //星书收藏和点赞
        AutoRelativeLayout bottomLayout = (AutoRelativeLayout) mainLayout.findViewById(R.id.resource_unit_ui_layout_info);
        txt_comment = (TextView) bottomLayout.findViewById(R.id.resource_unit_ui_info_text_right);
        txt_recommend = (TextView) bottomLayout.findViewById(R.id.resource_unit_ui_info_text_left);

        //星书详情
        AutoLinearLayout detailLayout = (AutoLinearLayout) mainLayout.findViewById(R.id.ui_xingbook_detail_info_detail_layout);
        txt_name = (TextView) detailLayout.findViewById(R.id.ui_xingbook_detail_info_detail_name);
        txt_ageSection = (TextView) detailLayout.findViewById(R.id.ui_xingbook_detail_info_detail_age);
        txt_publisher = (TextView) detailLayout.findViewById(R.id.ui_xingbook_detail_info_detail_publisher);
        txt_mi = (TextView) detailLayout.findViewById(R.id.ui_xingbook_detail_info_detail_mi);
        addView(mainLayout);
        uiScale = _uiScale;
    }

    public static XingBookDetailInfoUI setup(Context context, float uiScale, LayoutParams params) {
        XingBookDetailInfoUI view = new XingBookDetailInfoUI(context, uiScale, params);
        view.setLayoutParams(params);
        return view;
    }

    public void bindData(XingBookStoreBean bookStoreBean) {
        if (bookStoreBean == null) {
            return;
        }

        // The cover loads only when a URL exists; the scale-type tag is set on the view before
        // ImageHelper is called.
        if (bookStoreBean.getThumbUrl(true) != null) {
            img_pic.setTag(R.id.imageview_tag_scaletype, ImageView.ScaleType.FIT_XY);
            ImageHelper.setImageWithCache(bookStoreBean.getThumbUrl(true),
                    img_pic, -1, false, true, 10);
        }

        setText(txt_name, "", bookStoreBean.getName(), "");
        // With min age 3 and max age 6 this shows "年龄: 3~6岁".
        setText(txt_ageSection, "年龄: ", String.valueOf(bookStoreBean.getMinAge()) + "~" + String.valueOf(bookStoreBean.getMaxAge()), "岁");
        setText(txt_publisher, "出版社: ", bookStoreBean.getOwner(), "");
        // Always passes 0, so the label shown is the one getMiName returns for 0.
        setText(txt_mi, "多元智能属性: ", getMiName(0), "");

        if (bookStoreBean.getLikeNumStr() != null) {
            txt_comment.setText(bookStoreBean.getLikeNumStr());
        }
        // A collect count of zero or less leaves the layout's own text unchanged.
        if (bookStoreBean.getCollectNum() > 0) {
            txt_recommend.setText(String.valueOf(bookStoreBean.getCollectNum()));
        }

    }

    /**
     * A null detail or suffix becomes an empty string, so a missing value shows just the prefix
     * instead of the word "null".
     */
    private void setText(@NonNull TextView obj, @NonNull String perfix, String detail, String suffix) {
        StringBuilder _builder = new StringBuilder();
        _builder.append(perfix);
        _builder.append(detail == null ? "" : detail);
        _builder.append(suffix == null ? "" : suffix);
        obj.setText(_builder.toString());
    }

    private String getMiName(@NonNull int mi) {
        // Any value other than 0 gets the second label.
        if (mi == 0) {
            return "自我认知";
        }
        return "智利开发";
    }
}
