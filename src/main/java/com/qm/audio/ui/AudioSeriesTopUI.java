/*
 * Header for an album page: a banner image sized to the screen width, with an info strip below it.
 * The strip shows the song total on the left and download, collect and play icon-plus-label pairs
 * on the right. setData stores the album and refresh fills the views from it. Clicks on either
 * part of a pair go to the same Callback method. While attached to a window, a CollectReceiver
 * keeps the collect pair in step with collect and cancel events for this album.
 */
package com.qm.audio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.helper.CollectedRes;
import com.qm.park.receiver.CollectReceiver;
import com.fennovo.qmpark.R;

public class AudioSeriesTopUI extends RelativeLayout implements View.OnClickListener
{
    private static final int COLOR_INFOBG = 0xFFF5F5F5;
    private static final int COLOR_TEXTCOLOR = 0xFF999999;
    
    /**
     * The width and height only set the banner's aspect ratio. The banner's real width is the
     * screen width.
     */
    private static final int BASE_IMAGE_WIDTH = 560;
    private static final int BASE_IMAGE_HEIGHT = 315;
    private static final int BASE_TEXTSIZE = 30;
    private static final int BASE_INFO_HEIGHT = 70;
    private static final int BASE_ICON_WIDTH = 44;
    private static final int BASE_ICON_HEIGHT = 48;
    private static final int BASE_TEXT_MINWIDTH = 130;
    
    /**
     * Each action has an icon and a label. Both are clickable and handled by the same onClick
     * case.
     */
    private final ImageView img;
    private final TextView totalText;
    private final View downIcon;
    private final TextView downText;
    private final View collectIcon;
    private final TextView collectText;
    private final View playAllIcon;
    private final TextView playAllText;
    
    /**
     * Stays null until setData, and refresh hides the whole view while it is null.
     */
    private AudioAlbum album;
    
    private final Callback callback;
    
    public AudioSeriesTopUI(Activity act, float ratio, Callback cb)
    {
        // The view is built on the application context. act is used only to read the screen width.
        super(act.getApplicationContext());
        
        callback = cb;
        
        Context ctx = act.getApplicationContext();
        
        int width, height;
        width = Manager.getScreenWidth(act);
        // Multiplying before dividing keeps integer precision. For example, width 1080 gives 1080
        // * 315 / 560 = 607 after truncation.
        height = width * BASE_IMAGE_HEIGHT / BASE_IMAGE_WIDTH;
        img = new ImageView(ctx);
        img.setId(R.id.audioseriestop_img);
        img.setScaleType(ScaleType.FIT_XY);
        img.setBackgroundColor(Color.LTGRAY);
        LayoutParams RLParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        img.setLayoutParams(RLParams);
        addView(img);
        
        // height is reused for the info strip. The background, totalText and button row all sit
        // BELOW the image with this same height, so they overlap in one strip.
        height = (int) (BASE_INFO_HEIGHT * ratio);
        View infoView = new View(ctx);
        infoView.setBackgroundColor(COLOR_INFOBG);
        RLParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        RLParams.addRule(RelativeLayout.BELOW, R.id.audioseriestop_img);
        infoView.setLayoutParams(RLParams);
        addView(infoView);
        
        totalText = new TextView(ctx);
        totalText.setTextColor(COLOR_TEXTCOLOR);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * ratio);
        totalText.setGravity(Gravity.CENTER_VERTICAL);
        RLParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        RLParams.addRule(RelativeLayout.BELOW, R.id.audioseriestop_img);
        RLParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RLParams.leftMargin = (int) (24 * ratio);
        totalText.setLayoutParams(RLParams);
        addView(totalText);
        
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        RLParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        RLParams.addRule(RelativeLayout.BELOW, R.id.audioseriestop_img);
        RLParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        linearLayout.setLayoutParams(RLParams);
        addView(linearLayout);
        
        // width and height are reused as the icon size shared by all three icons.
        width = (int) (BASE_ICON_WIDTH * ratio);
        height = (int) (BASE_ICON_HEIGHT * ratio);
        downIcon = new View(ctx);
        downIcon.setId(R.id.audioseriestop_downicon);
        // The selector drawable changes appearance when refresh calls setSelected on the icon.
        downIcon.setBackgroundResource(R.drawable.park_audioseries_down_selector);
        downIcon.setOnClickListener(this);
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(width, height);
        downIcon.setLayoutParams(LLParams);
        linearLayout.addView(downIcon);
        
        downText = new TextView(ctx);
        downText.setId(R.id.audioseriestop_downtext);
        downText.setTextColor(COLOR_TEXTCOLOR);
        downText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * ratio);
        // The minimum width keeps the row from shifting when a label changes length, such as
        // between "下载" and "已下载".
        downText.setMinWidth((int) (BASE_TEXT_MINWIDTH * ratio));
        downText.setOnClickListener(this);
        LLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downText.setLayoutParams(LLParams);
        linearLayout.addView(downText);
        
        collectIcon = new View(ctx);
        collectIcon.setId(R.id.audioseriestop_collecticon);
        collectIcon.setBackgroundResource(R.drawable.park_audioseries_collect_selector);
        collectIcon.setOnClickListener(this);
        LLParams = new LinearLayout.LayoutParams(width, height);
        collectIcon.setLayoutParams(LLParams);
        linearLayout.addView(collectIcon);
        
        collectText = new TextView(ctx);
        collectText.setId(R.id.audioseriestop_collecttext);
        collectText.setTextColor(COLOR_TEXTCOLOR);
        collectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * ratio);
        collectText.setMinWidth((int) (BASE_TEXT_MINWIDTH * ratio));
        collectText.setOnClickListener(this);
        LLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        collectText.setLayoutParams(LLParams);
        linearLayout.addView(collectText);
        
        playAllIcon = new View(ctx);
        playAllIcon.setId(R.id.audioseriestop_playallicon);
        playAllIcon.setBackgroundResource(R.drawable.park_audioseries_play_selector);
        playAllIcon.setOnClickListener(this);
        LLParams = new LinearLayout.LayoutParams(width, height);
        playAllIcon.setLayoutParams(LLParams);
        linearLayout.addView(playAllIcon);
        
        playAllText = new TextView(ctx);
        playAllText.setId(R.id.audioseriestop_playalltext);
        playAllText.setTextColor(COLOR_TEXTCOLOR);
        playAllText.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE * ratio);
        playAllText.setMinWidth((int) (BASE_TEXT_MINWIDTH * ratio));
        playAllText.setOnClickListener(this);
        LLParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playAllText.setLayoutParams(LLParams);
        linearLayout.addView(playAllText);
    }
    
    public void setData(AudioAlbum ab)
    {
        album = ab;
        refresh();
    }
    
    /**
     * Safe to call repeatedly. Each call rereads the album and the collected state.
     */
    public void refresh()
    {
        if (album == null)
        {
            setVisibility(View.GONE);
            return;
        }
        
        setVisibility(View.VISIBLE);
        
        // The total is passed as a format argument to the sum_songs string resource.
        totalText.setText(getResources().getString(R.string.sum_songs, album.getTotal()));
        ImageHelper.setImageWithCache(album.getThumbUrl(true), img, -1, false, false, 0.0F);
        playAllText.setText("播放");
        // Virtual albums hide the download and collect pairs and keep only play.
        if (album.isVirtual())
        {
            downIcon.setVisibility(View.GONE);
            downText.setVisibility(View.GONE);
            collectIcon.setVisibility(View.GONE);
            collectText.setVisibility(View.GONE);
        }
        else
        {
            // The type is normalized first, so variants of the two accepted types also show
            // download.
            int mType = XbResourceType.getNormalType(album.getResType());
            // only these resource types can be downloaded and played
            if (mType == XbResourceType.XBRESTYPE_ERGE_NORMAL || mType == XbResourceType.XBRESTYPE_TINGTING)
            {
                downIcon.setVisibility(View.VISIBLE);
                downText.setVisibility(View.VISIBLE);
                
                // The same selected flag is set on icon and label so both selectors switch
                // together.
                if(album.isDownload())
                {
                    downIcon.setSelected(true);
                    downText.setSelected(true);
                    downText.setText("已下载");
                }
                else
                {
                    downIcon.setSelected(false);
                    downText.setSelected(false);
                    downText.setText("下载");
                }
            }
            else
            {
                // Any other type hides play as well as download.
                downIcon.setVisibility(View.GONE);
                downText.setVisibility(View.GONE);
                playAllIcon.setVisibility(View.GONE);
                playAllText.setVisibility(View.GONE);
            }
            
            // Collect is shown for every non-virtual album, whatever its type.
            collectIcon.setVisibility(View.VISIBLE);
            collectText.setVisibility(View.VISIBLE);
            
            // The collected state comes from CollectedRes, keyed by the album's orid.
            if (CollectedRes.isCollected(album.getOrid()))
            {
                collectIcon.setSelected(true);
                collectText.setSelected(true);
                collectText.setText("已收藏");
            }
            else
            {
                collectIcon.setSelected(false);
                collectText.setSelected(false);
                collectText.setText("收藏");
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Icon and label share case labels, so tapping either does the same thing.
        case R.id.audioseriestop_playalltext:
        case R.id.audioseriestop_playallicon:
            callback.playAll();
            break;
        case R.id.audioseriestop_downtext:
        case R.id.audioseriestop_downicon:
            // An album already downloaded gets a toast instead of a downAll call.
            if(album.isDownload())
            {
                Toast.makeText(getContext(), "专辑已下载", Toast.LENGTH_LONG).show();
            }
            else
            {
                callback.downAll();
            }
            break;
        case R.id.audioseriestop_collecttext:
        case R.id.audioseriestop_collecticon:
            // The choice between collect and cancel is read from CollectedRes at click time, not
            // from the view's selected flag.
            if(CollectedRes.isCollected(album.getOrid()))
            {
                callback.cancelCollect(album);
            }
            else
            {
                callback.collect(album);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Created lazily on the first attach and reused across later attach and detach cycles.
     */
    private CollectReceiver collectReceiver;
    @Override
    protected void onAttachedToWindow()
    {
        if (collectReceiver == null)
        {
            collectReceiver = new CollectReceiver(new CollectReceiver.Callback()
            {
                
                @Override
                public void onCollect(String resId, int type)
                {
                    // The event counts only when the id is non-null, the type passes
                    // needDealCollect, the album is not virtual and the ids match. Only the views
                    // change here; CollectedRes is not written.
                    if(resId!=null && AudioAlbum.needDealCollect(type) && !album.isVirtual() && resId.equals(album.getOrid()))
                    {
                        collectIcon.setSelected(true);
                        collectText.setSelected(true);
                        collectText.setText("已收藏");
                    }
                }
                
                @Override
                public void onCancelCollect(String resId, int type)
                {
                    if(resId!=null && AudioAlbum.needDealCollect(type) && !album.isVirtual() && resId.equals(album.getOrid()))
                    {
                        collectIcon.setSelected(false);
                        collectText.setSelected(false);
                        collectText.setText("收藏");
                    }
                }
            });
        }
        // Registered on every attach; onDetachedFromWindow unregisters it, so each attach is
        // paired with a detach.
        collectReceiver.register(getContext());
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Relies on onAttachedToWindow having created the receiver earlier.
        collectReceiver.unRegister(getContext());
        super.onDetachedFromWindow();
    }
    
    /**
     * Implemented by the host. downAll is called only for albums not yet downloaded, and collect
     * and cancelCollect receive the album currently shown.
     */
    public static interface Callback 
    {
        public void playAll();
        public void downAll();
        public void collect(AudioAlbum album);
        public void cancelCollect(AudioAlbum album);
    }
}
