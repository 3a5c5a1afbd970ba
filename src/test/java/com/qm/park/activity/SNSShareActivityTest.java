package com.qm.park.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.group.activity.GroupTopicDetail_New;
import com.qm.park.service.XingBookService;
import com.qm.ui.TitleBarView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 分享：话题页的分享交给 SNSShareActivity，经 QQ 分享替身完成，r/fx.do 记下分享并奖励米币。 */
public class SNSShareActivityTest extends AppTestBase {
	@Test
	public void sharesATopicThroughQQAndEarnsCoins() {
		HomeActivity home = home();
		login("13800000001", "123456");
		Intent intent = new Intent(home, GroupTopicDetail_New.class).putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", "tp1002");
		GroupTopicDetail_New topic = Robolectric.buildActivity(GroupTopicDetail_New.class, intent).setup().get();
		View root = topic.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("宝宝第一次叫妈妈"), 10000);

		// the title bar's option (分享) is on its right end
		ViewGroup bar = (ViewGroup) SearchActTest.find(root, TitleBarView.class);
		View lr = bar.getChildAt(0);
		lr.draw(new Canvas(Bitmap.createBitmap(lr.getWidth(), lr.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		float x = lr.getWidth() - 2, y = lr.getHeight() / 2f;
		lr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		System.out.println("OPT " + ((TitleBarView) bar).optionText + " " + ((TitleBarView) bar).optionImage + " w=" + lr.getWidth() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		SNSShareActivity share = next(topic);

		click(share, R.id.BTN_ID_QQ);
		waitFor(() -> share.isFinishing() && server.requests("r/fx.do") == 1, 10000);
		waitFor(() -> {
			XingBookService.getInstance().getAccountInfo();
			return Manager.accountInfo.balance == 1510;
		}, 10000);
	}
}
