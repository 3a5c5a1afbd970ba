/*
 * Shows one audio entry of a "today" block using the inherited resource-unit layout, and plays or
 * pauses it when its picture is tapped. setData picks the audio entries of the block, stores the
 * chosen one as the picture's tag and keeps the list, so playAudio can queue the whole list as an
 * album that starts at the tapped entry. Player and retriever broadcast receivers are registered
 * when the view is attached to a window and unregistered when it is detached.
 */
package com.qm.park.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.park.bean.TodayBlock;
import com.qm.ting.activity.TingPlayAct;
import com.qm.ting.play.TingRetriever;
import com.qm.ting.receiver.PlayerStateReceiver;
import com.qm.ting.receiver.TingRetrieverReceiver;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

public class TodayAudioItemUI extends ResourceUnitUI {

    private TodayBlock block;

    public TodayAudioItemUI(Context context, float uiScale, ResourceUnitUI.Callback callback,
                            AutoRelativeLayout.LayoutParams params) {
        super(context, uiScale, callback, params);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap does something only when a callback was supplied and the picture's tag
                // holds an AudioBean set by setData; the callback itself is never called. The
                // picture's selected state decides between pause and play.
                if (callback != null) {
                    Object object = v.getTag();
                    if (object != null && object instanceof AudioBean) {
                        if (v.isSelected()) {
                            pauseAudio();
                        } else {
                            final AudioBean todayMusic = (AudioBean) object;
                            playAudio(todayMusic);
                        }
                    }
                }
            }
        };
        img_pic.setOnClickListener(listener);
    }

    /**
     * Adds nothing; the layout built by the superclass is used as is.
     */
    @Override
    @SuppressLint("NewApi")
    public void createContentLayout() {

    }

    /**
     * Created on the first attach and reused on later attaches; it is unregistered on each detach.
     */
    private PlayerStateReceiver playerStateReceiver = null;
    private TingRetrieverReceiver cdRetrieverReceiver = null;
    /**
     * Set by the same setData call that tags the picture, so a tap cannot reach playAudio before
     * this list exists.
     */
    private ArrayList<XbResource> audioBeans;
    private AudioBean audioBean;

    @Override
    public void setData(Object object, int position) {
        if (object instanceof TodayBlock) {
            block = (TodayBlock) object;
            // 80: audio block, -1: mixed block
            if (block != null && (block.getResType() == XbResourceType.XBRESTYPE_TINGTING
                    || block.getResType() == 0xffffffff)
                    && block.getContents() != null && block.getContents().size() > 0) {
                setVisibility(View.VISIBLE);
                audioBeans = new ArrayList<XbResource>();

                // For a mixed block only entries whose own type is audio are kept, so position
                // indexes this filtered list: contents [video, audio, audio] with position 1 picks
                // the second audio. A position past the list throws, and the chosen entry is cast
                // to AudioBean.
                if (block.getResType() == 0xffffffff) {
                    for (XbResource baseBean : block.getContents()) {
                        if (baseBean.getResType() == XbResourceType.XBRESTYPE_TINGTING) {
                            audioBeans.add(baseBean);
                        }
                    }
                } else {
                    audioBeans = block.getContents();
                }
                audioBean = (AudioBean) audioBeans.get(position);
                // Falls back to the brief as the title when the name is null.
                super.setDefault(
                        audioBean.getThumbUrl(true),
                        audioBean.getLikeNumStr(),
                        "",
                        (audioBean.getName() == null ? audioBean.getBrief() : audioBean
                                .getName()));
                img_pic.setTag(audioBean);

                onDataChange(block.getResType(), block.getName(),
                        block.getFirstIntelName());
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * The album holds every entry of the last list, in order. playingIndex is the last entry whose
     * orid equals the tapped one: with orids [a, b, c], tapping b gives 1. It stays 0 when the
     * tapped audio has no orid or nothing matches. The album id is a fixed prefix plus the current
     * time in milliseconds.
     */
    public void playAudio(AudioBean audio) {
        int albumType = audio.getSeriesType();

        AudioAlbum album = new AudioAlbum(albumType);
        album.setOrid("CCCCCCCCCCCCCCCCCCC" + System.currentTimeMillis());
        int playingIndex = 0;
        for (int i = 0, len = audioBeans.size(); i < len; i++) {
            album.addItem(audioBeans.get(i));
            if (audio.getOrid() != null && audio.getOrid().equals(audioBeans.get(i).getOrid())) {
                playingIndex = i;
            }
        }
        album.setName("今日推荐");
        Toast.makeText(getContext(), "即将播放，请稍候···", Toast.LENGTH_SHORT).show();
        TingPlayAct.startInsetAudio(album, playingIndex, getContext(), false, false);
    }

    /**
     * Sends the pause action as a service intent limited to this app's package; Android 5.0 and
     * later reject implicit service intents, and setPackage avoids that.
     */
    public void pauseAudio() {
        Intent mIntent = new Intent();
        mIntent.setAction("com.xingpark.ting.play.musicservice.action.PAUSE");
        mIntent.setPackage(getContext().getPackageName());
        getContext().startService(mIntent);
    }

    @Override
    protected void onAttachedToWindow() {
        registerReceiver();
        super.onAttachedToWindow();
    }

    /**
     * Both receivers are created in onAttachedToWindow, so this depends on that method having run
     * first.
     */
    @Override
    protected void onDetachedFromWindow() {
        // 反注册广播
        playerStateReceiver.unRegister(getContext());
        cdRetrieverReceiver.unRegister(getContext());
        super.onDetachedFromWindow();
    }

    private void registerReceiver() {
        if (playerStateReceiver == null) {
            playerStateReceiver = new PlayerStateReceiver(new PlayerStateReceiver.CallBack() {

                @Override
                public void onStopped() {
                    AudioBean music = TingRetriever.getInstance(getContext())
                            .getCurrentItem();
                    if (music != null) {
                        for (int i = 0; i < 3; i++) {
                        }
                    }
                }

                @Override
                public void onRetrieving() {

                }

                @Override
                public void onPreparing() {

                }

                @Override
                public void onPlaying() {
                    AudioBean music = TingRetriever.getInstance(getContext())
                            .getCurrentItem();
                    if (music != null) {
                        for (int i = 0; i < 3; i++) {
                        }
                    }
                }

                @Override
                public void onPause() {
                    AudioBean music = TingRetriever.getInstance(getContext())
                            .getCurrentItem();
                    if (music != null) {
                        for (int i = 0; i < 3; i++) {
                        }
                    }
                }

                @Override
                public void onCompletion() {
                    AudioBean music = TingRetriever.getInstance(getContext())
                            .getCurrentItem();
                    if (music != null) {
                        for (int i = 0; i < 3; i++) {
                        }
                    }
                }
            });
        }
        playerStateReceiver.register(getContext());

        // A new retriever receiver is created on every attach; the previous one was unregistered
        // in onDetachedFromWindow.
        cdRetrieverReceiver = new TingRetrieverReceiver(new TingRetrieverReceiver.CallBack() {

            @Override
            public void onSelectedChange() {
                AudioBean music = TingRetriever.getInstance(getContext())
                        .getCurrentItem();
                if (music != null) {
                    for (int i = 0; i < 3; i++) {
                    }
                }
            }
        });
        cdRetrieverReceiver.register(getContext());
    }

}
