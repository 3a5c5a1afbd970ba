/*
 * Builds one list row for an audio item: a scaled cover image on the left, and to its right a
 * column with a one-line title above an optional row of recommend count and tag, with a divider
 * along the bottom. Every size is a base value multiplied by uiScale, so the whole row scales as
 * one. The constructor only builds the views. setData, or setAudioBean directly, fills them from
 * an AudioBean, and a click on the row opens the resource activity for whichever bean was last
 * bound.
 */
package com.qm.audio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qm.audio.bean.AudioBean;
import com.qm.bean.XbResource;
import com.qm.common.ImageHelper;
import com.qm.common.XbResourceType;
import com.qm.park.common.ui.IXbResUI;
import com.qm.park.ui.ParkUIUtils;
import com.fennovo.qmpark.R;

/**
 * 音频子块内item
 */
public class BlockAudioItemUI_Donghua extends RelativeLayout implements IXbResUI
{
    /**
     * ARGB colours; the high byte 0xff makes each fully opaque.
     */
    private static final int COLOR_NAME_TEXTCOLOR = 0xff333333;
    private static final int COLOR_OTHER_TEXTCOLOR = 0xff666666;
    private static final int COLOR_INTEL_TEXTCOLOR = 0xffff7937;
    /**
     * Base sizes are pixels before scaling; at uiScale 0.5 the title is drawn at 16.8px and the
     * other texts at 12px.
     */
    private static final float BASE_NAME_TEXTSIZE = 33.6f;
    private static final int BASE_OTHER_TEXTSIZE = 24;

    private static final int BASE_IMG_HEGIHT = 98;
    private static final int BASE_IMG_WIDTH = 168;

    /**
     * Height of the row's content; the info column height and the divider position both derive
     * from it.
     */
    private static final int BASE_HEIGHT = 126;

    private static final int BASE_LEFT = 35;
    private static final int BASE_RIGHT = 20;
    private static final int BASE_INFO_LEFT = 16;

    private final Activity act;
    private final float uiScale;
    
    private final ImageView imgView;
    private final LinearLayout otherLayout;
    private final TextView nameView;
    private final TextView recommendView;
    private final TextView intelView;
    private final View lineView;
    
    /**
     * Written by setAudioBean and read by the click listener; until a non-null bean is bound,
     * clicks do nothing.
     */
    private AudioBean audio;

    @SuppressLint("NewApi")
    public BlockAudioItemUI_Donghua(Activity act, float uiScale) 
    {
        // Views are built on the application context, while act is kept so the click handler can
        // start an activity from it.
        super(act.getApplicationContext());
        this.act = act;
        this.uiScale = uiScale;

        Context context = act.getApplicationContext();
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                if(audio != null) 
                {
                    XbResourceType.startResourceActivity(BlockAudioItemUI_Donghua.this.act,
                            audio);
                }
            }
        });

        // Casting truncates, so at uiScale 1.5 the cover's left margin is 52 (from 52.5) and its
        // top margin is 21.
        int left = (int) (BASE_LEFT * uiScale);
        int top = (int) (14 * uiScale);
        // 封面
        imgView = new ImageView(context);
        // The id lets infoLayout's RIGHT_OF rule anchor to the cover.
        imgView.setId(R.id.audioitem_donghua_img);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // setBackground exists only from API 16; older devices get the same ParkUIUtils drawable
        // through setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16)
            imgView.setBackground(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, (int) (10 * uiScale), 0xffCCCCCC));
        else
            imgView.setBackgroundDrawable(ParkUIUtils.getGradientDrawable(0, 0x00ffffff, (int) (10 * uiScale), 0xffCCCCCC));
        // The cover is 168x98 base units, so with the 14 top margin it ends at 112, inside the 126
        // row height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (BASE_IMG_WIDTH * uiScale), (int) (BASE_IMG_HEGIHT * uiScale));
        params.topMargin = top;
        params.leftMargin = left;
        imgView.setLayoutParams(params);
        addView(imgView);
        
        // left is reused here as the gap between the cover and the text column.
        left = (int) (BASE_INFO_LEFT * uiScale);
        int right = (int) (BASE_RIGHT * uiScale);
        // 排版
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // -1 is MATCH_PARENT, so the column takes the width right of the cover minus its margins;
        // its fixed height lets CENTER_VERTICAL centre the texts within the row.
        params = new RelativeLayout.LayoutParams(-1, (int) (BASE_HEIGHT * uiScale));
        params.addRule(RelativeLayout.RIGHT_OF, R.id.audioitem_donghua_img);
        params.leftMargin = left;
        params.rightMargin = right;
        infoLayout.setLayoutParams(params);
        addView(infoLayout);
        // 名称
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE* uiScale);
        nameView.setTextColor(COLOR_NAME_TEXTCOLOR);
        // Long titles are cut with an ellipsis instead of wrapping and growing the row.
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        infoLayout.addView(nameView);
        // 推荐数和智能标签的容器
        otherLayout = new LinearLayout(context);
        otherLayout.setOrientation(LinearLayout.HORIZONTAL);
        infoLayout.addView(otherLayout);
        
        // Gap between the recommend count and the tag.
        int spaceing = (int) (25 * uiScale);
        // 推荐数
        recommendView = new TextView(context);
        recommendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OTHER_TEXTSIZE * uiScale);
        recommendView.setTextColor(COLOR_OTHER_TEXTCOLOR);
        recommendView.setSingleLine();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recommendView.setLayoutParams(llp);
        otherLayout.addView(recommendView);
        // 智能标签
        intelView = new TextView(context);
        intelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_OTHER_TEXTSIZE * uiScale);
        intelView.setTextColor(COLOR_INTEL_TEXTCOLOR);
        intelView.setSingleLine();
        LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp1.leftMargin = spaceing;
        intelView.setLayoutParams(llp1);
        otherLayout.addView(intelView);

        // setCompoundDrawables draws with the bounds set here, so each icon is a 28*uiScale
        // square; without setBounds the drawable keeps empty bounds and draws nothing.
        Drawable drawable = context.getResources().getDrawable(R.drawable.park_tellstory_star);
        drawable.setBounds(0, 0, (int) (28 * uiScale), (int) (28 * uiScale));
        intelView.setCompoundDrawablePadding((int) (5 * uiScale));
        intelView.setCompoundDrawables(drawable, null, null, null);
        
        drawable = context.getResources().getDrawable(R.drawable.park_today_recommend_blue);
        drawable.setBounds(0, 0, (int) (28 * uiScale), (int) (28 * uiScale));
        recommendView.setCompoundDrawablePadding((int) (8 * uiScale));
        recommendView.setCompoundDrawables(drawable, null, null, null);
        // 底线
        lineView = new View(context);
        lineView.setBackgroundColor(0xffcccccc);
        // The divider is one unscaled pixel tall, placed at BASE_HEIGHT*uiScale - 1 so it fills
        // the row's last pixel line; at uiScale 1 its top is 125.
        params = new RelativeLayout.LayoutParams(-1, 1);
        params.topMargin = (int) (BASE_HEIGHT* uiScale - 1);
        lineView.setLayoutParams(params);
        addView(lineView);
    }

    
    /**
     * A null bean hides the whole row and keeps the previous audio field; otherwise the row is
     * shown and showOther and showLine toggle the second text row and the divider.
     */
    public void setAudioBean(AudioBean audio, boolean showOther, boolean showLine, boolean showDnum)
    {
        if(audio == null) {
            setVisibility(View.GONE);
            return;
        }

        setVisibility(View.VISIBLE);
        this.audio = audio;
        // When getOd() is positive its value plus a dot, such as "3.", is passed as the first
        // format argument; otherwise an empty string is passed.
        nameView.setText(getResources().getString(R.string.audio_name_text, (audio.getOd() > 0 ? (audio.getOd() + ".") : ""), audio.getName()));
        // The image corner radius, 10*uiScale, matches the radius given to the cover background.
        ImageHelper.setImageWithCache(this.audio.getThumbUrl(false), imgView, -1, false, true, 10 * uiScale);
        
        if(showOther) 
        {
            String text = audio.getLikeNumStr();
            recommendView.setText(text);
            text = audio.getFirstIntelName();
            // The tag is hidden for a null or empty name, and its text is cleared so a reused row
            // does not keep an old tag.
            if(text != null && !"".equals(text)) 
            {
                intelView.setVisibility(View.VISIBLE);
                intelView.setText(text);
            } else {
                intelView.setVisibility(View.GONE);
                intelView.setText(null);
            }
            
            otherLayout.setVisibility(View.VISIBLE);
        } else {
            otherLayout.setVisibility(View.GONE);
        }
        
        if(showLine) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
        }
        
    }


    @Override
    public int getResType() 
    {
        return XbResourceType.XBRESTYPE_ERGE_DONGHUA;
    }


    /**
     * A res that is not an AudioBean makes the cast throw; the exception is caught, audio stays
     * null, and the row is hidden. Bound rows always show the second text row and the divider.
     */
    @Override
    public void setData(XbResource res, int blockResType, boolean needTopPadding) 
    {
        AudioBean audio = null;
        try{
            audio = (AudioBean) res;
        }catch(Exception e){
            e.printStackTrace();
        }
        
        setAudioBean(audio, true, true, true);
    }

}
