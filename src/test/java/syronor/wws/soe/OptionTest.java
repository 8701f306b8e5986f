/*
 * Checks the option screen's two volume bars and the help screen, both driven by Phone.press,
 * which holds a key for one logic frame and then waits three.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionTest extends GameTest {
	@Test
	public void volumesSetInOptionSurviveARestart() {
		toTitle();
		assertEquals(100, game.optionBGM);
		assertEquals(100, game.optionSE);
		choose(AppConst.TITLE_BUTTON_OPTION);
		until(() -> game.bgmBar != null);
		// Starting from 100, three left presses on the BGM bar give 70, and five on the SE bar
		// below give 50, so each press is a step of ten.
		for (int i = 0; i < 3; i++) {
			press(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 5; i++) {
			press(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		assertEquals(70, game.optionBGM);
		assertEquals(50, game.optionSE);
		press(KeyEvent.KEYCODE_BACK);
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_TITLE_MENU);

		// Reading the values again after the activity is destroyed shows that they were stored and
		// not just held in fields.
		finish();
		toTitle();
		assertEquals(70, game.optionBGM);
		assertEquals(50, game.optionSE);
	}

	@Test
	public void helpScrollsTheTextAndBackReturns() {
		toTitle();
		newGameToPlay();
		openSystemMenu();
		choose(AppConst.SYSTEMMENU_HELP);
		until(() -> game.helpScroll != null);
		// The help text is taller than its scroll area yet fits on one page, so the down key
		// scrolls instead of turning a page.
		assertTrue(game.help.getRect().height() > game.helpScroll.getTouchArea().height());
		assertEquals(1, game.help.getPageSize());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		until(() -> game.helpScroll.getScrollY() > 0);
		press(KeyEvent.KEYCODE_BACK);
		until(() -> game.idx[AppConst.MNIDX] == AppConst.MNIDX_SYSTEM && game.menu != null);
	}
}
