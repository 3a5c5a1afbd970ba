/*
 * Extends the book bean for store listings with up to three detail image URLs, each built from the
 * CDN base and the book id according to the app mode. It also tests membership from the sale price
 * and formats the like count for display.
 */
package com.qm.xingbook.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.bean.XbResource;
import com.qm.common.Constant;

public class XingBookStoreBean extends XingBookBean {
    private static final long serialVersionUID = 3884192219466439760L;
    private final static int CONTENTIMG_SIZE = 3;

    /**
     * Runs the no-argument XingBookBean constructor, so the resource type is 48.
     */
    public XingBookStoreBean() {
    }

    public XingBookStoreBean(int resType) {
        super(resType);
    }

    public int getContentImgSize() {
        return CONTENTIMG_SIZE;
    }

    /**
     * 获取星博详情图片[0,1,2]
     */
    public String getContentImg(int idx) {
        String contentImgUrl = null;
        // An index of 3 or more returns null, while negative indexes are not rejected and yield a
        // number of 0 or below in the URL.
        if (idx < CONTENTIMG_SIZE) {
            switch (Constant.TJ_APPMODE) {
                case ENUM_APPMODE_ORI:
                    contentImgUrl = new StringBuilder(XbResource
                                    .SERVER_CDN_DEFAULT).append("xb/").append("yl/")
                            .append(getOrid()).append("-").append(idx + 1)
                            .append(".jpg").toString();
                    break;
                case ENUM_APPMODE_DEV:
                case ENUM_APPMODE_PRO:
                case ENUM_APPMODE_PRO_DEMO:
                case ENUM_APPMODE_ALI:
                    // For idx 0 and orid "abc" this gives CDN base + "/sto/detail/abc/1.png",
                    // whereas the ORI and default branches give CDN base + "xb/yl/abc-1.jpg".
                    contentImgUrl = new StringBuilder(
                            XbResource.SERVER_CDN_DEFAULT).append("/")
                            .append("sto/detail/").append(getOrid()).append("/")
                            .append(idx + 1).append(".png").toString();
                    break;
                default:
                    contentImgUrl = new StringBuilder(XbResource
                                    .SERVER_CDN_DEFAULT).append("xb/").append("yl/")
                            .append(getOrid()).append("-").append(idx + 1)
                            .append(".jpg").toString();
                    break;
            }
        }
        return contentImgUrl;
    }

    public boolean isMember() {
        // Any sale price above zero counts as a member book; zero or negative does not.
        if (getSprice() > 0)
            return true;
        return false;
    }

    public String getLikeNumStr() {
        return StringUtil.getViewNumString(getPoint());
    }

}
