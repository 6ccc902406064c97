package net.ixmezo.games.musicflash.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the phone's side of libGDX: loads the desktop build of its native libraries (x86_64 or
 * arm64) in place of the phone's, and plays the GL thread, which under Robolectric never draws.
 * loadNatives() must run before a libGDX activity class loads.
 */
public final class GdxHost {
	public static final GL10 GL10 = StubGL.gl10();

	private GdxHost() {}

	public static void loadNatives() {
		GdxNativesLoader.disableNativesLoading = true;
		new SharedLibraryLoader().load("gdx");
		new SharedLibraryLoader().load("gdx-freetype");
	}

	/** Creates the GL surface of the current libGDX application: runs its create() and resize(). */
	public static AndroidGraphics startRenderer(int width, int height) {
		AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
		graphics.setGL20(StubGL.gl20());
		graphics.onSurfaceCreated(GL10, StubGL.eglConfig());
		graphics.onSurfaceChanged(GL10, width, height);
		return graphics;
	}

	public static void drawFrames(AndroidGraphics graphics, int frames) {
		for (int i = 0; i < frames; i++) {
			// Here frames run on the caller's thread, not on a GL thread.
			graphics.onDrawFrame(GL10);
		}
	}
}
