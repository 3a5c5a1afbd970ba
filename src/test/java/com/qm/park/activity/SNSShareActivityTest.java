package com.qm.park.activity;

import com.fennovo.qmpark.R;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import com.qm.park.service.XingBookService;

import org.junit.Test;

/** 分享：“我的”→米币→分享领米币，SNSShareActivity 经 QQ 分享替身完成，r/fx.do 记下分享并奖励米币。 */
public class SNSShareActivityTest extends AppTestBase {
	@Test
	public void sharesTheAppThroughQQAndEarnsCoins() {
		HomeActivity home = home();
		login("13800000001", "123456");
		HomeActivityTest.tab(home, 3);
		waitFor(() -> home.findViewById(R.id.BTN_ID_XINGBI) != null, 5000);
		click(home, R.id.BTN_ID_XINGBI);
		XingbiAct coins = next(home);
		click(coins, R.id.BTN_ID_EARN_BY_SHARE);
		SNSShareActivity share = next(coins);

		click(share, R.id.BTN_ID_QQ);
		waitFor(() -> share.isFinishing() && server.requests("r/fx.do") == 1 && server.requests("v2/xingbiEarn.do") == 1, 10000);
		// 10 coins for the reported share (r/fx.do), 20 for sharing the app (v2/xingbiEarn.do?operate=2)
		waitFor(() -> {
			XingBookService.getInstance().getAccountInfo();
			return Manager.accountInfo.balance == 1530;
		}, 5000);
	}
}
