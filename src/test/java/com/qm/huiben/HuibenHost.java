package com.qm.huiben;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qm.huiben.playitem.HuibenPlayService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part for the picture-book player: HuibenPlayService started and stopped as the system would, 10 s of media for every source. */
public final class HuibenHost {
	public static final int DURATION = 10000;
	private static ServiceController<HuibenPlayService> service;

	private HuibenHost() {
	}

	public static void media() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
	}

	/** Hands the picture-book player intents the app started since the last call to the service (creating it first, destroying it once it stopped itself); returns how many. */
	public static int deliver() {
		Application app = RuntimeEnvironment.getApplication();
		int n = 0;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (!app.getPackageName().equals(i.getPackage()) || i.getAction() == null
					|| !i.getAction().startsWith("com.xingpark.huiben.play.musicservice.action.")) continue;
			if (HuibenPlayService.instance == null) service = Robolectric.buildService(HuibenPlayService.class).create();
			HuibenPlayService.instance.onStartCommand(i, 0, ++n);
			if (shadowOf(HuibenPlayService.instance).isStoppedBySelf()) stop();
		}
		return n;
	}

	public static void stop() {
		if (HuibenPlayService.instance != null) service.destroy();
		service = null;
	}
}
