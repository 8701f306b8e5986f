/*
 * Lays out a row or column of variable-length items inside a scrollable touch area and tracks
 * which of them is focused or being tapped. Each item's rectangle is kept in content coordinates
 * along the scroll axis, and add, insert, remove and addSpace grow or shrink containSize to match
 * before calling updateSize. Drawing, hit tests and focus scrolling convert between content and
 * screen space with the touchArea origin minus containX and containY. Touch events and key events
 * both end in the Callback: taps and the fire key report a selection, and visible items are drawn
 * one by one under a clip.
 */
package syronor.wws.soe;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchControlScrollList extends TouchControlScroll {

	/**
	 * Implemented by the owner: onDrawListItem is called once per visible item from drawList, and
	 * onListSelect is called from a tap release or the fire key.
	 */
	public interface Callback {
		public void onDrawListItem(Graphics g, int index, int x, int y, int width, int height, Rect visibleRect, boolean selected, boolean list_focus);
		public void onListSelect(int new_index);
	}

	/**
	 * An item's rect is in content coordinates, so it moves only when items before it are added or
	 * removed, never when the list scrolls.
	 */
	private class Item {
		private RectF rect;
		private boolean focus;

		private Item(float x, float y, float width, float height, boolean focus) {
			rect = new RectF(x, y, x + width, y + height);
			this.focus = focus;
		}

		private void addX(float x) {
			rect.left += x;
			rect.right += x;
		}

		private void addY(float y) {
			rect.top += y;
			rect.bottom += y;
		}

		/**
		 * Only a real change calls changeFocus, and changeFocus ignores items that are not
		 * focused, so clearing focus just clears this one item.
		 */
		private void setFocus(boolean focus) {
			if (this.focus != focus) {
				this.focus = focus;
				changeFocus(this);
			}
		}
	}


	/**
	 * Returned by add, insert and the index lookups, and stored in touchItem when no item is under
	 * the touch.
	 */
	public static final int ERROR = -1;


	private Scroll type;
	/**
	 * space is the gap placed between neighbouring items on the scroll axis; scrollbar_space is
	 * taken off the cross axis so items stop short of the scroll bar.
	 */
	private float space, scrollbar_space;
	private Callback callback;
	private ArrayList<Item> items = new ArrayList<Item>(8);

	/**
	 * Tap tracking: touchItem is the item pressed, and touchItemRect is its screen rectangle
	 * widened by a tolerance margin.
	 */
	private boolean selectMode;
	private int touchItem;
	private RectF touchItemRect;

	/**
	 * Scratch objects reused on every call; getRect and getRectInt return them directly, so
	 * callers must copy the result before the next call.
	 */
	private RectF calcRect;
	private Rect resultRect, drawRect;


	public TouchControlScrollList(RectF rect, Scroll scroll_type, int space, int bar_space) {
		this(rect.left, rect.top, rect.width(), rect.height(), scroll_type, space, bar_space);
	}

	public TouchControlScrollList(float x, float y, float width, float height, Scroll scroll_type, int space, int bar_space) {
		super(x, y, width, height, 0, 0);

		this.type = scroll_type;
		// The cross axis of the content is fixed to the control's size; only the scroll axis grows
		// as items are added.
		if (type == Scroll.VERTICAL) {
			containSize.right = width;
		} else {
			containSize.bottom = height;
		}

		this.space = space;
		this.scrollbar_space = bar_space;

		this.selectMode = false;
		this.touchItem = ERROR;
		this.touchItemRect = new RectF();

		this.calcRect = new RectF();
		this.resultRect = new Rect();
		this.drawRect = new Rect();
	}


	/**
	 * Returns the previous callback; drawing and selection are skipped while it is null.
	 */
	public Callback setCallback(Callback callback) {
		Callback old = this.callback;
		this.callback = callback;
		return old;
	}


	/**
	 * Items are built at the origin and moved into place by the caller.
	 */
	private Item createItem(float length, boolean focus) {
		return (type == Scroll.VERTICAL) ?
			new Item(0, 0, touchArea.width() - scrollbar_space, length, focus) :
			new Item(0, 0, length, touchArea.height() - scrollbar_space, focus);
	}

	/**
	 * Appends after the current content end, which also places it after any gap from addSpace;
	 * returns the new index, or ERROR if the list refused the item.
	 */
	public int add(float length, boolean focus) {
		int retVal = ERROR;
		Item item = createItem(length, focus);
		if (items.add(item)) {
			if (type == Scroll.VERTICAL) {
				// The gap goes in before every item except the first. Example with space 8: one
				// item of 40 gives an end of 40; adding 30 moves the end to 48, places the item at
				// 48..78 and ends at 78.
				if (items.size() > 1) containSize.bottom += space;
				item.addY(containSize.height());
				containSize.bottom += item.rect.height();
			} else {
				if (items.size() > 1) containSize.right += space;
				item.addX(containSize.width());
				containSize.right += item.rect.width();
			}
			updateSize();

			// This must come after items.add and the move, because changeFocus ignores items not
			// in the list and scrolls toward the item's final position.
			if (focus) changeFocus(item);

			retVal = items.size()-1;
		}
		return retVal;
	}

	public int add(float length) {
		return add(length, false);
	}

	public int insert(int index, float length, boolean focus) {
		// Only an existing index is accepted, so insert cannot append; use add for that.
		if (index < 0 || index >= items.size()) return ERROR;
		Item item = createItem(length, focus);
		items.add(index, item);

		// 後続アイテムのずらし量は整数に切り捨てる
		int sum = 0;
		if (type == Scroll.VERTICAL) {
			if (index > 0) {
				// The new item starts one gap past its predecessor, or stays at 0 when it becomes
				// the first item.
				item.addY(items.get(index - 1).rect.bottom + space);
			}
			// An item always follows the new one, so one space is always added.
			sum += space;
			sum += item.rect.height();

			// Example with space 8 and items at 0..40 and 48..88: insert(1, 30) places the new
			// item at 48..78, sum is 38, and the old second item moves to 86..126.
			for (int i = index + 1; i < items.size(); i++) {
				items.get(i).addY(sum);
			}
			containSize.bottom += sum;
		} else {
			if (index > 0) {
				item.addX(items.get(index - 1).rect.right + space);
			}
			sum += space;
			sum += item.rect.width();

			for (int i = index + 1; i < items.size(); i++) {
				items.get(i).addX(sum);
			}
			containSize.right += sum;
		}
		updateSize();

		if (focus) changeFocus(item);

		return index;
	}

	public int insert(int index, float length) {
		return insert(index, length, false);
	}

	/**
	 * Later items shift back by the removed length plus one gap, except when the list becomes
	 * empty. Removing index 0 from 0..40 and 48..88 shifts the survivor by -48 to 0..40.
	 */
	public boolean remove(int index) {
		if (index < 0 || index >= items.size()) return false;
		Item item = items.remove(index);
		if (item == null) return false;

		int length = 0;
		if (type == Scroll.VERTICAL) {
			if (items.size() > 0) length -= space;
			length -= item.rect.height();
			for (int i = index; i < items.size(); i++) {
				items.get(i).addY(length);
			}
			containSize.bottom += length;
		} else {
			if (items.size() > 0) length -= space;
			length -= item.rect.width();
			for (int i = index; i < items.size(); i++) {
				items.get(i).addX(length);
			}
			containSize.right += length;
		}
		updateSize();

		return true;
	}

	/**
	 * Resets the scroll-axis content size to 0 and drops any tap in progress; returns false when
	 * already empty.
	 */
	public synchronized boolean clear() {
		boolean retVal = false;
		if (!items.isEmpty()) {
			items.clear();

			if (type == Scroll.VERTICAL) {
				containSize.bottom = 0;
			} else {
				containSize.right = 0;
			}
			updateSize();

			selectMode = false;
			touchItem = ERROR;
			touchItemRect.setEmpty();

			retVal = true;
		}
		return retVal;
	}

	/**
	 * Extends the content without an item, so the next add lands after this gap.
	 */
	public void addSpace(float length) {
		if (type == Scroll.VERTICAL) {
			containSize.bottom += length;
		} else {
			containSize.right += length;
		}
		updateSize();
	}


	/**
	 * Converts to screen coordinates; returns null for an index out of range.
	 */
	public synchronized RectF getRect(int index) {
		RectF retVal = null;
		if (index >= 0 && index < items.size()) {
			calcRect.set(items.get(index).rect);
			calcRect.offset(touchArea.left - containX, touchArea.top - containY);
			retVal = calcRect;
		}
		return retVal;
	}

	/**
	 * Each edge and the offset are truncated to int separately.
	 */
	public synchronized Rect getRectInt(int index) {
		Rect retVal = null;
		if (index >= 0 && index < items.size()) {
			RectF temp = items.get(index).rect;
			resultRect.set((int)temp.left, (int)temp.top, (int)temp.right, (int)temp.bottom);
			resultRect.offset((int)(touchArea.left - containX), (int)(touchArea.top - containY));
			retVal = resultRect;
		}
		return retVal;
	}


	/**
	 * True when any part of the item lies inside touchArea on screen.
	 */
	public synchronized boolean isVisible(int index) {
		if (index >= 0 && index < items.size()) {
			calcRect.set(items.get(index).rect);
			calcRect.offset(touchArea.left - containX, touchArea.top - containY);
			return RectF.intersects(touchArea, calcRect);
		}
		return false;
	}


	/**
	 * Passes the item's leading content edge on the scroll axis to the base scroll setter.
	 */
	public synchronized boolean setScroll(int index) {
		if (index < 0 || index >= items.size()) return false;
		Item item = items.get(index);
		if (type == Scroll.HORIZONTAL) {
			setScrollX(item.rect.left);
		} else if (type == Scroll.VERTICAL) {
			setScrollY(item.rect.top);
		}
		return true;
	}


	@Override
	public void setFocus(boolean new_focus) {
		if (new_focus) {
			Item item = getCurrentFocus();
			if (item != null) changeFocus(item);
		}

		super.setFocus(new_focus);
	}

	@Override
	protected boolean setFocus(TouchControlBase.Direction at) {
		return items.isEmpty() ? false : super.setFocus(at);
	}

	public synchronized boolean setFocus(int index, boolean new_focus) {
		if (index < 0 || index >= items.size()) return false;

		items.get(index).setFocus(new_focus);
		return true;
	}

	/**
	 * Also returns 0 when the list is empty or no item is focused, so that result cannot be told
	 * apart from item 0 being focused.
	 */
	public synchronized int getFocus() {
		if (!items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).focus) return i;
			}
		}
		return 0;
	}

	private void changeFocus(Item new_focus) {
		// Also serves as the exit for the nested setFocus(false) calls below, which would
		// otherwise recurse.
		if (items.isEmpty() || !items.contains(new_focus) || !new_focus.focus) return;
		for (Item item : items) {
			if (!item.equals(new_focus)) item.setFocus(false);
		}

		// If the item starts before the viewport, the viewport's leading edge is paired with the
		// item's leading edge; if it ends past the viewport, the trailing edges are paired.
		// Example: containY 100 and height 200 with an item at 320..360 gives
		// getTargetAcceleration(300, 360).
		if (type == Scroll.HORIZONTAL) {
			if (new_focus.rect.left < containX) {
				accelerationX = getTargetAcceleration(containX, new_focus.rect.left);
			} else if (new_focus.rect.right > (containX + touchArea.width())) {
				accelerationX = getTargetAcceleration(containX + touchArea.width(), new_focus.rect.right);
			}
		} else if (type == Scroll.VERTICAL) {
			if (new_focus.rect.top < containY) {
				accelerationY = getTargetAcceleration(containY, new_focus.rect.top);
			} else if (new_focus.rect.bottom > (containY + touchArea.height())) {
				accelerationY = getTargetAcceleration(containY + touchArea.height(), new_focus.rect.bottom);
			}
		}
	}

	public int size() {
		return items.size();
	}


	/**
	 * Returns the first item that overlaps the viewport in content coordinates.
	 */
	public synchronized int getVisilityIndex() {
		calcRect.set(containX, containY, containX + touchArea.width(), containY + touchArea.height());

		for (int i = 0; i < items.size(); i++) {
			if (RectF.intersects(calcRect, items.get(i).rect)) return i;
		}

		return ERROR;
	}

	/**
	 * Takes content coordinates; a point in a gap between items returns ERROR.
	 */
	public synchronized int getVisilityIndex(float x, float y) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).rect.contains(x, y)) return i;
		}
		return ERROR;
	}

	/**
	 * Items sit in order along the scroll axis, so the overlapping ones form one run that starts
	 * at getVisilityIndex, which drawList relies on.
	 */
	public synchronized int getVisilityMax() {
		calcRect.set(containX, containY, containX + touchArea.width(), containY + touchArea.height());
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			if (RectF.intersects(calcRect, items.get(i).rect)) count++;
		}
		return count;
	}


	public synchronized void drawList(Graphics g) {
		if (callback == null) return;
		int index = getVisilityIndex();
		if (index == ERROR) return;
		int max = getVisilityMax();
		for (int i = 0; i < max; i++) {
			int idx = index + i;
			Item item = items.get(idx);

			// 描画領域の計算
			calcRect.set(item.rect);
			calcRect.offset(touchArea.left - containX, touchArea.top - containY);
			// drawRect keeps the full, unclipped item bounds; it is passed both as position and
			// size and as the rect argument.
			drawRect.set((int)calcRect.left, (int)calcRect.top, (int)calcRect.right, (int)calcRect.bottom);
			calcRect.intersect(touchArea);

			// スクロール方向のみクリッピング
			if(type == Scroll.HORIZONTAL) {
				// After intersecting with touchArea, the cross axis is widened to a fixed large
				// extent, so items may draw past the list's sides but not past its ends.
				calcRect.set(calcRect.left, 0, calcRect.right, 4096);
			} else {
				if(type == Scroll.VERTICAL) {
					calcRect.set(0, calcRect.top, 4096, calcRect.bottom);
				}
			}
			g.setClip(calcRect);

			// selected marks the item under an active tap; list_focus needs both the control and
			// the item to be focused.
			callback.onDrawListItem(g, idx,
					drawRect.left, drawRect.top, drawRect.width(), drawRect.height(),
					drawRect, (touchItem == idx), (focus && item.focus));

			g.clearClip();
		}
	}


	@Override
	public boolean dispatchTouchEvent(int action, float x, float y) {
		boolean result = super.dispatchTouchEvent(action, x, y);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			synchronized (this) {
				if (touched && !selectMode) {
					selectMode = true;
					// Screen to content: example with touchArea.top 50, containY 200 and y 80
					// gives content y 230.
					touchItem = getVisilityIndex(containX + (x - touchArea.left),
						containY + (y - touchArea.top));
					if (touchItem != ERROR) {
						touchItemRect.set(items.get(touchItem).rect);
						touchItemRect.offset(touchArea.left - containX, touchArea.top - containY);
						// The widened rect lets a finger drift slightly without cancelling the
						// tap.
						touchItemRect.inset(-10 * density, -10 * density);
						setFocus(touchItem, true);
					} else {
						touchItemRect.setEmpty();
					}
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			synchronized (this) {
				// Moving out of the tolerance box turns the gesture into a plain scroll and no
				// selection will be reported.
				if (touched && selectMode && (touchItem == ERROR || !touchItemRect.contains(x, y))) {
					selectMode = false;
					touchItem = ERROR;
					touchItemRect.setEmpty();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			synchronized (this) {
				if (selectMode && touchItem != ERROR && callback != null && touchItemRect.contains(x, y)) {
					// Any scroll momentum is stopped so the list stays put when the selection is
					// reported.
					accelerationX = accelerationY = 0;
					callback.onListSelect(touchItem);
				}
			}

		// ACTION_UP falls through to here, so the selection state is always reset after a release.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			selectMode = false;
			touchItem = ERROR;
			touchItemRect.setEmpty();
			break;
		}

		return result;
	}


	@Override
	protected boolean dispatchKeyEvent(int keyCode, TouchControlManager.KeyRepeat repeat) {
		Item focus_item = getCurrentFocus();
		if (focus_item == null) return false;
		switch(repeat) {
		case REPEAT:	// 操作系
			if(TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_DIR)) {
				if((type == Scroll.VERTICAL && TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_UP)) ||
						(type == Scroll.HORIZONTAL && TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_LEFT))) {
					// アイテムの移動(前方へ)
					int index = ERROR;
					for(int i = 0; i < items.size(); ++i) {
						if(items.get(i).equals(focus_item)) {
							index = i;
							break;
						}
					}

					if(index != ERROR) {
						if(index > 0) {
							setFocus(index - 1, true);
						} else {
							// 先頭アイテムの場合は移動しない(他コントロールへフォーカスの移動を行う)
							if(type == Scroll.HORIZONTAL) {
								toLeftControlFocus();
							} else {
								toUpControlFocus();
							}
						}
						return true;
					}
				} else if((type == Scroll.VERTICAL && TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_DOWN)) ||
						(type == Scroll.HORIZONTAL && TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_RIGHT))) {
					// アイテムの移動(後方へ)
					int index = ERROR;
					for(int i = 0; i < items.size(); ++i) {
						if(items.get(i).equals(focus_item)) {
							index = i;
							break;
						}
					}

					if(index != ERROR) {
						if((index + 1) < items.size()) {
							setFocus(index + 1, true);
						} else {
							// 終端アイテムの場合は移動しない(他コントロールへフォーカスの移動を行う)
							if(type == Scroll.HORIZONTAL) {
								toRightControlFocus();
							} else {
								toDownControlFocus();
							}
						}
						return true;
					}
				} else if(type == Scroll.VERTICAL) {
					if(TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_LEFT)) {
						// 水平移動(左へ)
						return toLeftControlFocus();
					} else if(TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_RIGHT)) {
						// 水平移動(右へ)
						return toRightControlFocus();
					}
				} else if(type == Scroll.HORIZONTAL) {
					if(TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_UP)) {
						// 垂直移動(上へ)
						return toUpControlFocus();
					} else if(TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_DOWN)) {
						// 垂直移動(下へ)
						return toDownControlFocus();
					}
				}
			}
			break;
		case EQUAL:		// 決定系
			// The fire key reports the focused item's index as a selection.
			if(callback != null && TouchControlManager.KeyCode.check(keyCode, TouchControlManager.KeyCode.KEY_FIRE)) {
				for(int i = 0; i < items.size(); ++i) {
					if(items.get(i).equals(focus_item)) {
						callback.onListSelect(i);
						return true;
					}
				}
			}
			break;
		}
		return false;
	}

	/**
	 * Returns the first focused item, or null.
	 */
	private Item getCurrentFocus() {
		if (!items.isEmpty()) {
			for (Item item : items) {
				if (item.focus) return item;
			}
		}
		return null;
	}

	@Override
	protected void onFocus(boolean isFocus, TouchControlBase.Direction at) {
		if(isFocus) {
			// フォーカス設定
			Item set_item = getCurrentFocus();
			if(at != TouchControlBase.Direction.ENABLE) {
				for(Item item : items) {
					if(set_item == null) {
						set_item = item;
						continue;
					}
					switch(at) {
					case LEFT:
						if(item.rect.left < set_item.rect.left) set_item = item;
						break;
					case RIGHT:
						if(item.rect.right > set_item.rect.right) set_item = item;
						break;
					case UP:
						if(item.rect.top < set_item.rect.top) set_item = item;
						break;
					case DOWN:
						if(item.rect.bottom > set_item.rect.bottom) set_item = item;
						break;
					}
				}
			}
			// Has no effect when the item is already focused, because Item.setFocus only acts on a
			// change.
			if(set_item != null) set_item.setFocus(true);
		}
	}

	@Override
	protected void clearSelect() {
		super.clearSelect();
		selectMode = false;
		touchItem = ERROR;
		touchItemRect.setEmpty();
	}

}
