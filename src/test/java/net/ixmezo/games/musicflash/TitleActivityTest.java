/*
 * Checks the splash screen TitleActivity under Robolectric, where time passes only as each test
 * idles the main looper. With the storage permission granted, it animates the headphone image,
 * then starts MainActivity and finishes itself at four seconds. A denied permission finishes it
 * with nothing started, and back pressed during the wait cancels the start.
 */
package net.ixmezo.games.musicflash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityTest {

	@Test
	public void grantedPlaysLogoThenOpensMainAfterFourSeconds() {
		// Granting before setup means no permission request is made, so the splash starts at once.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		long start = SystemClock.uptimeMillis();
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertNotNull("the headphone fades after the logo", title.findViewById(R.id.headphoneImage).getAnimation());
		// Measuring from start, taken before setup, stops the idle 10 ms short of four seconds
		// however far setup moved the clock. For example, if setup used 300 ms, the idle covers
		// 3690 ms.
		ShadowLooper.idleMainLooper(start + 3990 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertNull(shadowOf(title).getNextStartedActivity());

		// The last 10 ms reach the four-second mark.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		Intent started = shadowOf(title).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(title.isFinishing());
	}

	@Test
	public void deniedClosesTheApp() {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		assertEquals(TitleActivity.REQ_PERMISSION,
				shadowOf(title).getLastRequestedPermission().requestCode);
		shadowOf(title).getNextStartedActivity(); // the permission request
		title.onRequestPermissionsResult(TitleActivity.REQ_PERMISSION,
				new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(title.isFinishing());
		// Idling well past four seconds shows the denial left no start pending.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(title).getNextStartedActivity());
	}

	@Test
	public void backDuringSplashCancelsTheLaunch() {
		TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
		shadowOf(title).getNextStartedActivity(); // the permission request
		title.onRequestPermissionsResult(TitleActivity.REQ_PERMISSION,
				new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		title.onBackPressed();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(shadowOf(title).getNextStartedActivity());
	}
}
