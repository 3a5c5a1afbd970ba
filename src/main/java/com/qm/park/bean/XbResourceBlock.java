/*
 * Holds one display block of resources: a title, a resource type, a layout style, a quality flag,
 * a cover size and an ordered resource list. parseData fills the settings from a
 * backtick-separated string. addXbResource stamps each added resource with the block's type,
 * quality and thumbnail size. The get…Data methods first refresh per-resource database state, then
 * turn the block into a flat list for a screen. They do this either by splitting contents into
 * fixed-width rows, each a new single-line child block, or by emitting resources directly. Row
 * width depends on the base type and series flag of the block's resource type.
 */
package com.qm.park.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.qm.audio.bean.AudioAlbum;
import com.qm.bean.XbResource;
import com.qm.common.Manager;
import com.qm.common.XbResourceType;
import com.qm.park.helper.DatabaseHelper;

import java.util.ArrayList;

public class XbResourceBlock {
    /**
     * Values for style. parseData passes 2 (STYLE_MULTILINE) as toInt's fallback for the style
     * field.
     */
    public static final int STYLE_SINGLELINE = 0;//横排单刊 一行只有一本
    public static final int STYLE_SCROLLLINE = 1;//横排用于滚动
    public static final int STYLE_MULTILINE = 2;//竖排网格
    public static final int STYLE_BANNER = 3;//Banner

    /**
     * Final, so parseData and setResType update this one title instance. setResType copies the
     * block's normalized type into it.
     */
    private final XbResourceBlockTitle blockTitle = new XbResourceBlockTitle();
    private int resType;
    private int style;
    private boolean isQuality;
    private String imgSize;//封面图大小
    /**
     * Final list that getContents returns directly, so callers see and change the live contents.
     * Adding through addXbResource is what stamps type, quality and thumbnail size onto entries.
     */
    private final ArrayList<XbResource> contents = new ArrayList<>();

    public XbResourceBlockTitle getBlockTitle() {
        return blockTitle;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        // The type is normalized by checkOldType before it is stored, and the same stored value is
        // copied into the title.
        this.resType = XbResourceType.checkOldType(resType);
        blockTitle.setResType(this.resType);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isQuality() {
        return isQuality;
    }

    public void setQuality(boolean quality) {
        isQuality = quality;
    }

    public String getImgSize() {
        return imgSize;
    }

    public void setImgSize(String imgSize) {
        this.imgSize = imgSize;
    }

    public int getImgWidth() {
        // Width is the text before the first 'x'. Split limit 2 keeps any later 'x' in the height
        // part. "360x240" gives 360. A null size or one without 'x' gives -1, and the text part
        // goes to toInt with -1 as fallback.
        return imgSize != null && imgSize.indexOf("x") > -1 ? StringUtil.toInt(imgSize.split("x", 2)[0], -1) : -1;
    }

    public int getImgHeight() {
        // Height is the text after the first 'x': "360x240" gives 240. "360x" leaves an empty
        // height part for toInt.
        return imgSize != null && imgSize.indexOf("x") > -1 ? StringUtil.toInt(imgSize.split("x", 2)[1], -1) : -1;
    }

    public ArrayList<XbResource> getContents() {
        return contents;
    }

    /**
     * Reads the block's current resType, isQuality and imgSize at add time, so these must be set
     * before adding. Later setter calls do not reach resources already in contents. A null
     * resource is ignored.
     */
    public void addXbResource(XbResource resource) {
        if (resource != null) {
            // -1 marks a resource without its own type, so it takes the block's type.
            if (resource.getResType() == -1) {
                resource.setResType(getResType());
            }
            resource.setQualityThumb(isQuality);
            if (imgSize != null && imgSize.indexOf("x") > -1) {
                String[] arr = imgSize.split("x", 2);
                resource.setThumbWidth(StringUtil.toInt(arr[0], -1));
                resource.setThumbHeight(StringUtil.toInt(arr[1], -1));
            }
            contents.add(resource);
        }
    }

    /**
     * Fields in order: type, title, style, quality (1 means true), cover size, show-more (1 means
     * true), more params. They are set in that order, so a short string such as "5`Hot" sets type
     * and title, then the index exception stops parsing and the later fields keep their old
     * values. split drops trailing empty fields, which also shortens the array.
     */
    public void parseData(String data) {
        try {
            if (data != null) {
                String[] arr = data.split("`");

                // Going through setResType also updates the title's type.
                setResType(StringUtil.toInt(arr[0], 0));
                blockTitle.setTitle(arr[1]);
                setStyle(StringUtil.toInt(arr[2], 2));
                setQuality(StringUtil.toInt(arr[3], 0) == 1);
                setImgSize(arr[4]);//360x360
                blockTitle.setShowMore(StringUtil.toInt(arr[5], 0) == 1);
                blockTitle.setMoreParams(arr[6]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {//数据有可能不全，这种情况下如果不做捕捉就可能使得程序挂掉
        }
    }

    /////////////////////数据转换方法////////////////////////

    public ArrayList<Object> getJXDatas() {
        // Marks and download states are loaded before resources are copied into rows.
        beforeOutShowData(true);
        ArrayList<Object> list = new ArrayList<>();
        // Banners get no title entry.
        if (style != XbResourceBlock.STYLE_BANNER) {
            list.add(blockTitle);
        }
        if (style == XbResourceBlock.STYLE_MULTILINE) {//对于多行数据的处理是，且只有在有新的XbResouceBlock中添加
            // Rows of mSize items become SINGLELINE child blocks. Each child is configured before
            // items are added, so addXbResource stamps the parent's size and quality onto them.
            // isBreak stays true while every item in the current row matches the row's first type.
            // A uniform row then takes that type, and a mixed row keeps the parent's. With mSize 3
            // and 7 items the rows hold 3, 3 and 1.
            XbResourceBlock block = null;
            int size = contents.size();
            int mSize = getJXLineSize();
            boolean isBreak = true;
            int tempResType = getResType();
            for (int i = 0; i < size; i++) {
                if (i % mSize == 0) {//换行
                    // Closes the previous row's type when a new row starts.
                    if (block != null && isBreak) {//初始赋值
                        block.setResType(tempResType);
                    }
                    block = new XbResourceBlock();
                    block.setImgSize(imgSize);
                    block.setQuality(isQuality);
                    block.setResType(resType);
                    block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
                    list.add(block);

                    tempResType = contents.get(i).getResType();
                    isBreak = true;
                } else {
                    if (tempResType != contents.get(i).getResType()) {
                        isBreak = false;
                    }
                }
                block.addXbResource(contents.get(i));
            }
            // The last row has no following row start, so its type is settled here.
            if (block != null && isBreak) {//初始赋值
                block.setResType(tempResType);
            }
        } else if (style == XbResourceBlock.STYLE_SINGLELINE) {//对于单行数据的处理是，且只有在有新的XbResouce中添加
            // Only the first mSize items are kept, in one row: mSize 4 with 6 items keeps items 0
            // to 3. With no items the row keeps the parent's type. Otherwise it takes the shared
            // type when all kept items agree.
            int size = contents.size();
            int mSize = getJXLineSize();
            XbResourceBlock block = new XbResourceBlock();
            block.setImgSize(imgSize);
            block.setQuality(isQuality);
            block.setResType(resType);
            block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
            list.add(block);
            boolean isNewResType = true;
            int tempResType = getResType();
            for (int i = 0; i < size; i++) {
                if (i < mSize) {
                    if (i == 0) {
                        tempResType = contents.get(i).getResType();
                    } else {
                        if (tempResType != contents.get(i).getResType()) {
                            isNewResType = false;
                        }
                    }
                    block.addXbResource(contents.get(i));
                }
            }
            if (isNewResType) {
                block.setResType(tempResType);
            }
        } else {
            // Banner, scroll and any other style value pass through as this block itself.
            list.add(this);
        }
        return list;
    }

    /**
     * Delegates with the database refresh turned on.
     */
    public ArrayList<Object> getPHData(boolean isHasOd) {
        return getPHData(isHasOd, true);
    }

    /**
     * No title entry. When the width from getPHLineSize is above 1, rows are built as in the
     * multiline case of getJXDatas. Otherwise resources are emitted one by one. isNeedDb decides
     * whether marks and download states are refreshed first.
     */
    public ArrayList<Object> getPHData(boolean isHasOd, boolean isNeedDb) {
        beforeOutShowData(isNeedDb);

        ArrayList<Object> list = new ArrayList<>();
        XbResourceBlock block = null;
        int size = contents.size();
        int mSize = getPHLineSize();
        if (mSize > 1) {//如果是坚排的一本用分割的，就不设置序号
            boolean isBreak = true;
            int tempResType = getResType();
            for (int i = 0; i < size; i++) {
                if (i % mSize == 0) {
                    if (block != null && isBreak) {//初始赋值
                        block.setResType(tempResType);
                    }

                    block = new XbResourceBlock();
                    block.setImgSize(imgSize);
                    block.setQuality(isQuality);
                    block.setResType(resType);
                    block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
                    list.add(block);

                    tempResType = contents.get(i).getResType();
                    isBreak = true;
                } else {
                    if (tempResType != contents.get(i).getResType()) {
                        isBreak = false;
                    }
                }
                block.addXbResource(contents.get(i));
            }
            if (block != null && isBreak) {//初始赋值
                block.setResType(tempResType);
            }
        } else {//如果是横排的一本用分割的，就需要设置序号
            for (int i = 0; i < size; i++) {
                XbResource resource = contents.get(i);
                if (isHasOd) {
                    // The ordinal is the 1-based position, so the third resource gets 3. It
                    // overwrites whatever value the resource held.
                    resource.setOd(i + 1);
                }
                list.add(resource);
            }
        }
        return list;
    }

    public ArrayList<Object> getSSData() {
        return getSSData(false);
    }

    /**
     * The title is added only when isForMore is set and the style is not banner. The width comes
     * from getSSLineSize. Above 1, the output is row blocks with the same uniform-type rule as
     * getJXDatas. At 1, all contents are emitted flat.
     */
    public ArrayList<Object> getSSData(boolean isForMore) {
        beforeOutShowData(true);
        ArrayList<Object> list = new ArrayList<>();
        XbResourceBlock block = null;
        int size = contents.size();
        int mSize = getSSLineSize();

        if (style != XbResourceBlock.STYLE_BANNER && isForMore) {
            list.add(blockTitle);
        }

        if (mSize > 1) {//如果是坚排的一本用分割的，就不设置序号
            boolean isBreak = true;
            int tempResType = getResType();
            for (int i = 0; i < size; i++) {
                if (i % mSize == 0) {
                    if (block != null && isBreak) {//初始赋值
                        block.setResType(tempResType);
                    }
                    block = new XbResourceBlock();
                    block.setImgSize(imgSize);
                    block.setQuality(isQuality);
                    block.setResType(resType);
                    block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
                    list.add(block);

                    tempResType = contents.get(i).getResType();
                    isBreak = true;
                } else {
                    if (tempResType != contents.get(i).getResType()) {
                        isBreak = false;
                    }
                }
                block.addXbResource(contents.get(i));
            }
            // For a single row of 2 whose items are both of type T, the row block ends with type
            // T. If the second item differs, the row keeps the parent's type.
            if (block != null && isBreak) {//如果是全部一样的，那么设置excelResType
                block.setResType(tempResType);
            }
        } else {
            list.addAll(contents);
        }
        return list;
    }

    /**
     * Builds the same output as getSSData(isForMore), with width from getSSLineSize.
     */
    public ArrayList<Object> getGameListData(boolean isForMore) {
        beforeOutShowData(true);
        ArrayList<Object> list = new ArrayList<>();
        XbResourceBlock block = null;
        int size = contents.size();
        int mSize = getSSLineSize();

        if (style != XbResourceBlock.STYLE_BANNER && isForMore) {
            list.add(blockTitle);
        }

        if (mSize > 1) {//如果是坚排的一本用分割的，就不设置序号
            boolean isBreak = true;
            int tempResType = getResType();
            for (int i = 0; i < size; i++) {
                if (i % mSize == 0) {
                    if (block != null && isBreak) {//初始赋值
                        block.setResType(tempResType);
                    }
                    block = new XbResourceBlock();
                    block.setImgSize(imgSize);
                    block.setQuality(isQuality);
                    block.setResType(resType);
                    block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
                    list.add(block);

                    tempResType = contents.get(i).getResType();
                    isBreak = true;
                } else {
                    if (tempResType != contents.get(i).getResType()) {
                        isBreak = false;
                    }
                }
                block.addXbResource(contents.get(i));
            }
            if (block != null && isBreak) {//如果是全部一样的，那么设置excelResType
                block.setResType(tempResType);
            }
        } else {
            list.addAll(contents);
        }
        return list;
    }

    public ArrayList<Object> getXLData(boolean isForMore) {
        beforeOutShowData(true);
        ArrayList<Object> list = new ArrayList<>();
        XbResourceBlock block = null;
        int size = contents.size();
        // The width is fixed at 1, so the row branch below is not taken. The result is the
        // optional title followed by all contents.
        int mSize = 1;

        if (style != XbResourceBlock.STYLE_BANNER && isForMore) {
            list.add(blockTitle);
        }

        if (mSize > 1) {//如果是坚排的一本用分割的，就不设置序号
            boolean isBreak = true;
            int tempResType = getResType();
            for (int i = 0; i < size; i++) {
                if (i % mSize == 0) {
                    if (block != null && isBreak) {//初始赋值
                        block.setResType(tempResType);
                    }
                    block = new XbResourceBlock();
                    block.setImgSize(imgSize);
                    block.setQuality(isQuality);
                    block.setResType(resType);
                    block.setStyle(XbResourceBlock.STYLE_SINGLELINE);
                    list.add(block);

                    tempResType = contents.get(i).getResType();
                    isBreak = true;
                } else {
                    if (tempResType != contents.get(i).getResType()) {
                        isBreak = false;
                    }
                }
                block.addXbResource(contents.get(i));
            }
            if (block != null && isBreak) {//如果是全部一样的，那么设置excelResType
                block.setResType(tempResType);
            }
        } else {
            list.addAll(contents);
        }
        return list;
    }

    ///////////////////辅助方法///////////////////

    private int getJXLineSize() {
        int mSize = 1;
        int resType = getResType();
        int resBaseType = XbResourceType.getBaseType(resType);
        boolean isSeriesType = XbResourceType.isSeriesType(resType);
        if (resBaseType == XbResourceType.XBRESTYPE_VIDEO) {
            mSize = 3;
        } else if (resBaseType == XbResourceType.XBRESTYPE_ERGE) {
            if (isSeriesType) {
                mSize = 3;
            } else {
                mSize = 1;
            }
        } else if (resBaseType == XbResourceType.XBRESTYPE_TINGTING) {
            if (isSeriesType) {
                mSize = 3;
            } else {
                mSize = 1;
            }
        } else if (resBaseType == XbResourceType.XBRESTYPE_XINGBOOK) {
            mSize = isSeriesType ? 2 : 4;
        }
        return mSize;
    }

    /**
     * Video gives 3, and erge or tingting series give 3. Everything else gives 1, which makes
     * getPHData emit resources flat.
     */
    private int getPHLineSize() {
        int mSize = 1;
        int resBaseType = XbResourceType.getBaseType(getResType());
        boolean isSeriesType = XbResourceType.isSeriesType(getResType());
        if (resBaseType == XbResourceType.XBRESTYPE_VIDEO) {
            mSize = 3;
        } else if (resBaseType == XbResourceType.XBRESTYPE_ERGE) {
            if (isSeriesType) {
                mSize = 3;
            }
        } else if (resBaseType == XbResourceType.XBRESTYPE_TINGTING) {
            if (isSeriesType) {
                mSize = 3;
            }
        }
        return mSize;
    }

    /**
     * Same as getPHLineSize, except that a xingbook series gives 2.
     */
    private int getSSLineSize() {
        int mSize = 1;
        int resType = getResType();
        int resBaseType = XbResourceType.getBaseType(resType);
        boolean isSeriesType = XbResourceType.isSeriesType(resType);
        if (resBaseType == XbResourceType.XBRESTYPE_VIDEO) {
            mSize = 3;
        } else if (resBaseType == XbResourceType.XBRESTYPE_ERGE) {
            if (isSeriesType) {
                mSize = 3;
            }
        } else if (resBaseType == XbResourceType.XBRESTYPE_TINGTING) {
            if (isSeriesType) {
                mSize = 3;
            }
        } else if (resBaseType == XbResourceType.XBRESTYPE_XINGBOOK) {
            if (isSeriesType) {
                mSize = 2;
            }
        }
        return mSize;
    }

    /**
     * Non-video types give 1. A video series gives 3. A non-series video gives 3 for xiaoshipin or
     * dianying, and 2 for lianxuju or any other subtype.
     */
    private int getXLLineSize() {
        int mSize = 1;
        int resType = getResType();
        int resBaseType = XbResourceType.getBaseType(resType);
        boolean isSeriesType = XbResourceType.isSeriesType(resType);
        if (resBaseType == XbResourceType.XBRESTYPE_VIDEO) {
            if (isSeriesType) {
                mSize = 3;
            } else {
                if (resType == XbResourceType.XBRESTYPE_VIDEO_XIAOSHIPIN) {
                    mSize = 3;
                } else if (resType == XbResourceType.XBRESTYPE_VIDEO_DIANYING) {
                    mSize = 3;
                } else if (resType == XbResourceType.XBRESTYPE_VIDEO_LIANXUJU) {
                    mSize = 2;
                } else {
                    mSize = 2;
                }
            }
        }
        return mSize;
    }

    /**
     * @param isNeedDb 监测一些数据
     */
    private void beforeOutShowData(boolean isNeedDb) {
        if (isNeedDb) {
            DatabaseHelper dbHelper = null;
            Manager manager = Manager.getInstanceCanNull();
            if (manager != null) {
                dbHelper = manager.getDatabaseHelper();
            }
            if (dbHelper != null) {
                for (XbResource xbResource : contents) {
                    try {
                        int resType = xbResource.getResType();
                        boolean isSeriesType = XbResourceType.isSeriesType(resType);
                        if (isSeriesType) {
                            int resBaseType = XbResourceType.getBaseType(resType);
                            if (resBaseType != XbResourceType.XBRESTYPE_ERGE && resBaseType != XbResourceType.XBRESTYPE_TINGTING) {
                                continue;
                            }
                            // The cast requires such resources to be AudioAlbum. A failed cast,
                            // like any other exception for one item, is swallowed by the catch, so
                            // the loop still processes the remaining resources.
                            AudioAlbum audioAlbum = (AudioAlbum) xbResource;
                            audioAlbum.setMark(dbHelper.getAudioAlbumMark(xbResource.getOrid(), xbResource.getResType()));
                            continue;
                        }
                        // Download state is looked up by type and orid through the same database
                        // helper.
                        xbResource.setDownstate(XbResourceType.getDownstate(dbHelper, xbResource.getResType(), xbResource.getOrid()));
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
}
