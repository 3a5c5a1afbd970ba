/*
 * Drives ToyScanActivity under Robolectric with made-up NFC tags. tag builds a mock Tag by
 * reflection, discovered wraps it in a TECH_DISCOVERED intent, and scan sends that intent through
 * the package manager's manifest filters before it builds the activity. For the cases where NFC is
 * present, nfcOn must run before scan, because the shadowed NFC feature flag and adapter state
 * decide whether the screen stays open. Results are read back from the success and failure info
 * texts, from toasts, from activities started on the shadow application, and from the server's
 * request counts per path.
 */
package com.qm.toy.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.brabeNor.domain.Domain_NFCLabel;
import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.math.BigInteger;
import java.net.URI;
import java.util.List;

/** NFC 玩具：扫描识别、添加、管理（允许登录、删除）、扫别人的玩具用其账号登录；无 NFC 时提示并关闭 */
public class ToyScanActivityTest extends AppTestBase {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}


	/** 一张 MIFARE Classic 标签，如 0x04A1B2C3 */
	static Tag tag(String hex) throws Exception {
		// The 0x prefix is cut off and the rest is parsed as a positive number. toByteArray gives
		// its minimal two's-complement bytes, so 0x04A1B2C3 becomes the four bytes 04 A1 B2 C3. A
		// value whose top bit is set would gain a leading zero byte, and leading zero digits are
		// dropped.
		byte[] id = new BigInteger(hex.substring(2), 16).toByteArray();
		Bundle nfca = new Bundle();
		// SAK 0x08 and ATQA 04 00 go into the extras bundle that pairs with the NfcA technology,
		// which is listed first in the tech list below.
		nfca.putShort("sak", (short) 0x08);
		nfca.putByteArray("atqa", new byte[] { 0x04, 0x00 });
		// createMockTag is reached by reflection. Tech list entries 1 and 8 are the NfcA and
		// MifareClassic technology constants, and each is paired by position with one extras
		// bundle. The final long argument is fixed at 1.
		return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
				.invoke(null, id, new int[] { 1, 8 }, new Bundle[] { nfca, new Bundle() }, 1L);
	}

	/** 系统发现标签时的 intent */
	static Intent discovered(String hex) throws Exception {
		Tag t = tag(hex);
		// EXTRA_ID repeats the tag's id bytes next to EXTRA_TAG, as a system dispatch intent
		// carries both.
		return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, t).putExtra(NfcAdapter.EXTRA_ID, t.getId());
	}

	/** 按清单的 TECH_DISCOVERED 过滤器把标签交给应用，如系统所为 */
	static ActivityController<ToyScanActivity> scan(String hex) throws Exception {
		Intent intent = discovered(hex).setPackage(app().getPackageName());
		// The query is limited to this package, and exactly one match is required. A manifest with
		// no TECH_DISCOVERED receiver, or with several, fails here before any activity is built.
		List<ResolveInfo> ri = app().getPackageManager().queryIntentActivities(intent, 0);
		assertEquals(1, ri.size());
		// The component comes from the resolved entry instead of being hard-coded, but the
		// controller on the next line always creates ToyScanActivity.
		intent.setClassName(app(), ri.get(0).activityInfo.name);
		// setup runs create, start, postCreate, resume and visible, so the returned activity may
		// already be finishing.
		return Robolectric.buildActivity(ToyScanActivity.class, intent).setup();
	}

	static String info(Activity act) {
		TextView tv = act.findViewById(R.id.toy_scan_success_info_tv);
		// Returns null while the success layout is not shown, so waitFor conditions stay false
		// instead of throwing.
		return tv == null ? null : tv.getText().toString();
	}

	/** 设备带 NFC 且已打开 */
	static void nfcOn() {
		// Both the FEATURE_NFC flag and an enabled adapter are needed. The no-NFC test shows that
		// a missing hardware adapter, or an adapter that was never enabled, makes the activity
		// finish with a toast.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
	}

	@Test
	public void identifiesBindsManagesAndLogsInByToy() throws Exception {
		home();
		login("13800000002", "654321");
		nfcOn();
		// 新玩具：识别后添加到当前账号
		ToyScanActivity a = scan("0x04D5E6F7").get();
		waitFor(() -> "发现玩具[小兔玩偶]".equals(info(a)), 10000);
		// The bind button is enabled only for a toy not yet bound to this account; the second scan
		// of the same id asserts the opposite.
		assertTrue(a.findViewById(R.id.toy_scan_success_bind_btn).isEnabled());
		a.findViewById(R.id.toy_scan_success_bind_btn).performClick();
		// Binding closes the screen, so the test waits for isFinishing before it reads the success
		// toast.
		waitFor(a::isFinishing, 10000);
		assertEquals("绑定成功,可在我的玩具页面进行管理", ShadowToast.getTextOfLatestToast());

		// 再扫：已是自己的玩具，只能管理；前台派发用可变的 PendingIntent
		ActivityController<ToyScanActivity> bc = scan("0x04D5E6F7");
		ToyScanActivity b = bc.get();
		ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app()));
		// Foreground dispatch must be registered for this activity with a FLAG_MUTABLE
		// PendingIntent, because the system fills the tag extras into that intent when it sends
		// it.
		assertSame(b, nfc.getEnabledActivity());
		assertTrue((shadowOf(nfc.getIntent()).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
		waitFor(() -> "发现玩具[小兔玩偶]".equals(info(b)), 10000);
		assertFalse(b.findViewById(R.id.toy_scan_success_bind_btn).isEnabled());
		b.findViewById(R.id.toy_scan_success_manage_btn).performClick();
		// Robolectric does not launch started activities by itself, so the manage intent is taken
		// from the shadow application and replayed into a new controller.
		Intent toMine = shadowOf(app()).getNextStartedActivity();
		MyToysActivity mine = Robolectric.buildActivity(MyToysActivity.class, toMine).setup().get();
		ListView list = mine.findViewById(R.id.toy_my_ui_list_lv);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1, 10000);
		Switch sw = list.getChildAt(0).findViewById(R.id.toy_my_ui_reg_switch);
		assertEquals("小兔玩偶", ((TextView) list.getChildAt(0).findViewById(R.id.toy_my_ui_name_tv)).getText().toString());
		assertFalse(sw.isChecked());
		sw.performClick();
		// The test waits on the adapter item's login flag rather than on the switch widget, so it
		// sees the model update that follows the click.
		waitFor(() -> ((Domain_NFCLabel) list.getAdapter().getItem(0)).getIsAllowedLogin(), 10000);
		// 重新打开列表：允许登录已存到后台；删除后列表为空
		MyToysActivity again = Robolectric.buildActivity(MyToysActivity.class, toMine).setup().get();
		ListView list2 = again.findViewById(R.id.toy_my_ui_list_lv);
		waitFor(() -> list2.getAdapter() != null && list2.getChildCount() == 1, 10000);
		assertTrue(((Switch) list2.getChildAt(0).findViewById(R.id.toy_my_ui_reg_switch)).isChecked());
		list2.getChildAt(0).findViewById(R.id.toy_my_ui_del_btn).performClick();
		// Deletion is confirmed by the adapter count falling to zero, not by counting child views.
		waitFor(() -> list2.getAdapter().getCount() == 0, 10000);

		// 屏幕仍在前台时扫到别人的、允许登录的玩具：用玩具主人的账号登录；回到前台不再识别打开它的那个玩具
		int identified = server.requests("nfc/manageNFCLabel.do");
		bc.pause().resume();
		settle();
		assertEquals(identified, server.requests("nfc/manageNFCLabel.do"));
		PendingIntent pi = nfc.getIntent();
		// Sending the captured PendingIntent with a fill-in intent for another tag imitates a
		// foreground dispatch; the shadow records the result as a started activity.
		pi.send(app(), 0, discovered("0x04A1B2C3"));
		Intent delivered = shadowOf(app()).getNextStartedActivity();
		assertEquals(ToyScanActivity.class.getName(), delivered.getComponent().getClassName());
		assertEquals(NfcAdapter.ACTION_TECH_DISCOVERED, delivered.getAction());
		// newIntent passes the dispatched intent to the existing instance instead of building a
		// new activity.
		bc.newIntent(delivered);
		waitFor(b::isFinishing, 10000);
		// The scanned toy belongs to another owner and allows login, so the session must now be
		// that owner's account.
		assertEquals(10001, Manager.accountInfo.getSuberId());
	}

	@Test
	public void withoutNfcSaysSoAndCloses() throws Exception {
		home();
		// With no NFC hardware, the activity finishes at once with the not-supported toast.
		ShadowNfcAdapter.setNfcHardwareExists(false);
		assertTrue(scan("0x04D5E6F7").get().isFinishing());
		assertEquals("设备不支持NFC！", ShadowToast.getTextOfLatestToast());
		// The hardware flag is static, so it is restored. The adapter is never enabled, which
		// produces the enable-NFC toast on the second scan.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		assertTrue(scan("0x04D5E6F7").get().isFinishing());
		assertEquals("请在系统设置中先启用NFC功能！", ShadowToast.getTextOfLatestToast());
		// Neither refusal may reach the identify endpoint.
		assertEquals(0, server.requests("nfc/manageNFCLabel.do"));
	}

	/** 屏幕仍在前台时网络断了又扫到玩具：显示网络异常 */
	@Test
	public void scanWhileOfflineSaysSo() throws Exception {
		home();
		login("13800000001", "123456");
		nfcOn();
		ActivityController<ToyScanActivity> c = scan("0x04A1B2C3");
		waitFor(() -> "发现玩具[小熊玩偶]".equals(info(c.get())), 10000);
		// The port is kept so that the finally block can restart the server on the same base URL
		// the app already uses.
		int port = URI.create(server.baseUrl()).getPort();
		server.stop();
		try {
			// A new tag arrives through newIntent while the screen is in front, with the server
			// down, so the failure text is expected.
			c.newIntent(discovered("0x04D5E6F7"));
			waitFor(() -> {
				TextView tv = c.get().findViewById(R.id.toy_scan_fail_info_tv);
				return tv != null && "网络异常，请稍后再试".contentEquals(tv.getText());
			}, 10000);
		} finally {
			server = StubServer.start(port);
		}
	}

	/** 列表复用的行换了玩具：开关只作用于它现在显示的玩具 */
	@Test
	public void recycledToyRowActsOnItsOwnToy() throws Exception {
		home();
		login("13800000001", "123456");
		nfcOn();
		ToyScanActivity scan = scan("0x04A1B2C3").get();
		waitFor(() -> "发现玩具[小熊玩偶]".equals(info(scan)), 10000);
		scan.findViewById(R.id.toy_scan_success_manage_btn).performClick();
		MyToysActivity mine = Robolectric.buildActivity(MyToysActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		ListView list = mine.findViewById(R.id.toy_my_ui_list_lv);
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2, 10000);
		// 第一行（小熊，允许登录）被复用来显示第二个玩具（小狗，不允许）
		android.view.View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals("小狗玩偶", ((TextView) row.findViewById(R.id.toy_my_ui_name_tv)).getText().toString());
		// The main looper is idled before the count check, proving that rebinding the switch sends
		// no login request by itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.requests("nfc/allowedLogin.do"));
		((Switch) row.findViewById(R.id.toy_my_ui_reg_switch)).performClick();
		// Exactly one request, with item 0 still allowed, shows that the click acted only on the
		// toy the row now shows.
		waitFor(() -> ((Domain_NFCLabel) list.getAdapter().getItem(1)).getIsAllowedLogin(), 10000);
		assertEquals(1, server.requests("nfc/allowedLogin.do"));
		assertTrue(((Domain_NFCLabel) list.getAdapter().getItem(0)).getIsAllowedLogin());
	}
}
