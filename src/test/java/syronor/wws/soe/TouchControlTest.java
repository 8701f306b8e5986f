/*
 * Exercises the touch controls on a bare TouchControlManager: buttons, scroll lists, a scroll
 * area, a seek bar and a direction pad. Touches and keys go in through the manager's dispatch
 * methods. Every callback appends its event as text to events, so a test can compare the whole
 * sequence in order. The manager's own callback receives touches that no control consumes, tagged
 * with a face such as BACK or FRONT.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syronor.wws.soe.TouchControlManager.KeyCode;
import syronor.wws.soe.TouchControlManager.KeyRepeat;

@RunWith(RobolectricTestRunner.class)
public class TouchControlTest {
	private TouchControlManager manager;
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		manager = new TouchControlManager(RuntimeEnvironment.getApplication());
		manager.setCallback((event, face, x, y) -> events.add(event + " " + face));
	}

	private void touch(int action, float x, float y) {
		manager.dispatchTouchEvent(action, x, y);
	}

	/** A key as a game tick hands it on; the first one after a touch only gives focus back. */
	private void key(int code) {
		manager.dispatchKeyEvent(code, KeyRepeat.REPEAT);
		manager.dispatchKeyEvent(code, KeyRepeat.ENABLE);
	}

	private TouchControlButton buttons(int... ids) {
		TouchControlButton buttons = new TouchControlButton();
		for (int i = 0; i < ids.length; i++) {
			// The button at index i is placed at y 100 + 50 * i, so a touch at (145, 120) lands on
			// the first button.
			buttons.add(ids[i], 100, 100 + i * 50, 90, 40, "b" + ids[i], null, true);
		}
		buttons.setCallback((event, id) -> events.add(event + " " + id));
		manager.add(buttons);
		return buttons;
	}

	@Test
	public void keyFocusSkipsHiddenDisabledAndNoFocusButtons() {
		TouchControlButton buttons = buttons(1, 2, 3, 4);
		buttons.setEnable(2, false);
		buttons.setVisible(2, false);
		buttons.setNoFocus(3, true);
		// Button 2 is hidden and disabled, and 3 takes no focus, so the first down lands on 1 and
		// the next one jumps straight to 4.
		key(KeyCode.KEY_DOWN);
		assertEquals(1, buttons.getFocus());
		key(KeyCode.KEY_DOWN);
		assertEquals(4, buttons.getFocus());
		// Up from 4 goes back to 1 over the same two skipped buttons.
		key(KeyCode.KEY_UP);
		assertEquals(1, buttons.getFocus());

		// a link to a removed button is dropped with it
		buttons.setDownButton(1, 4, true);
		buttons.remove(4);
		buttons.setNoFocus(3, false);
		// With 4 gone and 3 able to take focus again, down from 1 now reaches 3.
		key(KeyCode.KEY_DOWN);
		assertEquals(3, buttons.getFocus());
	}

	@Test
	public void aHorizontalListHandsFocusLeftAndRightAtItsEnds() {
		TouchControlButton left = buttons(1);
		TouchControlButton right = buttons(2);
		TouchControlScrollList list = new TouchControlScrollList(0, 0, 300, 50, TouchControlScroll.Scroll.HORIZONTAL, 4, 0);
		list.add(100, true);
		list.add(100);
		manager.add(list);
		list.setLeftControl(left);
		list.setRightControl(right);
		list.setFocus(true);
		// Left on the list passes focus to the control set with setLeftControl.
		key(KeyCode.KEY_LEFT);
		assertTrue(left.isFocus());

		list.setFocus(true);
		// There are two items: the first right moves within the list, and the second, at its end,
		// passes focus to the right control.
		key(KeyCode.KEY_RIGHT);
		key(KeyCode.KEY_RIGHT);
		assertTrue(right.isFocus());
	}

	@Test
	public void aListInsertGivesItsPositionAndAnEmptiedListStartsAtZero() {
		TouchControlScrollList list = new TouchControlScrollList(0, 0, 100, 50, TouchControlScroll.Scroll.HORIZONTAL, 4, 0);
		list.add(30);
		// insert returns the position the new item gets, 0 here.
		assertEquals(0, list.insert(0, 10));
		list.remove(0);
		list.remove(0);
		list.add(20);
		// Once both items are removed, a newly added item starts at left 0 instead of after the
		// removed widths.
		assertEquals(0, list.getRect(0).left, 0);
	}

	@Test
	public void aTapSelectsAndADragOutOfTheButtonCancels() {
		buttons(1);
		// DOWN on button 1 checks it, and UP over it selects and unchecks it.
		touch(MotionEvent.ACTION_DOWN, 145, 120);
		touch(MotionEvent.ACTION_UP, 145, 120);
		// the buttons let an UP go on, so the full-screen callback sees it too
		assertEquals(List.of("CHECKED 1", "SELECTED 1", "UNCHECKED 1", "UP BACK"), events);
		events.clear();
		touch(MotionEvent.ACTION_DOWN, 145, 120);
		// A move to x 215 keeps the check; a move to 225 drops it, and from then on the move and
		// the up reach the full-screen callback as BACK.
		touch(MotionEvent.ACTION_MOVE, 215, 120);
		assertEquals(List.of("CHECKED 1"), events);
		touch(MotionEvent.ACTION_MOVE, 225, 120);
		touch(MotionEvent.ACTION_UP, 225, 120);
		assertEquals(List.of("CHECKED 1", "UNCHECKED 1", "MOVE BACK", "UP BACK"), events);
	}

	@Test
	public void aTapThatNoControlTakesReachesTheFullScreenCallback() {
		TouchControlButton buttons = buttons(1);
		// (10, 10) hits no button, so the full-screen callback gets DOWN, UP and then SELECTED,
		// all tagged BACK.
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(List.of("DOWN BACK", "UP BACK", "SELECTED BACK"), events);
		events.clear();
		// With the buttons disabled, the same spot over button 1 reaches the full-screen callback
		// tagged FRONT instead of BACK.
		buttons.setEnable(false);
		touch(MotionEvent.ACTION_DOWN, 145, 120);
		touch(MotionEvent.ACTION_UP, 145, 120);
		assertEquals(List.of("DOWN FRONT", "UP FRONT", "SELECTED FRONT"), events);
	}

	@Test
	public void aScrollDragStaysWithinItsContentAndALaterTapFlingsNothing() {
		// The view is 100 by 100 over content 100 by 400, so scrollY runs from 0 to 300 and
		// scrollX stays 0.
		TouchControlScroll scroll = new TouchControlScroll(0, 0, 100, 100, 100, 400);
		manager.add(scroll);
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// Dragging from y 50 to 20 scrolls by 30; dragging far past either end is clamped to 300
		// and to 0.
		touch(MotionEvent.ACTION_MOVE, 50, 20);
		assertEquals(30, scroll.getScrollY(), 0);
		touch(MotionEvent.ACTION_MOVE, 50, -500);
		assertEquals(300, scroll.getScrollY(), 0);
		touch(MotionEvent.ACTION_MOVE, 50, 2000);
		assertEquals(0, scroll.getScrollY(), 0);
		assertEquals(0, scroll.getScrollX(), 0);
		touch(MotionEvent.ACTION_UP, 50, 2000);

		// A tap with no movement starts no fling: a process tick of 16 leaves scrollY at 100.
		scroll.setScrollY(100);
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		touch(MotionEvent.ACTION_UP, 50, 50);
		manager.process(16);
		assertEquals(100, scroll.getScrollY(), 0);
	}

	@Test
	public void aSeekBarStaysWithinZeroToOneAndStepsATenthWithKeys() {
		// The bar runs from x 100 to 300, so a touch at 150 gives (150 - 100) / 200 = 0.25, and
		// touches outside it clamp to 1 and 0.
		TouchControlSeekBar bar = new TouchControlSeekBar(100, 200, 200, 10);
		manager.add(bar);
		touch(MotionEvent.ACTION_DOWN, 100, 205);
		touch(MotionEvent.ACTION_MOVE, 150, 205);
		assertEquals(0.25, bar.getPosition(), 0.001);
		touch(MotionEvent.ACTION_MOVE, 500, 205);
		assertEquals(1, bar.getPosition(), 0);
		touch(MotionEvent.ACTION_MOVE, 0, 205);
		assertEquals(0, bar.getPosition(), 0);
		touch(MotionEvent.ACTION_UP, 0, 205);

		// The first right only gives focus back after the touch, and three more add a tenth each,
		// giving 0.3; five lefts then stop at 0.
		for (int i = 0; i < 4; i++) {
			key(KeyCode.KEY_RIGHT);
		}
		assertEquals(0.3, bar.getPosition(), 0.001);
		for (int i = 0; i < 5; i++) {
			key(KeyCode.KEY_LEFT);
		}
		assertEquals(0, bar.getPosition(), 0);
	}

	@Test
	public void thePadGivesEachDirectionAndNothingNearItsCentre() throws Exception {
		// Class.forName runs wwsStartA's static initialisation before the pad's image is built.
		Class.forName(wwsStartA.class.getName());
		TouchControlDirection pad = new TouchControlDirection();
		manager.add(pad);
		pad.setDirectionImage(new ImageBuffer().add(new ImageBuffer.ResourceBitmapSource(
				RuntimeEnvironment.getApplication().getResources(), R.drawable.dirkey1)), 0.73f);
		pad.setCenter(200, 200);
		int[][] touches = { { 40, 0 }, { 30, 30 }, { 0, 40 }, { -30, 30 }, { -40, 0 }, { -30, -30 }, { 0, -40 }, { 30, -30 } };
		// Touches 40 units out in eight directions give bit sets: 8 for right, 2 for down (y grows
		// downward), 4 for left, 1 for up, and diagonals combine two of them.
		int[] results = { 8, 2 | 8, 2, 2 | 4, 4, 1 | 4, 1, 1 | 8 };
		for (int i = 0; i < touches.length; i++) {
			touch(MotionEvent.ACTION_DOWN, 200 + touches[i][0], 200 + touches[i][1]);
			assertEquals(i + "", results[i], pad.getResult());
			// A move to (205, 205), 5 units from the centre on each axis, gives no direction.
			touch(MotionEvent.ACTION_MOVE, 205, 205);
			assertEquals(0, pad.getResult());
			touch(MotionEvent.ACTION_UP, 205, 205);
		}
	}
}
