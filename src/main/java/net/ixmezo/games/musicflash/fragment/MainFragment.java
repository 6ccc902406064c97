/*
 * Inflates the main menu layout and gives each of its three buttons a listener. Each listener
 * plays the effect sound and asks the hosting MainActivity to replace the current fragment with a
 * Ready, Chart or Setup fragment. Every click builds a new fragment instance rather than reusing
 * one.
 */
package net.ixmezo.games.musicflash.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.ixmezo.games.musicflash.ChartFragment;
import net.ixmezo.games.musicflash.MainActivity;
import net.ixmezo.games.musicflash.R;
import net.ixmezo.games.musicflash.ReadyFragment;
import net.ixmezo.games.musicflash.SetupFragment;
import net.ixmezo.games.musicflash.SoundEffectManager;

/**
 * The main menu: opens the Ready screen, the Chart and Setup.
 */
public class MainFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_main, container, false);

		Button readyButton = (Button) v.findViewById(R.id.readyButton);
		// getActivity() is read at click time, so the cast to MainActivity assumes the fragment is
		// still attached to one.
		readyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).replaceFragment(new ReadyFragment());
			}
		});

		Button chartButton = (Button) v.findViewById(R.id.chartButton);
		chartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).replaceFragment(new ChartFragment());
			}
		});

		Button setupButton = (Button) v.findViewById(R.id.setupButton);
		setupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SoundEffectManager.play();
				((MainActivity) getActivity()).replaceFragment(new SetupFragment());
			}
		});

		return v;
	}

}
