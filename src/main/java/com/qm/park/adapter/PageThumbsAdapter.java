/*
 * Builds gallery thumbnails for an array of book pages, each drawn with a flipped, fading
 * reflection under it. getView asks reflectionBitmap for the page's thumb index. That method
 * returns the bitmap ImageHelper has cached when there is one; otherwise it decodes the reader's
 * media, composes image, gap and shaded reflection on the shared canvas, and caches the result.
 * The reflection sizes and the shading paint are worked out from the first thumbnail decoded and
 * reused for later ones until reset clears reflectionHeight.
 */
package com.qm.park.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tallenix.xbook.page.BasePage;

import com.qm.common.ImageHelper;
import com.qm.common.Manager;
import com.qm.reader.BookReader;
import com.fennovo.qmpark.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * GalleryAdapter
 */
public class PageThumbsAdapter extends BaseAdapter {

  /**
   * Pixels of empty space between the thumbnail and its reflection.
   */
  private static final int REFLECTION_GAP = 10;
  private final Context context;
  final BasePage[] pages;
  final Manager manager;
  final BookReader reader;
  private final Matrix matrix;
  /** The reflection height. */
  int reflectionHeight;
  /** The dest Height. */
  int destHeight;
  int thumbHeight;
  int thumbWidth;
  /** The paint which handles the shader on the reflection bitmap. */
  Paint shadePaint;
  final Canvas canvas;

  public PageThumbsAdapter(Context context, BasePage[] pages) {
    manager=Manager.getInstance(context);
    reader=manager.getReader();
    this.context = context;
    this.pages = pages;
    reflectionHeight=0;
    destHeight=0;
    thumbWidth=0;
    thumbHeight=0;
    this.matrix = new Matrix();
		// A vertical flip, applied when the reflection is cut from the source bitmap.
		this.matrix.preScale(1.0F, -1.0F);
    canvas = new Canvas();
  }

  public int getCount() {
    return pages.length;
  }

  public Object getItem(int position) {
    return pages[position];
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.gallery_item, null);
      holder = new ViewHolder();
      holder.imageView =
          (ImageView) convertView.findViewById(R.id.imageViewShow);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // On a null bitmap, the row is cleared so a recycled row does not keep the image it showed before.
    Bitmap bitmap=reflectionBitmap(pages[position].getThumbIndex()); 
    if (bitmap!=null) holder.imageView.setImageBitmap(bitmap);
    else holder.imageView.setImageDrawable(null);
    return convertView;
  }

  class ViewHolder {
    ImageView imageView;
  }

  /**
   * Halves for each step away from the focused item: 0 gives 1, ±1 gives 0.5, ±3 gives 0.125.
   */
  public static float getScale(int focused) {
    return (float) Math.max(0, 1.0f / (float) Math.pow(2.0f, Math.abs(focused)));
  }

  /**
   * A zero height makes the next decode recompute the geometry and the paint.
   */
  public void reset() {
    reflectionHeight = 0;
  }

  /**
   * Create a bitmap with Reflection
   * 
   * @param idx The thumb index of the page
   * @return Bitmap with Reflection
   */
  private Bitmap reflectionBitmap(int idx) {
    Bitmap retBitmap = null;
    InputStream stream=null;
    try {
      // Cache key built from the reader's book id and idx.
      String cacheID=reader.getBookId()+idx;
      retBitmap=ImageHelper.getThumbWithCache(cacheID);
      if (retBitmap==null) {
          stream=reader.getMedia(idx);
          Bitmap srcBitmap=BitmapFactory.decodeStream(stream,null,Manager.thumbBitmapOptions);          
          // Runs on the first decode since construction or reset; for example, a 300-pixel-high
          // thumb gives reflectionHeight 100 and destHeight 300 + 100 + 10 = 410.
          if (reflectionHeight==0){
            thumbWidth=srcBitmap.getWidth();
            thumbHeight=srcBitmap.getHeight(); 
            reflectionHeight=thumbHeight/3;
            destHeight=thumbHeight+reflectionHeight+REFLECTION_GAP;
            shadePaint = new Paint();
            LinearGradient shader =
                new LinearGradient(0, thumbHeight, 0, destHeight,
                    0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
            // The gradient runs from alpha 0x70 at thumbHeight to 0 at destHeight; with DST_IN,
            // drawing the rect keeps what is already there scaled by that alpha, so the gap and
            // reflection fade out toward the bottom.
            shadePaint.setShader(shader);
            shadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
          }
          
          // Copies the bottom reflectionHeight rows, flipped; for a 300-high thumb
          // that is rows 200 to 299.
          Bitmap reflectionImage =
                Bitmap.createBitmap(srcBitmap, 0, srcBitmap.getHeight()-reflectionHeight, srcBitmap.getWidth(),
                    reflectionHeight, matrix, false);
          // ARGB_8888 keeps the alpha that the fade produces.
          retBitmap=Bitmap.createBitmap(srcBitmap.getWidth(), destHeight, Bitmap.Config.ARGB_8888);
          canvas.setBitmap(retBitmap);
          canvas.drawBitmap(srcBitmap, 0, 0, null);
          // Offsets use thumbHeight from the first decode, not this bitmap's own height.
          canvas.drawBitmap(reflectionImage, 0, thumbHeight+REFLECTION_GAP, null);
          canvas.drawRect(0, thumbHeight, srcBitmap.getWidth(), destHeight, shadePaint);
          // The method returns the bitmap that putThumb2Cache hands back.
          retBitmap=ImageHelper.putThumb2Cache(cacheID,retBitmap);
      }
    } catch (Exception e) {
      e.printStackTrace();      
    } finally {
      // Once opened, the media stream is closed on every path.
      try {
        if (stream!=null)stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }    
    return retBitmap;
  }

}
