/*
 * A centered footer that shows a spinner next to a text, and calls the callback's loadMore when it
 * is clicked. startLoading shows the spinner and the loading text. endLoading hides the spinner
 * again and sets the caller's message, or a default text chosen by hasMore when the message is
 * null. The spinner is made INVISIBLE rather than GONE, so it keeps its space and the text does
 * not shift when it toggles.
 */
package com.qm.park.common.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovo.qmpark.R;

public class LoadingMoreUI extends LinearLayout implements View.OnClickListener{

	private final TextView textView;
	private final Callback callback;
	private final ProgressBar bar;
	
	private final static int COLOR_TEXT = 0xffaaaaaa;
	private final static int BASE_PADDINGH=26,BASE_PADDINGV=26,BASE_TEXTSIZE=30;
	private final static int BASE_BAR_SIZE=45;
	
	public LoadingMoreUI(Context context, float uiScale, Callback callback){
		super(context);
		this.callback = callback;
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);
		int tmp=(int)(BASE_PADDINGH*uiScale),tmp2=(int)(BASE_PADDINGV*uiScale);
		setPadding(tmp, tmp2, tmp, tmp2);
		bar=new ProgressBar(context);
		bar.setIndeterminateDrawable(ContextCompat
				.getDrawable(context, R.drawable.myprogressbar));
		// Hidden until startLoading is called, but it still takes up its scaled square of space.
		bar.setVisibility(View.INVISIBLE);
		int loading_size=(int)(BASE_BAR_SIZE*uiScale);
		LayoutParams params=new LayoutParams(loading_size, loading_size);
		bar.setLayoutParams(params);
		addView(bar);
		textView=new TextView(context);
		textView.setTextColor(COLOR_TEXT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TEXTSIZE*uiScale);
		textView.setText("↓更多精彩↓");
		params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		addView(textView);
		setOnClickListener(this);
	}

	public void startLoading(){
		bar.setVisibility(View.VISIBLE);
		textView.setText("奇米正在为您加载···");
		setVisibility(View.VISIBLE);
	}
	
	public void endLoading(boolean hasMore,String msg){
		bar.setVisibility(View.INVISIBLE);
		if(hasMore){
			textView.setText(msg==null?"↓更多精彩↓":msg);
		}else{
			textView.setText(msg==null?"\\(^o^)/哈佛多元智能教育故事，轻松教出好孩子！":msg);
		}
		// An empty message hides the whole footer. A null message shows the default text and keeps
		// the footer visible.
		if(msg != null && "".equals(msg)){
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// With no callback, a click does nothing.
		if(callback != null){
			callback.loadMore();
		}
	}
	
	public interface Callback{
		
		public void loadMore();
	}

}
