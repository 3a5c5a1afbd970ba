/*
 * Models a downloadable resource on top of XbResource, adding a book type, the versions dVersion
 * and lVersion, a dtime stamp and a ref value. The constructors either take an explicit resource
 * type or fix it at 48, optionally copying the id and name from a download request or from plain
 * strings. getDownloadResouceBean turns the bean back into a download request built from its id,
 * name and download URL.
 */
package com.qm.xingbook.bean;

import com.qm.bean.XbResource;
import com.qm.service.download.DownloadResouceBean;

/**
 * 星博对象
 */
public class XingBookBean extends XbResource {
    private static final long serialVersionUID = -1696796387341562767L;
    private int bookType = 0;
    private int dVersion;
    private int lVersion;
    /**
     * Defaults to the wall-clock time in milliseconds at construction; setDtime replaces it.
     */
    private long dtime = System.currentTimeMillis();
    private int ref = 0;

    public XingBookBean() {
        super(48);
    }

    public XingBookBean(int resType) {
        super(resType);
    }

    public XingBookBean(DownloadResouceBean res) {
        super(48);
        setOrid(res.getId());
        setName(res.getName());
    }

    public XingBookBean(String orid, String name) {
        super(48);
        setOrid(orid);
        setName(name);
    }

    /**
     * 设置下载状态
     */
    public void setDownstateByTaskItemState(int taskItemState) {
        // Converts the task item state with the inherited mapping getDownstateByTaskItemState,
        // then stores the result as this bean's downstate.
        setDownstate(getDownstateByTaskItemState(taskItemState));
    }

    /**
     * 是不是下载完成状态
     */
    public boolean isDownloadComplete() {
        return this.getDownstate() == DOWNSTATE_DOWNLOADED;
    }

    /**
     * Static form of the same test, for a stored downstate value when no bean instance is at hand.
     */
    public static boolean isDownloadComplete(int _downstate) {
        return _downstate == DOWNSTATE_DOWNLOADED;
    }

    @Override
    public DownloadResouceBean getDownloadResouceBean() {
        DownloadResouceBean res = new DownloadResouceBean(getOrid(), getName(),
                getDownUrl(), 1);
        return res;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int booktype) {
        this.bookType = booktype;
    }

    public int getdVersion() {
        return dVersion;
    }

    public void setdVersion(int dVersion) {
        this.dVersion = dVersion;
    }

    public int getlVersion() {
        return lVersion;
    }

    public void setlVersion(int lVersion) {
        this.lVersion = lVersion;
    }

    public long getDtime() {
        return dtime;
    }

    public void setDtime(long dtime) {
        this.dtime = dtime;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    @Override
    public void parserList13Data(String data) {

    }

    @Override
    public void parserQita(String results) {
        // Parsing is handed to the base class filter, so this subclass adds no parsing of its own.
        super.filterParserData(results);
    }

}
