package net.ixmezo.games.musicflash.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import net.ixmezo.games.musicflash.MainActivity;
import net.ixmezo.games.musicflash.R;
import net.ixmezo.games.musicflash.TitleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's run command: starts the app in its host (Robolectric) as the phone would, from TitleActivity with
 * storage permission granted on to MainActivity and its screens, and writes a screenshot of each screen it reaches
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
	static {
		GdxHost.loadNatives();
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Every media file reports a 10000 ms duration with no preparation delay, whatever it
		// holds, where a real player reads these from the file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));

		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shot(title, "1-title");
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(title).getNextStartedActivity();
		System.out.println("RUN TitleActivity started " + next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The GL thread never runs here, so the surface is created by hand at 720x1280 (360x640 dp
		// at xhdpi's factor of 2) and only three frames are drawn.
		GdxHost.drawFrames(GdxHost.startRenderer(720, 1280), 3);
		ShadowLooper.idleMainLooper();
		shot(main, "2-main");
		main.findViewById(R.id.readyButton).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shot(main, "3-ready");
		main.onBackPressed();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		main.findViewById(R.id.setupButton).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		shot(main, "4-setup");
	}

	/** Robolectric ends view animations outside drawing, so views of a replaced screen would stay drawn. */
	static void clearDisappearing(View view) {
		if (view instanceof ViewGroup) {
			((ViewGroup) view).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clearDisappearing(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static void shot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		clearDisappearing(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("RUN screen " + name + " " + root.getWidth() + "x" + root.getHeight());
	}
}
