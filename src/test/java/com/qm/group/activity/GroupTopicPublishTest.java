/*
 * Drives the group-topic publishing flow through Robolectric activities. A group page is opened
 * from the group home, and the publish button is refused first while logged out and then until the
 * user joins the group. The publish screen is then filled with a title, text plus an emoji, a tag
 * and a gallery photo. After publishing, the paused group page receives the publish result and is
 * resumed, and its adapter-bound rows must show the new topic. Opening that topic checks the
 * rendered body, and the stored image is compared byte for byte with the uploaded file. A second
 * test has a manager disallow replies and a member's reply be refused.
 */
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
import com.qm.group.bean.PostContentItem;
import com.qm.group.bean.Topic;
import com.qm.group.common.GroupUtils;
import com.qm.group.service.GroupService;
import com.qm.group.view.GroupTopicUI;
import com.qm.park.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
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
		// tapGroup clicks the named row in the group tab, which starts the page through an intent.
		// The next line takes that intent from the home shadow, so no other activity may be
		// started in between.
		GroupDetailActivityTest.tapGroup(openGroupTab(home), name);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// setup runs create, start and resume. The controller is returned so callers can pause and
		// resume the page around the publish screen.
		ActivityController<GroupDetailActivity_New> c = Robolectric.buildActivity(GroupDetailActivity_New.class, intent).setup();
		// Polls for up to 10 s until the name view shows the requested group, which means the
		// detail has loaded.
		waitFor(() -> name.equals(((TextView) c.get().findViewById(R.id.group_name_tv)).getText().toString()), 10000);
		return c;
	}

	/** The topic rows of the group page, as its adapter binds them. */
	@SuppressWarnings("unchecked")
	static java.util.List<GroupTopicUI> rows(Activity page) {
		// Creates and binds a fresh holder for each adapter position, so every item the adapter
		// holds is read whether or not the RecyclerView laid it out. The list is a snapshot of new
		// views. If any view type's item view is not a GroupTopicUI, the cast throws.
		RecyclerView rv = page.findViewById(R.id.topic_recycler);
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
		java.util.List<GroupTopicUI> rows = new java.util.ArrayList<>();
		for (int i = 0; i < a.getItemCount(); i++) {
			RecyclerView.ViewHolder vh = a.createViewHolder(rv, a.getItemViewType(i));
			a.bindViewHolder(vh, i);
			rows.add((GroupTopicUI) vh.itemView);
		}
		return rows;
	}

	@Test
	public void publishesTopicWithEmojiAndPhoto() throws Exception {
		HomeActivity home = home();
		ActivityController<GroupDetailActivity_New> c = groupPage(home, "绘本共读");
		GroupDetailActivity_New page = c.get();
		// 未登录
		tapPublish(page.findViewById(R.id.activity_group_detail_title_layout));
		// When logged out, the message box text must carry the login prompt. box(page) is also
		// passed as the failure message.
		assertTrue(box(page), box(page).contains("您还没有登录！"));

		login("13800000002", "654321");
		// After login the group page is built again from the group home, so that it loads in the
		// logged-in state.
		c = groupPage(home, "绘本共读");
		page = c.get();
		// 未加入：先加入
		tapPublish(page.findViewById(R.id.activity_group_detail_title_layout));
		assertTrue(box(page), box(page).contains("加入圈子后才能发帖哦~"));
		// BTN2 of the message box joins the group. The wait below holds until group_change_btn
		// switches to the quit label.
		click(page, R.id.ID_MSGBOX_BTN2);
		// The lambda needs an effectively final reference, and page is reassigned elsewhere in the
		// method.
		GroupDetailActivity_New joined = page;
		waitFor(() -> "退出社区".equals(((TextView) joined.findViewById(R.id.group_change_btn)).getText().toString()), 10000);

		tapPublish(page.findViewById(R.id.activity_group_detail_title_layout));
		// The publish intent is taken before the group page is paused. The page stays paused until
		// the result comes back.
		Intent toPublish = shadowOf(page).getNextStartedActivity();
		c.pause();
		GroupTopicPublish publish = Robolectric.buildActivity(GroupTopicPublish.class, toPublish).setup().get();
		// The reply-limit option stays hidden for an ordinary member. In managerSetsReplyLimit it
		// is visible.
		assertEquals(View.GONE, publish.findViewById(R.id.group_topic_publish_limit).getVisibility());
		((EditText) publish.findViewById(R.id.group_topic_publish_edit_title)).setText("我家的书架");
		EditText content = publish.findViewById(R.id.group_input_edit);
		content.setText("推荐给大家");
		// The cursor is moved to the end, so the face at grid position 0 is appended after the
		// text. The body later reads "推荐给大家[微笑]".
		content.setSelection(content.length());
		click(publish, R.id.group_input_face);
		GridView faces = publish.findViewById(R.id.group_input_facegrid);
		faces.performItemClick(null, 0, 0);
		views(publish.findViewById(R.id.group_topic_publish_tags), TextView.class).stream()
				.filter(t -> "书单推荐".equals(t.getText().toString())).findFirst().get().performClick();
		// 从相册选一张照片（相册应用回传它的 content uri）
		File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		photo.getParentFile().mkdirs();
		// Copies a JPEG to DCIM/photo.jpg on external storage, so the path the fake cursor returns
		// names a real file.
		Files.copy(new File("stubs/server/media/img/placeholder.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Uri picked = Uri.parse("content://gallery/photo/7");
		// The cursor maps the DATA column to index 0 and reports -1 for any other column.
		// moveToFirst always succeeds, and getString returns the photo path for every column. A
		// DATA query on the picked uri therefore resolves to the copied file.
		shadowOf(publish.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return photo.getAbsolutePath();
			}

			@Override
			public void close() {
			}
		});
		click(publish, R.id.group_input_img);
		label(publish.getWindow().getDecorView(), "从相册选择").performClick();
		// The activity started for a result must be ACTION_PICK. receiveResult then hands
		// RESULT_OK and the picked uri to the publish screen's onActivityResult.
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// group_input_imgs holds one child besides the images, so the child count minus one must
		// equal exactly one picked image.
		assertEquals(1, ((android.widget.LinearLayout) publish.findViewById(R.id.group_input_imgs)).getChildCount() - 1);

		tapOption(publish.findViewById(R.id.group_topic_publish_title));
		waitFor(() -> publish.isFinishing(), 10000);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Forwards the publish screen's result code to the paused page against the original
		// intent, then resumes the page. The wait below holds until the new row appears.
		shadowOf(page).receiveResult(toPublish, shadowOf(publish).getResultCode(), null);
		c.resume();
		GroupDetailActivity_New back = page;
		waitFor(() -> rows(back).stream().anyMatch(r -> "我家的书架".equals(r.tv_title.getText().toString())), 10000);

		// 话题页：正文带表情图，图片是上传的那张
		GroupTopicUI row = rows(page).stream().filter(r -> "我家的书架".equals(r.tv_title.getText().toString())).findFirst().get();
		assertEquals(View.VISIBLE, row.img_img.getVisibility());
		row.performClick();
		// peek leaves the started intent queued, so next(page) can still build the detail activity
		// from it. The topic id is read here for the service call below.
		String topicId = shadowOf(page).peekNextStartedActivity().getStringExtra(GroupTopicDetail.INTENT_TOPICID);
		GroupTopicDetail_New topic = next(page);
		TextView body = topic.findViewById(R.id.topic_content_text);
		waitFor(() -> "推荐给大家[微笑]".equals(body.getText().toString()), 10000);
		// The code "[微笑]" stays in the text but must carry exactly one ImageSpan, so it renders as
		// the emoji picture.
		assertEquals(1, ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.topic_content_image_0).getVisibility());
		// 后台存下的图片就是上传的那张
		Topic t = new Topic();
		// Fills t directly from GroupService, bypassing the UI, to read what the server stored.
		GroupService.getInstance().getTopicDetail(topicId, 0, t);
		// Takes the first PostContentItem in the first post's contents. get() throws if the post
		// has no image item.
		PostContentItem img = (PostContentItem) t.posts.get(0).contents.stream().filter(o -> o instanceof PostContentItem).findFirst().get();
		try (InputStream in = new URL(GroupUtils.getUrl_TopicContentImg(img.img)).openStream()) {
			// Downloads the stored image from its URL and compares it byte for byte with
			// upload_0.jpg under IMG_TEMP_PATH.
			assertArrayEquals(Files.readAllBytes(new File(Constant.IMG_TEMP_PATH + "upload_0.jpg").toPath()), in.readAllBytes());
		}
	}

	/** 圈主发帖时设“不允许发言”：成员回复被拒 */
	@Test
	public void managerSetsReplyLimit() {
		HomeActivity home = home();
		// The manager logs in before the group page is opened, so the publish screen shows the
		// reply-limit choices.
		login("13800000003", "888888");
		ActivityController<GroupDetailActivity_New> c = groupPage(home, "宝宝成长圈");
		tapPublish(c.get().findViewById(R.id.activity_group_detail_title_layout));
		GroupTopicPublish publish = next(c.get());
		// The limit group is visible for the manager. limit_2 is the choice that blocks replies.
		assertEquals(View.VISIBLE, publish.findViewById(R.id.group_topic_publish_limit).getVisibility());
		((android.widget.RadioButton) publish.findViewById(R.id.group_topic_publish_limit_2)).performClick();
		((EditText) publish.findViewById(R.id.group_topic_publish_edit_title)).setText("通知：本周停课");
		((EditText) publish.findViewById(R.id.group_input_edit)).setText("下周一恢复");
		// Picks the first tag shown, whatever its text.
		views(publish.findViewById(R.id.group_topic_publish_tags), TextView.class).get(0).performClick();
		tapOption(publish.findViewById(R.id.group_topic_publish_title));
		waitFor(() -> publish.isFinishing(), 10000);

		login("13800000001", "123456");
		// The member logs in and the group page is built again. The wait then polls until the
		// manager's topic is among the rows.
		GroupDetailActivity_New page = groupPage(home, "宝宝成长圈").get();
		waitFor(() -> rows(page).stream().anyMatch(r -> "通知：本周停课".equals(r.tv_title.getText().toString())), 10000);
		rows(page).stream().filter(r -> "通知：本周停课".equals(r.tv_title.getText().toString())).findFirst().get().performClick();
		GroupTopicDetail_New topic = next(page);
		TextView body = topic.findViewById(R.id.topic_content_text);
		waitFor(() -> "下周一恢复".equals(body.getText().toString()), 10000);
		((EditText) topic.findViewById(R.id.group_input_edit)).setText("收到");
		click(topic, R.id.group_topic_detail_reply_send);
		// The member's reply must end in the refusal toast instead of being posted.
		waitFor(() -> "回复失败：该话题已禁止回复".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
