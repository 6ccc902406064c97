/*
 * Stand-in for the wheel widget library's base wheel (antistatic.spinnerwheel.AbstractWheel).
 * Written from this app's calls: a view group showing an adapter's items around the current one;
 * a drag moves them, a release settles on the nearest item, a fling and scroll() glide by whole
 * items (clamped to the first and last), and every change of the current item is told to the
 * changing listeners as (old, new). Subclasses lay the items out along their axis.
 */
package antistatic.spinnerwheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

public abstract class AbstractWheel extends ViewGroup {

	static final int VISIBLE_ITEMS = 3;

	private ArrayWheelAdapter<?> adapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final GestureDetector gestureDetector;
	private ValueAnimator animator;
	private int animatorTarget;

	int currentItem;
	/** Pixels the items have moved along the axis past the current one, towards the next. */
	int offset;
	/** Adapter index of the first child view. */
	int firstShown;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopAnimation();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveTo(position() + Math.round(along(distanceX, distanceY)));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				Scroller scroller = new Scroller(getContext());
				scroller.fling(0, 0, 0, -Math.round(along(velocityX, velocityY)), 0, 0,
						Integer.MIN_VALUE, Integer.MAX_VALUE);
				animateTo(position() + scroller.getFinalY(), scroller.getDuration());
				return true;
			}
		});
	}

	/** Size of one item along the axis, 0 before the items are measured. */
	abstract int itemSize();

	/** Lays the children out around the current item, moved by the offset. */
	abstract void placeItems();

	/** The component of (x, y) along the wheel's axis. */
	abstract float along(float x, float y);

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		stopAnimation();
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		fillItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Jumps to the item at once; an index outside the adapter is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) return;
		stopAnimation();
		offset = 0;
		showItem(index);
	}

	/** Glides by the given number of items (from the end of a glide under way) in time ms. */
	public void scroll(int itemsToScroll, int time) {
		if (itemSize() == 0) {
			setCurrentItem(currentItem + itemsToScroll);
			return;
		}
		int from = animator != null && animator.isRunning() ? animatorTarget : position();
		animateTo(from + itemsToScroll * itemSize(), time);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) return false;
		boolean flung = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP && !flung) || action == MotionEvent.ACTION_CANCEL) {
			animateTo(position(), 200);
		}
		return true;
	}

	private int position() {
		return currentItem * itemSize() + offset;
	}

	private void moveTo(int position) {
		int size = itemSize();
		if (adapter == null || size == 0) return;
		position = Math.max(0, Math.min(position, (adapter.getItemsCount() - 1) * size));
		int index = (position + size / 2) / size;
		offset = position - index * size;
		showItem(index);
	}

	/** Glides to the item nearest the target position. */
	private void animateTo(int target, int time) {
		int size = itemSize();
		if (adapter == null || size == 0) return;
		int index = Math.max(0, Math.min(Math.round((float) target / size), adapter.getItemsCount() - 1));
		stopAnimation();
		animatorTarget = index * size;
		animator = ValueAnimator.ofInt(position(), animatorTarget);
		animator.setDuration(time);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null) animator.cancel();
	}

	private void showItem(int index) {
		int old = currentItem;
		if (index != old) {
			currentItem = index;
			fillItems();
			for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
		placeItems();
	}

	/** Keeps a child for the current item and for each item that can show beside it. */
	private void fillItems() {
		removeAllViews();
		if (adapter == null) return;
		int reach = VISIBLE_ITEMS / 2 + 1;
		firstShown = Math.max(0, currentItem - reach);
		int last = Math.min(adapter.getItemsCount() - 1, currentItem + reach);
		for (int i = firstShown; i <= last; i++) {
			addView(adapter.getItem(i, this));
		}
	}
}
