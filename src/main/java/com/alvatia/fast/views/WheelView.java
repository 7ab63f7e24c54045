/*
 * Vertical picker that draws the item at currentItem in a band at the middle, with up to three
 * grey neighbours above and below. Item text comes from a WheelAdapter. Touches go to a
 * GestureDetector: a scroll adds up a pixel offset that shifts the drawn rows and moves the
 * selection once it passes a whole row, while a fling jumps by a velocity-scaled count. Every move
 * ends in setCurrentItem, and lifting the finger clears the offset so rows snap back.
 */
package com.alvatia.fast.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection wheel: shows the current item with its label between its neighbours; a vertical drag
 * or fling moves the current item in item-height steps.
 */
public class WheelView extends View {
	/**
	 * Rows that fit in the measured height; onDraw draws one extra row at each side so partly
	 * dragged rows still show.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private int itemHeight;
	/** Pixels the items are dragged off their rest position. */
	private float offset = 0;
	private GestureDetector detector;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(18 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x332E7DD7);
		// For example, 18 sp at a scaledDensity of 2 gives 36 px text and 72 px rows.
		itemHeight = (int) (textPaint.getTextSize() * 2);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dy is the finger's travel since the last event and is positive upward, so a
				// downward drag makes offset positive and move(-steps) goes to earlier items.
				offset -= dy;
				// With 72 px rows, a 150 px downward drag gives 2 steps, moving two items back and
				// leaving 150 - 144 = 6 px of offset.
				int steps = (int) (offset / itemHeight);
				if (steps != 0) {
					int old = currentItem;
					move(-steps);
					// If the selection did not move at all, for example at the end of a non-cyclic
					// list, the offset is cleared so the rows do not drift.
					offset = old == currentItem ? 0 : offset - steps * itemHeight;
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				offset = 0;
				// The jump is velocity over ten rows. With 72 px rows, vy = -1440 (an upward
				// fling) gives 1440 / 720 = 2 steps forward.
				move(Math.round(-vy / (itemHeight * 10f)));
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap when cyclic and are ignored otherwise; a change notifies the
	 * changing listeners.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0 && (index < 0 || index >= count)) {
			if (!cyclic) {
				return;
			}
			// The double modulo keeps negatives in range: with 10 items, -1 becomes 9 and 12
			// becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private void move(int steps) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0 || steps == 0) {
			return;
		}
		int target = currentItem + steps;
		// Clamped here because setCurrentItem would ignore an out-of-range index, so a long drag
		// still lands on the first or last item.
		if (!cyclic) {
			target = Math.max(0, Math.min(count - 1, target));
		}
		setCurrentItem(target);
	}

	private String itemAt(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		// Past either end a non-cyclic wheel returns null, and onDraw then leaves that row empty.
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width in digit widths is the longest item (2 without an adapter), plus the label length
		// and 2 (just 2 without a label).
		int chars = (adapter == null ? 2 : adapter.getMaximumLength()) + (label == null ? 2 : label.length() + 2);
		int width = (int) (textPaint.measureText("0") * chars) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		// Subtracting the mean of ascent and descent from a row's centre gives the baseline that
		// centres the glyphs on it.
		float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
		for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
			String text = itemAt(currentItem + k);
			if (text == null) {
				continue;
			}
			textPaint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
			float y = centerY + k * itemHeight + offset - baseline;
			canvas.drawText(text, centerX, y, textPaint);
			if (k == 0 && label != null) {
				// Text is centre-aligned, so this x places the label's centre half its width plus
				// 8 px beyond the item's right edge.
				float x = centerX + textPaint.measureText(text) / 2 + textPaint.measureText(label) / 2 + 8;
				canvas.drawText(label, x, y, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = detector.onTouchEvent(event);
		int action = event.getAction();
		// A fling has already moved the selection in the detector call above; here only the
		// partial drag is dropped.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			offset = 0;
			invalidate();
		}
		return handled || super.onTouchEvent(event);
	}
}
