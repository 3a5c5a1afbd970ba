/*
 * Plays a web-based game full screen in a WebView. startCuActivity passes the game URL as an
 * extra. onCreate reads that extra, enables JavaScript, loads the URL and keeps every followed
 * link inside the same WebView. Below KitKat, image loading is off until the first page finishes
 * loading. The close button finishes the activity, and resume and pause report the page to
 * analytics.
 */
package com.qm.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.qm.park.activity.BaseActivity;
import com.fennovo.qmpark.R;
import com.alrevel.client.third.Third_UM;

/**
 * [游戏相关]
 */

public class GamePlayActivity extends BaseActivity {

	/**
	 * Extra key written by startCuActivity and read back in onCreate.
	 */
	public static final String URLPATH = "urlPath";

	private RelativeLayout mainLayout;
	private WebView webView;
	private String urlPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_play);
		mainLayout = (RelativeLayout) findViewById(R.id.game_play_activity);
		super.onCreate(savedInstanceState);
		webView = (WebView)mainLayout.findViewById(R.id.game_play_web);
		ImageButton imageButton = (ImageButton) mainLayout.findViewById(R.id.game_play_close);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		// Below KitKat, images are deferred so the page text loads first. onPageFinished turns
		// image loading back on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(URLPATH)) {
				// putExtra stored a String, which is Serializable, so getSerializable returns it
				// and the cast holds. Without the extra, nothing is loaded.
				urlPath = (String) bundle.getSerializable(URLPATH);
				if (urlPath != null) {
					webView.loadUrl(urlPath);
					webView.setWebViewClient(new WebViewClient() {
						// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
						@Override
						public void onPageFinished(WebView view, String url) {
							// Only the first finished page switches images on. On later pages the
							// setting is already true and nothing changes.
							if (!webView.getSettings().getLoadsImagesAutomatically()) {
								webView.getSettings().setLoadsImagesAutomatically(true);
							}
						}
					});
				}
			}
		}
	}


	@Override
	public String getBasePageName() {
		// The base page name is empty for this screen.
		return "";
	}
	@Override
	public void onResume() {
		super.onResume();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), false);
	}
	@Override
	public void onPause() {
		super.onPause();
		Third_UM.statistics(Third_UM.ENUM_PAGETYPE.ENUM_PAGETYPE_SIMPLEACT, this, getSimplePageName(), true);
	}

	/**
	 * A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is
	 * added in that case.
	 */
	public static void startCuActivity(Context context,String urlPath){
		Intent intent = new Intent(context,GamePlayActivity.class);
		intent.putExtra(URLPATH,urlPath);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
