/*
 * Models an audio album as a series resource whose items are AudioBeans, and builds and recognizes
 * the IDs of virtual albums. addItem, setOrid and setName stamp each matching item with the
 * album's ID and name. For a virtual album they set only a play album ID, so items keep their real
 * album. isVirtual decides this from the orid alone, matching six fixed IDs and eight prefixes, so
 * the orid should be set before items are added, or set again afterwards. A bit mask records
 * download and collect state, and checkAlbumMarkAndAudioDownstate reloads it from the database
 * together with each item's download state.
 */
package com.qm.audio.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.bean.XbResourceSeries;
import com.qm.common.XbResourceType;
import com.qm.park.helper.DatabaseHelper;
import com.qm.service.download.DownloadResouceBean;

import java.util.ArrayList;

/**
 * 听乐专辑实体（系列资源）
 * 虚拟专辑ORID编码规则：
 * 1.搜索虚拟专辑      AAAAAAAAAAAAAAAAAAA+当前毫秒时间
 * 2.听听搜索虚拟专辑    BBBBBBBBBBBBBBBBBBB+当前毫秒时间
 * 3.六个预置虚拟专辑（热门、收藏、下载）
 * 4.PH积累、SC收藏、LC播放记录  前缀+tag
 * DDDDDDDDDDDDDDDDDDDDDDDDPHER      PH积累听乐虚拟专辑
 * DDDDDDDDDDDDDDDDDDDDDDDDPHTT      PH积累听听虚拟专辑
 * DDDDDDDDDDDDDDDDDDDDDDDDSCER      SC收藏听乐虚拟专辑
 * DDDDDDDDDDDDDDDDDDDDDDDDSCTT      SC收藏听听虚拟专辑
 * DDDDDDDDDDDDDDDDDDDDDDDDLCER      LC播放记录听乐虚拟专辑
 * DDDDDDDDDDDDDDDDDDDDDDDDLCTT      LC播放记录听听虚拟专辑
 */
public class AudioAlbum extends XbResourceSeries {
    private static final long serialVersionUID = -7657561223094672134L;

    //搜索听乐资源虚拟专辑ID
    private static final String ALBUM_ID_ERGE_SEARCHSTART = "AAAAAAAAAAAAAAAAAAA";
    // 听听资源虚拟专辑ID
    private static final String ALBUM_ID_TINGTING_SEARCHSTART = "BBBBBBBBBBBBBBBBBBB";
    // PH积累，LC,SC虚拟专辑ID
    private static final String ALBUM_ID_ERGE_PHSTART = "DDDDDDDDDDDDDDDDDDDDDDDDPHER";
    private static final String ALBUM_ID_ERGE_SCSTART = "DDDDDDDDDDDDDDDDDDDDDDDDSCER";
    private static final String ALBUM_ID_ERGE_LCSTART = "DDDDDDDDDDDDDDDDDDDDDDDDLCER";

    private static final String ALBUM_ID_TINGTING_PHSTART = "DDDDDDDDDDDDDDDDDDDDDDDDPHTT";
    private static final String ALBUM_ID_TINGTING_SCSTART = "DDDDDDDDDDDDDDDDDDDDDDDDSCTT";
    private static final String ALBUM_ID_TINGTING_LCSTART = "DDDDDDDDDDDDDDDDDDDDDDDDLCTT";


    // 听乐相关资源虚拟专辑ID
    public static final String ALBUM_ID_AUDIO_TODAYLINK = "CCCCCCCCCCCCCCCCCCC";

    // 听听相关资源虚拟专辑ID
    public static final String ALBUM_ID_LINK = "f2bad3d750e04cfc9907284c5d381d38";
    //听听 热门、下载、聚集

    private static final String ALBUM_ID_BABYMUSIC_HOTLIST = "9598e18a97fe46c080d78afe71e89040";
    private static final String ALBUM_ID_BABYMUSIC_COLLECTAUDIOS = "8b684e5070d041a68cd25fd8225d70fa";
    private static final String ALBUM_ID_BABYMUSIC_DOWNAUDIOS = "a9f8ff5e039f4e71a77d936fd6a5ec38";


    //听乐 热门、下载、聚集
    private static final String ALBUM_ID_LISTENSTORY_HOTLIST = "57d910e228294d1080bb4af3053ea951";
    private static final String ALBUM_ID_LISTENSTORY_COLLECTAUDIOS = "3f3ba4a7b2b34b2d8f8827f9807a3ec1";
    private static final String ALBUM_ID_LISTENSTORY_DOWNAUDIOS = "ebb218faa14a4a7c8f2c61788621b3e4";



    /**
     * Appends the current time in milliseconds to the search prefix, so isVirtual recognizes the
     * result. Two calls in the same millisecond return the same ID.
     */
    public static String getErgeSearchAlbumId() {
        return ALBUM_ID_ERGE_SEARCHSTART + System.currentTimeMillis();
    }
    public static String getTingTingSearchAlbumId() {
        return ALBUM_ID_TINGTING_SEARCHSTART + System.currentTimeMillis();
    }
    /**
     * An XBRESTYPE_ERGE base type gets the ER prefix and every other base type gets the TT prefix.
     * The collect and play-record ID builders below split the same way.
     */
    public static String getPHAlbumId(String cliId, int resType) {
        if (XbResourceType.getBaseType(resType)==XbResourceType.XBRESTYPE_ERGE)
            return ALBUM_ID_ERGE_PHSTART + cliId;
        else
            return ALBUM_ID_TINGTING_PHSTART + cliId;
    }

    public static String getCollectAlbumId(String cliId, int resType) {
        if (XbResourceType.getBaseType(resType)==XbResourceType.XBRESTYPE_ERGE)
            return ALBUM_ID_ERGE_SCSTART + cliId;
        else
            return ALBUM_ID_TINGTING_SCSTART + cliId;
    }

    public static String getLCAlbumId(String cliId, int resType) {
        if (XbResourceType.getBaseType(resType)==XbResourceType.XBRESTYPE_ERGE)
            return ALBUM_ID_ERGE_LCSTART + cliId;
        else
            return ALBUM_ID_TINGTING_LCSTART + cliId;
    }

    public static final int AUDIOALBUM_TYPE_UNKOWN = -1;
    public static final int AUDIOALBUM_TYPE_BABYMUSIC = 0x80_40; // 听乐
    public static final int AUDIOALBUM_TYPE_LISTENSTORY = 0x80_50; // 听乐

    /**
     * Bit 0 marks a whole-album download and bit 1 a collected album; both are kept in mark.
     */
    public static final int MARK_DOWNLOAD = 1 << 0;// 整个专辑下载
    private static final int MARK_COLLECT = 1 << 1;// 收藏专辑
    private int mark = 0;// 下载，收藏


    private long ctime;//创建时间
    private long mtime;//最后修改时间
    private boolean isDownloadByAudioBean;

    public AudioAlbum(int resType) {
        super(resType);
    }
    @Override
    public void setOrid(String orid) {
        super.setOrid(orid);
        // Re-stamps items that were already added, so changing the orid later moves them between
        // real and virtual stamping. For a virtual orid, their albumid and albumName are left as
        // they were.
        for (Object i : getItems()) {
            if (i instanceof AudioBean) {
                if (!isVirtual()) {
                    ((AudioBean) i).setAlbumid(getOrid());
                    ((AudioBean) i).setAlbumName(getName());
                } else {
                    ((AudioBean) i).setPlayAlbumId(getOrid());//虚拟专辑
                }
            }
        }
    }

    @Override
    public void setName(String name) {
        for (Object i : getItems()) {
            // Items of a virtual album keep their own album name.
            if (i instanceof AudioBean && !isVirtual()) {
                ((AudioBean) i).setAlbumName(name);
            }
        }
        super.setName(name);
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public void setAudios(ArrayList<AudioBean> audios) {
        getItems().clear();
        // Null or empty input leaves the album empty. Each audio goes through addItem, so it is
        // numbered and stamped.
        if (audios != null && audios.size() > 0) {
            for (AudioBean i : audios) {
                addItem(i);
            }
        }
    }


    @Override
    public void addItem(Object item) {
        super.addItem(item);
        if (item instanceof AudioBean) {
            AudioBean b = (AudioBean) item;
            // The item's type must carry every bit of the album's normal type. With p 0x50, an
            // item typed 0x40 gives 0x50 & 0x40 = 0x40, which differs from p. Such an item is
            // still added but is not numbered or stamped.
            int p = XbResourceType.getNormalType(getResType());
            if (p == (p & b.getResType())) {
                // An od of -1 is replaced with the list size read after super.addItem. If the base
                // appends to getItems(), an item added after three others gets 4, matching
                // replanOd's 1-based numbering.
                if(b.getOd()==-1){
                    b.setOd(getItems().size());
                }
                if (!isVirtual()) {
                    b.setAlbumid(getOrid());
                    b.setAlbumName(getName());
                } else {
                    b.setPlayAlbumId(getOrid());//虚拟专辑
                }
            }

        }

    }

    public boolean isDownloadByAudioBean() {
        return isDownloadByAudioBean;
    }

    public void setDownloadByAudioBean(boolean downloadByAudioBean) {
        isDownloadByAudioBean = downloadByAudioBean;
    }

    public boolean isDownload() {
        return (mark & MARK_DOWNLOAD) == MARK_DOWNLOAD;
    }

    public boolean isCollect() {
        return (mark & MARK_COLLECT) == MARK_COLLECT;
    }

    public void delDownload() {
        // Clears only the download bit: mark 3 becomes 2, and isCollect stays true.
        mark &= 0xfffe;
    }

    public void delCollect() {
        // Clears only the collect bit: mark 3 becomes 1.
        mark &= 0xfffd;
    }

    public void setDownloaded() {
        mark |= MARK_DOWNLOAD;
    }

    public void setCollected() {
        mark |=MARK_COLLECT;
    }

    public String getPlayNumStr(){
        return StringUtil.getViewNumString(getPoint());
    }
    public int getAudioType() {
        return XbResourceType.getNormalType(getResType());
    }

    public boolean isVirtual(){
        // A null orid matches none of these, so an album without an orid is never virtual.
        return ALBUM_ID_BABYMUSIC_HOTLIST.equals(getOrid())
                ||ALBUM_ID_BABYMUSIC_COLLECTAUDIOS.equals(getOrid())
                ||ALBUM_ID_BABYMUSIC_DOWNAUDIOS.equals(getOrid())
                ||ALBUM_ID_LISTENSTORY_HOTLIST.equals(getOrid())
                ||ALBUM_ID_LISTENSTORY_COLLECTAUDIOS.equals(getOrid())
                ||ALBUM_ID_LISTENSTORY_DOWNAUDIOS.equals(getOrid())
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_ERGE_SEARCHSTART))
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_TINGTING_SEARCHSTART))
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_ERGE_PHSTART))
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_TINGTING_PHSTART))
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_ERGE_SCSTART))
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_TINGTING_SCSTART))
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_ERGE_LCSTART))
                || (getOrid() !=null && getOrid().startsWith(ALBUM_ID_TINGTING_LCSTART))
                ;

    }

    /**
     * 处理DB的专辑mark标记和item子节点的下载状态
     */
    public void checkAlbumMarkAndAudioDownstate(DatabaseHelper dbHelper) {
        if (dbHelper == null) return;
        // Virtual albums are not looked up, so they keep the mark they already have.
        if (!isVirtual()) {
            mark = dbHelper.getAudioAlbumMark(getOrid(), getResType());
        }
        if (getItems().size() > 0) {
            // Every item is cast to XbResource, so the list must hold only XbResource objects
            // here.
            for (Object audiobean : getItems()) {
                ((XbResource) audiobean).setDownstate(XbResourceType.getDownstate(dbHelper,
                        ((XbResource) audiobean).getResType(), ((XbResource) audiobean).getOrid()));
            }
        }
    }
    @Override
    public DownloadResouceBean getDownloadResouceBean() {
        // Albums are never turned into download tasks; callers always get null.
        return null;//专辑不用下载
    }

    public static boolean needDealCollect(int resType) {
        boolean isSeries = XbResourceType.isSeriesType(resType);
        int baseType = XbResourceType.getBaseType(resType);
        // -1 counts as needing collect handling, as does any series type whose base is
        // XBRESTYPE_ERGE or XBRESTYPE_TINGTING.
        return resType == -1 || (isSeries && (baseType == XbResourceType.XBRESTYPE_ERGE || baseType == XbResourceType.XBRESTYPE_TINGTING));
    }

    public static int getAudioType(int i) {
        return XbResourceType.getNormalType(i);
    }

    public void clearAudio() {
        getItems().clear();
    }

    public void replanOd(){
        // Renumbers od from 1 to n by list position, overwriting any earlier order. Like the
        // method above, it requires every item to be an XbResource.
        ArrayList<Object> datas = getItems();
        for(int i=0,len=datas.size();i<len;i++){
            ((XbResource) datas.get(i)).setOd(i+1);
        }
    }


}
