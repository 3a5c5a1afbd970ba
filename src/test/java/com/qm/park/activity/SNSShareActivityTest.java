/*
 * Opens a picture book from the home banner as a logged-in user, taps the share control and then
 * the QQ button, and waits for the share screen to finish and the account balance to reach 1510.
 */
package com.qm.park.activity;

import android.app.Activity;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.park.service.XingBookService;
import com.qm.park.ui.RightRCDUITest;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** 分享：绘本阅读页的分享交给 SNSShareActivity，经 QQ 分享替身完成，r/fx.do 记下分享并奖励米币。 */
public class SNSShareActivityTest extends AppTestBase {
	@Test
	public void sharesAPictureBookThroughQQAndEarnsCoins() {
		// Every media source reports a 60000 ms duration, so the reading page's player can prepare
		// without real audio.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		HomeActivity home = home();
		login("13800000001", "123456");
		Activity reading = RightRCDUITest.openBannerBook(home);
		click(reading, R.id.huiben_reading_ctrl_share);
		SNSShareActivity share = next(reading);

		click(share, R.id.BTN_ID_QQ);
		waitFor(() -> share.isFinishing(), 5000);
		// the reported share (r/fx.do) earns 10 coins
		waitFor(() -> {
			XingBookService.getInstance().getAccountInfo();
			return Manager.accountInfo.balance == 1510;
		}, 10000);
	}
}
