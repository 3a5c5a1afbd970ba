/*
 * Represents one audio track: its album links, download and play times, and where its lyrics and
 * audio are loaded from. AudioAlbum stamps albumid and albumName for real albums and playAlbumId
 * for virtual ones. getPlayAlbumId prefers playAlbumId, so playback can follow a virtual album
 * while the track keeps its real album. getPlayUrl prefers a downloaded local file over the
 * inherited URL.
 */
package com.qm.audio.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.common.XbResourceType;
import com.qm.park.common.Constant;
import com.qm.service.download.DownloadResouceBean;

import java.io.File;
import java.io.Serializable;

public class AudioBean extends XbResource implements Serializable {
    public static final int AUDIO_TYPE_BABYMUSIC = 0x40; // 听乐
    public static final int AUDIO_TYPE_LISTENSTORY = 0x50; // 听乐

    public static final int AUDIO_TYPE_UNKOWN = AUDIO_TYPE_BABYMUSIC;
    private static final long serialVersionUID = -5389302127283826105L;
    private String albumName;// 专辑名字
    private String albumid;//听听or听乐专辑

    private String bookId;// 关联书籍的ID
    private int ref;// 关联编号
    private long dtime;//下载时间
    private long rtime;//音频详情，记录播放时间使用
    private String playAlbumId;//播放是特殊处理专辑ID

    public AudioBean(int type) {
        super(type);
    }

    /**
     * downres must not be null. Its task type picks the audio type, and then its id and name are
     * copied in.
     */
    public AudioBean(DownloadResouceBean downres) {
        super(getTypeFromTask(downres.getTaskType()));
        setOrid(downres.getId());
        setName(downres.getName());
    }

    private static int getTypeFromTask(int taskType) {
        // Task type 4 maps to AUDIO_TYPE_BABYMUSIC, and every other task type maps to
        // AUDIO_TYPE_LISTENSTORY.
        return taskType == 4 ? AUDIO_TYPE_BABYMUSIC : AUDIO_TYPE_LISTENSTORY;
    }

    public AudioBean(int type, String orId, String name, String albumname, long duration) {
        super(type);
        setOrid(orId);
        this.albumName = albumname;
        setName(name);
        setDuration(duration);
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookid) {
        this.bookId = bookid;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumname) {
        this.albumName = albumname;
    }

    public String getAlbumid() {
        return albumid;
    }

    public void setAlbumid(String albumid) {
        this.albumid = albumid;
    }

    public void setReserveAlbumid(String albumid) {
        // Fills albumid only when none is set yet, so an ID already given by an album is kept.
        // setReserveAlbumName does the same for the name.
        if (this.albumid == null)
            this.albumid = albumid;
    }

    public void setReserveAlbumName(String albumname) {
        if (albumName == null)
            this.albumName = albumname;
    }

    public long getDtime() {
        return dtime;
    }

    public void setDtime(long dtime) {
        this.dtime = dtime;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    @Override
    public String getPlayUrl() {
        // For orid "a1" the local path is FILE_AUDIO_DIR + "a1.mp4". If no file exists there, the
        // inherited play URL is returned instead.
        String localUrl = Constant.AUDIOFILE.FILE_AUDIO_DIR + getOrid() + ".mp4";
        if (!new File(localUrl).exists()) {
            localUrl = super.getPlayUrl();
        }
        return localUrl;
    }

    public void setDownstateByTaskItemState(int state) {
        setDownstate(getDownstateByTaskItemState(state));
    }

    public String getLikeNumStr() {
        return StringUtil.getViewNumString(getPoint());
    }

    public String getPlayAlbumId() {
        // Falls back to albumid when no virtual album has set a play album ID.
        return playAlbumId != null ? playAlbumId : albumid;
    }

    public void setPlayAlbumId(String playAlbumId) {
        this.playAlbumId = playAlbumId;
    }

    public String getLyricUrl() {
        // For thumb "t9", the result is the default CDN base followed by
        // "/sto/audiocontent/lrc/t9.yclrc".
        return new StringBuilder(SERVER_CDN_DEFAULT).append("/sto/audiocontent/lrc/").append(getThumb()).append(".yclrc").toString();
    }

    public static String getLyricUrl(String thumb) {
        return new StringBuilder(SERVER_CDN_DEFAULT).append("/sto/audiocontent/lrc/").append(thumb).append(".yclrc").toString();
    }

    @Override
    public DownloadResouceBean getDownloadResouceBean() {
        // Builds a new task object on each call from the orid, name, download URL and task type.
        DownloadResouceBean downTask = new DownloadResouceBean(getOrid(), getName(), getDownUrl(), getDownTaskType());
        return downTask;
    }

    @Override
    public void parserList13Data(String s) {
        // Only XBRESTYPE_ERGE_DONGHUA resources parse this field; for other types it is ignored.
        if (getResType() == XbResourceType.XBRESTYPE_ERGE_DONGHUA) {//是动画
            String[] siteInfos = s.split(",");
            // The first comma-separated field is the video play type, with 0 passed as the
            // fallback; the second field is optional. For "2,abc" the play type is 2 and the
            // parameters are "abc".
            setVideoPlayType(StringUtil.toInt(siteInfos[0], 0));
            if (siteInfos.length >= 2) {//动画的时候视频第一集等信息；
                setVideoPlayParams(siteInfos[1]);
            }
        }
    }

    @Override
    public void parserQita(String qOtherInfo) {
        super.filterParserData(qOtherInfo);
    }
}
