/*
 * Holds unscaled base dimensions for resource blocks and works out the left margin of each item
 * inside a block from its resource type.
 */
package com.qm.park.common.ui;

import com.qm.common.XbResourceType;

public class XbResBlockUIData {
    public final static int BASE_BANNER_IMGHEIGHT=380;
    public final static int BASE_MARGINH=26;//整个块外边距
    public final static int BASE_MARGINV=26;//整个块外边距
    public final static int BASE_RECOMMEND_ICON_SIZE=28;
    public final static int BASE_VIDEO_SPACINGH=28;
    public static int COLOR_MORE_PRESSED_TEXTCOLOR=0xffcccccc;

    // 块内各项的左边距，第一项使用块外边距
    public static int getLeft(int resType, boolean isFirst){
        int left=0;
        if (isFirst){
            left=26;
        }else{
            int baseType=XbResourceType.getBaseType(resType);
            if (baseType==XbResourceType.XBRESTYPE_VIDEO){
                left=28;
            }else if (baseType==XbResourceType.XBRESTYPE_ERGE){
                left=28;
            }else if (baseType==XbResourceType.XBRESTYPE_TINGTING){
                left=28;
            }else if (baseType==XbResourceType.XBRESTYPE_HUIBEN){
                left=24;
            }else if (baseType==XbResourceType.XBRESTYPE_XINGBOOK){
                if (XbResourceType.isSeriesType(resType)){
                    left=24;
                }else{
                    left=24;
                }
            }
        }
        return left;
    }
}
