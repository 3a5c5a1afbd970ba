/*
 * Holds one game-list entry (link, title, detail, image link). It is filled either by the
 * four-argument constructor or by parsing a backtick-separated record in parserData.
 */
package com.qm.game.bean;

import com.qm.bean.XbResource;
import com.qm.service.download.DownloadResouceBean;

/**
 * 游戏榜
 *
 */
public class GameListBean extends XbResource {




    private String url;
    private String title;
    private String detail;
    private String imgUrl;

    public GameListBean(int resType) {
        super(resType);
    }


    public GameListBean( String url, String title, String detail, String imgUrl) {
        // Fixes the resource type passed to the base class for entries built directly from four
        // values.
        super(272);
        this.setUrl(url);
        this.setTitle(title);
        this.setDetail(detail);
        this.setImgUrl(imgUrl);
    }

    @Override
    public void parserData(String databuf) {
        databuf = super.filterParserData(databuf);
        // Field 0 is not used, and a record is accepted only with exactly five pieces: "x`u`t`d`i"
        // sets url u, title t, detail d and imgUrl i. Because split drops trailing empty pieces,
        // "x`u`t`d`" gives four pieces and leaves all fields unchanged.
        String[] s = databuf.split("`");
        try {
            if (s.length == 5) {
                this.setUrl(s[1]);
                this.setTitle(s[2]);
                this.setDetail(s[3]);
                this.setImgUrl(s[4]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {

        }
    }




    @Override
    public void parserList13Data(String infobuf) {

    }

    @Override
    public void parserQita(String qInfo) {
        super.filterParserData(qInfo);
    }

    @Override
    public DownloadResouceBean getDownloadResouceBean() {
        return null;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
