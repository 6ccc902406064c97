/*
 * Settings screen with toggles for background music, preview and sound effects, plus language,
 * sign-in and sign-out, rate, remove-ads, license and back buttons. onCreateView shows the app
 * version and sets each radio group from PrefManager before attaching change listeners. It then
 * wires each button to a dialog or a MainActivity method. The change listeners save each choice
 * through PrefManager, and the music group also restarts BGMService. setSignInButton and
 * setRemoveAdsButton touch views found in onCreateView, so they work only after it has run.
 */
package net.ixmezo.games.musicflash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.ixmezo.games.musicflash.service.BGMService;

public class SetupFragment extends Fragment {

	private LinearLayout setupLayout;

	private Button signInButton;

	private Button signOutButton;

	private Button removeAdsButton;

	public SetupFragment() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_setup, container, false);

		// An analytics hit named "Setup" is sent each time the view is created.
		GATracker.hit(getActivity().getApplicationContext(), "Setup");

		// One shared listener only plays the click sound for all six radio buttons. The group
		// listeners below do the saving.
		View.OnClickListener soundOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.play();
			}
		};

		TextView versionText = (TextView) v.findViewById(R.id.versionText);
		try {
			// The version name comes from the package manager. If the package lookup fails, the
			// text is shown without a version.
			String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			versionText.setText("(c)2017 Sample Studio / Version " + version);
		} catch (PackageManager.NameNotFoundException e) {
			versionText.setText("(c)2017 Sample Studio");
		}

		setupLayout = (LinearLayout) v.findViewById(R.id.setupLayout);

		RadioButton bgmOnRadio = (RadioButton) v.findViewById(R.id.bgmOnButton);
		RadioButton bgmOffRadio = (RadioButton) v.findViewById(R.id.bgmOffButton);

		RadioButton previewOnRadio = (RadioButton) v.findViewById(R.id.previewOnButton);
		RadioButton previewOffRadio = (RadioButton) v.findViewById(R.id.previewOffButton);

		RadioButton sfOnRadio = (RadioButton) v.findViewById(R.id.sfOnButton);
		RadioButton sfOffRadio = (RadioButton) v.findViewById(R.id.sfOffButton);

		bgmOnRadio.setOnClickListener(soundOnClickListener);
		bgmOffRadio.setOnClickListener(soundOnClickListener);

		previewOnRadio.setOnClickListener(soundOnClickListener);
		previewOffRadio.setOnClickListener(soundOnClickListener);

		sfOnRadio.setOnClickListener(soundOnClickListener);
		sfOffRadio.setOnClickListener(soundOnClickListener);

		RadioGroup bgmRadioGroup = (RadioGroup) v.findViewById(R.id.bgmRadioGroup);
		// The groups are checked before their listeners are attached. RadioGroup.check fires the
		// change listener, so attaching first would save the setting again and restart the music
		// service on every view creation.
		if (PrefManager.isBgmOn()) {
			bgmRadioGroup.check(R.id.bgmOnButton);
		} else {
			bgmRadioGroup.check(R.id.bgmOffButton);
		}

		RadioGroup previewRadioGroup = (RadioGroup) v.findViewById(R.id.previewRadioGroup);
		if (PrefManager.isPreviewOn()) {
			previewRadioGroup.check(R.id.previewOnButton);
		} else {
			previewRadioGroup.check(R.id.previewOffButton);
		}

		RadioGroup sfRadioGroup = (RadioGroup) v.findViewById(R.id.sfRadioGroup);
		if (PrefManager.isSfOn()) {
			sfRadioGroup.check(R.id.sfOnButton);
		} else {
			sfRadioGroup.check(R.id.sfOffButton);
		}

		bgmRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean isBgmOn = false;

				// The service is stopped on every change and started again with START_PLAY only
				// when On is chosen, so choosing On restarts the music.
				Intent intent = new Intent(getActivity().getApplicationContext(), BGMService.class);
				getActivity().stopService(intent);

				if (checkedId == R.id.bgmOnButton) {
					isBgmOn = true;
					intent.putExtra(BGMService.START_PLAY, true);
					getActivity().startService(intent);
				}

				// The preference is saved after the service has been stopped or restarted.
				PrefManager.setBgm(getActivity(), isBgmOn);
			}
		});

		previewRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				boolean isPreviewOn = false;

				if (checkedId == R.id.previewOnButton) {
					isPreviewOn = true;
				}

				PrefManager.setPreview(getActivity(), isPreviewOn);
			}
		});

		sfRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean isSfOn = false;

				if (checkedId == R.id.sfOnButton) {
					isSfOn = true;
				}

				PrefManager.setSf(getActivity(), isSfOn);
			}
		});

		Button languageButton = (Button) v.findViewById(R.id.languageButton);
		languageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundEffectManager.play();
				LocaleDialog localeDialog = new LocaleDialog(getActivity());
				localeDialog.show();
			}
		});

		signInButton = (Button) v.findViewById(R.id.signinButton);
		signOutButton = (Button) v.findViewById(R.id.signoutButton);

		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).beginUserInitiatedSignIn();
			}
		});

		signOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).signOut();
				// On sign-out, the activity is told first, then the stored flag is cleared, and
				// the buttons are refreshed from that flag.
				PrefManager.setSignIn(false);
				setSignInButton();
			}
		});

		Button rateButton = (Button) v.findViewById(R.id.rateButton);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).startRateActivity();
			}
		});

		removeAdsButton = (Button) v.findViewById(R.id.removeAdsButton);
		// When the app is already ad-free, the button is disabled with the after_donate text and
		// gets no listener. Otherwise it opens the donate dialog.
		if (((MainActivity) getActivity()).isAdFree()) {
			setRemoveAdsButton();
		} else {
			removeAdsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundEffectManager.play();
					(new DonateDialog(getActivity())).show();
				}
			});
		}

		Button licenseButton = (Button) v.findViewById(R.id.licenseButton);
		licenseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.play();
				new LicenseDialog(getActivity()).show();
			}
		});

		LinearLayout backButton = (LinearLayout) v.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back is delegated to the activity's own back handling.
				getActivity().onBackPressed();
			}
		});

		// The sign-in buttons are set from the stored flag only after all listeners are wired.
		setSignInButton();

		return v;
	}

	public void setRemoveAdsButton() {
		removeAdsButton.setText(getActivity().getString(R.string.after_donate));
		removeAdsButton.setEnabled(false);
	}

	public void setSignInButton() {
		// Exactly one of the two buttons is visible, chosen by PrefManager.isSignIn().
		if (PrefManager.isSignIn()) {
			signInButton.setVisibility(View.GONE);
			signOutButton.setVisibility(View.VISIBLE);
		} else {
			signOutButton.setVisibility(View.GONE);
			signInButton.setVisibility(View.VISIBLE);
		}
	}
}
