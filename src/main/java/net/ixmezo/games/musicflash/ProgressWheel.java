package net.ixmezo.games.musicflash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a bar that turns around it from spin() until stopSpinning().
 */
public class ProgressWheel extends View {

	private static final int BAR_LENGTH = 90;
	private static final int SPIN_SPEED = 10;
	private static final int DELAY_MILLIS = 20;

	private Paint rimPaint = new Paint();
	private Paint barPaint = new Paint();
	private RectF wheelBounds = new RectF();
	private float barWidth;
	private int progress = 0;
	private boolean isSpinning = false;

	/**
	 * Moves the bar and posts itself again while spinning; stopSpinning() removes it.
	 */
	private Runnable spinRunnable = new Runnable() {
		@Override
		public void run() {
			if (isSpinning) {
				// Degrees; 10 every 20 ms is one full turn in 36 steps, at least 720 ms.
				progress = (progress + SPIN_SPEED) % 360;
				invalidate();
				postDelayed(this, DELAY_MILLIS);
			}
		}
	};

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 4 dp in pixels, used as the stroke width of both paints.
		barWidth = 4 * getResources().getDisplayMetrics().density;

		rimPaint.setColor(Color.DKGRAY);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(barWidth);

		barPaint.setColor(Color.WHITE);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The ring is the largest circle that fits inside the padding, the stroke included.
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2 + barWidth / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2 + barWidth / 2;
		// Inset by half the stroke on each side, since a stroke is centred on the arc and would be
		// clipped. For a 100 by 80 view with no padding and a 4 px stroke: size 80, bounds 12, 2
		// to 88, 78.
		wheelBounds.set(left, top, left + size - barWidth, top + size - barWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawArc(wheelBounds, 0, 360, false, rimPaint);
		if (isSpinning) {
			// Angle 0 is at three o'clock, so -90 puts progress 0 at the top; the bar spans 90
			// degrees.
			canvas.drawArc(wheelBounds, progress - 90, BAR_LENGTH, false, barPaint);
		}
	}

	public void spin() {
		// A second call while spinning would post a second runnable and double the speed.
		if (!isSpinning) {
			isSpinning = true;
			post(spinRunnable);
		}
	}

	public void stopSpinning() {
		isSpinning = false;
		progress = 0;
		removeCallbacks(spinRunnable);
		invalidate();
	}

}
