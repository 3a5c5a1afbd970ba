package com.qm.park.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.qm.AppTestBase;

import org.junit.Test;

public class StartActTest extends AppTestBase {
	@Test
	public void checksInAndMovesOnToHome() {
		Intent next = startApp();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}
}
