/*
 * Checks that the opening, whether started at launch or from the title's Opening button, ends at
 * the title menu, either by running to its end or by a key or tap that skips it. Whether
 * openingFrame is past OPENING_END or short of it shows which of the two ended it.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpeningTest extends Phone {
	/**
	 * The title index alone is not enough: the opening object must be gone and its music stopped.
	 */
	private void toTitle() {
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_MENU);
		assertNull(game.opening);
		assertFalse(game.isSoundBGMPlaying());
	}

	@Test
	public void openingRunsToTheTitleByItself() {
		start();
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_OP_PROC);
		until(() -> game.isSoundBGMPlaying());
		toTitle();
		assertTrue(game.openingFrame > AppMain.OPENING_END);
	}

	@Test
	public void fireSkipsTheOpening() {
		start();
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_OP_PROC);
		press(KeyEvent.KEYCODE_ENTER);
		toTitle();
		assertTrue(game.openingFrame < AppMain.OPENING_END);
	}

	@Test
	public void openingButtonPlaysItAgainAndATapSkipsIt() {
		start();
		toTitle();
		Rect r = game.menu.getRect(AppConst.TITLE_BUTTON_OPENING);
		tap(r.centerX(), r.centerY());
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_OP_PROC);
		tap(10, 10);
		toTitle();
		assertTrue(game.openingFrame < AppMain.OPENING_END);
	}
}
