/*
 * Launches the game from a new activity and checks the way to the title menu, the files that exist
 * once it arrives, and the two ways of leaving through the Exit button.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Phone {
	@Test
	public void startsThroughInitToTheTitleMenu() {
		start();
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_MENU);
		assertEquals(wwsMainA.MAIN_APP, game.mainIdx);
		// firstFrame records mainIdx when the first logic frame was drawn, so the game must have
		// been in one of the two init states at that point.
		assertTrue(firstFrame == wwsMainA.MAIN_INIT_MSG || firstFrame == wwsMainA.MAIN_INIT);
		// save.dat already exists at 61440 bytes when the title menu appears, before anything has
		// been saved.
		assertTrue(game.getContext().getFileStreamPath("save.dat").length() == 61440);
		assertTrue(game.getContext().getFileStreamPath("option.dat").exists());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void exitByTapEndsTheGame() {
		start();
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_MENU);
		Rect r = game.menu.getRect(AppConst.TITLE_BUTTON_EXIT);
		tap(r.centerX(), r.centerY());
		until(() -> controller.get().isFinishing());
	}

	@Test
	public void exitByFireKeyEndsTheGame() {
		start();
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_MENU);
		// Focus moves down at most five times, so a missing Exit button makes the wait below time
		// out instead of looping forever.
		for (int i = 0; i < 5 && game.menu.getFocus() != AppConst.TITLE_BUTTON_EXIT; i++) {
			press(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		press(KeyEvent.KEYCODE_ENTER);
		until(() -> controller.get().isFinishing());
	}
}
