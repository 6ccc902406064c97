/*
 * Hosts the game's single screen: a libGDX background view at the bottom of one RelativeLayout,
 * with a fragment container, a now-playing banner and an optional music-browser pager stacked
 * above it. replaceFragment records each shown screen in currentFragment, so sign-in, ranking,
 * locale and billing callbacks can reach the visible fragment through instanceof checks.
 * Background music runs from onResume to onStop through BGMService, and a receiver that is live
 * only between onResume and onPause shows each new track title. Once the billing service binds,
 * the activity looks for a remove_ads purchase; without one it reserves 50dp at the bottom for a
 * banner, and returning from a game shows an interstitial.
 */
package net.ixmezo.games.musicflash;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.ixmezo.games.musicflash.custom.LoadingDialog;
import net.ixmezo.games.musicflash.fragment.MainFragment;
import net.ixmezo.games.musicflash.service.BGMService;

public class MainActivity extends AndroidFragmentActivity {

	/**
	 * Request codes passed to startActivityForResult or startIntentSenderForResult and matched in
	 * onActivityResult; REQ_RATING is also the Message.what value that MainHandler acts on.
	 */
	public static final int REQ_BILLING = 1001;
	public static final int REQ_RATING = 1002;
	public static final int REQ_GAME = 1003;
	public static final int REQ_ADJUST = 1004;
	public static final int SELECT_MUSIC_RESULT_OK = 21;
	
	// Bgm update
	public static final String REFRESH_BGM = "refresh_bgm";
	
	/**
	 * Created on the first onResume and reused afterwards; it is registered in onResume and
	 * unregistered in onPause, so titles arrive only while the activity is in the foreground.
	 */
	private BgmUpdateReceiver bgmUpdateReceiver;
	
	private class BgmUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(REFRESH_BGM)) {
				String title = intent.getStringExtra("title");
				showBgmTag(title);
			}	
		}
		
	}
	
	/**
	 * Set by replaceFragment, or re-read from R.id.container after a back navigation, so it
	 * follows the fragment the user sees.
	 */
	private Fragment currentFragment;
	/**
	 * Root view: children of a RelativeLayout draw in the order they were added, so later
	 * additions cover earlier ones.
	 */
	private RelativeLayout gameLayout;
	private LinearLayout container;
	private LinearLayout bgmInfoLayout;
	/**
	 * Inflated on the first showFileList call and then detached and reattached, not rebuilt, so
	 * its pager and tab state carry over between showings.
	 */
	private View fileListView = null;
	
	private MainBack mainBack;
	
	/**
	 * Static and holding only a weak reference, so pending messages do not keep the activity
	 * alive; only REQ_RATING is handled, and it unlocks the critic achievement when the games
	 * client is connected.
	 */
	static class MainHandler extends Handler {

		private final WeakReference<MainActivity> mainActivity;

		MainHandler(MainActivity activity) {
			mainActivity = new WeakReference<MainActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MainActivity ma = mainActivity.get();
			if (msg.what == REQ_RATING) {
				if (ma.getApiClient().isConnected()) {
					Games.Achievements.unlock(ma.getApiClient(), ma.getResources().getString(R.string.achievement_critic));
				}
			}
			
			super.handleMessage(msg);
		}
		
	}
	/**
	 * Created in onCreate and cleared in onDestroy; the delayed rating runnable checks it for null
	 * before sending.
	 */
	private MainHandler mainHandler;
	
	/**
	 * True while fileListView is attached; onBackPressed uses it to close the browser before
	 * touching the fragment back stack.
	 */
	private boolean isFileListShown = false;
	/**
	 * Set by the purchase lookup in onServiceConnected or by a successful purchase in
	 * onActivityResult; nothing here stores it, so each launch asks the billing service again.
	 */
	private boolean isAdFree = false;
	
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private HorizontalScrollView tabScroll;
	private RadioGroup tabRadioGroup;
	
	/**
	 * Adds a smart banner pinned to the bottom of gameLayout; container and fileListView get a
	 * 50dp bottom margin elsewhere so the banner does not cover them.
	 */
	public void loadAdMob() {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView = new AdView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		adView.setLayoutParams(params);
		gameLayout.addView(adView);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.banner_unit_id));
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Asks gameLayout to lay out again once the banner has content, so the banner is
				// measured at its loaded size.
				MainActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						gameLayout.requestLayout();
					}
				});
			}
			
		});
		adView.loadAd(adRequest);
	}
	
	public boolean isAdFree() {
		return isAdFree;
	}

	/**
	 * The in and out animations run as one set: the label slides in over 0–500 ms, and the out
	 * animation starts at its 1500 ms offset and ends at 2000 ms, leaving the title fully on
	 * screen for about one second.
	 */
	public void showBgmTag(String bgmInfo) {
		final TextView bgmInfoText = (TextView) findViewById(R.id.bgmInfoText);
		bgmInfoText.setText(bgmInfo);
		
		Animation bgmInfoInAnimation = AnimationUtils.loadAnimation(this, R.anim.bgm_info_in);
		bgmInfoInAnimation.setDuration(500);
		bgmInfoInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		
		Animation bgmInfoOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bgm_info_out);
		bgmInfoOutAnimation.setDuration(500);
		bgmInfoOutAnimation.setStartOffset(1500);
		bgmInfoOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
		
		// Passing true makes both child animations use the set's interpolator.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(bgmInfoInAnimation);
		animationSet.addAnimation(bgmInfoOutAnimation);
		
		bgmInfoLayout.startAnimation(animationSet);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loads AsyncTask's class on the main thread so its static setup runs here first; any
		// failure is ignored.
		try {
		      Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {}
		// Window features and flags must be set before super.onCreate creates the content, which
		// is why these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
		// Google analytics
		GATracker.hit(this.getApplicationContext(), "Main");
		// Shared preference
		PrefManager.init(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		
		// Inflated without a parent; container and bgmInfoLayout are taken out and added back
		// after the libGDX view, so that view is the first child and draws underneath both.
		gameLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(gameLayout);
		container = (LinearLayout) findViewById(R.id.container);
		bgmInfoLayout = (LinearLayout) findViewById(R.id.bgmInfoLayout);
		gameLayout.removeView(container);
		gameLayout.removeView(bgmInfoLayout);
		
		// Background screen
		mainBack = new MainBack();
		View mainBackView = initializeForView(mainBack);
		gameLayout.addView(mainBackView);
		
		gameLayout.addView(container);
		gameLayout.addView(bgmInfoLayout);
		
		// Check if signed in
		PrefManager.setSignIn(isSignedIn());
		
		// Sound Manager
		SoundEffectManager.init(getApplicationContext());
		
		// Show main screen
		replaceFragment(new MainFragment());
		
		mainHandler = new MainHandler(this);
		
		// Billing Service
        Intent bi = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding needs an explicit package, because newer Android versions reject implicit
        // service intents; the connection completes later in mServiceConn.
        bi.setPackage("com.android.vending");
        bindService(bi, mServiceConn, Context.BIND_AUTO_CREATE);
        
        loadingDialog = new LoadingDialog(this);
	}

	/**
	 * The fragment's class name serves as both tag and back-stack name, which is how showReady,
	 * hideReady and setSong find ReadyFragment. commit throws IllegalStateException after the
	 * state is saved, so the code retries with commitAllowingStateLoss; if that also fails, the
	 * method returns early and currentFragment keeps its old value.
	 */
	public void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment, fragment.getClass().getName());
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(fragment.getClass().getName());
		try {
			transaction.commit();
		} catch (IllegalStateException e) {
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e2) {
				return;
			}
		}
		currentFragment = fragment;
	}
	
	/**
	 * Only removes currentFragment and does not pop the back stack or update currentFragment;
	 * callers follow it with super.onBackPressed and then re-read the container.
	 */
	public void backToPrevFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(currentFragment);
		try {
			transaction.commit();
		} catch (IllegalStateException e) {
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e2) {
				
			}
		}
	}
	
	private InterstitialAd interstitial;
	
	/**
	 * One InterstitialAd is reused, while its listener is replaced on every call; the ad is shown
	 * as soon as it loads, and the loading dialog is dismissed whether loading succeeds or fails.
	 */
	public void displayAdmobInterstitial() {
		if (interstitial == null) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.inter_unit_id));
		}
		if (interstitial != null) {
			AdRequest adRequest = new AdRequest.Builder().build();

			interstitial.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					loadingDialog.dismiss();
					super.onAdLoaded();
					interstitial.show();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					loadingDialog.dismiss();
					super.onAdFailedToLoad(errorCode);
				}
				
				
			});
			
			interstitial.loadAd(adRequest);
		}
	}
	
	private LoadingDialog loadingDialog;
	/**
	 * The dialog is created at the end of onCreate, so both helpers check it for null first.
	 */
	public void showLoading() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}
	
	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * The banner is destroyed before super.onDestroy, and the billing service is unbound only if
	 * it connected; the original locale is then restored and the libGDX application is ended.
	 */
	@Override
	protected void onDestroy() {
		if (adView != null) adView.destroy();
		
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);
		}
		
		// Reset locale
		PrefManager.applyLocale(this, PrefManager.getOriginLocale());
		
		mainHandler = null;
		Gdx.app.exit();
	}
	
	@Override
	protected void onResume() {
		// The chosen locale is applied before super.onResume, so fragments resuming afterwards see
		// it.
		GameManager.setPortraitMode();
        // Override locale from the beginning
		PrefManager.applyLocale(getApplicationContext(), PrefManager.getLocale());
		
		// Register receiver.
		if (bgmUpdateReceiver == null) {
			bgmUpdateReceiver = new BgmUpdateReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(REFRESH_BGM);
		// Registered on every resume; the unregister in onPause keeps the two calls paired.
		registerReceiver(bgmUpdateReceiver, intentFilter);
		
		super.onResume();
		
		if (adView != null) {
			adView.resume();
		}
		
		// Started with START_PLAY on each resume and stopped in onStop, so music plays only while
		// the activity is visible.
		if (PrefManager.isBgmOn()) {
			Intent intent = new Intent(getApplicationContext(), BGMService.class);
			intent.putExtra(BGMService.START_PLAY, true);
			startService(intent);
		}
	}
	
	@Override
	protected void onPause() {
		// Unregister receiver.
		if (bgmUpdateReceiver != null) {
			unregisterReceiver(bgmUpdateReceiver);
		}
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (PrefManager.isBgmOn()) {
			Intent intent = new Intent(getApplicationContext(), BGMService.class);
			stopService(intent);
		}
		
		super.onStop();
	}

	/**
	 * Stops the music service before finishing, because finish alone reaches onStop only later in
	 * the lifecycle.
	 */
	public void finalFinish() {
		if (PrefManager.isBgmOn()) {
			Intent intent = new Intent(getApplicationContext(), BGMService.class);
			stopService(intent);
		}
		
		finish();
	}
	
	@Override
	public GoogleApiClient getApiClient() {
		return super.getApiClient();
	}

	/**
	 * Posted so the tab's position is read after layout. Example: left 300, right 500, width 200
	 * scrolls to (300+500)/2−200 = 200.
	 */
	private void focusOnView(final HorizontalScrollView sv, final View v) {
	    new Handler().post(new Runnable() {
	            @Override
	            public void run() {
	                    int vLeft = v.getLeft();
	                    int vRight = v.getRight();
	                    int width = v.getWidth();
	                    sv.smoothScrollTo((vLeft+vRight)/2-width, 0);
	            }
	    });
	}
	
	/**
	 * While the browser is open, Back first closes a detail list on the album tab (1) or artist
	 * tab (2), and otherwise closes the whole browser. Without the browser, one back-stack entry
	 * means only the MainFragment pushed in onCreate is left, so a quit dialog appears instead of
	 * an empty container.
	 */
	@Override
	public void onBackPressed() {
		SoundEffectManager.play();
		if (isFileListShown) {
			if (viewPager.getCurrentItem() == 1 && 
				((LocalAlbumListFragment) pagerAdapter.getItem(1)).isDetailList()) {
				((LocalAlbumListFragment) pagerAdapter.getItem(1)).hideFileList();
			} else if (viewPager.getCurrentItem() == 2 && 
				((LocalArtistListFragment) pagerAdapter.getItem(2)).isDetailList()) {
				((LocalArtistListFragment) pagerAdapter.getItem(2)).hideFileList();
			} else {
				hideFileList();
			}
		} else {
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				// Removes the current fragment, then super.onBackPressed pops its back-stack
				// entry, and currentFragment is re-read from the container that results.
				backToPrevFragment();
				
				super.onBackPressed();
				currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
			} else {
				new QuitDialog(this).show();
			}
		}
	}

	public boolean isSignedin() {
		return super.isSignedIn();
	}
	
	@Override
	public void beginUserInitiatedSignIn() {
		super.beginUserInitiatedSignIn();
	}

	@Override
	public void signOut() {
		super.signOut();
	}
	
	/**
	 * Ignored unless the chart screen is the current fragment.
	 */
	public void requestRanking(String country) {
		if (currentFragment != null && 
			currentFragment instanceof ChartFragment) {
			((ChartFragment) currentFragment).refreshChart(country);
		}
	}

	/**
	 * Sign-in success and failure both store the real signed-in state and refresh the setup
	 * screen's button when that screen is shown.
	 */
	@Override
	public void onSignInSucceeded() {
		super.onSignInSucceeded();
		PrefManager.setSignIn(isSignedIn());
		if (currentFragment != null && 
			currentFragment instanceof SetupFragment) {
			((SetupFragment) currentFragment).setSignInButton();
		}
	}
	
	@Override
	public void onSignInFailed() {
		super.onSignInFailed();
		PrefManager.setSignIn(isSignedIn());
		if (currentFragment != null && 
				currentFragment instanceof SetupFragment) {
			((SetupFragment) currentFragment).setSignInButton();
		}
	}

	/**
	 * Leaves the setup screen the same way Back does, returning to the previous screen; nothing
	 * happens on other screens.
	 */
	public void refreshLocale() {
		if (currentFragment != null && 
				currentFragment instanceof SetupFragment) {
			// Go back to main fragment
			backToPrevFragment();
			super.onBackPressed();
			currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	/**
	 * Shows ReadyFragment with a fade only when it exists and is hidden; otherwise an empty
	 * transaction is committed.
	 */
	public void showReady() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment readyFragment = getSupportFragmentManager().findFragmentByTag(ReadyFragment.class.getName());
		if (readyFragment != null && readyFragment.isHidden()) {
			transaction.setCustomAnimations(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
			transaction.show(readyFragment);
		}
		try {
			transaction.commit();
		} catch (IllegalStateException e) {
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e2) {
				
			}
		}
	}
	
	/**
	 * Hides ReadyFragment only while it is visible, with the same commit fallback as
	 * replaceFragment.
	 */
	public void hideReady() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment readyFragment = getSupportFragmentManager().findFragmentByTag(ReadyFragment.class.getName());
		if (readyFragment != null && readyFragment.isVisible()) {
			transaction.hide(readyFragment);
		}
		try {
			transaction.commit();
		} catch (IllegalStateException e) {
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e2) {
				
			}
		}
	}

	/**
	 * Browser and ready screen alternate: closing the browser brings ReadyFragment back, and
	 * showFileList hides it.
	 */
	public void hideFileList() {
		gameLayout.removeView(fileListView);
		showReady();
		isFileListShown = false;
	}

	/**
	 * The first call builds the pager and links it to the tabs in both directions; this cannot
	 * loop, since RadioGroup.check on the checked id and setCurrentItem on the current page fire
	 * no listener.
	 */
	public void showFileList() {
		hideReady();
		
		if (fileListView == null) {
			fileListView = getLayoutInflater().inflate(R.layout.layout_file_list, null);
	
			viewPager = (ViewPager) fileListView.findViewById(R.id.pager);
			pagerAdapter = new PagerAdapter(getSupportFragmentManager()); 
			viewPager.setAdapter(pagerAdapter);
			
			tabScroll = (HorizontalScrollView) fileListView.findViewById(R.id.tabScroll);
			// Go back
			LinearLayout backButton = (LinearLayout) fileListView.findViewById(R.id.backButton);
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					SoundEffectManager.play();
					hideFileList();
				}
			});
	
			tabRadioGroup = (RadioGroup) fileListView.findViewById(R.id.tabRadioGroup);
			tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.sampleRadio) {
						viewPager.setCurrentItem(0);
						focusOnView(tabScroll, group.getChildAt(0));
					} else if (checkedId == R.id.localAlbumRadio) {
						viewPager.setCurrentItem(1);
						focusOnView(tabScroll, group.getChildAt(1));
					} else if (checkedId == R.id.localArtistRadio) {
						viewPager.setCurrentItem(2);
						focusOnView(tabScroll, group.getChildAt(2));
					} else if (checkedId == R.id.searchRadio) {
						viewPager.setCurrentItem(3);
						focusOnView(tabScroll, group.getChildAt(3));
					}
				}
			});
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					if (position == 0) {
						tabRadioGroup.check(R.id.sampleRadio);
					} else if (position == 1) {
						tabRadioGroup.check(R.id.localAlbumRadio);
					} else if (position == 2) {
						tabRadioGroup.check(R.id.localArtistRadio);
					} else if (position == 3) {
						tabRadioGroup.check(R.id.searchRadio);
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
			// Restores the last tab, 0 by default; a stored value outside 0–3 leaves no tab
			// checked and the pager on its first page.
			SharedPreferences sp = getSharedPreferences("music_line_sp", Context.MODE_PRIVATE); 
			int lastTabIndex = sp.getInt("sp_last_tab_index", 0);
			if (lastTabIndex == 0) {
				tabRadioGroup.check(R.id.sampleRadio);
			} else if (lastTabIndex == 1) {
				tabRadioGroup.check(R.id.localAlbumRadio);
			} else if (lastTabIndex == 2) {
				tabRadioGroup.check(R.id.localArtistRadio);
			} else if (lastTabIndex == 3) {
				tabRadioGroup.check(R.id.searchRadio);
			}	
		}
		
		// Reserves room for the banner: at density 2.0, getpixels(50) gives 100 px of bottom
		// margin.
		if (!isAdFree) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.setMargins(0, 0, 0, (int) getpixels(50));
			fileListView.setLayoutParams(params);
		}
		
		// Avoid duplication
		if (fileListView.getParent() == null) {
			// Attached only when detached, so repeated calls never add the same view twice.
			gameLayout.addView(fileListView);
		}
		
		// Animation
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.fragment_fade_in);
		fileListView.startAnimation(animation);
		
		isFileListShown = true;
	}
	
	/**
	 * Passes the song straight to ReadyFragment, found by its class-name tag; the transaction
	 * itself carries no operations.
	 */
	public void setSong(Song song) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment readyFragment = getSupportFragmentManager().findFragmentByTag(ReadyFragment.class.getName());
		((ReadyFragment) readyFragment).setSong(song);
		try {
			transaction.commit();
		} catch (IllegalStateException e) {
			try {
				transaction.commitAllowingStateLoss();
			} catch (Exception e2) {
				
			}
		}
	}

	/**
	 * Adds 0.5 before truncating, which rounds to the nearest pixel: 50 dip at density 1.5 gives
	 * 75.5, then 75.
	 */
	public float getpixels(int dip) {
		float scale = getResources().getDisplayMetrics().density;
		int pixel= (int)((dip*scale) + 0.5F);
		return pixel;
	}
	
	private AdView adView;
    
    /**
     * Google Billing
     */
    private IInAppBillingService mService;
    /**
     * Binding callbacks: mService is non-null only while connected, and removeAds and onDestroy
     * check it.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
       @Override
       public void onServiceDisconnected(ComponentName name) {
           mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name, 
          IBinder service) {
           mService = IInAppBillingService.Stub.asInterface(service);
           
           // Look up if remove ads purchased already
           Bundle ownedItems;
           try {
                   // Queries billing API version 3 for owned in-app items; response code 0 means
                   // success, and the parallel SKU list is scanned for remove_ads.
                   ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                   int response = ownedItems.getInt("RESPONSE_CODE");
                   if (response == 0) {
                           ArrayList<String> ownedSkus =
                                           ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                           ArrayList<String>  purchaseDataList =
                                           ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                           for (int i = 0; i < purchaseDataList.size(); ++i) {
                                   if (ownedSkus.get(i).equals("remove_ads")) {
                                           isAdFree = true;
                                   } 
                           }
                   }
           } catch (RemoteException e) {
                   e.printStackTrace();
           } 
           
           // Ads apply, so container gets a bottom margin of 50dp plus 1px for the banner;
           // re-adding it also moves it after bgmInfoLayout, so it now draws on top.
           if (!isAdFree) {
	           gameLayout.removeView(container);
	           RelativeLayout.LayoutParams containParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    		containParams.setMargins(0, 0, 0, (int) getpixels(50)+1);
	    		container.setLayoutParams(containParams);
	    		gameLayout.addView(container);
	           
                try {
	            	if (PrefManager.getOriginLocale().toLowerCase().equals("ko")) {
	            		loadAdMob();
	            	} else {
	            		loadAdMob();
	            	}
            	} catch (Exception ex) {
            		loadAdMob();
            	}
           }
       }
    };
    
    /**
     * Asks the billing service for a buy intent for remove_ads and launches it under REQ_BILLING;
     * the result arrives in onActivityResult, and a toast appears instead if the service is not
     * bound yet.
     */
    public void removeAds() {
        if (mService == null) {
                Toast.makeText(getApplicationContext(),
                                "Billing service is not connected. Please try again later.",
                                Toast.LENGTH_SHORT).show();
        } else {
                try {
                        Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                                        "remove_ads", "inapp", null);
                        PendingIntent pendingIntent =
                                        buyIntentBundle.getParcelable("BUY_INTENT");
                        startIntentSenderForResult(pendingIntent.getIntentSender(),
                                        REQ_BILLING, new Intent(), 0,
                                        0, 0);
                } catch (RemoteException | IntentSender.SendIntentException e) {
                        e.printStackTrace();
                }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_BILLING) {
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                // A successful purchase removes ads at once: it sets the flag, refreshes the setup
                // screen's button and destroys any banner.
                if (resultCode == RESULT_OK) {
                        Toast.makeText(getApplicationContext(),
                        		getString(R.string.after_donate),
                                Toast.LENGTH_SHORT).show();
                        
                        isAdFree = true;
                        if (currentFragment != null && 
            				currentFragment instanceof SetupFragment) {
            				((SetupFragment) currentFragment).setRemoveAdsButton();
            			}

                        if (adView != null) adView.destroy();
                }
        } else if (requestCode == REQ_RATING) {
        	// Waits three seconds after the store screen returns, then sends REQ_RATING through
        	// mainHandler to unlock the achievement.
        	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (mainHandler != null) mainHandler.sendEmptyMessage(REQ_RATING);
				}
			}, 3000);
        } else if (requestCode == REQ_GAME) {
        	// After a game, users without the purchase see the loading dialog until the
        	// interstitial loads or fails; NoteManager is reset in every case.
        	if (!isAdFree) {
        		loadingDialog.show();
        		try {
	            	if (PrefManager.getOriginLocale().toLowerCase().equals("ko")) {
	            		displayAdmobInterstitial();
	            	} else {
	            		displayAdmobInterstitial();
	            	}
        		} catch (Exception e) {
        			displayAdmobInterstitial();
        		}
            }
        	NoteManager.reset();
        }
    }
    
    /**
     * Marks the app as rated before opening its store page, so the rating prompt is not offered
     * again, and uses REQ_RATING to catch the return.
     */
    public void startRateActivity() {
		// Don't show again
		SharedPreferences sp = getSharedPreferences("music_line_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("sp_is_rated", true);
		editor.apply();
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setData(Uri.parse("market://details?id=net.ixmezo.games.musicflash"));
	    startActivityForResult(intent, REQ_RATING);
	}
}
