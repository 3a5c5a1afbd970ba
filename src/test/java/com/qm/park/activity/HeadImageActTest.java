/*
 * Drives the head-picture flow through its two outside steps, the gallery pick and the crop. Each
 * intent HeadImageAct starts is answered with files written by the test. The shared pickAndCrop
 * checks each intent, supplies its result, confirms the picture and waits for the screen to finish
 * with WHAT_USEHEAD_OK. When logged in, the crop is uploaded and the account's head key and bitmap
 * change. When logged out, it stays on the device as p.jpg.
 */
package com.qm.park.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Constant;
import com.qm.common.Manager;
import com.qm.ui.XbLabelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;

public class HeadImageActTest extends AppTestBase {
	/** Answers the gallery with a real 600x600 photo, then the crop screen by writing it where the crop was asked to go. */
	private static void pickAndCrop(HeadImageAct act) throws Exception {
		click(act, R.id.BTN_ID_OPTION1);
		// getNextStartedActivity removes the intent from the queue, so the next call returns the
		// crop request.
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(Constant.PATH_USER_ICON, "gallery.jpg");
		// At 600 px the photo is wider than the 480 px the tests expect afterwards, so a width of
		// 480 shows the picture was scaled.
		Bitmap bmp = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries the photo's file URI as its data.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(act).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop step is answered by copying the photo to the path named in the crop intent's
		// EXTRA_OUTPUT, so a file exists where HeadImageAct asked for one.
		Files.copy(photo.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
		shadowOf(act).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// After a crop the first button becomes a confirm button, so the next click accepts the
		// picture.
		assertEquals("确认使用这个头像", ((XbLabelView) act.findViewById(R.id.BTN_ID_OPTION1)).text);
		click(act, R.id.BTN_ID_OPTION1);
		waitFor(act::isFinishing, 10000);
		assertEquals(HeadImageAct.WHAT_USEHEAD_OK, shadowOf(act).getResultCode());
	}

	@Test
	public void uploadsTheNewHeadWhenLoggedIn() throws Exception {
		HomeActivity home = home();
		login("13800000001", "123456");
		FamilyAct family = AccountManagerActTest.family(home);
		// Kept to show below that the row's icon object is replaced.
		Bitmap before = ((XbLabelView) family.findViewById(R.id.BTN_ID_CHILD_HEAD)).optionIcon;
		click(family, R.id.BTN_ID_CHILD_HEAD);
		// Peeked so the request intent stays available for handing the result back after the flow.
		Intent it = shadowOf(family).peekNextStartedActivity();
		HeadImageAct act = next(family);
		pickAndCrop(act);
		String key = Manager.getIdentify().getUsericon_detail_child();
		// The key starts with "c", the account id 10001 and an underscore.
		assertTrue(key, key.startsWith("c10001_"));
		// Fetches the uploaded picture from the server under its key to check its width.
		try (InputStream in = new URL(server.baseUrl() + key + ".jpg").openStream()) {
			assertEquals(480, BitmapFactory.decodeStream(in).getWidth());
		}
		shadowOf(family).receiveResult(it, shadowOf(act).getResultCode(), null);
		XbLabelView row = family.findViewById(R.id.BTN_ID_CHILD_HEAD);
		assertNotSame(before, row.optionIcon);
		// The row must show the very bitmap that accountInfo holds.
		assertSame(Manager.accountInfo.getChildHeadBitmapCanNull(), row.optionIcon);
	}

	/** Logged out, the crop is kept on the device only (p.jpg); the head key stays as it was. */
	@Test
	public void keepsTheHeadLocallyWhenLoggedOut() throws Exception {
		HomeActivity home = home();
		String before = Manager.getIdentify().getUsericon_detail_parent();
		// EXTRA_CHILD false selects the parent's picture; 1 is the request code.
		home.startActivityForResult(new Intent(home, HeadImageAct.class).putExtra(HeadImageAct.EXTRA_CHILD, false), 1);
		pickAndCrop(next(home));
		// The local file also has the 480 px width.
		assertEquals(480, BitmapFactory.decodeFile(Constant.PATH_USER_ICON + "p.jpg").getWidth());
		assertEquals(before, Manager.getIdentify().getUsericon_detail_parent());
	}
}
