/*
 * Stand-in for the wheel widget library's change listener (antistatic.spinnerwheel.OnWheelChangedListener).
 * Written from this app's calls: told whenever a wheel's current item changes.
 */
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {

	void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
