/*
 * Shows the thumbnail of the page saved in the reader's bookmark, with a title band across its top
 * and a continue button in its bottom-right corner. The dialog window is sized to that thumbnail.
 * Choosing continue dismisses the dialog and hands the bookmarked page number to the owning
 * activity, if the activity implements BookMarkListener. Cancelling clears the bookmark instead.
 */
package com.qm.park.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qm.bean.PageBookMark;
import com.qm.common.AudioPlayManager;
import com.qm.common.Manager;
import com.qm.reader.BookReader;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;
import com.fennovo.qmpark.R;

import java.io.IOException;
import java.io.InputStream;

public class BookMarkDialog extends Dialog implements View.OnClickListener {
	private BookMarkListener listener;
	private static final int VIWE_PADDING = 10;
	private static final int TITLE_H = 70;
	private static final int BTN_H = 60;
	private static final int TITLE_TEXTSIZE = 48;		
	private static final int BTN_TEXTSIZE = 45;

	private final Manager manager;
	private final BookReader reader;
	private final PageBookMark bookMark;

	public BookMarkDialog(Activity context, int theme) {
		super(context, theme);
		// The listener is taken from the activity itself; if the activity does not implement the
		// interface, continue only dismisses.
		if (context instanceof BookMarkListener) {
			this.listener=(BookMarkListener) context;
		}
		this.manager=Manager.getInstance(context.getApplicationContext());
		this.reader=this.manager.getReader();
		this.bookMark=(PageBookMark)this.reader.getBookmark();
    	// Loads the thumbnail of the bookmarked page; the stream is closed right after decoding,
    	// and a decode that yields null falls back to the default thumbnail below.
    	InputStream in = this.reader.getMedia(this.reader.getBook().getPage(this.bookMark.getMark()).getThumbIndex());
    	Bitmap bm=BitmapFactory.decodeStream(in,null,Manager.thumbBitmapOptions);
    	if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    	XbLayout xbLayout=new XbLayout(context);
    	xbLayout.setBackgroundColor(Color.WHITE);

		float uiScale = Manager.getUiScale(context);

    	int p=(int)(VIWE_PADDING * uiScale);

    	ImageView image=new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
    	if(bm==null)
    		bm=Manager.decodeBitmap(context.getResources(), R.drawable.thumb_default);
    	int w=bm.getWidth(),
    		h=bm.getHeight();
       	// Positions are set by hand from the bitmap size: the image fills the area inset by p on
       	// every side.
       	image.layout(p, p, w + p, h + p);
    	image.setImageBitmap(bm);
    	xbLayout.addView(image);
    	
    	XbLabelView title=new XbLabelView(context);
    	title.layout(p, p, w + p, (int)(TITLE_H * uiScale) + p);
    	title.textSize=(int)(TITLE_TEXTSIZE * uiScale);
    	title.text=context.getResources().getString(R.string.mark_title);
    	title.textGravity=Gravity.START|Gravity.CENTER_VERTICAL;
    	title.bgColor=0x91000000;
    	title.padding=p;
		xbLayout.addView(title);
    	
    	XbLabelView btnContinue=new XbLabelView(context);
    	btnContinue.textSize=(int)(BTN_TEXTSIZE * uiScale);
    	btnContinue.text=context.getResources().getString(R.string.mark_continue);
    	btnContinue.bgColor=0x91FF3366;
    	btnContinue.textGravity=Gravity.CENTER;
    	btnContinue.setId(R.id.BTN_ID_CONTINUE);
    	btnContinue.setOnClickListener(this);
    	// The right edge aligns with the image, the width follows the label text and the height is
    	// BTN_H scaled. At uiScale 1 with p 10, a 300x400 thumbnail and 90 px of text, the button
    	// spans 200,350 to 310,410.
    	btnContinue.layout(w - (int)btnContinue.getTextWidth() - p, (int)(p + h - BTN_H * uiScale), p + w, p + h);
    	xbLayout.addView(btnContinue);
    	
    	this.setContentView(xbLayout);
    	
		Window dialogWindow = BookMarkDialog.this.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();    //获取对话框当前的参数值  
        dialogWindow.setGravity(Gravity.CENTER);    
        // The window is the thumbnail plus p on each side, so a 300x400 thumbnail at p 10 gives
        // 320x420.
        lp.width = p * 2 + w; // 宽度   
        lp.height = p * 2 + h; // 高度    
        dialogWindow.setAttributes(lp);   
	}

	@Override
	public void onClick(View v) {
        // Every click plays effect sound 0 before the ID is checked.
        AudioPlayManager.getInstance().playEffectSound(0);
		switch(v.getId()){
		case(R.id.BTN_ID_CONTINUE):{
			// Dismissing does not go through cancel, so the bookmark is kept when continue is
			// chosen.
			BookMarkDialog.this.dismiss();
			if(this.listener!=null){
				this.listener.onBookMarkSelected(this.bookMark.getMark());
			}
			break;
		}
		default:break;
		}
	}

	@Override
	public void cancel() {
		// A back press or outside tap that cancels clears the bookmark before closing.
		this.bookMark.clear();
		super.cancel();
	}
	/**
	 * Receives the page index stored in the bookmark.
	 */
	public interface BookMarkListener{
		void onBookMarkSelected(int page);
	}
}
