/*
 * Reads a picture book through OpenHuibenAct into HuibenReadingActivity, with the play service
 * driven by HuibenHost. HuibenHost delivers the app's started service intents and gives every
 * media source the same duration. The first test checks that the pager follows the audio, the
 * selected state of the prev/next/play buttons, and pausing. It then checks that leaving stops the
 * service, and that r/sy.do is sent only once the reader is destroyed. The second test checks that
 * a book without pages is refused.
 */
package com.qm.huiben.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.huiben.HuibenHost;
import com.qm.huiben.playitem.HuibenPlayService;
import com.qm.huiben.view.ViewPagerModify;
import com.qm.park.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 打开绘本（r/xq.do t=112）：图片页随一条音频翻页，上一页/下一页的状态，暂停，离开时的学习时长（r/sy.do） */
public class HuibenReadingActivityTest extends AppTestBase {
	@After
	public void stopPlayer() {
		// HuibenPlayService.instance is static, so a service left running by one test is destroyed
		// here before the next test starts.
		HuibenHost.stop();
	}

	/** OpenHuibenAct.open as XbResourceType and the list rows call it; returns the intent it starts the reader with, or null. */
	static Intent open(HomeActivity home, String id) {
		// Calls the same static entry the list rows use, builds the OpenHuibenAct it starts and
		// waits for it to finish. It returns the intent that activity started, or null if it
		// started none, as for hb1003.
		OpenHuibenAct.open(home, id);
		OpenHuibenAct open = next(home);
		waitFor(open::isFinishing, 10000);
		return shadowOf(open).getNextStartedActivity();
	}

	private static int position() {
		// Reads the position from the service's player. The service must already have been created
		// by HuibenHost.deliver.
		return HuibenPlayService.instance.getmPlayer().getCurrentPosition();
	}

	private static String buttons(HuibenReadingActivity act) {
		// Joins the three selected flags into one string, so a failing assert shows all of them at
		// once.
		return "prev=" + act.findViewById(R.id.huiben_reading_ctrl_prev).isSelected() + " next="
				+ act.findViewById(R.id.huiben_reading_ctrl_next).isSelected() + " play=" + act.findViewById(R.id.huiben_reading_ctrl_play).isSelected();
	}

	@Test
	public void pagesFollowTheAudioAndLeavingLogsTheStudyTime() {
		// The media info provider must be set before any player prepares, so that each source
		// reports the fixed duration.
		HuibenHost.media();
		HomeActivity home = home();
		login("13800000001", "123456");
		ActivityController<HuibenReadingActivity> reader = Robolectric.buildActivity(HuibenReadingActivity.class, open(home, "hb1001")).setup();
		HuibenReadingActivity act = reader.get();
		ViewPagerModify pager = views(act.getWindow().getDecorView(), ViewPagerModify.class).get(0);
		assertEquals(5, pager.getAdapter().getCount());
		// Opening the reader starts exactly two player-service intents. Both reach the service
		// here, which creates it.
		assertEquals(2, HuibenHost.deliver());
		waitFor(() -> HuibenPlayService.instance.getmState() == HuibenPlayService.State.Playing, 5000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("prev=true next=false play=true", buttons(act));
		// 第 1 页的图片由后台给出
		ImageView page = null;
		// Finds the page image whose data tag ends with the page-1 path. first is an effectively
		// final copy for the lambda.
		for (ImageView v : views(pager, ImageView.class)) if (String.valueOf(v.getTag(R.id.huiben_imgview_data_tag)).endsWith("sto/huiben/hb1001/1.jpg")) page = v;
		ImageView first = page;
		waitFor(() -> first.getDrawable() != null, 5000);

		// 下一页：音频跳到第 2 页的起点（3000 ms）
		click(act, R.id.huiben_reading_ctrl_next);
		// The click only queues a service intent. The player seeks once deliver hands it over, and
		// the wait below holds until the position reaches 3000 ms.
		HuibenHost.deliver();
		waitFor(() -> position() >= 3000, 2000);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("prev=false next=false play=true", buttons(act));
		// 音频放到 6500 ms，翻到最后一页
		waitFor(() -> pager.getCurrentItem() == 3, 15000);
		HuibenHost.deliver();
		assertEquals("prev=false next=true play=true", buttons(act));
		// 上一页：音频回到 3000 ms
		click(act, R.id.huiben_reading_ctrl_prev);
		HuibenHost.deliver();
		// Any position under 6500 ms shows that the player seeked back from the last page.
		waitFor(() -> position() < 6500, 2000);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("prev=false next=false play=true", buttons(act));
		// 暂停
		click(act, R.id.huiben_reading_ctrl_play);
		HuibenHost.deliver();
		waitFor(() -> HuibenPlayService.instance.getmState() == HuibenPlayService.State.Paused, 2000);
		assertFalse(act.findViewById(R.id.huiben_reading_ctrl_play).isSelected());

		// 返回：停止播放，离开时提交学习时长
		click(act, R.id.huiben_reading_ctrl_back);
		// Back finishes the reader. The stop intent it sends makes the service stop itself, and
		// deliver then destroys it, leaving instance null.
		assertTrue(act.isFinishing());
		HuibenHost.deliver();
		assertNull(HuibenPlayService.instance);
		assertEquals(0, server.requests("r/sy.do"));
		// No study-time request exists until the lifecycle is driven through destroy. After that,
		// exactly one r/sy.do arrives.
		reader.pause().stop().destroy();
		waitFor(() -> server.requests("r/sy.do") == 1, 5000);
	}

	/** 没有页的绘本：提示内容为空，不打开阅读 */
	@Test
	public void bookWithoutPagesIsRefused() {
		HomeActivity home = home();
		// A book with no pages starts no reader, and the toast says so.
		assertNull(open(home, "hb1003"));
		assertEquals("绘本内容为空", ShadowToast.getTextOfLatestToast());
	}
}
