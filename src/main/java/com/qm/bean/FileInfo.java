/*
 * Plain holder for a file's creation time (ctime) and digest string, with a getter and setter for
 * each.
 */
package com.qm.bean;

/**
 * 文件信息
 */
public class FileInfo {
    /** 创建的时间 **/
    private long ctime;
    /** 文件的摘要 **/
    private String fileDigest;

    public String getFileDigest() {
        return fileDigest;
    }

    public void setFileDigest(String fileDigest) {
        this.fileDigest = fileDigest;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
