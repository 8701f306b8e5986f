package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;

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

	private static void var(ByteArrayOutputStream out, int v) {
		for (int shift = 28; shift > 0; shift -= 7) {
			if ((v >>> shift) != 0) {
				out.write(0x80 | ((v >>> shift) & 0x7f));
			}
		}
		out.write(v & 0x7f);
	}

	@Test
	public void anUnknownFunctionAndADivisionByZeroReachVmError() {
		start();
		ByteArrayOutputStream code = new ByteArrayOutputStream();
		var(code, 5);
		code.write(1); var(code, ScriptVM.SDT_CONST); var(code, 1);	// PUSH 1
		code.write(1); var(code, ScriptVM.SDT_CONST); var(code, 0);	// PUSH 0
		code.write(7);	// DIV
		code.write(25); var(code, 0); var(code, 0x7ff0);	// FUNC 0x7ff0
		code.write(2);	// POP
		var(code, 0);
		var(code, 0);
		ScriptVM vm = new ScriptVM(game);
		vm.execute(vm.loadCode(new DataBuffer(code.toByteArray())));
		String log = ShadowLog.getLogsForTag("AppMain").toString();
		assertTrue(log, log.contains("DIVIDE BY ZERO"));
		assertTrue(log, log.contains("unknown function 0x7ff0"));
	}
}
