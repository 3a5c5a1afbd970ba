package com.qm.ting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qm.ting.play.MusicService;
import com.qm.ting.play.TingRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The host's part for the player: MusicService run as the system would, with media info for every played URL or file. */
public final class TingHost {
	public static final int DURATION = 10000;
	public static final List<String> played = new ArrayList<>();

	private TingHost() {
	}

	/** Registers 10 s of media for every data source (and records the sources) and creates the service. */
	public static MusicService startService() {
		played.clear();
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			played.add(source(ds));
			return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
		});
		stopService();
		return Robolectric.buildService(MusicService.class).create().get();
	}

	private static String source(DataSource ds) {
		try {
			java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			return (String) f.get(ds);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Ends the service and the play list a test left behind (both are process-wide singletons). */
	public static void stopService() {
		if (MusicService.instance != null) MusicService.instance.onDestroy();
		TingRetriever.onServiceStop();
	}

	/** Hands the intents the app started since the last call to the service, as the system would; returns how many. */
	public static int deliver() {
		Application app = RuntimeEnvironment.getApplication();
		int n = 0;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (MusicService.instance != null && app.getPackageName().equals(i.getPackage()) && i.getAction() != null
					&& i.getAction().startsWith("com.xingpark.ting.play.musicservice.action.")) {
				MusicService.instance.onStartCommand(i, 0, ++n);
			}
		}
		return n;
	}
}
