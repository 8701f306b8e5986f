/*
 * Builds small bytecode programs by hand, runs them on ScriptVM and checks the globals they leave,
 * using a host Function that records calls, arguments and execution ends. Script writes each
 * opcode followed by its operands as variable-length integers, and build wraps them with an
 * instruction count, the string ids and the number of locals, in the order loadCode reads them.
 * The tests cover the comparison and jump opcodes, a host function that suspends the code until
 * execute is called again, string arguments taken from a local, and saving and loading flags and
 * globals.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptVMTest {
	/**
	 * Opcode values written into the scripts below; only the ones these tests use are listed.
	 */
	static final int LOAD = 0, PUSH = 1, POP = 2, ASGN = 3, DIV = 7, INC = 9, CMP = 18, JMP = 19,
			TJMP = 20, FJMP = 21, FUNC = 25, LABEL = 27;

	/** Bytecode as ScriptVM.loadCode reads it: the instructions, string ids and locals. */
	static final class Script {
		private final ByteArrayOutputStream ops = new ByteArrayOutputStream();
		private int count, locals;
		private int[] strings = {};

		/**
		 * The first SDT_STRING operand, 0, picks the first id here, so data(1, 7) with PUSH
		 * SDT_STRING 0 hands the host string id 7.
		 */
		Script data(int locals, int... strings) {
			this.locals = locals;
			this.strings = strings;
			return this;
		}

		/**
		 * Each call adds one instruction: the opcode byte and then each operand in var form; count
		 * becomes the header that build writes.
		 */
		Script op(int opcode, int... operands) {
			ops.write(opcode);
			for (int v : operands) {
				var(ops, v);
			}
			count++;
			return this;
		}

		/** global = value; */
		Script assign(int global, int value) {
			// POP clears what ASGN leaves on the stack, so a sequence of assigns keeps the stack
			// balanced.
			return op(LOAD, ScriptVM.SDT_GLOBAL, global).op(PUSH, ScriptVM.SDT_CONST, value).op(ASGN).op(POP);
		}

		DataBuffer build() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Layout: instruction count, instructions, number of string ids, the ids, then the
			// local count.
			var(out, count);
			out.writeBytes(ops.toByteArray());
			var(out, strings.length);
			for (int id : strings) {
				var(out, id);
			}
			var(out, locals);
			return new DataBuffer(out.toByteArray());
		}

		private static void var(ByteArrayOutputStream out, int v) {
			// Writes the seven-bit groups from the highest non-zero one down, each with bit 7 set,
			// then the low seven bits with bit 7 clear; 300 becomes 0x82 0x2C, and values under
			// 128 take a single byte.
			for (int shift = 28; shift > 0; shift -= 7) {
				if ((v >>> shift) != 0) {
					out.write(0x80 | ((v >>> shift) & 0x7f));
				}
			}
			out.write(v & 0x7f);
		}
	}

	/** A host that escapes from function 5, keeps the last call's arguments as text, and counts calls and ends. */
	private int calls, ends;
	private String args;
	/**
	 * vmError turns any VM error into a test failure, and vmGetString returns "text" followed by
	 * the id, so a test can see which string id reached a function.
	 */
	private final ScriptVM.Function host = new ScriptVM.Function() {
		@Override
		public int vmFunction(ScriptVM.Code code, int id, ScriptVM.Code.Arg arg) {
			calls++;
			args = arg.getStringAll(0);
			return id == 5 ? RET_ESCAPE : 0;
		}

		@Override
		public void vmExecuteEnd(ScriptVM.Code code) {
			ends++;
		}

		@Override
		public String vmGetString(int stringID) {
			return "text" + stringID;
		}

		@Override
		public void vmError(String error) {
			throw new AssertionError(error);
		}
	};

	@Test
	public void comparisonsAndJumpsTakeTheRightBranch() {
		Script s = new Script();
		// Each of the six comparison kinds runs on a less, an equal and a greater pair, and the
		// result goes to global cmp * 3 + k; kind 0 yields 0, 1, 0 (equal only), and kind 5 yields
		// 1, 0, 0 (first pushed less than second).
		int[][] pairs = { { 2, 3 }, { 3, 3 }, { 4, 3 } };
		for (int cmp = 0; cmp < 6; cmp++) {
			for (int k = 0; k < 3; k++) {
				s.op(LOAD, ScriptVM.SDT_GLOBAL, cmp * 3 + k).op(PUSH, ScriptVM.SDT_CONST, pairs[k][0])
						.op(PUSH, ScriptVM.SDT_CONST, pairs[k][1]).op(CMP, cmp).op(ASGN).op(POP);
			}
		}
		// count global 18 up to 3; FJMP taken and not taken; JMP
		s.op(LABEL, 1).op(LOAD, ScriptVM.SDT_GLOBAL, 18).op(PUSH, ScriptVM.SDT_GLOBAL, 18).op(INC).op(ASGN).op(POP)
				.op(PUSH, ScriptVM.SDT_GLOBAL, 18).op(PUSH, ScriptVM.SDT_CONST, 3).op(CMP, 2).op(TJMP, 0, 1);
		// FJMP on 0 jumps over the assignment and leaves global 19 at 0; on 1 it falls through and
		// global 20 gets 9; the jump back to label 1 repeats until global 18 is 3.
		s.op(PUSH, ScriptVM.SDT_CONST, 0).op(FJMP, 0, 2).assign(19, 9).op(LABEL, 2);
		s.op(PUSH, ScriptVM.SDT_CONST, 1).op(FJMP, 0, 3).assign(20, 9).op(LABEL, 3);
		s.op(JMP, 4).assign(21, 9).op(LABEL, 4);
		// No flags and 22 globals: 18 for comparison results, plus globals 18 to 21 for the loop
		// and the jumps.
		ScriptVM vm = new ScriptVM(host, 0, 22);
		vm.execute(vm.loadCode(s.build()));

		int[] got = new int[22];
		for (int i = 0; i < got.length; i++) {
			got[i] = vm.getGlobalValue(i);
		}
		assertArrayEquals(new int[] { 0, 1, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 1, 1, 3, 0, 9, 0 }, got);
		assertEquals(1, ends);
	}

	@Test
	public void aFunctionThatEscapesSuspendsTheCodeAndExecuteResumesAfterIt() {
		// FUNC's operands are the argument count and then the function id, so this calls function
		// 5 with the single pushed 4 and assigns its result to global 0.
		Script s = new Script().op(LOAD, ScriptVM.SDT_GLOBAL, 0).op(PUSH, ScriptVM.SDT_CONST, 4)
				.op(FUNC, 1, 5).op(ASGN).op(POP);
		ScriptVM vm = new ScriptVM(host, 0, 1);
		int id = vm.loadCode(s.build());
		// Function 5 escapes, so execute returns with the code still running, the assignment not
		// yet done and vmExecuteEnd not yet called.
		vm.execute(id);
		assertTrue(vm.isCodeExecute(id));
		assertEquals("4", args);
		assertEquals(0, vm.getGlobalValue(0));
		assertEquals(0, ends);

		// setEscapeReturn gives the suspended FUNC its result, so resuming assigns 42 without
		// calling the host again, and calls stays at 1.
		vm.setEscapeReturn(id, 42);
		vm.execute(id);
		assertEquals(1, calls);
		assertEquals(42, vm.getGlobalValue(0));
		assertFalse(vm.isCodeExecute(id));
		assertEquals(1, ends);
	}

	@Test
	public void aFunctionGetsAStringKeptInALocalAsTextAndFewerArgumentsThanDeclared() {
		ScriptVM vm = new ScriptVM(host, 0, 0);
		Script s = new Script().data(1, 7).op(LOAD, ScriptVM.SDT_LOCAL, 0).op(PUSH, ScriptVM.SDT_STRING, 0).op(ASGN)
				.op(POP).op(PUSH, ScriptVM.SDT_LOCAL, 0).op(FUNC, 1, 6).op(POP);
		vm.execute(vm.loadCode(s.build()));
		assertEquals("text7", args);

		// Three arguments are declared but only one is pushed, and the host still gets "4"; ends
		// is 2 because both programs ran to the end.
		s = new Script().op(PUSH, ScriptVM.SDT_CONST, 4).op(FUNC, 3, 6).op(POP);
		vm.execute(vm.loadCode(s.build()));
		assertEquals("4", args);
		assertEquals(2, ends);
	}

	@Test
	public void saveAndLoadKeepFlagsAndGlobalsAndLoadFlagReadsTheFlagsAlone() {
		ScriptVM vm = new ScriptVM(host, 10, 3);
		vm.setFlag(3, true);
		vm.setFlag(9, true);
		vm.setGlobal(0, -5);
		vm.setGlobal(1, "text");
		DataBuffer data = new DataBuffer(64);
		vm.save(data);
		// The pointer after save is the length of the saved data; load must consume exactly that
		// many bytes.
		int length = data.getPtr();

		ScriptVM loaded = new ScriptVM(host, 10, 3);
		data.resetPtr();
		loaded.load(data);
		assertEquals(length, data.getPtr());
		assertTrue(loaded.getFlag(3) && loaded.getFlag(9));
		assertFalse(loaded.getFlag(4));
		assertEquals(-5, loaded.getGlobalValue(0));
		// strings are not part of the saved data: the type stays, the text does not
		assertEquals(ScriptVM.SDT_GLOBAL_STRING, loaded.getGlobalType(1));
		assertNull(loaded.getGlobalString(1));

		BitFlag flags = new BitFlag(10);
		data.resetPtr();
		// loadFlag reads the flags alone from the same data, yet leaves the pointer where a full
		// load does; given null data it returns false.
		assertTrue(ScriptVM.loadFlag(data, flags));
		assertTrue(flags.get(3) && flags.get(9));
		assertFalse(flags.get(4));
		assertEquals(length, data.getPtr());
		assertFalse(ScriptVM.loadFlag(null, flags));
	}
}
