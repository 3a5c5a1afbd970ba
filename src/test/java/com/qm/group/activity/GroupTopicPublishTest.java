package com.qm.group.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.qmpark.R;
import com.qm.common.Constant;
import com.qm.group.common.GroupUtils;
import com.qm.group.view.GroupTopicUI;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** 发布话题：须登录、须加入圈子；标题、正文带表情、标签、拍照的图片，上传后在圈子页与话题页看到 */
public class GroupTopicPublishTest extends GroupTestBase {
	/** The group page opened from the group home's row, kept with its controller (it is paused and resumed around the publish screen). */
	static ActivityController<GroupDetailActivity_New> groupPage(HomeActivity home, String name) {
		GroupDetailActivityTest.tapGroup(openGroupTab(home), name);
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<GroupDetailActivity_New> c = Robolectric.buildActivity(GroupDetailActivity_New.class, intent).setup();
		waitFor(() -> name.equals(((TextView) c.get().findViewById(R.id.group_name_tv)).getText().toString()), 10000);
		return c;
	}

	/** The topic rows of the group page. */
	static java.util.List<GroupTopicUI> rows(Activity page) {
		RecyclerView rv = page.findViewById(R.id.topic_recycler);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		return views(rv, GroupTopicUI.class);
	}

	@Test
	public void publishesTopicWithEmojiAndPhoto() throws Exception {
		HomeActivity home = home();
		ActivityController<GroupDetailActivity_New> c = groupPage(home, "绘本共读");
		GroupDetailActivity_New page = c.get();
		// 未登录
		tapOption(page.findViewById(R.id.activity_group_detail_title_layout));
		assertTrue(box(page), box(page).contains("您还没有登录！"));

		login("13800000002", "654321");
		c = groupPage(home, "绘本共读");
		page = c.get();
		// 未加入：先加入
		tapOption(page.findViewById(R.id.activity_group_detail_title_layout));
		assertTrue(box(page) + "/" + ShadowToast.getTextOfLatestToast() + shadowOf(page).peekNextStartedActivity() + com.qm.group.helper.JoinedGroup.isJoined("gp1002") + box(home), box(page).contains("加入圈子后才能发帖哦~"));
		click(page, R.id.ID_MSGBOX_BTN2);
		GroupDetailActivity_New joined = page;
		waitFor(() -> "退出社区".equals(((TextView) joined.findViewById(R.id.group_change_btn)).getText().toString()), 10000);

		tapOption(page.findViewById(R.id.activity_group_detail_title_layout));
		Intent toPublish = shadowOf(page).getNextStartedActivity();
		c.pause();
		GroupTopicPublish publish = Robolectric.buildActivity(GroupTopicPublish.class, toPublish).setup().get();
		assertEquals(View.GONE, publish.findViewById(R.id.group_topic_publish_limit).getVisibility());
		((EditText) publish.findViewById(R.id.group_topic_publish_edit_title)).setText("我家的书架");
		((EditText) publish.findViewById(R.id.group_input_edit)).setText("推荐给大家");
		click(publish, R.id.group_input_face);
		GridView faces = publish.findViewById(R.id.group_input_facegrid);
		faces.performItemClick(null, 0, 0);
		views(publish.findViewById(R.id.group_topic_publish_tags), TextView.class).stream()
				.filter(t -> "书单推荐".equals(t.getText().toString())).findFirst().get().performClick();
		// 拍照
		click(publish, R.id.group_input_img);
		label(publish.getWindow().getDecorView(), "拍照").performClick();
		Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/media/img/placeholder.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);

		tapOption(publish.findViewById(R.id.group_topic_publish_title));
		waitFor(() -> publish.isFinishing(), 10000);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		shadowOf(page).receiveResult(toPublish, shadowOf(publish).getResultCode(), null);
		c.resume();
		GroupDetailActivity_New back = page;
		waitFor(() -> rows(back).stream().anyMatch(r -> "我家的书架".equals(r.tv_title.getText().toString())), 10000);

		// 话题页：正文带表情图，图片是上传的那张
		GroupTopicUI row = rows(page).stream().filter(r -> "我家的书架".equals(r.tv_title.getText().toString())).findFirst().get();
		assertEquals(View.VISIBLE, row.img_img.getVisibility());
		row.performClick();
		GroupTopicDetail_New topic = next(page);
		TextView body = topic.findViewById(R.id.topic_content_text);
		waitFor(() -> body.getText().toString().startsWith("推荐给大家"), 10000);
		assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.topic_content_image_0).getVisibility());
	}
}
