package tmpgroupcheck;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.fennovo.qmpark.R;
import com.qm.common.Manager;
import com.qm.group.activity.GroupTopicDetail;
import com.qm.group.activity.GroupTopicPublish;
import com.qm.group.view.PublishRelativeLayout;
import com.qm.baike.activity.BaikeCommentActivity;
import com.qm.baike.activity.BaikeDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TmpGroupSmokeTest {
	static StubServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) server = StubServer.start(0);
		System.setProperty("qmpark.server", serverBase());
	}

	static String serverBase() {
		try {
			java.lang.reflect.Field f = StubServer.class.getDeclaredField("base");
			f.setAccessible(true);
			return (String) f.get(server);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void topicDetail() throws Exception {
		Manager.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTopicDetail.class);
		intent.putExtra("com.qm.group.activity.GroupTopicDetail.INTENT_TOPICID", "tp1002");
		final GroupTopicDetail act = Robolectric.buildActivity(GroupTopicDetail.class, intent).setup().get();
		waitFor(() -> act.findViewById(R.id.activity_group_topic_detail_main_layout).getVisibility() == View.VISIBLE
				|| act.findViewById(R.id.group_topic_detail_ll_getfailed).getVisibility() == View.VISIBLE);
		System.out.println("FAILED? " + ((TextView) act.findViewById(R.id.group_topic_detail_tv_getfailed)).getText());
		System.out.println("CONTENT " + ((TextView) act.findViewById(R.id.topic_content_text)).getText());
		System.out.println("NAME " + ((TextView) act.findViewById(R.id.topic_general_info_name)).getText());
		System.out.println("LIKES " + ((TextView) act.findViewById(R.id.topic_recommend_info)).getText());
		RecyclerView rv = (RecyclerView) act.findViewById(R.id.topic_reply_info_recycler);
		System.out.println("REPLIES " + rv.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, act.findViewById(R.id.activity_group_topic_detail_main_layout).getVisibility());
		act.findViewById(R.id.group_input_face).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.group_input_facegrid).getVisibility());
	}

	@Test
	public void publishLayout() throws Exception {
		Manager.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupTopicPublish.class);
		intent.putExtra(GroupTopicPublish.INTENT_GROUPID, "gp1001");
		ArrayList<Integer> keys = new ArrayList<>(); keys.add(1); keys.add(2);
		ArrayList<String> vals = new ArrayList<>(); vals.add("成长记录"); vals.add("育儿经验");
		intent.putExtra(GroupTopicPublish.INTENT_TAG_KEYS, keys);
		intent.putExtra(GroupTopicPublish.INTENT_TAG_VALUES, vals);
		intent.putExtra(GroupTopicPublish.INTENT_DEFAULT_LIMIT, 1);
		GroupTopicPublish act = Robolectric.buildActivity(GroupTopicPublish.class, intent).setup().get();
		PublishRelativeLayout p = (PublishRelativeLayout) act.findViewById(R.id.group_topic_publish_title).getParent();
		assertEquals(1, p.getCurrentLimitId());
		android.view.ViewGroup tags = (android.view.ViewGroup) act.findViewById(R.id.group_topic_publish_tags);
		tags.getChildAt(1).performClick();
		assertEquals(2, p.currentTagId);
	}

	@Test
	public void baikeDetail() throws Exception {
		Manager.getInstance(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaikeDetailActivity.class);
		intent.putExtra(BaikeDetailActivity.INTENT_BAIKEID, "bd1001");
		final BaikeDetailActivity act = Robolectric.buildActivity(BaikeDetailActivity.class, intent).setup().get();
		waitFor(() -> act.findViewById(R.id.baike_detail_sv_content).getVisibility() == View.VISIBLE
				|| act.findViewById(R.id.baike_detail_ll_getfailed).getVisibility() == View.VISIBLE);
		System.out.println("BAIKE FAILED? " + ((TextView) act.findViewById(R.id.baike_detail_tv_getfailed)).getText());
		System.out.println("BAIKE TITLE " + ((TextView) act.findViewById(R.id.baike_detail_tv_title)).getText());
		System.out.println("BAIKE EXPERT " + ((TextView) act.findViewById(R.id.baike_detail_tv_expertname)).getText());
		android.view.ViewGroup idea = (android.view.ViewGroup) act.findViewById(R.id.baike_detail_ll_expertidea);
		System.out.println("BAIKE IDEA children " + idea.getChildCount());
		act.findViewById(R.id.baike_detail_rl_expertview).performClick();
		Intent c = new Intent(RuntimeEnvironment.getApplication(), BaikeCommentActivity.class);
		c.putExtra("com.qm.baike.activity.BaikeCommentActivity.INTENT_TOPICID", "bd1001");
		final BaikeCommentActivity ca = Robolectric.buildActivity(BaikeCommentActivity.class, c).setup().get();
		waitFor(() -> ca.findViewById(R.id.group_topic_detail_data).getVisibility() == View.VISIBLE
				|| ca.findViewById(R.id.group_topic_detail_ll_getfailed).getVisibility() == View.VISIBLE);
		System.out.println("COMMENT data visible " + (ca.findViewById(R.id.group_topic_detail_data).getVisibility() == View.VISIBLE)
				+ " failed " + ((TextView) ca.findViewById(R.id.group_topic_detail_tv_getfailed)).getText());
	}
}
