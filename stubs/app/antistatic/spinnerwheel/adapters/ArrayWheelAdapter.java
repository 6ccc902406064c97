/*
 * Stand-in for the wheel widget library's array adapter (antistatic.spinnerwheel.adapters.ArrayWheelAdapter).
 * Written from this app's calls: makes one view per array item from the item layout, with the
 * item's text (and typeface, if set) in the layout's text view.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

	private final Context context;
	private final T[] items;
	private int itemResource;
	private int itemTextResource;
	private Typeface typeface;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public int getItemsCount() {
		return items.length;
	}

	public View getItem(int index, ViewGroup parent) {
		View view = itemResource != 0
				? LayoutInflater.from(context).inflate(itemResource, parent, false) : new TextView(context);
		TextView text = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
		text.setText(String.valueOf(items[index]));
		if (typeface != null) text.setTypeface(typeface);
		return view;
	}
}
