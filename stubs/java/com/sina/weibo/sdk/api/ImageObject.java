// Stand-in for the Weibo SDK (not served): the image of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap image, thumb;

    public void setImageObject(Bitmap bitmap) {
        image = bitmap;
    }

    public void setThumbImage(Bitmap bitmap) {
        thumb = bitmap;
    }
}
