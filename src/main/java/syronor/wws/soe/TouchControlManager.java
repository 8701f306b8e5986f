/*
 * Keeps a list of touch controls and sends touch and key input to them, and tracks which one has
 * focus. It also runs the fade timer that sets the alpha the controls are drawn with. process
 * advances a shared counter and ticks the controls, onDraw turns that counter into an alpha, and
 * every touch or key event moves the counter back into a visible phase. A touch goes first to each
 * non-direction control, then to the direction control; if none of them takes it, the Callback
 * gets it as a BACK-face event. When no control is enabled at all, touches go to the Callback as
 * FRONT-face events.
 */
package syronor.wws.soe;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchControlManager {
	public static final int ERROR = -1;

	public interface Callback {
		public boolean onTouchFullScreen(Event event, Face face, float x, float y);
	}

	public enum Event {
		DOWN, MOVE, UP, SELECTED
	}

	public enum Face {
		FRONT, BACK
	}

	public enum KeyRepeat {
		RAW, REPEAT, ONCE, EQUAL, ENABLE
	}

	/**
	 * Bit flags that can be combined with OR; check is true when input and key share at least one
	 * set bit.
	 */
	public static class KeyCode {
		public static final int KEY_NONE = 0;
		public static final int	KEY_1		= 0x00000002;
		public static final int	KEY_2		= 0x00000004;
		public static final int	KEY_3		= 0x00000008;
		public static final int	KEY_4		= 0x00000010;
		public static final int	KEY_5		= 0x00000020;
		public static final int	KEY_6		= 0x00000040;
		public static final int	KEY_7		= 0x00000080;
		public static final int	KEY_8		= 0x00000100;
		public static final int	KEY_9		= 0x00000200;
		public static final int	KEY_0		= 0x00000001;
		/**
		 * The mask covers bits 0x001 through 0x800, so it also matches KEY_S and KEY_P.
		 */
		public static final int	KEY_NUMPAD	= 0x00000FFF;
		public static final int	KEY_UP		= 0x00001000;
		public static final int	KEY_DOWN	= 0x00008000;
		public static final int	KEY_LEFT	= 0x00002000;
		public static final int	KEY_RIGHT	= 0x00004000;
		public static final int	KEY_DIR		= KEY_UP | KEY_DOWN | KEY_LEFT | KEY_RIGHT;
		public static final int	KEY_S		= 0x00000400;
		public static final int	KEY_P		= 0x00000800;
		public static final int KEY_FIRE	= 0x00010000;
		public static final int	KEY_GAME	= KEY_DIR | KEY_FIRE;

		public static final int KEY_X		= 0x01000000;
		public static final int KEY_Y		= 0x02000000;
		public static final int KEY_A		= 0x40000000;
		public static final int KEY_B		= 0x80000000;
		// X | Y | L | R
		public static final int KEY_GAMEEX	= 0x0F000000;

		public static final int KEY_MENU	= 0x00200000;
		public static final int KEY_HOME	= 0x00400000;
		public static final int KEY_SEARCH	= 0x00800000;
		public static final int KEY_BACK	= 0x00100000;
		public static final int KEY_SYSTEM	= KEY_MENU | KEY_HOME | KEY_SEARCH | KEY_BACK;

		public static final int KEY_L		= 0x04000000;
		public static final int KEY_R		= 0x08000000;
		public static final int KEY_START	= 0x10000000;
		public static final int KEY_SELECT	= 0x20000000;
		/**
		 * Same bits as KEY_A | KEY_B.
		 */
		public static final int KEY_SOFT	= 0xC0000000;
		public static final int KEY_GAMESYS	= KEY_START | KEY_SELECT;

		/**
		 * All bits are set, so check(k, KEY_ANY) is true for any k other than KEY_NONE.
		 */
		public static final int	KEY_ANY		= -1;


		public static boolean	check(final int input, final int key)	{ return (input & key) != 0; }
	}

	public static final int DEFAULT_FADE_PERIOD = 250;
	public static final int DEFAULT_VISIBLE_PERIOD = 5000;


	private Context	context;
	private Callback callback;

	private ArrayList<TouchControlBase>	controls;
	private TouchControlBase			focusControl;

	private int fadePeriod;
	private int visiblePeriod;
	/**
	 * End of the visible phase: fadePeriod + visiblePeriod.
	 */
	private int visibleCount;
	/**
	 * End of the fade-out phase: 2 * fadePeriod + visiblePeriod. At or past this value the
	 * controls are drawn fully transparent.
	 */
	private int fadeOutCount;
	/**
	 * Time in the fade cycle: [0, fadePeriod) fades in, up to visibleCount is fully visible, up to
	 * fadeOutCount fades out, and anything later is hidden.
	 */
	private int counter;
	private float density;
	/**
	 * Set when a key press turns on the focus highlight, and cleared when a control takes a touch;
	 * setCurrentFocusControl only highlights while it is set.
	 */
	private boolean keyMode;
	/**
	 * Set by a DOWN on the background so that the matching UP also reports SELECTED; a touch taken
	 * by a control clears it.
	 */
	private boolean backSelected;
	private boolean frontSelected;


	public TouchControlManager(Context context)	{ this(context, 1.0f); }

	public TouchControlManager(Context context, float density) {
		this.context = context;
		this.setCallback(null);
		this.focusControl = null;
		this.controls = new ArrayList<TouchControlBase>(4);
		this.setPeriod(DEFAULT_FADE_PERIOD, DEFAULT_VISIBLE_PERIOD);
		// Starting at fadeOutCount means the controls begin hidden until the first input.
		this.counter = this.fadeOutCount;
		this.density = density;
		this.keyMode = false;
		this.backSelected = false;
		this.frontSelected = false;
	}



	protected Context getContext()	{ return this.context; }



	public synchronized Callback setCallback(Callback callback) {
		Callback prevCallback = this.callback;
		this.callback = callback;
		return prevCallback;
	}



	/**
	 * Returns the new index, or ERROR for null or a control already in the list. Only the first
	 * enabled, focusable control added while nothing has focus becomes the focus control.
	 */
	public synchronized int add(TouchControlBase control) {
		int index = ERROR;
		if ((control != null) && !this.controls.contains(control)) {
			control.setManager(this);
			control.setDensity(this.density);
			this.controls.add(control);

			if ((this.focusControl == null) && control.isEnable() && !control.isNoFocus())	this.focusControl = control;
			index = this.controls.size() - 1;
		}
		return index;
	}

	public synchronized boolean remove(int index) {
		boolean result = false;
		if ((index >= 0) && (index < this.controls.size())) {
			TouchControlBase toDelete = this.controls.get(index);
			if (toDelete.equals(this.focusControl))	this.focusControl = null;
			this.controls.remove(index);

			// The loop does not break, so the last enabled, focusable control becomes the focus
			// control.
			if ((this.focusControl == null) && !this.controls.isEmpty()) {
				for (TouchControlBase c : this.controls) {
					if (c.isEnable() && !c.isNoFocus())	this.focusControl = c;
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * control must not be null, since equals is called on it. Focus is cleared before the list
	 * removal is known to succeed; if the control was not in the list, another control may take
	 * focus.
	 */
	public synchronized boolean remove(TouchControlBase control) {
		if (control.equals(this.focusControl))
			this.focusControl = null;

		boolean result = this.controls.remove(control);
		if (result) {
			if ((this.focusControl == null) && !this.controls.isEmpty()) {
				for (TouchControlBase c : this.controls) {
					if (c.isEnable() && !c.isNoFocus())	this.focusControl = c;
				}
			}
		}
		return result;
	}

	public synchronized void clear() {
		this.controls.clear();
		// Zero restarts the fade-in for whatever controls are added next.
		this.counter = 0;
		this.focusControl = null;
	}

	public synchronized int size()	{ return this.controls.size(); }

	public synchronized TouchControlBase get(int index) {
		if ((index >= 0) && (index < this.controls.size()))	{
			return this.controls.get(index);
		}else{
			return null;
		}
	}



	/**
	 * progress is added to the counter without a clamp. The counter keeps growing once the
	 * controls are hidden, which leaves them hidden until input resets it.
	 */
	public void process(int progress) {
		synchronized (this) {
			this.counter += progress;

			for (TouchControlBase c : this.controls) {
				if (c.isEnable() && c.isVisible()) {
					c.proc(progress);
				}
			}
		}
	}

	/**
	 * Not synchronized and leaves counter as it is. With 250 and 5000, visibleCount is 5250 and
	 * fadeOutCount is 5500.
	 */
	public void setPeriod(int fadePeriod, int visiblePeriod) {
		this.fadePeriod = fadePeriod;
		this.visiblePeriod = visiblePeriod;
		this.visibleCount = this.fadePeriod + this.visiblePeriod;
		this.fadeOutCount = (this.fadePeriod << 1) + this.visiblePeriod;
	}

	/**
	 * Returns false only when the list is empty; every other touch counts as handled.
	 */
	public synchronized boolean dispatchTouchEvent(int action, float x, float y) {
		if (this.controls.isEmpty())
			return false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Visible: restart the visible time. Fading out: subtract fade+visible so the counter
			// lands in fade-in; with 250/5000, counter 5400 becomes 150. Hidden: start fading in
			// from 0. Already fading in: left as it is.
			if ((this.counter >= this.fadePeriod) && (this.counter < this.visibleCount))	this.counter = this.fadePeriod;
			else if ((this.counter >= this.visibleCount) && (this.counter < this.fadeOutCount))	this.counter -= this.fadePeriod + this.visiblePeriod;
			else if(this.counter >= this.fadeOutCount)	this.counter = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			if ((this.counter >= this.fadePeriod) && (this.counter < this.visibleCount))	this.counter = this.fadePeriod;
			else if ((this.counter >= this.visibleCount) && (this.counter < this.fadeOutCount))	this.counter -= this.fadePeriod + this.visiblePeriod;
			else if(this.counter >= this.fadeOutCount)	this.counter = 0;
			break;
		}

		// Controls that are present but all disabled send the touch to the callback as FRONT.
		boolean isEnable = false;
		for (TouchControlBase c : this.controls) {
			if (c.isEnable()) {
				isEnable = true;
				break;
			}
		}
		if (!isEnable) {
			if (this.callback != null) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					this.callback.onTouchFullScreen(Event.DOWN, Face.FRONT, x, y);
					this.frontSelected = true;
					break;
				case MotionEvent.ACTION_MOVE:
					this.callback.onTouchFullScreen(Event.MOVE, Face.FRONT, x, y);
					break;
				case MotionEvent.ACTION_UP:
					this.callback.onTouchFullScreen(Event.UP, Face.FRONT, x, y);
					if (this.frontSelected)	this.callback.onTouchFullScreen(Event.SELECTED, Face.FRONT, x, y);
					this.frontSelected = false;
					break;
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					this.frontSelected = false;
					break;
				}
			}
			return true;
		}

		boolean isUsed = false;
		// Only the last enabled direction control is kept, and it is offered the touch only after
		// every other control has refused it.
		TouchControlDirection direction = null;
		for (TouchControlBase c : this.controls) {
			if (!c.isEnable())	continue;

			if (c instanceof TouchControlDirection) {
				direction = (TouchControlDirection)c;
				continue;
			}
			if (c.dispatchTouchEvent(action, x, y)) {
				isUsed = true;
				this.keyMode = false;
				// A touch ends key mode, so the old highlight is removed. A noFocus control takes
				// the touch but does not become the focus control.
				if (this.focusControl != null)	this.focusControl.setFocus(false);
				if (!c.isNoFocus())	this.focusControl = c;
				break;
			}
		}
		if ((direction != null) && !isUsed) {
			if (direction.dispatchTouchEvent(action, x, y))	isUsed = true;
		}
		if (isUsed) {
			// A drag that starts on the background and is taken by a control will not report
			// SELECTED.
			this.backSelected = false;
			return true;
		}else{
			if (this.callback != null) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					this.callback.onTouchFullScreen(Event.DOWN, Face.BACK, x, y);
					this.backSelected = true;
					break;
				case MotionEvent.ACTION_MOVE:
					this.callback.onTouchFullScreen(Event.MOVE, Face.BACK, x, y);
					break;
				case MotionEvent.ACTION_UP:
					this.callback.onTouchFullScreen(Event.UP, Face.BACK, x, y);
					if (this.backSelected)	this.callback.onTouchFullScreen(Event.SELECTED, Face.BACK, x, y);
					this.backSelected = false;
					break;
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					this.backSelected = false;
					break;
				}
			}
			return true;
		}
	}

	/**
	 * Returns whether a focused control took the key.
	 */
	public synchronized boolean dispatchKeyEvent(int key, KeyRepeat repeat) {
		// Any key other than KEY_NONE wakes the controls in the same way a touch does.
		if (KeyCode.check(key, KeyCode.KEY_ANY)) {
			if ((this.counter >= this.fadePeriod) && (this.counter < this.visibleCount))	this.counter = this.fadePeriod;
			else if ((this.counter >= this.visibleCount) && (this.counter < this.fadeOutCount))	this.counter -= this.fadePeriod + this.visiblePeriod;
			else if (this.counter >= this.fadeOutCount)	this.counter = 0;
		}

		boolean isUsed = false;
		if (!this.controls.isEmpty()) {
			for (TouchControlBase c : this.controls) {
				// Only enabled controls that already have focus are offered the key, and the first
				// one that takes it stops the search.
				if (c.isEnable() && c.isFocus()) {
					if (c.dispatchKeyEvent(key, repeat)) {
						isUsed = true;
						break;
					}
				}
			}
		}
		// If nothing took the key, a game, extended-game or back key with ENABLE turns on key mode
		// and shows the highlight on the current focus control.
		if ((!isUsed) && (repeat == KeyRepeat.ENABLE)) {
			if ((this.focusControl != null) && this.focusControl.isEnable() && !this.focusControl.isNoFocus()) {
				if (KeyCode.check(key, KeyCode.KEY_GAME | KeyCode.KEY_GAMEEX | KeyCode.KEY_BACK)) {
					this.keyMode = true;
					this.focusControl.setFocus(true);
				}
			}
		}
		return isUsed;
	}

	/**
	 * If base now has focus, every other control loses focus and base becomes the focus control.
	 * If base was the focus control and is now disabled or noFocus, the last eligible control
	 * takes over.
	 */
	protected synchronized void changeFocus(TouchControlBase base) {
		if (!this.controls.isEmpty() && this.controls.contains(base)) {
			if (base.isFocus()) {
				for (TouchControlBase c : this.controls) {
					if (!c.equals(base)) {
						c.setFocus(false);
					}
				}
				this.focusControl = base;
			}else if ((!base.isEnable() || base.isNoFocus()) && base.equals(this.focusControl)) {
				this.focusControl = null;
				for (TouchControlBase c : this.controls) {
					if (c.isEnable() && !c.isNoFocus())	this.focusControl = c;
				}
			}
		}
	}



	/**
	 * The control becomes the focus control even when focus is false.
	 */
	public synchronized boolean setFocus(int index, boolean focus) {
		boolean result = false;
		if ((index >= 0) && (index < this.controls.size())) {
			TouchControlBase c = this.controls.get(index);
			if (c.isEnable() && !c.isNoFocus()) {
				result = true;

				c.setFocus(focus);
				this.focusControl = c;
			}
		}
		return result;
	}



	public synchronized void setCurrentFocusControl(TouchControlBase c) {
		if (!this.controls.isEmpty() && this.controls.contains(c) && c.isEnable() && !c.isNoFocus()) {
			if (this.focusControl != null)	this.focusControl.setFocus(false);
			this.focusControl = c;
			if (this.keyMode)	this.focusControl.setFocus(true);
		}
	}

	/**
	 * Changes only which control is tracked; no control's focus flag is changed.
	 */
	public synchronized void setCurrentFocusControl(int i) {
		if ((i >= 0) && (i < this.controls.size())) {
			TouchControlBase base = this.controls.get(i);
			if (base.isEnable() && !base.isNoFocus()) {
				this.focusControl = base;
			}
		}
	}



	public synchronized void clearSelect() {
		if (!this.controls.isEmpty()) {
			for (TouchControlBase c : this.controls)	c.clearSelect();
		}
	}



	public synchronized void onDraw(Graphics g) {
		if (!this.controls.isEmpty()) {
			int alpha = 0x00;
			// The nonzero checks skip zero-length phases and avoid dividing by zero. With
			// fadePeriod 250, counter 100 gives alpha 102, and counter 5400 of 5500 gives (100 *
			// 255) / 250 = 102 while fading out.
			if ((this.fadePeriod != 0) && (this.counter < this.fadePeriod))	alpha = this.counter * 255 / this.fadePeriod;
			else if ((this.visiblePeriod != 0) && (this.counter < this.visibleCount))	alpha = 255;
			else if ((this.fadePeriod != 0) && (this.counter < this.fadeOutCount))	alpha = (this.fadeOutCount - this.counter) * 255 / this.fadePeriod;

			for (TouchControlBase c : this.controls) {
				// Controls whose isEnableAlpha is false are always drawn opaque.
				if (c.isVisible())	c.onDraw(g, c.isEnableAlpha() ? alpha : 255);
			}
			// Resets full opacity so later drawing with g is not faded.
			g.setAlpha(255);
		}
	}

}
