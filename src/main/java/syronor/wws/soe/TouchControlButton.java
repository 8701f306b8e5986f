/*
 * Keeps a set of on-screen buttons keyed by integer ID inside one TouchControlBase. It turns touch
 * events into CHECKED, SELECTED and UNCHECKED callbacks, and turns key events into selection and
 * directional focus moves. Each visible button is drawn through the installed draw callback, or
 * through its own image drawing when it implements DrawSelfCallback. Buttons live in a HashMap, so
 * index lookups, first-hit touch handling and draw order all follow HashMap iteration order, not
 * insertion order. Focus changes made through Button.setFocus go through changeFocus, which clears
 * focus on the other buttons and reports FOCUSED or UNFOCUSED.
 */
package syronor.wws.soe;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class TouchControlButton extends TouchControlBase
{
	/**
	 * Sentinel returned by getIDFromIndex and getFocus when no button matches. A caller that uses
	 * Integer.MIN_VALUE as a real ID cannot tell it apart from a miss.
	 */
	static final int NOT_FOUND = Integer.MIN_VALUE;
	//hash map of buttons
	private HashMap<Integer, Button> buttons = new HashMap<Integer, Button>();

	/**
	 * CHECKED fires on touch down inside an enabled button. SELECTED fires on release or on the
	 * fire or active key. UNCHECKED fires whenever a checked state is dropped with a notification,
	 * and FOCUSED and UNFOCUSED follow focus changes.
	 */
	public static enum Event {CHECKED, UNCHECKED, SELECTED, FOCUSED, UNFOCUSED};
	public interface Callback
	{
		/**
		 * Receives each event together with the ID of the button it concerns.
		 */
		public void onTouchEvent(Event ev, int id);
	};
	/**
	 * May be null; every call site checks it before use.
	 */
	private Callback callback;

	/**
	 * Interface for button drawing handler
	 */
	public interface DrawCallback
	{
		/**
		 * Draw button event handler
		 * @param g Graphics instance for draw
		 * @param id ID for button
		 * @param x x-coordinate of button
		 * @param y y-coordinate of button
		 * @param width width of button
		 * @param height height of button
		 * @param rect rectangle of button
		 * @param label text of label
		 * @param icon image instance for button
		 * @param alpha alpha value for draw
		 * @param isEnable whether the button is enabled
		 * @param isCheck whether the button is checked
		 * @param isFocus whether is focus
		 */
		public void onDrawButton(Graphics g, int id, int x, int y, int width, int height,
				Rect rect, String label, ImageBuffer.Image icon, int alpha, boolean isEnable, boolean isCheck, boolean isFocus);
	}
	/**
	 * Never null after construction, because setDrawCallback(null) installs the built-in renderer.
	 */
	private DrawCallback drawCallback;


	/*************************************************************************
	 * コンストラクタ
	 */
	public TouchControlButton()
	{
		// Passing null leaves no event listener, while the null draw callback on the next line
		// makes the built-in renderer active.
		this.setCallback(null);
		this.setDrawCallback(null);
	}


	/*************************************************************************
	 *コールバック設定
	 */
	public Callback setCallback(Callback cb)
	{
		// Returns the previous listener, so a caller can restore it later.
		Callback ret = callback;
		callback = cb;
		return ret;
	}

	/**
	 * Returns the previous renderer; a null argument installs the built-in one instead of clearing
	 * it.
	 */
	public DrawCallback setDrawCallback(DrawCallback cb)
	{
		DrawCallback ret = drawCallback;
		if (cb != null) {
			drawCallback = cb;
		}else{
			drawCallback = new DrawCallback() {
				// Reused across calls: getTextBounds fills it while the content width is measured,
				// and it is read again when the label's baseline is placed.
				private Rect bounds = new Rect();

				@Override
				public void onDrawButton(Graphics g, int id, int x, int y, int width, int height,
						Rect rect, String label, ImageBuffer.Image icon, int alpha, boolean isEnable, boolean isCheck, boolean isFocus) {
					// An alpha of zero or below draws nothing at all.
					if(alpha > 0) {
						//draw button
						int halfAlpha = alpha / 2;

						//draw button
						if (isEnable && (isCheck || isFocus)) {
							// The fill uses half the alpha, in the highlight colour for an enabled
							// button that is checked or focused and in grey otherwise.
							g.setColor(halfAlpha, 0xC0, 0xFF, 0);
						}else{
							g.setColor(halfAlpha, 0x80, 0x80, 0x80);
						}
						g.fillRect(x, y, width, height);
						// The outline uses two thirds of the alpha, so alpha 255 gives a fill at
						// 127 and an outline at 170.
						g.setColor(alpha * 2 / 3, 0, 0, 0);
						g.drawRect(x, y, width, height);

						//draw text
						int tx = 0;
						// Total content width is the icon width, plus a gap of 2*density when both
						// an icon and a label are present, plus the label width.
						if(icon != null)tx += icon.width;
						if(label != null && label.length() > 0){
							g.getTextBounds(label, 0, label.length(), bounds);
							if(icon != null)tx += (int)(2 * density);
							tx += bounds.width();
						}
						// Centres the content horizontally. Example: width 100, icon 20, density
						// 1.5 (gap 3) and text 40 give a content width of 63, so drawing starts at
						// x + (37 >> 1) = x + 18.
						tx = x + ((width - tx) >> 1);
						if(icon != null){
							g.drawImage(icon, tx, y + ((height - icon.height) >> 1));
							tx += icon.width;
						}
						if(label != null && label.length() > 0){
							if(icon != null)tx += (int)(2 * density);
							// Centres the text box vertically, then subtracts bounds.top (negative
							// for glyphs above the baseline) to get a baseline. Example: height
							// 40, text height 16 and top -12 give ty = y + 12 + 12 = y + 24.
							int ty = y + ((height - bounds.height()) >> 1) - bounds.top;
							// A black copy is drawn first, offset by density, so it sits behind
							// the coloured label drawn next.
							g.setColor(alpha, 0, 0, 0);
							g.drawString(label, tx + density, ty + density);
							if(isEnable){
								g.setColor(alpha, 255, 255, 255);
							}else{
								g.setColor(alpha, 127, 127, 127);
							}
							g.drawString(label, tx, ty);
						}
					}
				}
			};
		}
		return ret;
	}

	
	/*************************************************************************
	 * 有効/無効
	 */
	@Override
	public void setEnable(boolean enable)
	{
		super.setEnable(enable);
		// Disabling the whole control clears every checked flag through resetCheck, which fires no
		// UNCHECKED events.
		if(!enable)resetCheck();
	}

	
	/*************************************************************************
	 *ボタン追加
	 */
	public boolean add(int buttonID, Rect rect, String label, ImageBuffer.Image icon, boolean visible, boolean focus, TouchControlManager.KeyRepeat repeat)
	{
		boolean ret = true;
		// A new ID creates a button, and the very first button is forced to take focus. An
		// existing ID is updated in place: it is re-enabled and unchecked, and its repeat mode is
		// kept.
		if(!buttons.containsKey(buttonID)){
			if(buttons.isEmpty())focus = true;
			buttons.put(buttonID, new Button(buttonID, rect, label, icon, visible, focus, repeat));
		}else{
			Button button = buttons.get(buttonID);
			if(button != null){
				button.enable = true;
				button.set(rect);
				button.label = label;
				button.icon = icon;
				button.visible = visible;
				button.checked = false;
				// The flag is assigned directly rather than through setFocus, so changeFocus does
				// not run: no event fires and other buttons keep their focus.
				button.focus = focus;
			}else{
				ret = false;
			}
		}
		return ret;
	}

	public boolean add(int buttonID, Rect rect, String label, ImageBuffer.Image icon, boolean visible)
	{
		// Default overload: not focused unless it is the first button, with KeyRepeat.EQUAL for
		// key selection.
		return add(buttonID, rect, label, icon, visible, false, TouchControlManager.KeyRepeat.EQUAL);
	}

	/**
	 * Same as the Rect overload, except that an existing button keeps its current focus flag.
	 */
	public boolean add(int buttonID, int x, int y, int width, int height, String label, ImageBuffer.Image icon, boolean visible, boolean focus, TouchControlManager.KeyRepeat repeat)
	{
		boolean ret = true;
		if(!buttons.containsKey(buttonID)){
			if(buttons.isEmpty())focus = true;
			buttons.put(buttonID, new Button(buttonID, x, y, width, height, label, icon, visible, focus, repeat));
		}else{
			Button button = buttons.get(buttonID);
			if(button != null){
				button.enable = true;
				button.set(x, y, width, height);
				button.label = label;
				button.icon = icon;
				button.visible = visible;
				button.checked = false;
			}else{
				ret = false;
			}
		}
		return ret;
	}

	public boolean add(int buttonID, int x, int y, int width, int height, String label, ImageBuffer.Image icon, boolean visible)
	{
		return add(buttonID, x, y, width, height, label, icon, visible, false, TouchControlManager.KeyRepeat.EQUAL);
	}

	/**
	 * Adds a button drawn from three images, sized by the normal image. An existing ID is updated
	 * only if it is already an ImageButton; otherwise nothing changes and false is returned. Its
	 * repeat mode, focus and draw callback stay as they were.
	 */
	public boolean add(int buttonID, int x, int y, ImageBuffer.Image normalImage, ImageBuffer.Image checkImage, ImageBuffer.Image DisableImage, boolean visible, boolean focus, TouchControlManager.KeyRepeat repeat, DrawImageCallback callback)
	{
		boolean ret = true;
		if(!buttons.containsKey(buttonID)){
			if(buttons.isEmpty())focus = true;
			buttons.put(buttonID, new ImageButton(buttonID, x, y, normalImage, checkImage, DisableImage, visible, focus, repeat, callback));
		}else{
			Button button = buttons.get(buttonID);
			if(button != null && (button instanceof ImageButton)){
				ImageButton iBtn = (ImageButton)button;
				iBtn.enable = true;
				// The normal image must be non-null, since its size becomes the button size.
				iBtn.set(x, y, normalImage.width, normalImage.height);
				iBtn.label = null;
				iBtn.icon = null;
				iBtn.visible = visible;
				iBtn.checked = false;
				iBtn.imageNormal = normalImage;
				iBtn.imageCheck = checkImage;
				iBtn.imageDisable = DisableImage;
			}else{
				ret = false;
			}
		}
		return ret;
	}

	public boolean add(int buttonID, int x, int y, ImageBuffer.Image normalImage, ImageBuffer.Image checkImage, ImageBuffer.Image DisableImage, boolean visible, TouchControlManager.KeyRepeat repeat, DrawImageCallback callback)
	{
		return add(buttonID, x, y, normalImage, checkImage, DisableImage, visible, false, repeat, callback);
	}
	
	public boolean add(int buttonID, int x, int y, ImageBuffer.Image[] images, boolean visible, boolean focus, TouchControlManager.KeyRepeat repeat, DrawImageCallback callback)
	{
		// The array must hold at least three images, in the order normal, checked, disabled.
		return add(buttonID, x, y, images[0], images[1], images[2], visible, focus, repeat, callback);
	}
	
	public boolean add(int buttonID, int x, int y, ImageBuffer.Image[] images, boolean visible, TouchControlManager.KeyRepeat repeat, DrawImageCallback callback)
	{
		return add(buttonID, x, y, images, visible, false, repeat, callback);
	}

	/*************************************************************************
	 *ボタン削除
	 */
	public boolean remove(int id)
	{
		boolean ret = false;
		// Returns true only when the ID existed.
		Button removed = buttons.remove(Integer.valueOf(id));
		if(removed != null){
			// Links that lead to the removed button are dropped, so key navigation skips it.
			for(Button button : buttons.values()){
				if(button.upButton == removed)button.upButton = null;
				if(button.downButton == removed)button.downButton = null;
				if(button.leftButton == removed)button.leftButton = null;
				if(button.rightButton == removed)button.rightButton = null;
			}
			ret = true;
		}
		return ret;
	}

	
	/*************************************************************************
	 *全ボタン削除
	 */
	public void clear()
	{
		// Drops every button without firing any events.
		buttons.clear();
	}

	
	/*************************************************************************
	 *ボタン数取得
	 */
	public int size()
	{
		return buttons.size();
	}

	/**
	 * Counts enabled buttons whether or not they are visible.
	 */
	public int sizeEnable()
	{
		int ret = 0;
		if(!buttons.isEmpty()){
			Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
			while(it.hasNext()){
				Button entry = it.next().getValue();
				if(entry.enable){
					ret++;
				}
			}
		}
		return ret;
	}

	
	/*************************************************************************
	 *ボタンがあるか？
	 */
	public boolean isEmpty()
	{
		return buttons.isEmpty();
	}


	/*************************************************************************
	 *ボタンIDの取得
	 */
	public int getIDFromIndex(int index)
	{
		// Walks the HashMap's iteration order, so an index does not match insertion order. An
		// index at or past the size returns NOT_FOUND. A negative index skips the loop and returns
		// the first entry's ID.
		if(!buttons.isEmpty()){
			Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
			for(int i = 0; i < index && it.hasNext(); i++){
				it.next();
			}
			if(it.hasNext()){
				return it.next().getValue().id;
			}
		}
		return NOT_FOUND;
	}


	/*************************************************************************
	 *ボタンの有効/無効設定
	 */
	public boolean setEnable(int id, boolean enable)
	{
		// Disabling a checked button unchecks it and fires UNCHECKED; its focus flag is not
		// touched.
		boolean ret = false;
		if(!buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.enable = enable;
				if(!button.enable && button.checked){
					button.checked = false;
					if(callback != null)callback.onTouchEvent(Event.UNCHECKED, button.id);
				}
				ret = true;
			}
		}
		return ret;
	}


	/*************************************************************************
	 *ボタンの座標を設定
	 */
	public boolean setOffset(int buttonID, int x, int y)
	{
		if(!buttons.isEmpty()){
			Button button = buttons.get(buttonID);
			if(button != null){
				// Moves the rect to an absolute position while keeping its size. update must
				// follow, or the drag-tolerance rect stays at the old position.
				button.rect.offsetTo(x, y);
				button.update();
				return true;
			}
		}
		return false;
	}


	/*************************************************************************
	 *ボタンの座標オフセットを設定
	 */
	public boolean addOffset(int buttonID, int dx, int dy)
	{
		// Relative version of setOffset; update re-derives the drag-tolerance rect for the same
		// reason.
		if(!buttons.isEmpty()){
			Button button = buttons.get(buttonID);
			if(button != null){
				button.rect.offset(dx, dy);
				button.update();
				return true;
			}
		}
		return false;
	}


	/*************************************************************************
	 *ボタン位置設定
	 */
	public boolean setRect(int id, Rect rect)
	{
		// Button.set already calls update, so the drag-tolerance rect follows the new bounds.
		boolean ret = false;
		if(rect != null && !buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.set(rect);
				ret = true;
			}
		}
		return ret;
	}
	public boolean setRect(int id, int x, int y, int width, int height)
	{
		boolean ret = false;
		if(!buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.set(x, y, width, height);
				ret = true;
			}
		}
		return ret;
	}


	/*************************************************************************
	 *ラベル設定
	 */
	public boolean setLabel(int id, String label)
	{
		boolean ret = false;
		if(!buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.label = label;
				ret = true;
			}
		}
		return ret;
	}

	
	/*************************************************************************
	 *アイコン設定
	 */
	public boolean setIcon(int id, ImageBuffer.Image icon)
	{
		boolean ret = false;
		if(!buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.icon = icon;
				ret = true;
			}
		}
		return ret;
	}

	
	/*************************************************************************
	 *表示するか設定
	 */
	public boolean setVisible(int id, boolean visible)
	{
		// Hiding a checked button unchecks it and fires UNCHECKED; hiding alone does not take away
		// its focus.
		boolean ret = false;
		if(!buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.visible = visible;
				if(!button.visible && button.checked){
					button.checked = false;
					if(callback != null)callback.onTouchEvent(Event.UNCHECKED, button.id);
				}
				ret = true;
			}
		}
		return ret;
	}


	/*************************************************************************
	 *フォーカス設定
	 */
	@Override
	protected boolean setFocus(Direction dir)
	{
		// With no buttons the control refuses focus; otherwise the base class decides.
		if(buttons.isEmpty())return false;
		return super.setFocus(dir);
	}
	
	/**
	 * Returns true whenever the ID exists, even when Button.setFocus refuses focus because the
	 * button is marked noFocus.
	 */
	public boolean setFocus(int id, boolean isFocus)
	{
		if(!buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				// changeFocus reports FOCUSED or UNFOCUSED when the focus changes.
				button.setFocus(isFocus);
				return true;
			}
		}
		return false;
	}

	public boolean setNoFocus(int id, boolean isNoFocus)
	{
		// Marking the focused button noFocus also drops its focus, which fires UNFOCUSED through
		// changeFocus.
		boolean ret = false;
		if(!buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.noFocus = isNoFocus;
				if(button.noFocus && button.focus){
					button.setFocus(false);
				}
				ret = true;
			}
		}
		return ret;
	}


	/*************************************************************************
	 *他のボタンのナビゲーションをオートで設定
	 */
	public boolean setUpButton(int targetButtonID, int buttonID, boolean auto)
	{
		// Links the target's up neighbour to the given button; with auto, the reverse down link is
		// set as well. Unknown IDs, and a button linked to itself, return false.
		if(!buttons.isEmpty()){
			Button targetButton = buttons.get(targetButtonID);
			if(targetButton != null){
				Button button = buttons.get(buttonID);
				if(button != null && button != targetButton){
					targetButton.setUpButton(button, auto);
					return true;
				}
			}
		}
		return false;
	}

	public boolean setDownButton(int targetButtonID, int buttonID, boolean auto)
	{
		if(!buttons.isEmpty()){
			Button targetButton = buttons.get(targetButtonID);
			if(targetButton != null){
				Button button = buttons.get(buttonID);
				if(button != null && button != targetButton){
					targetButton.setDownButton(button, auto);
					return true;
				}
			}
		}
		return false;
	}

	public boolean setLeftButton(int targetButtonID, int buttonID, boolean auto)
	{
		if(!buttons.isEmpty()){
			Button targetButton = buttons.get(targetButtonID);
			if(targetButton != null){
				Button button = buttons.get(buttonID);
				if(button != null && button != targetButton){
					targetButton.setLeftButton(button, auto);
					return true;
				}
			}
		}
		return false;
	}

	public boolean setRightButton(int targetButtonID, int buttonID, boolean auto)
	{
		if(!buttons.isEmpty()){
			Button targetButton = buttons.get(targetButtonID);
			if(targetButton != null){
				Button button = buttons.get(buttonID);
				if(button != null && button != targetButton){
					targetButton.setRightButton(button, auto);
					return true;
				}
			}
		}
		return false;
	}


	/*************************************************************************
	 *フォーカス状態の再設定
	 */
	private void changeFocus(Button target)
	{
		// containsValue skips buttons that have already been removed. On gain, FOCUSED is reported
		// first, then every other button gets setFocus(false), which reports UNFOCUSED for each
		// one that actually had focus.
		if(!buttons.isEmpty() && buttons.containsValue(target)){
			if(target.focus){
				if(callback != null)callback.onTouchEvent(Event.FOCUSED, target.id);
				Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
				while(it.hasNext()){
					Button button = it.next().getValue();
					if(! button.equals(target)){
						button.setFocus(false);
					}
				}
			}else{
				if(callback != null)callback.onTouchEvent(Event.UNFOCUSED, target.id);
			}
		}
	}


	/*************************************************************************
	 *フォーカス状態のボタン取得
	 */
	private Button getCurrentFocus()
	{
		// Returns the first focused button in HashMap order, or null when none is focused.
		if(!buttons.isEmpty()){
			Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
			while(it.hasNext()){
				Button button = it.next().getValue();
				if(button.focus){
					return button;
				}
			}
		}
		return null;
	}
	public int getFocus()
	{
		int ret = NOT_FOUND;
		Button button = getCurrentFocus();
		if(button != null){
			ret = button.id;
		}
		return ret;
	}


	/*************************************************************************
	 *アクティブキーの設定
	 */
	public boolean setActiveKey(int id, int keycode)
	{
		// A keycode of 0 means no active key, because dispatchKeyEvent ignores an active key of 0.
		if(! buttons.isEmpty()){
			Button button = buttons.get(id);
			if(button != null){
				button.activeKey = keycode;
				return true;
			}
		}
		return false;
	}


	/*************************************************************************
	 *フォーカス設定
	 */
	@Override
	protected void onFocus(boolean isFocus, Direction dir)
	{
		// The starting candidate is the currently focused button if it is enabled. For any
		// direction other than ENABLE, the candidates are then scanned and the extreme one kept:
		// the smallest top for UP, largest bottom for DOWN, smallest left for LEFT, largest right
		// for RIGHT. On a tie the earlier candidate wins.
		if(isFocus){
			Button target = getCurrentFocus();
			if(target != null && !target.enable)target = null;
			if(dir != Direction.ENABLE){
				Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
				while(it.hasNext()){
					Button button = it.next().getValue();
					// Only buttons that are both disabled and invisible are skipped, so a disabled
					// but visible button can still be chosen.
					if( ! button.enable && ! button.visible )continue;
					if( button.noFocus )continue;
					if(target == null){
						target = button;
					}else{
						switch(dir){
							case UP:
								if(button.rect.top < target.rect.top)target = button;
								break;
							case DOWN:
								if(button.rect.bottom > target.rect.bottom)target = button;
								break;
							case LEFT:
								if(button.rect.left < target.rect.left)target = button;
								break;
							case RIGHT:
								if(button.rect.right > target.rect.right)target = button;
								break;
							default:
								break;
						}
					}
				}
			}
			if(target != null){
				// When focus changes, setFocus reports it through changeFocus. The FOCUSED sent
				// next is delivered even if the chosen button already had focus.
				target.setFocus(true);
				if(callback != null)callback.onTouchEvent(Event.FOCUSED, target.id);
			}
		}
	}


	/*************************************************************************
	 *選択状態のリセット
	 */
	public void resetCheck()
	{
		// Clears only the touch check: keyDown is left set and no UNCHECKED events fire.
		if(!buttons.isEmpty()){
			Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
			while(it.hasNext()){
				Button button = it.next().getValue();
				button.checked = false;
			}
		}
	}


	/*************************************************************************
	 *選択状態のチェック
	 */
	public boolean isChecked(int id)
	{
		// Unknown IDs read as false here and in the other per-button queries.
		boolean ret = false;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.checked;
		}
		return ret;
	}


	/*************************************************************************
	 *有効化状態のチェック
	 */
	public boolean isEnable(int id)
	{
		boolean ret = false;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.enable;
		}
		return ret;
	}


	/*************************************************************************
	 *位置・サイズの取得
	 */
	public int getX(int id)
	{
		// Unknown IDs give 0, which looks the same as a button at the origin or one of zero size.
		int ret = 0;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.rect.left;
		}
		return ret;
	}

	public int getY(int id)
	{
		int ret = 0;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.rect.top;
		}
		return ret;
	}

	public int getWidth(int id)
	{
		int ret = 0;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.rect.width();
		}
		return ret;
	}

	public int getHeight(int id)
	{
		int ret = 0;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.rect.height();
		}
		return ret;
	}
	
	public Rect getRect(int id)
	{
		Rect ret = null;
		Button button = buttons.get(id);
		if(button != null){
			// Returns the button's own Rect, not a copy, so editing it moves the button. The
			// drag-tolerance rect is only re-derived after updateRect.
			ret = button.rect;
		}
		return ret;
	}

	public boolean updateRect(int id)
	{
		boolean ret = false;
		Button button = buttons.get(id);
		if(button != null){
			// Re-derives the drag-tolerance rect after the bounds were changed through the object
			// returned by getRect.
			button.update();
			ret = true;
		}
		return ret;
	}

	
	/*************************************************************************
	 *ラベル・アイコンの取得
	 */
	public String getLabel(int id)
	{
		String ret = null;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.label;
		}
		return ret;
	}

	public ImageBuffer.Image getIcon(int id)
	{
		ImageBuffer.Image ret = null;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.icon;
		}
		return ret;
	}
	
	
	/*************************************************************************
	 *表示/フォーカス状態の取得
	 */
	public boolean isVisible(int id)
	{
		boolean ret = false;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.visible;
		}
		return ret;
	}
	
	public boolean isFocus(int id)
	{
		boolean ret = false;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.focus;
		}
		return ret;
	}

	public boolean isNoFocus(int id)
	{
		boolean ret = false;
		Button button = buttons.get(id);
		if(button != null){
			ret = button.noFocus;
		}
		return ret;
	}

	
	/*************************************************************************
	 *指定されたボタンの描画
	 */
	public void draw(Graphics g, int buttonID, int alpha)
	{
		// The focus highlight is passed only when the whole control has focus and this button is
		// the focused one.
		Button button = buttons.get(buttonID);
		if(button != null){
			if(button.visible){
				if(button instanceof DrawSelfCallback){
					((DrawSelfCallback)button).onDraw(g, alpha, focus && button.focus);
				}else if(drawCallback != null){
					drawCallback.onDrawButton(g, button.id, button.rect.left, button.rect.top, button.rect.width(), button.rect.height(), button.rect, button.label, button.icon, alpha, button.enable, button.checked, focus && button.focus);
				}
			}
		}
	}
	
	
	/*************************************************************************
	 *ボタンの処理
	 */
	@Override
	protected boolean dispatchTouchEvent(int action, float x, float y)
	{
		// A button left checked after handling returns true at once, so later buttons in HashMap
		// order are not processed for that event. On DOWN, the first enabled button in map order
		// containing the point wins.
		if(!buttons.isEmpty()){
			Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
			while(it.hasNext()){
				Button button = it.next().getValue();
				switch(action){
					case MotionEvent.ACTION_DOWN:
						// Visibility is not checked, so an enabled but hidden button still reacts
						// to a touch.
						if( button.enable && button.rect.contains((int)x, (int)y) ){
							if( ! button.checked){
								button.checked = true;
								if(callback != null)callback.onTouchEvent(Event.CHECKED, button.id);
								// Focus follows the touch unless the button is noFocus; the check
								// itself happens either way.
								button.setFocus(true);
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						if(button.checked){
							// Release always selects a still-checked button wherever the finger is
							// now. Leaving the tolerance area during MOVE already cleared the
							// check.
							if(callback != null)callback.onTouchEvent(Event.SELECTED, button.id);
							button.checked = false; 
							if(callback != null)callback.onTouchEvent(Event.UNCHECKED, button.id);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(button.checked){
							// moveRect is the rect grown by a third of its size on each side. A
							// 90x60 button therefore stays checked within 150x100 around it.
							if( ! button.moveRect.contains((int)x, (int)y) ){
								button.checked = false; 
								if(callback != null)callback.onTouchEvent(Event.UNCHECKED, button.id);
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						if(button.checked){
							button.checked = false; 
							if(callback != null)callback.onTouchEvent(Event.UNCHECKED, button.id);
						}
						break;
					default:
						break;
				}
				if(button.checked){
					return true;
				}
			}
		}
		return false;
	}


	/*************************************************************************
	 *ボタン間の距離計算
	 */
	private double getButtonDistance(Button b1, Button b2)
	{
		// Euclidean distance between centres, which are integer Rect centres.
		double x = b2.rect.centerX() - b1.rect.centerX();
		double y = b2.rect.centerY() - b1.rect.centerY();
		return Math.sqrt((x * x) + (y * y));
	}


	/*************************************************************************
	 *ステータスのクリア
	 */
	@Override
	protected void clearSelect()
	{
		if(!buttons.isEmpty()){
			Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
			while(it.hasNext()){
				Button button = it.next().getValue();
				// Each button with a touch check or a pending key press is cleared and gets
				// exactly one UNCHECKED.
				if(button.checked || button.keyDown){
					button.checked = false;
					button.keyDown = false;
					if(callback != null)callback.onTouchEvent(Event.UNCHECKED, button.id);
				}
			}
		}
	}


	/*************************************************************************
	 *キーイベントの処理
	 */
	@Override
	protected boolean dispatchKeyEvent(int keycode, TouchControlManager.KeyRepeat repeat)
	{
		// Nothing happens without a focused button. Selection only fires when the button's repeat
		// mode equals the event's. A matching non-zero active key selects; otherwise the fire key
		// does.
		Button target = getCurrentFocus();
		if(target != null){
			if(target.repeat == repeat){
				if(target.activeKey != 0 && TouchControlManager.KeyCode.check(keycode, target.activeKey)){
					// Selection needs a listener and an enabled button. keyDown marks the press,
					// so image buttons show their checked image until it is cleared.
					if(callback != null && target.enable){
						target.keyDown = true;
						if(callback != null)callback.onTouchEvent(Event.SELECTED, target.id);
						return true;
					}
				}else if(TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_FIRE)){
					if(callback != null && target.enable){
						target.keyDown = true;
						if(callback != null)callback.onTouchEvent(Event.SELECTED, target.id);
						return true;
					}
				}
			}
			// RAW events are always consumed. If the keycode does not match KEY_ANY, the first
			// button in map order with keyDown has that flag cleared, without an UNCHECKED event.
			switch(repeat){
				case RAW:{
					if(TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_ANY)){
						return true;
					}else{
						Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
						while(it.hasNext()){
							Button button = it.next().getValue();
							if(button.keyDown){
								button.keyDown = false;
								return true;
							}
						}
					}
					return true;
				}
				case REPEAT:{
					// An explicit up link is used if it is enabled or visible and not noFocus.
					// Otherwise the nearest button by centre distance whose centre lies strictly
					// above is chosen. Example: from centre (100,200), a button at (160,150) at
					// distance 78.1 beats one at (100,120) at distance 80.
					if(TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_UP)){
						Button next = null;
						if(target.upButton != null && (target.upButton.enable || target.upButton.visible) && ! target.upButton.noFocus){
							next = target.upButton;
						}else{
							double distance = 0;
							Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
							while(it.hasNext()){
								Button button = it.next().getValue();
								if(button.equals(target) || (!button.enable && ! button.visible) || button.noFocus)continue;
								if(button.rect.centerY() < target.rect.centerY()){
									double d = getButtonDistance(target, button);
									if(next == null || d < distance){
										next = button;
										distance = d;
									}
								}
							}
						}
						if(next != null){
							// setFocus reports this through changeFocus, which also unfocuses the
							// current button; the FOCUSED below is sent in addition.
							next.setFocus(true);
							if(callback != null)callback.onTouchEvent(Event.FOCUSED, next.id);
						}else{
							// With no candidate, focus is offered to the neighbouring control. If
							// that succeeds, UNFOCUSED is reported, but the button's own focus
							// flag stays set.
							if(toUpControlFocus()){
								if(callback != null)callback.onTouchEvent(Event.UNFOCUSED, target.id);
							}
						}
						return true;
					}else if(TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_DOWN)){
						Button next = null;
						if(target.downButton != null && (target.downButton.enable || target.downButton.visible) && ! target.downButton.noFocus){
							next = target.downButton;
						}else{
							double distance = 0;
							Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
							while(it.hasNext()){
								Button button = it.next().getValue();
								if(button.equals(target) || (!button.enable && ! button.visible) || button.noFocus)continue;
								if(button.rect.centerY() > target.rect.centerY()){
									double d = getButtonDistance(target, button);
									if(next == null || d < distance){
										next = button;
										distance = d;
									}
								}
							}
						}
						if(next != null){
							next.setFocus(true);
							if(callback != null)callback.onTouchEvent(Event.FOCUSED, next.id);
						}else{
							if(toDownControlFocus()){
								if(callback != null)callback.onTouchEvent(Event.UNFOCUSED, target.id);
							}
						}
						return true;
					}else if(TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_LEFT)){
						Button next = null;
						if(target.leftButton != null && (target.leftButton.enable || target.leftButton.visible) && ! target.leftButton.noFocus){
							next = target.leftButton;
						}else{
							double distance = 0;
							Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
							while(it.hasNext()){
								Button button = it.next().getValue();
								if(button.equals(target) || (!button.enable && ! button.visible) || button.noFocus)continue;
								if(button.rect.centerX() < target.rect.centerX()){
									double d = getButtonDistance(target, button);
									if(next == null || d < distance){
										next = button;
										distance = d;
									}
								}
							}
						}
						if(next != null){
							next.setFocus(true);
							if(callback != null)callback.onTouchEvent(Event.FOCUSED, next.id);
						}else{
							if(toLeftControlFocus()){
								if(callback != null)callback.onTouchEvent(Event.UNFOCUSED, target.id);
							}
						}
						return true;
					}else if(TouchControlManager.KeyCode.check(keycode, TouchControlManager.KeyCode.KEY_RIGHT)){
						Button next = null;
						if(target.rightButton != null && (target.rightButton.enable || target.rightButton.visible) && ! target.rightButton.noFocus){
							next = target.rightButton;
						}else{
							double distance = 0;
							Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
							while(it.hasNext()){
								Button button = it.next().getValue();
								if(button.equals(target) || (!button.enable && ! button.visible) || button.noFocus)continue;
								if(button.rect.centerX() > target.rect.centerX()){
									double d = getButtonDistance(target, button);
									if(next == null || d < distance){
										next = button;
										distance = d;
									}
								}
							}
						}
						if(next != null){
							next.setFocus(true);
							if(callback != null)callback.onTouchEvent(Event.FOCUSED, next.id);
						}else{
							if(toRightControlFocus()){
								if(callback != null)callback.onTouchEvent(Event.UNFOCUSED, target.id);
							}
						}
						return true;
					}
					// REPEAT events are consumed even when the key is not a direction; other
					// repeat modes fall through and return false.
					return true;
				}
				default:
					break;
			}
		}
		return false;
	}


	/*************************************************************************
	 *描画処理
	 */
	@Override
	protected void onDraw(Graphics g, int alpha)
	{
		// Buttons draw in HashMap order, so when buttons overlap, which one ends up on top follows
		// that order.
		if(!buttons.isEmpty()){
			Iterator<Entry<Integer, Button>> it = buttons.entrySet().iterator();
			while(it.hasNext()){
				Button button = it.next().getValue();
				if(button.visible){
					if(button instanceof DrawSelfCallback){
						((DrawSelfCallback)button).onDraw(g, alpha, focus && button.focus);
					}else if(drawCallback != null){
						drawCallback.onDrawButton(g, button.id, button.rect.left, button.rect.top, button.rect.width(), button.rect.height(), button.rect, button.label, button.icon, alpha, button.enable, button.checked, focus && button.focus);
					}
				}
			}
		}
	}


	/*************************************************************************
	 *ボタンデータ
	 */
	private class Button
	{
		protected int id;
		/**
		 * Hit area and drawn bounds. Kept as one Rect object, which set updates in place.
		 */
		protected Rect rect;
		/**
		 * Derived from rect by update; a touch that moves outside it drops the check.
		 */
		protected Rect moveRect;
		protected String label;
		protected ImageBuffer.Image icon;
		/**
		 * Starts true; neither constructor changes it.
		 */
		protected boolean enable = true;
		protected boolean visible;
		protected boolean checked;
		protected boolean focus;
		/**
		 * 0 means only the fire key selects this button.
		 */
		protected int activeKey;
		/**
		 * Set by a key selection and cleared by a RAW release or by clearSelect.
		 */
		protected boolean keyDown;
		protected boolean noFocus;

		/**
		 * Direct references used by key navigation. They can be one-way when set with auto false;
		 * remove clears the ones pointing at a removed button.
		 */
		protected Button upButton;
		protected Button downButton;
		protected Button leftButton;
		protected Button rightButton;
	
		/**
		 * A key event selects this button only when its repeat mode equals this value.
		 */
		protected TouchControlManager.KeyRepeat repeat;

		protected Button(int id, Rect rect, String label, ImageBuffer.Image icon, boolean visible, boolean focus, TouchControlManager.KeyRepeat repeat)
		{
			this.id = id;
			// this.rect is still null here, so set copies the argument into a new Rect and the
			// caller's object is not shared.
			this.set(rect);
			this.label = label;
			this.icon = icon;
			this.visible = visible;
			this.checked = false;
			this.focus = focus;
			this.activeKey = 0;
			this.keyDown = false;
			this.noFocus = false;
			this.upButton = null;
			this.downButton = null;
			this.leftButton = null;
			this.rightButton = null;
			this.repeat = repeat;
		}

		protected Button(int id, int x, int y, int width, int height, String label, ImageBuffer.Image icon, boolean visible, boolean focus, TouchControlManager.KeyRepeat repeat)
		{
			this(id, new Rect(x,y,x+width,y+height), label, icon, visible, focus, repeat);
		}
		
		protected void set(Rect rect)
		{
			// Reuses the existing Rect so references handed out by getRect stay live; update then
			// re-derives moveRect.
			if(this.rect != null){
				this.rect.set(rect);
			}else{
				this.rect = new Rect(rect);
			}
			this.update();
		}
		
		protected void set(int x, int y, int width, int height)
		{
			if(this.rect != null){
				this.rect.set(x, y, x+width, y+height);
			}else{
				this.rect = new Rect(x, y, x+width, y+height);
			}
			this.update();
		}

		protected void setFocus(boolean isFocus)
		{
			// Only acts on a real change. Gaining focus is refused for noFocus buttons, while
			// losing it is always allowed, and changeFocus then notifies.
			if(this.focus != isFocus){
				//change focus only if new focus is noFocus false
				if( ! isFocus || ! this.noFocus ){
					this.focus = isFocus;
					changeFocus(this);
				}
			}
		}

		protected void setUpButton(Button button, boolean auto)
		{
			// Clears the old up neighbour's down link if it pointed back here, then links the new
			// one. With auto, the reverse link is set with auto false to stop recursion. Example:
			// A.setUpButton(B, true) gives A.up = B and B.down = A, and clears C.up if B.down was
			// C and C.up was B.
			if(this.upButton != button){
				if(this.upButton != null && this.upButton.downButton != null && this.upButton.downButton.equals(this)){
					this.upButton.downButton = null;
				}
				this.upButton = button;
				if(this.upButton != null && auto){
					this.upButton.setDownButton(this, false);
				}
			}
		}

		protected void setDownButton(Button button, boolean auto)
		{
			if(this.downButton != button){
				if(this.downButton != null && this.downButton.upButton != null && this.downButton.upButton.equals(this)){
					this.downButton.upButton = null;
				}
				this.downButton = button;
				if(this.downButton != null && auto){
					this.downButton.setUpButton(this, false);
				}
			}
		}

		protected void setLeftButton(Button button, boolean auto)
		{
			if(this.leftButton != button){
				if(this.leftButton != null && this.leftButton.rightButton != null && this.leftButton.rightButton.equals(this)){
					this.leftButton.rightButton = null;
				}
				this.leftButton = button;
				if(this.leftButton != null && auto){
					this.leftButton.setRightButton(this, false);
				}
			}
		}

		protected void setRightButton(Button button, boolean auto)
		{
			if(this.rightButton != button){
				if(this.rightButton != null && this.rightButton.leftButton != null && this.rightButton.leftButton.equals(this)){
					this.rightButton.leftButton = null;
				}
				this.rightButton = button;
				if(this.rightButton != null && auto){
					this.rightButton.setLeftButton(this, false);
				}
			}
		}
		
		protected void update()
		{
			// Margins are a third of the width and height, rounded down by integer division.
			// Example: a 100x50 rect gets margins 33 and 16, making moveRect 166x82.
			int mw = this.rect.width() / 3;
			int mh = this.rect.height() / 3;
			if(this.moveRect != null){
				this.moveRect.set(this.rect);
				this.moveRect.inset(-mw, -mh);
			}else{
				this.moveRect = new Rect(this.rect);
				this.moveRect.inset(-mw, -mh);
			}
		}
	};


	/*************************************************************************
	 *イメージボタンデータ
	 */
	private class ImageButton extends Button implements DrawSelfCallback
	{
		private ImageBuffer.Image imageNormal; 
		private ImageBuffer.Image imageCheck; 
		private ImageBuffer.Image imageDisable; 
		/**
		 * Per-button drawing hook, separate from the control's event Callback of the same name.
		 */
		private DrawImageCallback callback;

		private ImageButton(
				int id,
				int x,
				int y,
				ImageBuffer.Image normalImage,
				ImageBuffer.Image checkImage,
				ImageBuffer.Image DisableImage,
				boolean visible,
				boolean focus,
				TouchControlManager.KeyRepeat repeat,
				DrawImageCallback callback)
		{
			// Label and icon are null and the size comes from the normal image. Because the class
			// implements DrawSelfCallback, both draw paths call onDraw instead of the shared
			// renderer.
			super(id, x, y, normalImage.width, normalImage.height, null, null, visible, focus, repeat);
			this.imageNormal = normalImage;
			this.imageCheck = checkImage;
			this.imageDisable = DisableImage;
			this.callback = callback;
		}
		
		@Override
		public void onDraw(Graphics g, int alpha, boolean isFocus)
		{
			if(this.callback != null){
				ImageBuffer.Image target = null;
				// A disabled button shows the disabled image. Otherwise the checked image is shown
				// while touched or key-pressed, and the normal image in all other cases.
				if(enable){
					if(checked || keyDown){
						target = imageCheck;
					}else{
						target = imageNormal;
					}
				}else{
					target = imageDisable;
				}
				this.callback.onDrawButton(g, id, rect.left, rect.top, rect.width(), rect.height(), rect, target, alpha, enable, checked || keyDown, isFocus);
			}else{
				ImageBuffer.Image target = null;
				if(enable){
					if(checked || keyDown){
						target = imageCheck;
					}else{
						target = imageNormal;
					}
				}else{
					target = imageDisable;
				}
				// Without a hook, the image is drawn at the top-left with the given alpha, and
				// alpha is reset to 255 so later drawing is not translucent.
				g.setAlpha(alpha);
				g.drawImage(target, this.rect.left, this.rect.top);
				g.setAlpha(255);
			}
		}
	};

	
	/*************************************************************************
	 *描画用のインターフェイス
	 */
	public interface DrawImageCallback
	{
		/**
		 * Receives the image already chosen for the current state, plus the state flags used to
		 * choose it.
		 */
		public void onDrawButton(
				Graphics g,
				int id,
				int x,
				int y,
				int width,
				int height,
				Rect rect,
				ImageBuffer.Image image,
				int alpha,
				boolean enable,
				boolean checked,
				boolean focus);
	};
	
	/*************************************************************************
	 *カスタム範囲の描画コールバック
	 */
	protected interface DrawSelfCallback
	{
		/**
		 * Implemented by buttons that draw themselves. focus is true only when both the control
		 * and the button are focused.
		 */
		public void onDraw(Graphics g, int alpha, boolean focus);
	};
}
