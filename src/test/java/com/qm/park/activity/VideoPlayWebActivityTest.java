/*
 * Opens the cinema from home and taps the 海底世界 item, then checks that STOP went to the music
 * service. It reads the URL the web player loaded and fetches it to confirm the page carries the
 * title and description.
 */
package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.qm.AppTestBase;
import com.qm.cinema.activity.XingVideoMainActivity;
import com.qm.cinema.activity.XingVideoMainActivityTest;
import com.qm.cinema.ui.BlockVideoItemUI_DianYing;

import org.junit.Test;

import java.net.URL;
import java.util.Scanner;

/** 网页视频（播放类型 1）：先停音乐，WebView 打开签名的 r/xz.do 页面 */
public class VideoPlayWebActivityTest extends AppTestBase {

	@Test
	public void webVideoOpensItsPage() throws Exception {
		XingVideoMainActivity cinema = XingVideoMainActivityTest.openCinema(home());
		ListView list = views(cinema.getWindow().getDecorView(), ListView.class).get(0);
		waitFor(() -> texts(list).contains("海底世界|"), 10000);
		// Every matching item is clicked, because the loop does not stop after the first match.
		for (BlockVideoItemUI_DianYing v : views(list, BlockVideoItemUI_DianYing.class)) if (texts(v).contains("海底世界|")) v.performClick();
		VideoPlayStreamActivityTest.assertMusicStopped(cinema);
		VideoPlayWebActivity act = next(cinema);
		// The shadow records the last URL passed to the WebView, which must be the signed address
		// for type 97 and id vd1002.
		String url = shadowOf(views(act.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
		assertTrue(url, url.contains("/r/xz.do?fs=1&t=97&i=vd1002&"));
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as a single token.
			String page = in.useDelimiter("\\A").next();
			assertTrue(page, page.contains("海底世界") && page.contains("跟着小鱼去海底探险。"));
		}
	}
}
