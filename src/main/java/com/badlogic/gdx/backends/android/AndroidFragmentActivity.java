/*
 * Makes a support-library FragmentActivity act as the libGDX Application, so the game view can sit
 * in a layout beside fragments. initializeForView must run first, normally from onCreate. It
 * builds the graphics, input, audio, files, net and clipboard backends, registers an audio
 * lifecycle listener and publishes everything through the Gdx statics. After that, onPause and
 * onResume pass the activity lifecycle on to graphics, input and audio, and onResume points the
 * Gdx statics back at this activity. Posted runnables and lifecycle listeners sit in shared
 * arrays, each guarded by its own monitor. The game-services client is created lazily and kept for
 * the activity's lifetime.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SnapshotArray;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A support-v4 FragmentActivity that is also the libGDX Application, as AndroidApplication is for a
 * plain Activity: initializeForView gives the GL view to put in a layout under the fragments. It also
 * holds the game-services sign-in client.
 */
public class AndroidFragmentActivity extends FragmentActivity implements AndroidApplicationBase {
	static {
		// Runs once when the class loads, before any instance exists, so the native libraries are
		// present by the time initializeForView builds the backends.
		GdxNativesLoader.load();
	}

	/**
	 * These stay null until initializeForView runs, and onPause and onResume dereference input and
	 * audio without checks, so the view must be initialized before the first resume.
	 */
	private AndroidGraphics graphics;
	private AndroidInput input;
	private AndroidAudio audio;
	private AndroidFiles files;
	private AndroidNet net;
	private AndroidClipboard clipboard;
	private ApplicationListener listener;
	private Handler handler;
	/**
	 * The first onResume follows a freshly made surface, so there is nothing for graphics.resume
	 * to restore; it is skipped once and called on every later resume.
	 */
	private boolean firstResume = true;
	/**
	 * Runnables queued by postRunnable; every access goes through this array's own monitor,
	 * because the posting thread need not be the render thread.
	 */
	private final Array<Runnable> runnables = new Array<Runnable>();
	private final Array<Runnable> executedRunnables = new Array<Runnable>();
	/**
	 * A SnapshotArray lets the listeners be iterated while others are added or removed; both
	 * changes lock on the array itself.
	 */
	private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<LifecycleListener>(LifecycleListener.class);
	/**
	 * Starts at LOG_INFO, so debug calls are dropped until setLogLevel raises the level.
	 */
	private int logLevel = LOG_INFO;
	private ApplicationLogger applicationLogger;

	/**
	 * Created on first use by getApiClient and reused after that.
	 */
	private GoogleApiClient apiClient;

	public View initializeForView(ApplicationListener listener) {
		// Uses a default configuration.
		return initializeForView(listener, new AndroidApplicationConfiguration());
	}

	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
		// Checked before anything is built, so an old device fails fast with a GdxRuntimeException
		// and nothing is half-initialized.
		if (getVersion() < MINIMUM_SDK) {
			throw new GdxRuntimeException("LibGDX requires Android API Level " + MINIMUM_SDK + " or later.");
		}
		// Installed before the backends are made, so getApplicationLogger returns a logger from
		// here on.
		setApplicationLogger(new AndroidApplicationLogger());
		// A config without a resolution strategy gets FillResolutionStrategy.
		graphics = new AndroidGraphics(this, config, config.resolutionStrategy == null ? new FillResolutionStrategy()
			: config.resolutionStrategy);
		// Input needs graphics.view, so graphics has to be built first.
		input = createInput(this, this, graphics.view, config);
		audio = createAudio(this, config);
		getFilesDir(); // workaround for Android bug #10515463, as in AndroidApplication
		files = new DefaultAndroidFiles(getAssets(), this, true);
		net = new AndroidNet(this, config);
		this.listener = listener;
		// The Handler binds to the calling thread, normally the UI thread, and exit posts finish
		// to it.
		handler = new Handler();
		clipboard = new AndroidClipboard(this);

		// Pause and dispose reach audio through this listener; resume is empty because onResume
		// calls audio.resume directly.
		addLifecycleListener(new LifecycleListener() {
			@Override
			public void resume() {
			}

			@Override
			public void pause() {
				audio.pause();
			}

			@Override
			public void dispose() {
				audio.dispose();
			}
		});

		// Game code reaches the backends only through these statics, so they must be set before
		// the listener's create can run.
		Gdx.app = this;
		Gdx.input = getInput();
		Gdx.audio = getAudio();
		Gdx.files = getFiles();
		Gdx.graphics = getGraphics();
		Gdx.net = getNet();

		if (config.useWakelock) {
			// Keeps the screen on for as long as this window is shown.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		useImmersiveMode(config.useImmersiveMode);

		// detect an already connected bluetooth keyboard
		if (getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS) {
			input.setKeyboardAvailable(true);
		}
		// The caller adds this view to its layout.
		return graphics.getView();
	}

	@Override
	protected void onPause() {
		// Both values are captured so they can be restored once the pause work is done.
		boolean isContinuous = graphics.isContinuousRendering();
		boolean isContinuousEnforced = AndroidGraphics.enforceContinuousRendering;

		// from here on no non-continuous rendering; calls to setContinuousRendering(false) from the
		// GL thread are ignored until this ends
		AndroidGraphics.enforceContinuousRendering = true;
		graphics.setContinuousRendering(true);
		graphics.pause();

		input.onPause();

		// Managed caches are cleared and graphics destroyed only when the activity is going away
		// for good, not on an ordinary trip to the background.
		if (isFinishing()) {
			graphics.clearManagedCaches();
			graphics.destroy();
		}

		AndroidGraphics.enforceContinuousRendering = isContinuousEnforced;
		graphics.setContinuousRendering(isContinuous);

		// The GL surface is paused after graphics has paused and before the platform's own
		// onPause.
		graphics.onPauseGLSurfaceView();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Another Application instance may have set the Gdx statics while this one was paused, so
		// they are pointed back here before anything runs.
		Gdx.app = this;
		Gdx.input = getInput();
		Gdx.audio = getAudio();
		Gdx.files = getFiles();
		Gdx.graphics = getGraphics();
		Gdx.net = getNet();

		input.onResume();

		if (graphics != null) {
			// The surface resumes before graphics.resume, so the resume has a live surface to work
			// with.
			graphics.onResumeGLSurfaceView();
		}

		if (!firstResume) {
			graphics.resume();
		} else {
			firstResume = false;
		}

		audio.resume();
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// HARDKEYBOARDHIDDEN_NO means a hardware keyboard is exposed; any other value marks it
		// unavailable.
		input.setKeyboardAvailable(config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
	}

	// Sign-in

	public GoogleApiClient getApiClient() {
		if (apiClient == null) {
			apiClient = new GoogleApiClient(this);
		}
		return apiClient;
	}

	public boolean isSignedIn() {
		// Signed in here means the client reports itself connected.
		return getApiClient().isConnected();
	}

	public void beginUserInitiatedSignIn() {
		getApiClient().connect();
		onSignInSucceeded();
	}

	public void signOut() {
		getApiClient().disconnect();
	}

	/**
	 * These hooks are empty here; a subclass overrides them to react to sign-in.
	 */
	public void onSignInSucceeded() {
	}

	public void onSignInFailed() {
	}

	// Application

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public AndroidInput getInput() {
		return input;
	}

	@Override
	public Files getFiles() {
		return files;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Net getNet() {
		return net;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		// Heap in use, in bytes: the total the VM holds minus its free part.
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getNativeHeap() {
		return Debug.getNativeHeapAllocatedSize();
	}

	@Override
	public Preferences getPreferences(String name) {
		// A new wrapper each call over the app-private SharedPreferences file of that name, so two
		// calls with the same name see the same stored values.
		return new AndroidPreferences(getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	@Override
	public Clipboard getClipboard() {
		return clipboard;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		synchronized (runnables) {
			// Adding under the lock and then requesting a frame wakes a non-continuous renderer so
			// the runnable gets run.
			runnables.add(runnable);
			Gdx.graphics.requestRendering();
		}
	}

	@Override
	public void exit() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Posted through the handler, so finish runs on the thread that created it rather
				// than on the caller's thread.
				AndroidFragmentActivity.this.finish();
			}
		});
	}

	@Override
	public void debug(String tag, String message) {
		// A message passes when the level is at least its threshold. With the libGDX values DEBUG
		// 3, INFO 2 and ERROR 1, a level of LOG_INFO passes log and error calls and drops debug
		// ones.
		if (logLevel >= LOG_DEBUG) getApplicationLogger().debug(tag, message);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) getApplicationLogger().debug(tag, message, exception);
	}

	@Override
	public void log(String tag, String message) {
		if (logLevel >= LOG_INFO) getApplicationLogger().log(tag, message);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) getApplicationLogger().log(tag, message, exception);
	}

	@Override
	public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) getApplicationLogger().error(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) getApplicationLogger().error(tag, message, exception);
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	@Override
	public void setApplicationLogger(ApplicationLogger applicationLogger) {
		this.applicationLogger = applicationLogger;
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return applicationLogger;
	}

	@Override
	public void addLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.add(listener);
		}
	}

	@Override
	public void removeLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			// The true argument compares by identity, so only that exact listener object is
			// removed.
			lifecycleListeners.removeValue(listener, true);
		}
	}

	// AndroidApplicationBase

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public Array<Runnable> getRunnables() {
		return runnables;
	}

	@Override
	public Array<Runnable> getExecutedRunnables() {
		return executedRunnables;
	}

	@Override
	public SnapshotArray<LifecycleListener> getLifecycleListeners() {
		return lifecycleListeners;
	}

	@Override
	public Window getApplicationWindow() {
		return getWindow();
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void useImmersiveMode(boolean use) {
		// Returns without doing anything when immersive mode is off or the device is older than
		// KitKat, where the sticky immersive flag does not exist.
		if (!use || getVersion() < Build.VERSION_CODES.KITKAT) return;

		// Hides the status and navigation bars while the layout keeps the full screen; with
		// STICKY, a swipe shows the bars only for a moment before they hide again.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
		return new DefaultAndroidAudio(context, config);
	}

	@Override
	public AndroidInput createInput(Application activity, Context context, Object view, AndroidApplicationConfiguration config) {
		return new DefaultAndroidInput(this, this, graphics.view, config);
	}
}
