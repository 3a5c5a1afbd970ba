package tmprestcheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.ecloud.activity.ECloudCourseDetailAct;
import com.qm.ecloud.activity.ECloudGradeDetailAct;
import com.qm.ecloud.activity.ECloudGradeListAct;
import com.qm.ecloud.bean.ECloudGradeDetail;
import com.qm.ecloud.service.ECloudService;
import com.qm.paint.PaintGameAct;
import com.qm.paint.activity.MyArtActivity;
import com.qm.paint.utils.BitMapUtils;
import com.qm.paint.view.PaintView;
import com.qm.park.net.ResponseMessage;
import com.qm.park.service.XingBookService;

import cn.tallenix.xbook.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class TmpRestSmokeTest extends AppTestBase {

	@Test
	public void paint() throws Exception {
		Manager.getInstance(RuntimeEnvironment.getApplication());
		PaintGameAct act = Robolectric.buildActivity(PaintGameAct.class).setup().get();
		PaintView pv = (PaintView) act.findViewById(R.id.paint_main_paintview);
		System.out.println("PV size " + pv.getWidth() + "x" + pv.getHeight());
		long t = SystemClock.uptimeMillis();
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 60, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 80, 0));
		assertTrue(pv.canUndo());
		assertTrue(act.findViewById(R.id.paint_main_top_undo).isSelected());
		act.findViewById(R.id.paint_main_top_undo).performClick();
		assertTrue(pv.canRedo());
		act.findViewById(R.id.paint_main_top_redo).performClick();
		act.findViewById(R.id.paint_main_bottom_erase).performClick();
		assertEquals(5, pv.getCurrentPainter());
		assertEquals(View.VISIBLE, act.findViewById(R.id.paint_main_ll_brushset).getVisibility());
		act.findViewById(R.id.paint_main_bgselect_mi).performClick();
		((GridView) act.findViewById(R.id.paint_main_grid_colors)).performItemClick(null, 3, 3);
		String path = Constant.PATH_PAINT + "测试.png";
		assertTrue(BitMapUtils.saveToSdCard(path, pv.getSnapShoot()));
		assertNotNull(pv.saveBitmap("draft"));
		MyArtActivity art = Robolectric.buildActivity(MyArtActivity.class).setup().get();
		waitFor(() -> false == false, 10);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView lv = findList(art.getWindow().getDecorView());
		assertNotNull(lv.getAdapter());
		System.out.println("ART rows " + lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		row.performClick();
		System.out.println("ART next " + shadowOf(art).getNextStartedActivity());
		new File(path).delete();
	}

	static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void ecloud() throws Exception {
		startApp();
		ResponseMessage lrm = XingBookService.getInstance().login("13800000003", StringUtil.MD5("888888"), null, 0);
		System.out.println("LOGIN " + lrm.getResult() + " " + lrm.getMessage());
		Manager.getInstance(RuntimeEnvironment.getApplication()).saveLocalAccountInfo(true);
		ResponseMessage rm = ECloudService.getInstance().getGradeDetail(null);
		System.out.println("DETAIL " + rm.getResult() + " " + rm.getMessage() + " " + rm.getObj());
		ECloudGradeDetail d = (ECloudGradeDetail) rm.getObj();
		System.out.println("DETAIL grade " + d.gradeName + " course " + d.courseName + " teacher " + d.teacher + " topics " + d.topics.size()
				+ " cur " + d.getCurContent().getBook().getName() + " prev " + d.getPrevContext() + " group " + d.getGroup().getOrid());
		System.out.println("LIST " + ((java.util.List<?>) ECloudService.getInstance().getGradeList().getObj()).size());
		ResponseMessage buy = ECloudService.getInstance().buy(d.getCurContent().getBookId());
		System.out.println("BUY " + buy.getResult() + " " + buy.getMessage());
		ResponseMessage ms = ECloudService.getInstance().modifyState(d.gradeId, d.courseId, d.getCurContent().getOd(), 1);
		System.out.println("MARK " + ms.getResult() + " " + ms.getMessage());

		final ECloudGradeDetailAct act = Robolectric.buildActivity(ECloudGradeDetailAct.class).setup().get();
		waitFor(() -> act.adapter.getCount() > 0, 10000);
		PullToRefreshListView p = findPtr(act.getWindow().getDecorView());
		System.out.println("GD rows " + act.adapter.getCount());
		for (int i = 0; i < act.adapter.getCount(); i++) act.adapter.getView(i, null, p.getRefreshableView());
		act.startDownBook(d.getCurContent());
		waitFor(() -> Manager.getInstance(act).getDownloadClient().getTask(d.getCurContent().getBookId()) != null, 10000);
		System.out.println("TASK " + Manager.getInstance(act).getDownloadClient().getTask(d.getCurContent().getBookId()).getState());

		Intent ci = new Intent(RuntimeEnvironment.getApplication(), ECloudCourseDetailAct.class);
		ci.putExtra(ECloudCourseDetailAct.INTENT_COURSEID, d.courseId);
		ci.putExtra(ECloudCourseDetailAct.INTENT_GRADEID, d.gradeId);
		ci.putExtra(ECloudCourseDetailAct.INTENT_ISTEACHER, true);
		final ECloudCourseDetailAct cact = Robolectric.buildActivity(ECloudCourseDetailAct.class, ci).setup().get();
		waitFor(() -> cact.adapter.getCount() > 0, 10000);
		System.out.println("CD rows " + cact.adapter.getCount());
		final ECloudGradeListAct lact = Robolectric.buildActivity(ECloudGradeListAct.class).setup().get();
		waitFor(() -> findList(lact.getWindow().getDecorView()).getAdapter() != null, 10000);
		ListView gl = findList(lact.getWindow().getDecorView());
		System.out.println("GL rows " + gl.getAdapter().getCount());
	}

	static PullToRefreshListView findPtr(View v) {
		if (v instanceof PullToRefreshListView) return (PullToRefreshListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				PullToRefreshListView l = findPtr(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
