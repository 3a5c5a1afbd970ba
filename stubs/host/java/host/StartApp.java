// The app's host here (not part of the app): starts the stand-in backend, launches StartAct under Robolectric
// the way a launcher does, lets it check in and move on, then prints the screen reached with the texts it
// shows. Run: mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovo.qmpark.ui.CustomLabelView;
import com.qm.park.activity.StartAct;
import com.qm.service.download.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs one launch as a single test. The backend address reaches the app through the qmpark.server
 * system property, DownloadService binds to the one instance built here, and every media source
 * reports 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("port", 0));
		System.setProperty("qmpark.server", server.baseUrl());
		System.out.println("stand-in backend at " + server.baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		DownloadService svc = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), svc.onBind(new Intent()));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, StartAct.class);
		ActivityController<StartAct> start = Robolectric.buildActivity(StartAct.class, launch).setup();
		start.windowFocusChanged(true);
		run(() -> shadowOf(start.get()).peekNextStartedActivity() != null, 15000);
		Intent next = shadowOf(start.get()).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		// A condition that is never true makes run idle the main looper for the full 3000 ms, so
		// the reached screen settles before it is printed.
		run(() -> false, 3000);

		System.out.println("screen reached: " + cls.getName());
		View root = screen.getWindow().getDecorView();
		print(root);
		server.stop();
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v instanceof CustomLabelView ? ((CustomLabelView) v).text : null;
		if (text != null && text.toString().trim().length() > 0) {
			System.out.println("  text: " + text.toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void run(BooleanSupplier until, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}
}
