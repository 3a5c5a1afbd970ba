package com.qm.park.activity;
import static org.junit.Assert.*;
import com.qm.AppTestBase;
import com.qm.common.Manager;
import org.junit.Test;
public class LoginSmokeTmpTest extends AppTestBase {
	@Test public void t() {
		HomeActivity h = home();
		assertNotNull(h);
		login("13800000001", "123456");
		assertTrue(Manager.accountInfo.isLogin());
	}
}
