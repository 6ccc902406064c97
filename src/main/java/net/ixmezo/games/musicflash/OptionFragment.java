/*
 * Shows the game's option screen and saves its choices back to preferences when the screen stops.
 * onCreateView builds three scrolling wheels (note speed, difficulty, theme) with left/right arrow
 * buttons and five two-way radio groups, reads the current values from PrefManager into fields,
 * and positions every control from those fields. The radio listeners update the boolean fields as
 * the user changes them, while the wheel positions are only read in onStop. onStop turns the wheel
 * positions back into stored values and writes all eight settings through PrefManager.
 */
package net.ixmezo.games.musicflash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import net.ixmezo.games.musicflash.custom.FOMFont;

public class OptionFragment extends Fragment {
    /**
     * Wheel labels for note speed; the stored note speed is the index into this array, so 0 is
     * "1/2" and 2 is "x 2".
     */
    public static final String[] speedArray = new String[]{"1/2", "x 1", "x 2", "x 3", "x 4", "x 5", "x 6"};
    /**
     * Wheel labels for themes; the stored theme id is the wheel index into this array.
     */
    public static final String[] themeArray = new String[]{"Neon Space", "Full Contrast", "Pink Art", "Random"};
    /**
     * Stored level-interval values, indexed in step with the four difficulty labels built in
     * onCreateView, so Easy maps to 300 and Extreme to 100.
     */
    private final int[] difficultyValueArray = new int[]{300, 220, 150, 100};
    private AbstractWheel speedWheel;
    private AbstractWheel difficultyWheel;
    private AbstractWheel themeWheel;
    /**
     * Working copies of the settings, loaded from PrefManager in onCreateView, changed by the
     * radio listeners and written back in onStop.
     */
    private boolean isLandscape, isAlbumArt, isHighEffect, isVibration, isSlideNote;
    private int levelInterval, noteSpeed, themeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_option, container, false);

        // One shared listener that only plays the click sound; the radio buttons use it so each
        // tap sounds even though state changes are tracked separately.
        View.OnClickListener soundOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundEffectManager.play();
            }
        };

        speedWheel = (AbstractWheel) v.findViewById(R.id.speedWheel);
        ArrayWheelAdapter<String> speedWheelAdapter = new ArrayWheelAdapter<>(getActivity(), speedArray);
        speedWheelAdapter.setItemResource(R.layout.wheel_text);
        speedWheelAdapter.setTextTypeface(FOMFont.getTypeFace(getActivity()));
        speedWheelAdapter.setItemTextResource(R.id.text);
        speedWheel.setViewAdapter(speedWheelAdapter);

        View speedLeft = v.findViewById(R.id.speedLeft);
        speedLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls back one item only when not already on the first entry, so the arrow
                // does nothing at index 0.
                if (speedWheel.getCurrentItem() >= 1) {
                    speedWheel.scroll(-1, 300);
                }
            }
        });

        View speedRight = v.findViewById(R.id.speedRight);
        speedRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentIndex = speedWheel.getCurrentItem();
                // Stops at the last entry, speedArray.length - 1 (index 6), so the arrow never
                // scrolls past the end.
                if (currentIndex < speedArray.length - 1) {
                    speedWheel.scroll(1, 300);
                }
            }
        });

        difficultyWheel = (AbstractWheel) v.findViewById(R.id.difficultyWheel);
        // Labels come from string resources, but their order must match difficultyValueArray
        // because onStop uses the wheel index to pick the stored value.
        final String[] difficultyArray = new String[]{getString(R.string.easy), getString(R.string.normal), getString(R.string.hard), getString(R.string.extreme)};
        ArrayWheelAdapter<String> difficultyWheelAdapter = new ArrayWheelAdapter<>(getActivity(), difficultyArray);
        difficultyWheelAdapter.setItemResource(R.layout.wheel_text);
        difficultyWheelAdapter.setTextTypeface(FOMFont.getTypeFace(getActivity()));
        difficultyWheelAdapter.setItemTextResource(R.id.text);
        difficultyWheel.setViewAdapter(difficultyWheelAdapter);

        View difficultyLeft = v.findViewById(R.id.difficultyLeft);
        difficultyLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (difficultyWheel.getCurrentItem() >= 1) {
                    difficultyWheel.scroll(-1, 300);
                }
            }
        });

        View difficultyRight = v.findViewById(R.id.difficultyRight);
        difficultyRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentIndex = difficultyWheel.getCurrentItem();
                if (currentIndex < difficultyArray.length - 1) {
                    difficultyWheel.scroll(1, 300);
                }
            }
        });

        themeWheel = (AbstractWheel) v.findViewById(R.id.themeWheel);
        ArrayWheelAdapter<String> themeWheelAdapter = new ArrayWheelAdapter<>(getActivity(), themeArray);
        // The theme wheel uses its own item layout, unlike the speed and difficulty wheels.
        themeWheelAdapter.setItemResource(R.layout.wheel_theme_text);
        themeWheelAdapter.setTextTypeface(FOMFont.getTypeFace(getActivity()));
        themeWheelAdapter.setItemTextResource(R.id.text);
        themeWheel.setViewAdapter(themeWheelAdapter);

        View themeLeft = v.findViewById(R.id.themeLeft);
        themeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (themeWheel.getCurrentItem() >= 1) {
                    themeWheel.scroll(-1, 300);
                }
            }
        });

        View themeRight = v.findViewById(R.id.themeRight);
        themeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int currentIndex = themeWheel.getCurrentItem();
                if (currentIndex < themeArray.length - 1) {
                    themeWheel.scroll(1, 300);
                }
            }
        });

        RadioGroup screenRadioGroup = (RadioGroup) v.findViewById(R.id.screenRadioGroup);
        RadioButton portraitRadio = (RadioButton) v.findViewById(R.id.portraitRadio);
        RadioButton landscapeRadio = (RadioButton) v.findViewById(R.id.landscapeRadio);

        portraitRadio.setOnClickListener(soundOnClickListener);
        landscapeRadio.setOnClickListener(soundOnClickListener);

        RadioGroup albumArtRadioGroup = (RadioGroup) v.findViewById(R.id.albumArtRadioGroup);
        RadioButton albumArtOnRadio = (RadioButton) v.findViewById(R.id.albumArtOnRadio);
        RadioButton albumArtOffRadio = (RadioButton) v.findViewById(R.id.albumArtOffRadio);

        albumArtOnRadio.setOnClickListener(soundOnClickListener);
        albumArtOffRadio.setOnClickListener(soundOnClickListener);


        RadioGroup vibrationRadioGroup = (RadioGroup) v.findViewById(R.id.vibrationRadioGroup);
        RadioButton vibrationOnRadio = (RadioButton) v.findViewById(R.id.vibrationOnRadio);
        RadioButton vibrationOffRadio = (RadioButton) v.findViewById(R.id.vibrationOffRadio);

        vibrationOnRadio.setOnClickListener(soundOnClickListener);
        vibrationOffRadio.setOnClickListener(soundOnClickListener);

        RadioGroup effectRadioGroup = (RadioGroup) v.findViewById(R.id.effectRadioGroup);
        RadioButton effectLowRadio = (RadioButton) v.findViewById(R.id.effectLowRadio);
        RadioButton effectHighRadio = (RadioButton) v.findViewById(R.id.effectHighRadio);

        effectLowRadio.setOnClickListener(soundOnClickListener);
        effectHighRadio.setOnClickListener(soundOnClickListener);

        RadioGroup slideRadioGroup = (RadioGroup) v.findViewById(R.id.slideRadioGroup);
        RadioButton slideOnRadio = (RadioButton) v.findViewById(R.id.slideOnRadio);
        RadioButton slideOffRadio = (RadioButton) v.findViewById(R.id.slideOffRadio);

        slideOnRadio.setOnClickListener(soundOnClickListener);
        slideOffRadio.setOnClickListener(soundOnClickListener);

        // Loads the saved settings; the controls below are positioned from these fields, so this
        // must run before any setCurrentItem or check call.
        isLandscape = PrefManager.isLandscape();
        isAlbumArt = PrefManager.isAlbumArtOn();
        isSlideNote = PrefManager.isSlideNoteOn();
        isVibration = PrefManager.isVibOn();
        isHighEffect = PrefManager.isHighEffect();
        levelInterval = PrefManager.getLevelInterval();
        noteSpeed = PrefManager.getNoteSpeed();
        themeId = PrefManager.getThemeId();

        int i;
        // Selects the item whose index equals the stored note speed; if the stored value is
        // outside 0 to 6, no item is set and the wheel keeps its default position.
        for (i = 0; i < speedArray.length; i++) {
            if (i == noteSpeed) {
                speedWheel.setCurrentItem(i);
            }
        }

        // Finds the difficulty whose value equals the stored interval, for example 150 selects
        // index 2 (Hard); a value not in difficultyValueArray leaves the wheel at its default.
        for (i = 0; i < difficultyArray.length; i++) {
            if (difficultyValueArray[i] == levelInterval) {
                difficultyWheel.setCurrentItem(i);
            }
        }

        // The theme id is used directly as the wheel index, with no range check.
        themeWheel.setCurrentItem(themeId);

        // Radio groups are checked before their change listeners are attached, so setting the
        // initial state does not run the listeners.
        if (isLandscape)
            screenRadioGroup.check(R.id.landscapeRadio);
        else
            screenRadioGroup.check(R.id.portraitRadio);

        screenRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the landscape button, including the portrait button,
                // means portrait.
                if (checkedId == R.id.landscapeRadio)
                    isLandscape = true;
                else
                    isLandscape = false;
            }
        });

        if (isAlbumArt)
            albumArtRadioGroup.check(R.id.albumArtOnRadio);
        else
            albumArtRadioGroup.check(R.id.albumArtOffRadio);

        albumArtRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.albumArtOnRadio)
                    isAlbumArt = true;
                else
                    isAlbumArt = false;
            }
        });

        if (isSlideNote)
            slideRadioGroup.check(R.id.slideOnRadio);
        else
            slideRadioGroup.check(R.id.slideOffRadio);

        slideRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.slideOnRadio)
                    isSlideNote = true;
                else
                    isSlideNote = false;
            }
        });

        if (isVibration)
            vibrationRadioGroup.check(R.id.vibrationOnRadio);
        else
            vibrationRadioGroup.check(R.id.vibrationOffRadio);

        vibrationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.vibrationOnRadio)
                    isVibration = true;
                else
                    isVibration = false;
            }
        });

        if (isHighEffect)
            effectRadioGroup.check(R.id.effectHighRadio);
        else
            effectRadioGroup.check(R.id.effectLowRadio);

        effectRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.effectHighRadio)
                    isHighEffect = true;
                else
                    isHighEffect = false;
            }
        });

        // Sound listeners are added after the wheels are positioned, so the initial setCurrentItem
        // calls do not play the click sound.
        speedWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                SoundEffectManager.play();
            }
        });

        difficultyWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                SoundEffectManager.play();
            }
        });

        themeWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                SoundEffectManager.play();
            }
        });

        LinearLayout backButton = (LinearLayout) v.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks the activity to go back while the fragment is still attached, since
                // getActivity() is not usable after detaching.
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            }
        });

        return v;
    }

    /**
     * Persists every setting when the screen stops; wheel positions are converted here because no
     * listener tracks them while the screen is open.
     */
    @Override
    public void onStop() {
        themeId = themeWheel.getCurrentItem();
        noteSpeed = speedWheel.getCurrentItem();
        // Maps the difficulty wheel index back to its stored value, for example index 0 saves 300.
        levelInterval = difficultyValueArray[difficultyWheel.getCurrentItem()];
        PrefManager.setScreen(getActivity(), isLandscape);
        PrefManager.setAlbumArt(getActivity(), isAlbumArt);
        PrefManager.setTheme(getActivity(), themeId);
        PrefManager.setNoteSpeed(getActivity(), noteSpeed);
        PrefManager.setLevelInterval(getActivity(), levelInterval);
        PrefManager.setVib(getActivity(), isVibration);
        PrefManager.setEffect(getActivity(), isHighEffect);
        PrefManager.setSlideNote(getActivity(), isSlideNote);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
