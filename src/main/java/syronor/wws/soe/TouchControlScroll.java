/*
 * Keeps a scroll offset for content larger than a touch area, moved by finger drags, by fling
 * speed after release and by repeated direction keys. dispatchTouchEvent moves the offset while
 * dragging and sets a per-axis speed on release. proc, called with the elapsed milliseconds,
 * applies that speed, shrinks it and stops it at either end. The end limits come from updateSize,
 * which must run again whenever the content or area size changes. Listeners get DOWN, SCROLL and
 * UP per axis, and onDraw paints bars proportional to the visible share.
 */
package syronor.wws.soe;

import android.graphics.RectF;
import android.view.MotionEvent;

public class TouchControlScroll extends TouchControlBase
{
	/**
	 * Speed lost per millisecond of proc time; at 20 ms per tick a fling slows by 1 unit each
	 * tick.
	 */
	public static final float DEFAULT_DECELERATION_RATE = 0.05F;

	public static enum Scroll
	{
		VERTICAL, HORIZONTAL
	}

	public static enum Event
	{
		DOWN, SCROLL, UP
	}

	public static interface Callback
	{
		void onScrollEvent(Event event, Scroll scroll, float x, float y);
	}

	public static interface DrawCallback
	{
		void onDrawScrollBar(Graphics g, Scroll type, int x, int y, int w, int h, int alpha, boolean touched, boolean focused);
	}

	/**
	 * May be null; every notification checks it first.
	 */
	private Callback callback;
	/**
	 * Never null after construction, because setDrawCallback substitutes a default painter for
	 * null.
	 */
	private DrawCallback drawCallback;

	protected RectF touchArea;
	/**
	 * Only its width and height are used; its origin stays at 0,0.
	 */
	protected RectF containSize;
	/**
	 * Scroll offsets, kept between 0 and endX or endY by every path that moves them.
	 */
	protected float containX;
	protected float containY;
	/**
	 * Largest reachable offset, floored at 0; an axis with limit 0 cannot scroll and gets no DOWN,
	 * SCROLL-by-drag or UP events.
	 */
	protected float endX;
	protected float endY;
	protected boolean touched;

	/**
	 * Bar thickness before scaling by density in onDraw.
	 */
	private float width;
	/**
	 * Per-tick speed in content units; the sign gives the direction and 0 means no glide.
	 */
	protected float accelerationX;
	protected float accelerationY;
	/**
	 * prevStock holds the latest touch sample and prev the one before it, so a release flings by
	 * the last step's distance.
	 */
	protected float prevX;
	protected float prevY;
	protected float prevStockX;
	protected float prevStockY;
	private float decelerationRate;

	public TouchControlScroll()
	{
		// Zero sizes leave both limits at 0, so nothing scrolls until setContainSize and an area
		// are given.
		this(0, 0, 0, 0, 0, 0);
	}

	public TouchControlScroll(RectF touchArea, float containWidth, float containHeight)
	{
		this(touchArea.left, touchArea.top, touchArea.width(), touchArea.height(), containWidth, containHeight);
	}

	public TouchControlScroll(float x, float y, float width, float height, float containWidth, float containHeight)
	{
		// Passing null here installs the default bar painter.
		setCallback(null);
		setDrawCallback(null);

		touchArea = new RectF(x, y, x + width, y + height);
		containX = 0;
		containY = 0;
		containSize = new RectF(0, 0, containWidth, containHeight);
		touched = false;
		accelerationX = 0;
		accelerationY = 0;
		prevX = prevY = prevStockX = prevStockY = 0;
		decelerationRate = DEFAULT_DECELERATION_RATE;
		this.width = 6;

		// Computes endX and endY from the sizes just stored.
		updateSize();
	}

	/**
	 * Returns the previous listener so the caller can put it back.
	 */
	public Callback setCallback(Callback callback)
	{
		Callback result = this.callback;
		this.callback = callback;

		return result;
	}

	public DrawCallback setDrawCallback(DrawCallback callback)
	{
		DrawCallback result = drawCallback;
		if (callback != null)
			this.drawCallback = callback;
		else
			this.drawCallback = new DrawCallback()
			{
				@Override
				public void onDrawScrollBar(Graphics g, Scroll type, int x, int y, int w, int h, int alpha, boolean touched, boolean focused)
				{
					// Fill uses two thirds of alpha, e.g. 255 gives 170; grey when idle,
					// yellow-green while touched or focused; the outline uses full alpha.
					if (!touched && !focused)
						g.setColor((alpha << 1) / 3, 0x80, 0x80, 0x80);
					else
						g.setColor((alpha << 1) / 3, 0xC0, 0xFF, 0x00);
					g.fillRect(x, y, w, h);
					g.setColor(alpha, 0x00, 0x00, 0x00);
					g.drawRect(x, y, w, h);
				}
			};

		return result;
	}

	protected synchronized void updateSize()
	{
		// Example: content 1000 tall in a 400 tall area gives endY 600; content shorter than the
		// area gives 0.
		endX = Math.max(containSize.width() - touchArea.width(), 0);
		endY = Math.max(containSize.height() - touchArea.height(), 0);
		containX = Math.max(Math.min(containX, endX), 0);
		containY = Math.max(Math.min(containY, endY), 0);

		// With nothing scrollable, a held touch is dropped.
		if (endX <= 0 && endY <= 0)
			touched = false;
	}

	public synchronized void setScrollX(float value)
	{
		containX = Math.max(Math.min(value, endX), 0);
		// Setting either axis stops the glide on both axes.
		accelerationX = accelerationY = 0;
		if (callback != null)
			callback.onScrollEvent(Event.SCROLL, Scroll.HORIZONTAL, containX, containY);
	}

	public synchronized void setScrollY(float value)
	{
		containY = Math.max(Math.min(value, endY), 0);
		accelerationY = accelerationX = 0;
		if (callback != null)
			callback.onScrollEvent(Event.SCROLL, Scroll.VERTICAL, containX, containY);
	}

	public synchronized void setContainSize(float width, float height)
	{
		// Unchanged sizes skip the recompute; a changed size keeps the offset unless it now lies
		// past the new end.
		if (width != containSize.width() || height != containSize.height())
		{
			containSize.set(0, 0, width, height);
			updateSize();
		}
	}

	public synchronized void resetScrollPos()
	{
		// Leaves any running glide in place and sends no notification.
		containX = containY = 0;
	}

	public synchronized float getScrollX()
	{
		return containX;
	}

	public synchronized float getScrollY()
	{
		return containY;
	}

	public synchronized int getScrollXInt()
	{
		// The offset is never negative, so the cast rounds down.
		return (int)containX;
	}

	public synchronized int getScrollYInt()
	{
		return (int)containY;
	}

	public RectF getTouchArea()
	{
		return touchArea;
	}

	@Override
	protected synchronized void proc(long deltaMS)
	{
		// Decay scales with elapsed time, so slow and fast frame rates stop a fling after similar
		// wall time.
		float deceleration = deltaMS * decelerationRate;

		if (accelerationX != 0)
		{
			if (accelerationX > 0)
			{
				// The full speed is applied before decaying; reaching an end stops at once with no
				// bounce.
				containX += accelerationX;
				if (containX > endX)
				{
					containX = endX;
					accelerationX = 0;
				}
				else
				{
					accelerationX -= deceleration;
					if (accelerationX <= 0)
						accelerationX = 0;
				}
			}
			else
			{
				containX += accelerationX;
				if (containX < 0)
				{
					containX = 0;
					accelerationX = 0;
				}
				else
				{
					accelerationX += deceleration;
					if (accelerationX >= 0)
						accelerationX = 0;
				}
			}

			// Fires on each tick the axis moves, including the one where it stops.
			if (callback != null)
				callback.onScrollEvent(Event.SCROLL, Scroll.HORIZONTAL, containX, containY);
		}

		if (accelerationY != 0)
		{
			if (accelerationY > 0)
			{
				containY += accelerationY;
				if (containY > endY)
				{
					containY = endY;
					accelerationY = 0;
				}
				else
				{
					accelerationY -= deceleration;
					if (accelerationY <= 0)
						accelerationY = 0;
				}
			}
			else
			{
				containY += accelerationY;
				if (containY < 0)
				{
					containY = 0;
					accelerationY = 0;
				}
				else
				{
					accelerationY += deceleration;
					if (accelerationY >= 0)
						accelerationY = 0;
				}
			}

			if (callback != null)
				callback.onScrollEvent(Event.SCROLL, Scroll.VERTICAL, containX, containY);
		}
	}

	@Override
	public boolean dispatchTouchEvent(int action, float x, float y)
	{
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// A press outside the area is ignored and leaves touched as it was.
			if (touchArea.contains(x, y))
			{
				synchronized (this)
				{
					// Starting positions are recorded only for axes that can scroll (end above 0).
					// prev starts there too, so a release with no move flings nothing.
					if (endX > 0)
						prevX = prevStockX = x;
					if (endY > 0)
						prevY = prevStockY = y;
					accelerationX = accelerationY = 0;
					touched = true;
					if (callback != null)
					{
						if (endX > 0)
							callback.onScrollEvent(Event.DOWN, Scroll.HORIZONTAL, containX, containY);
						if (endY > 0)
							callback.onScrollEvent(Event.DOWN, Scroll.VERTICAL, containX, containY);
					}
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (touched)
			{
				synchronized (this)
				{
					if (endX > 0)
					{
						// Trace: down at 110, moves to 100 then 90 each add 10 to the offset; prev
						// is then 100, so release at 90 flings at 10 per tick.
						prevX = prevStockX;
						// Dragging left raises the offset, moving content the opposite way to the
						// finger.
						containX = Math.max(Math.min(containX + (prevX - x), endX), 0);
						prevStockX = x;
						// Zeroed during a drag so proc does not add a glide on top of the finger.
						accelerationX = 0;
						if (callback != null)
							callback.onScrollEvent(Event.SCROLL, Scroll.HORIZONTAL, containX, containY);
					}

					if (endY > 0)
					{
						prevY = prevStockY;
						containY = Math.max(Math.min(containY + (prevY - y), endY), 0);
						prevStockY = y;
						accelerationY = 0;
						if (callback != null)
							callback.onScrollEvent(Event.SCROLL, Scroll.VERTICAL, containX, containY);
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (touched)
			{
				synchronized (this)
				{
					touched = false;
					if (endX > 0)
					{
						accelerationX = prevX - x;
						if (callback != null)
							callback.onScrollEvent(Event.UP, Scroll.HORIZONTAL, containX, containY);
					}
					if (endY > 0)
					{
						accelerationY = prevY - y;
						if (callback != null)
							callback.onScrollEvent(Event.UP, Scroll.VERTICAL, containX, containY);
					}
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Drops the touch with no fling and no UP notification.
			touched = false;
			break;
		}

		// Tells the caller whether this control still holds the gesture; false after release.
		return touched;
	}

	@Override
	protected boolean dispatchKeyEvent(int keycode, TouchControlManager.KeyRepeat repeat)
	{
		boolean result = false;
		// Only repeats of a direction key are consumed; the first press returns false.
		if (repeat == TouchControlManager.KeyRepeat.REPEAT && TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_DIR))
		{
			if (TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_UP))
			{
				// At the top edge, the key hands focus to the neighbouring control instead of
				// scrolling.
				if (containY <= 0)
					toUpControlFocus();
				else
				{
					// Steps one tenth of the content height, e.g. 100 units for content 1000 tall.
					float target = containY - containSize.height() * 0.1f;
					if (target < 0)
						target = 0;
					accelerationY = getTargetAcceleration(containY, target);
				}
			}
			else if (TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_DOWN))
			{
				if (containY >= endY)
					toDownControlFocus();
				else
				{
					float target = containY + containSize.height() * 0.1f;
					if (target > endY)
						target = endY;
					accelerationY = getTargetAcceleration(containY, target);
				}
			}

			// Checked separately from the vertical keys, so one key code can move both axes.
			if (TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_LEFT))
			{
				if (containX <= 0)
					toLeftControlFocus();
				else
				{
					float target = containX - containSize.width() * 0.1f;
					if (target < 0)
						target = 0;
					accelerationX = getTargetAcceleration(containX, target);
				}
			}
			else if (TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_RIGHT))
			{
				if (containX >= endX)
					toRightControlFocus();
				else
				{
					float target = containX + containSize.width() * 0.1f;
					if (target > endX)
						target = endX;
					accelerationX = getTargetAcceleration(containX, target);
				}
			}

			result = true;
		}

		return result;
	}

	@Override
	protected void onFocus(boolean focus, Direction dir)
	{
		// Entering focus starts a glide toward the matching edge: UP and LEFT toward 0, DOWN and
		// RIGHT toward the end limit.
		if (focus)
		{
			switch (dir)
			{
			case UP:
				accelerationY = getTargetAcceleration(containY, 0);
				break;

			case DOWN:
				accelerationY = getTargetAcceleration(containY, endY);
				break;

			case LEFT:
				accelerationX = getTargetAcceleration(containX, 0);
				break;

			case RIGHT:
				accelerationX = getTargetAcceleration(containX, endX);
				break;
			}
		}
	}

	/**
	 * Builds the speed whose steps, each one decelerationRate smaller, roughly cover the distance,
	 * then multiplies by 8. Example with rate 0.05 and distance 0.3: subtracting 0, 0.05, 0.1,
	 * 0.15 leaves 0, acc is 0.2, result 1.6. A distance under the rate gives 0, and the loop count
	 * grows with the square root of the distance.
	 */
	protected float getTargetAcceleration(float current, float target)
	{
		float result = 0;

		float dx = target - current;
		if (dx != 0)
		{
			float distance = dx;
			if (distance < 0)
				distance = -distance;

			float acc = 0;
			float acc2 = decelerationRate;
			while (distance >= decelerationRate)
			{
				distance -= acc;
				acc += acc2;
			}

			if (dx < 0)
				acc = -acc;
			result = acc * 8;
		}

		return result;
	}

	@Override
	protected void clearSelect()
	{
		// Ends a held touch with UP notifications but, unlike a release, sets no fling.
		if (touched)
		{
			synchronized (this)
			{
				touched = false;
				if (endX > 0 && callback != null)
					callback.onScrollEvent(Event.UP, Scroll.HORIZONTAL, containX, containY);
				if (endY > 0 && callback != null)
					callback.onScrollEvent(Event.UP, Scroll.VERTICAL, containX, containY);
			}
		}
	}

	@Override
	public synchronized void onDraw(Graphics g, int alpha)
	{
		if (drawCallback != null && alpha > 0)
		{
			int barWidth = (int)(width * density);
			// Horizontal bar along the bottom edge; example with area 400 wide, content 1000 and
			// offset 600: starts 240 in and is 160 long, ending at the right edge.
			if (endX > 0)
				drawCallback.onDrawScrollBar(g, Scroll.HORIZONTAL, (int)(touchArea.left + containX * touchArea.width() / containSize.width()), (int)(touchArea.bottom - barWidth), (int)(touchArea.width() * touchArea.width() / containSize.width()), barWidth, alpha, touched, focus);
			// Vertical bar along the right edge, with position and length scaled the same way by
			// height.
			if (endY > 0)
				drawCallback.onDrawScrollBar(g, Scroll.VERTICAL, (int)(touchArea.right - barWidth), (int)(touchArea.top + containY * touchArea.height() / containSize.height()), barWidth, (int)(touchArea.height() * touchArea.height() / containSize.height()), alpha, touched, focus);
		}
	}
}
