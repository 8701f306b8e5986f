package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.KeyEvent;

/**
 * Steps of the game that several tests take.
 */
public abstract class GameTest extends Phone {
	/** Starts the game and skips the opening with the fire key. */
	protected void toTitle() {
		start();
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_OP_PROC);
		press(KeyEvent.KEYCODE_ENTER);
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_MENU);
	}

	/** Taps a button of the open menu. */
	protected void choose(int id) {
		Rect r = game.menu.getRect(id);
		tap(r.centerX(), r.centerY());
	}

	/** Waits for a talk, checks its text and reads it to the end with the fire key. */
	protected void talk(int stringID) {
		until(() -> game.waitFlag == AppConst.WAIT_TALK);
		assertEquals(game.getResourceString(stringID), game.talk.getPage(0).getLine(0).getString());
		press(KeyEvent.KEYCODE_ENTER);
		assertTrue(game.talk.isEnd());
		press(KeyEvent.KEYCODE_ENTER);
	}

	/** From the title, a new game whose first event has run to its end. */
	protected void newGameToPlay() {
		choose(AppConst.TITLE_BUTTON_NEWGANE);
		talk(R.string.eas00000);
		talk(R.string.eas00001);
		until(() -> game.eventTrigger == AppConst.TRG_NONE);
	}

	protected void openSystemMenu() {
		press(KeyEvent.KEYCODE_MENU);
		until(() -> game.idx[AppConst.MNIDX] == AppConst.MNIDX_SYSTEM && game.menu != null);
	}
}
