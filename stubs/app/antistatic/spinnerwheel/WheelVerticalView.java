/*
 * Stand-in for the wheel widget library's vertical wheel (antistatic.spinnerwheel.WheelVerticalView),
 * the concrete wheel the layouts use. Written from this app's calls: items stacked top to bottom,
 * the current one centred, moved by vertical drags and flings.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WheelVerticalView extends AbstractWheel {

	private int itemHeight;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = 0;
		itemHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			item.measure(childWidthSpec, childHeightSpec);
			width = Math.max(width, item.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeItems();
	}

	@Override
	int itemSize() {
		return itemHeight;
	}

	@Override
	void placeItems() {
		int centreTop = (getHeight() - itemHeight) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			int width = item.getMeasuredWidth();
			int height = item.getMeasuredHeight();
			int left = (getWidth() - width) / 2;
			int top = centreTop + (firstShown + i - currentItem) * itemHeight - offset + (itemHeight - height) / 2;
			item.layout(left, top, left + width, top + height);
		}
		invalidate();
	}

	@Override
	float along(float x, float y) {
		return y;
	}
}
