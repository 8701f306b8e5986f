/*
 * Drives the running game through the save and load slot lists reached from the system menu, and
 * checks what a save writes and what a load brings back. Each step waits on game state with until,
 * which idles the main looper and fails after 30 seconds, so the order of taps, key presses and
 * waits follows the game's frame loop rather than wall time.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTest {
	/**
	 * Opens the system menu, picks the given entry and waits for the slot list, so callers can
	 * index game.list once this returns.
	 */
	private void openSlots(int systemMenuID) {
		openSystemMenu();
		choose(systemMenuID);
		until(() -> game.list != null);
	}

	@Test
	public void saveThenLoadOnAFreshStartRestoresFlagsGlobalsAndPlayTime() {
		toTitle();
		newGameToPlay();
		// Waiting for at least two seconds of play time makes the saved time non-zero, so it shows
		// in the seconds field of the slot label.
		until(() -> game.getPlayTime() >= 2);
		openSlots(AppConst.SYSTEMMENU_SAVE);
		Rect r = new Rect(game.list.getRectInt(0));
		tap(r.centerX(), r.centerY());
		// A positive messageTime marks the save as done, so slotTime[0] is read only after it.
		until(() -> game.messageTime > 0);
		int saved = game.slotTime[0];
		assertTrue(saved >= 2);
		// With saved = 2, numCut(2, 2) gives "02" and the label reads "1   0:00:02"; slot 2 was
		// never written and shows its number alone.
		assertEquals("1   0:00:" + game.numCut(saved, 2), game.slotLabel(0));
		assertEquals("2", game.slotLabel(1));
		press(KeyEvent.KEYCODE_BACK);
		until(() -> game.idx[AppConst.MNIDX] == AppConst.MNIDX_SYSTEM && game.menu != null);
		press(KeyEvent.KEYCODE_BACK);
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_MAIN);
		assertNull(game.menu);

		// finish pauses and destroys the activity, so the flag and global checked below can only
		// come back through the loaded slot.
		finish();
		toTitle();
		choose(AppConst.TITLE_BUTTON_CONTINUE);
		until(() -> game.list != null);
		press(KeyEvent.KEYCODE_ENTER);
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_MAIN);
		assertTrue(game.vm.getFlag(1));
		assertEquals(7, game.vm.getGlobalValue(0));
		assertTrue(game.getPlayTime() >= saved);
	}

	@Test
	public void loadingAnEmptySlotKeepsTheListAndTheState() {
		toTitle();
		// Before any save, the title has no rect for Continue but does have one for New Game.
		assertNull(game.menu.getRect(AppConst.TITLE_BUTTON_CONTINUE));
		assertNotNull(game.menu.getRect(AppConst.TITLE_BUTTON_NEWGANE));
		newGameToPlay();
		openSlots(AppConst.SYSTEMMENU_LOAD);
		// Slot index 2 holds nothing, so tapping it must leave the load list open and the VM's
		// flag unchanged.
		Rect r = new Rect(game.list.getRectInt(2));
		tap(r.centerX(), r.centerY());
		frames(5);
		assertEquals(AppConst.MNIDX_LOAD, game.idx[AppConst.MNIDX]);
		assertNotNull(game.list);
		assertTrue(game.vm.getFlag(1));
		press(KeyEvent.KEYCODE_BACK);
		until(() -> game.idx[AppConst.MNIDX] == AppConst.MNIDX_SYSTEM && game.menu != null);
	}
}
