/*
 * Extends the book bean with per-shelf reading state: bookmark, last read time, reading mode,
 * playback switches, a material id and a group id. It also carries its own download URL, which
 * replaces the inherited one. Setting the book type always replaces the bookmark, so setBookType
 * must come before any setBookMark whose value should survive. The copy constructor builds a shelf
 * entry from another book bean and marks it as not downloaded.
 */
package com.qm.xingbook.bean;

import com.qm.bean.BookMark;
import com.qm.bean.GameBookMark;
import com.qm.bean.PageBookMark;

/**
 * 书架上的书籍对象
 *
 */
public class XingBookShelfBean extends XingBookBean {
    private static final long serialVersionUID = -7692506058497534819L;
    /**
     * Starts null and is the only source for getDownUrl, so a shelf bean has no URL until
     * setDownUrl is called.
     */
    private String downurl = null;
    private BookMark bookMark;
    private long rtime = 0;    // 最近阅读时间
    private int readMode = READMODE_NORMAL; // 阅读模式：默认读、录音、催眠

    private boolean autoFlip = false;    // 自动翻页
    private boolean voiceOpen = true;    // 语音开关
    private boolean loopPlay = false;    // 循环录音
    private int materialId = -1;    // 催眠素材Id
    private boolean MusicOpen = true;
    private int groupId = 0;    // 书籍所属的分组Id

    public final static int READMODE_NORMAL = 0;
    public final static int READMODE_RECORD = 1;
    public final static int READMODE_SLEEP = 2;

    public XingBookShelfBean(int resType) {
        super(resType);
    }

    /**
     * The implicit super() call gives this entry resource type 48, whatever type the source bean
     * had.
     */
    public XingBookShelfBean(XingBookBean myselfTellStory) {
        setOrid(myselfTellStory.getOrid());
        setName(myselfTellStory.getName());
        setDownstate(DOWNSTATE_UNDOWNLOAD);
        // This runs the overriding setBookType, so the new entry also gets a fresh empty bookmark
        // matching its type.
        setBookType(myselfTellStory.getBookType());
        setLanguage(myselfTellStory.getLanguage());
        setBrief(myselfTellStory.getBrief());
        setSummary(myselfTellStory.getSummary());
        setdVersion(myselfTellStory.getlVersion());
        setlVersion(myselfTellStory.getlVersion());
        setThumb(myselfTellStory.getThumb());
    }

    /**
     * setBookType is not called here, so bookMark stays null until a type or bookmark is set.
     */
    public XingBookShelfBean(String orid, String name) {
        setOrid(orid);
        setName(name);
    }

    public BookMark getBookMark() {
        return bookMark;
    }

    public void setBookMark(BookMark bookMark) {
        this.bookMark = bookMark;
    }

    public long getRtime() {
        return rtime;
    }

    public void setRtime(long rtime) {
        this.rtime = rtime;
    }

    public int getReadMode() {
        return readMode;
    }

    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public boolean isAutoFlip() {
        return autoFlip;
    }

    public void setAutoFlip(boolean autoFlip) {
        this.autoFlip = autoFlip;
    }

    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    public void setVoiceOpen(boolean voiceOpen) {
        this.voiceOpen = voiceOpen;
    }

    public boolean isLoopPlay() {
        return loopPlay;
    }

    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    public int getMaterialId() {
        return materialId;
    }

    public void setMaterialId(int materialId) {
        this.materialId = materialId;
    }

    public boolean isMusicOpen() {
        return MusicOpen;
    }

    public void setMusicOpen(boolean musicOpen) {
        MusicOpen = musicOpen;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void setBookType(int booktype) {
        super.setBookType(booktype);
        // Type 8 gets a GameBookMark and every other type a PageBookMark, both created with an
        // empty string, so any earlier bookmark is discarded.
        if (getBookType() == 8)
            this.setBookMark(new GameBookMark(""));
        else
            this.setBookMark(new PageBookMark(""));
    }

    public void setDownUrl(String downurl) {
        this.downurl = downurl;
    }

    @Override
    public String getDownUrl() {
        return downurl;
    }
}
