/*
 * Plays a new game from the title. The first event shows two talks with a timed wait between them,
 * then sets flag 1 and global 0 to 7; fire afterwards runs the key event, which shows a different
 * talk and hides the box at its end. The second test runs a hand-built script against the game as
 * host and checks that a division by zero and an unknown function id are both logged under the
 * AppMain tag.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventTest extends GameTest {
	@Test
	public void newGameRunsTheEventAndTheSecondRunTakesTheOtherBranch() {
		toTitle();
		choose(AppConst.TITLE_BUTTON_NEWGANE);
		until(() -> game.idx[AppConst.MAIDX] == AppConst.MAIDX_MAIN);
		assertEquals(AppConst.TRG_AUTO, game.eventTrigger);
		talk(R.string.eas00000);
		until(() -> game.waitFlag == AppConst.WAIT_TIME);
		int waitStart = game.cntr;
		talk(R.string.eas00001);
		// cntr advances once per frame, so the timed wait held the script for at least 20 frames.
		assertTrue(game.cntr - waitStart >= 20);
		until(() -> game.eventTrigger == AppConst.TRG_NONE);
		assertTrue(game.vm.getFlag(1));
		assertEquals(7, game.vm.getGlobalValue(0));

		press(KeyEvent.KEYCODE_ENTER);
		assertEquals(AppConst.TRG_KEY, game.eventTrigger);
		talk(R.string.eas00002);
		until(() -> game.eventTrigger == AppConst.TRG_NONE);
		assertFalse(game.talkVisible);
	}

	@Test
	public void anUnknownFunctionAndADivisionByZeroReachVmError() {
		start();
		ScriptVMTest.Script code = new ScriptVMTest.Script()
				.op(ScriptVMTest.PUSH, ScriptVM.SDT_CONST, 1).op(ScriptVMTest.PUSH, ScriptVM.SDT_CONST, 0)
				.op(ScriptVMTest.DIV).op(ScriptVMTest.FUNC, 0, 0x7ff0).op(ScriptVMTest.POP);
		// The VM is hosted by the game, so FUNC 0x7ff0 reaches vmFunction, which has no case for
		// it and passes the message to vmError.
		ScriptVM vm = new ScriptVM(game);
		vm.execute(vm.loadCode(code.build()));
		String log = ShadowLog.getLogsForTag("AppMain").toString();
		assertTrue(log, log.contains("DIVIDE BY ZERO"));
		assertTrue(log, log.contains("unknown function 0x7ff0"));
	}
}
