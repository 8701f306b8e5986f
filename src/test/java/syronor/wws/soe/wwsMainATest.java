/*
 * Tests helpers of the wwsMainA engine, some as pure static functions and some on a game running
 * under Phone. The tick-exact tests call hold first, so that each step draws one frame and waits
 * for the next logic step. The sound tests advance the main looper in 1000 ms steps, and Phone
 * reports every raw sound as 1000 ms long. A two-colour PNG is built in the test, so that each
 * palette helper can be checked byte by byte, CRC included.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.IntSupplier;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class wwsMainATest extends GameTest {
	@Test
	public void cycleCounterRisesToMaxAndFallsBackToMin() {
		int[] got = new int[12];
		for (int v = 0; v < got.length; v++) {
			// v steps by 2 from 10 up to 20 and back, a triangle with a period of 10: v = 5 gives
			// 20, v = 7 gives 16, and v = 10 gives 10 again.
			got[v] = wwsMainA.getCycleCounter(v, 10, 20, 2);
		}
		assertArrayEquals(new int[] { 10, 12, 14, 16, 18, 20, 18, 16, 14, 12, 10, 12 }, got);
	}

	/** One character a tick: 1 where the key's bit is set in the state read. */
	private String ticks(int n, IntSupplier state) {
		StringBuilder got = new StringBuilder();
		for (int i = 0; i < n; i++) {
			step();
			got.append(wwsMainA.checkKey(state.getAsInt(), wwsMainA.KEYB_1) ? '1' : '0');
		}
		return got.toString();
	}

	@Test
	public void aPressCountsOnceAndAHeldKeyRepeatsAfterAFirstDelay() {
		toTitle();
		// After hold, each step is one logic tick, so each character of the strings below stands
		// for one tick.
		hold();
		key(KeyEvent.KEYCODE_1, true);
		StringBuilder ker = new StringBuilder();
		// kes marks the press once, on its first tick, while ker marks it again on repeats: first
		// on the sixth tick and then on every second tick after that.
		assertEquals("1000000000", ticks(10, () -> {
			ker.append(wwsMainA.checkKey(game.ker, wwsMainA.KEYB_1) ? '1' : '0');
			return game.kes;
		}));
		assertEquals("1000010101", ker.toString());
		key(KeyEvent.KEYCODE_1, false);
		step();
		step();

		// down and up again before the next tick
		key(KeyEvent.KEYCODE_1, true);
		key(KeyEvent.KEYCODE_1, false);
		// A press released before the tick still shows once in kes on the next tick, and not on
		// the one after.
		assertEquals("10", ticks(2, () -> game.kes));

		// onKeyDown claims BACK and MENU and returns false for other keys, such as 1.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1)));
	}

	@Test
	public void aSlotHoldsDataFromSaveUntilDeleteAndAnEmptySlotLoadsNothing() {
		toTitle();
		newGameToPlay();
		hold();
		assertFalse(game.isSaveData(2));
		assertTrue(game.save(0));
		assertTrue(game.save(2));
		assertTrue(game.isSaveData(2));

		ScriptVM vm = game.vm;
		// Slot 3 holds no data, so load keeps the same VM object, with flag 1 still set.
		game.load(3);
		assertSame(vm, game.vm);
		assertTrue(game.vm.getFlag(1));

		// Deleting slot 2 leaves slot 0's data in place.
		assertTrue(game.delSaveData(2));
		assertFalse(game.isSaveData(2));
		assertTrue(game.isSaveData(0));
	}

	@Test
	public void playTimeStandsStillWhilePaused() throws InterruptedException {
		toTitle();
		int before = game.getPlayTime();
		pause();
		// A 2.1 second sleep would add two seconds of play time if the clock kept running while
		// paused; the check allows at most one.
		Thread.sleep(2100);
		resume();
		assertTrue(game.getPlayTime() - before <= 1);
	}

	@Test
	public void focusLostRightAfterItIsGainedStopsTheLogicThread() throws InterruptedException {
		toTitle();
		// Focus goes off and on twenty times from another thread; the ten-second join fails the
		// test if this hangs, and frames(1) then waits for one more logic frame.
		Thread window = new Thread(() -> {
			for (int i = 0; i < 20; i++) {
				game.onWindowFocusChanged(false);
				game.onWindowFocusChanged(true);
			}
		});
		window.start();
		window.join(10000);
		assertFalse(window.isAlive());
		frames(1);
	}

	private static void idle(long millis) {
		// Advances the main looper by the given time and runs what falls due, which is how a
		// sound's 1000 ms end reaches the game.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void aBgmPlayedTwiceStopsAfterItsSecondEnd() {
		toTitle();
		hold();
		game.setSoundBGM(R.raw.opening_sound);
		// Played twice, the sound is still playing after 1000 ms, has stopped after 2000 ms and
		// stays stopped.
		game.playSoundBGM(2, 0);
		idle(0);
		assertTrue(game.isSoundBGMPlaying());
		idle(1000);
		assertTrue(game.isSoundBGMPlaying());
		idle(1000);
		assertFalse(game.isSoundBGMPlaying());
		idle(1000);
		assertFalse(game.isSoundBGMPlaying());
	}

	@Test
	public void aFadeInClimbsToTheEarlierVolumeAndAFadeOutStopsAndRestoresIt() {
		toTitle();
		game.setVolumeBGM(80);
		game.setSoundBGM(R.raw.opening_sound);
		// Over a 30-frame fade, the volume starts below the 80 set before and reaches it when
		// bgmFadeFrame counts down to 0.
		game.playSoundBGM(0, 30);
		idle(0);
		assertTrue((int) field("bgmVolume") < 80);
		until(() -> (int) field("bgmFadeFrame") == 0);
		assertEquals(80, field("bgmVolume"));

		// The sound keeps playing through the fade-out, then stops, and bgmVolume is back at 80
		// for the next play.
		game.stopSoundBGM(30);
		assertTrue(game.isSoundBGMPlaying());
		until(() -> !game.isSoundBGMPlaying());
		assertEquals(80, field("bgmVolume"));
	}

	@Test
	public void aVoiceIsRefusedWhenEveryPlayerIsBusyWithASmallerPriorityValue() {
		toTitle();
		hold();
		// After five voices at priority value 1, a voice at 2 is refused and one at 0 is taken, so
		// the smaller value wins.
		for (int i = 0; i < 5; i++) {
			assertTrue(game.playSoundVoice(R.raw.ogg00000, 1));
			idle(0);
		}
		assertFalse(game.playSoundVoice(R.raw.ogg00000, 2));
		assertTrue(game.playSoundVoice(R.raw.ogg00000, 0));
	}

	@Test
	public void combiningTwoTransformsEqualsApplyingThemInTurn() {
		// where each transform sends the x and the y axis (y grows downward, ROT90 is clockwise)
		int[][] m = { { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 }, { -1, 0, 0, -1 },
				{ 0, 1, 1, 0 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 } };
		start();
		for (int a = 0; a < 8; a++) {
			for (int b = 0; b < 8; b++) {
				// ab is the row-major product m[b] times m[a]; for a = 1 (flip y) and b = 4 (swap
				// axes) it is {0, -1, 1, 0}, m[5], so getTransformCombine(1, 4) must return 5.
				int[] ab = { m[b][0] * m[a][0] + m[b][1] * m[a][2], m[b][0] * m[a][1] + m[b][1] * m[a][3],
						m[b][2] * m[a][0] + m[b][3] * m[a][2], m[b][2] * m[a][1] + m[b][3] * m[a][3] };
				assertArrayEquals(a + " then " + b, ab, m[game.getTransformCombine(a, b)]);
			}
		}
	}

	@Test
	public void collisionsCountTouchingShapesButNotShapesJustApart() {
		// A 10 by 10 rect at the origin and one at (10, 10) share a corner and collide; moved to x
		// 11 or y 11, they do not.
		assertTrue(wwsMainA.checkCollisionRect(0, 0, 10, 10, 10, 10, 5, 5));
		assertFalse(wwsMainA.checkCollisionRect(0, 0, 10, 10, 11, 0, 5, 5));
		assertFalse(wwsMainA.checkCollisionRect(0, 0, 10, 10, 0, 11, 5, 5));
		assertTrue(wwsMainA.checkCollisionOval(0, 0, 3, 3, 4, 2));
		assertFalse(wwsMainA.checkCollisionOval(0, 0, 3, 3, 4, 1));
		// Crossing diagonals collide, and so do segments meeting at an end point; a segment one
		// unit past the end does not, nor does one that stops short of the other line.
		assertTrue(wwsMainA.checkCollisionLine(0, 0, 10, 10, 0, 10, 10, 0));
		assertTrue(wwsMainA.checkCollisionLine(0, 0, 10, 0, 10, 0, 10, 10));
		assertFalse(wwsMainA.checkCollisionLine(0, 0, 10, 0, 11, 0, 11, 10));
		assertFalse(wwsMainA.checkCollisionLine(0, 0, 10, 10, 6, 4, 10, 0));
	}

	@Test
	public void numberByteAndColourHelpers() {
		start();
		// numCut zero-pads or keeps the low digits (123456 to 3 gives "456"); numCutS pads with
		// spaces on the left, and numCutSB on the right.
		assertEquals("00042", game.numCut(42, 5));
		assertEquals("456", game.numCut(123456, 3));
		assertEquals("   42", game.numCutS(42, 5));
		assertEquals("42   ", game.numCutSB(42, 5));

		byte[] data = new byte[2];
		// With 2-bit fields there are four per byte, lowest bits first: indices 4, 5 and 6 take
		// bits 0-1, 2-3 and 4-5 of byte 1, so 1, 3 and 2 give 0b00101101, 0x2d.
		wwsMainA.setByteData(data, 2, 4, 1);
		wwsMainA.setByteData(data, 2, 6, 2);
		wwsMainA.setByteData(data, 2, 5, 3);
		assertArrayEquals(new byte[] { 0, 0x2d }, data);
		// Writing 0 clears index 5 and leaves its neighbours alone.
		wwsMainA.setByteData(data, 2, 5, 0);
		assertEquals(1, wwsMainA.getByteData(data, 2, 4));
		assertEquals(0, wwsMainA.getByteData(data, 2, 5));
		assertEquals(2, wwsMainA.getByteData(data, 2, 6));
		// With 4-bit fields, index 1 is the high nibble of byte 0, and index 0 stays 0.
		wwsMainA.setByteData(data, 4, 1, 0xf);
		assertEquals(0xf, wwsMainA.getByteData(data, 4, 1));
		assertEquals(0, wwsMainA.getByteData(data, 4, 0));

		// The gradation starts at the first colour and steps toward the second without reaching
		// it: red toward black in 4 steps gives 0xff, 0xc0, 0x80 and 0x40 in red.
		assertArrayEquals(new int[] { 0xff0000, 0xc00000, 0x800000, 0x400000 }, game.makeGradation(0xff0000, 0, 4));
		assertArrayEquals(new int[] { 0x00ff80, 0x7f8040 }, game.makeGradation(0x00ff80, 0xff0000, 2));
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		// The chunk layout is a big-endian data length, then the type and data, then a CRC32 over
		// the type and data.
		byte[] body = ByteBuffer.allocate(4 + data.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(data).array();
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(body);
		out.writeBytes(ByteBuffer.allocate(4).putInt(crc(body, 0, body.length)).array());
	}

	private static int crc(byte[] data, int offset, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, offset, length);
		return (int) crc.getValue();
	}

	/** A 2 x 1 PNG with a palette of two colours; its PLTE type starts at byte 37. */
	private static byte[] palettePng() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG signature, then an IHDR chunk for 2 by 1 pixels, bit depth 8, colour type 3
		// (palette).
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 2, 0, 0, 0, 1, 8, 3, 0, 0, 0 });
		// Two palette entries: (255, 0, 0) and (10, 20, 30).
		chunk(out, "PLTE", new byte[] { (byte) 255, 0, 0, 10, 20, 30 });
		Deflater deflater = new Deflater();
		// One scanline: filter byte 0, then palette index 0 and 1 for the two pixels.
		deflater.setInput(new byte[] { 0, 0, 1 });
		deflater.finish();
		byte[] idat = new byte[64];
		chunk(out, "IDAT", Arrays.copyOf(idat, deflater.deflate(idat)));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	/** Checks the palette colours and that the chunk's CRC is its own. */
	private static void assertPalette(byte[] png, int... colours) {
		// 8 signature bytes and 25 for IHDR (length 4, type 4, data 13, CRC 4) put PLTE's type at
		// 37, its six colour bytes at 41 to 46 and its CRC at 47.
		assertEquals(palettePng().length, png.length);
		byte[] expected = new byte[colours.length];
		for (int i = 0; i < colours.length; i++) {
			expected[i] = (byte) colours[i];
		}
		assertArrayEquals(expected, Arrays.copyOfRange(png, 41, 47));
		assertEquals(crc(png, 37, 10), ByteBuffer.wrap(png, 47, 4).getInt());
	}

	@Test
	public void paletteHelpersRewriteThePaletteAndItsCrc() {
		start();
		hold();
		byte[] png = palettePng();
		// The reverse replaces each channel c with 255 - c, in place: 10, 20, 30 becomes 245, 235,
		// 225.
		assertNotNull(game.getImageReverse(png));
		assertPalette(png, 0, 255, 255, 245, 235, 225);
		png = palettePng();
		// Gray levels 76 and 18 come out as 76, 38, 76 and 18, 9, 18; the middle argument, 128,
		// halves the green channel.
		assertNotNull(game.getImageGray(png, 256, 128, 256));
		assertPalette(png, 76, 38, 76, 18, 9, 18);
		png = palettePng();
		// Each channel is halved: 255 gives 127, and 10, 20, 30 gives 5, 10, 15.
		assertNotNull(game.getImageSubtractHalf(png));
		assertPalette(png, 127, 0, 0, 5, 10, 15);

		png = palettePng();
		// The palette passed to getImage is the entry count, 2, then six colour bytes, then the
		// CRC32 of the PLTE chunk as those bytes would make it.
		byte[] colours = { 2, 1, 2, 3, 4, 5, 6 };
		byte[] chunk = Arrays.copyOfRange(png, 37, 47);
		System.arraycopy(colours, 1, chunk, 4, 6);
		byte[] palette = ByteBuffer.allocate(11).put(colours).putInt(crc(chunk, 0, 10)).array();
		assertNotNull(game.getImage(png, palette));
		assertPalette(png, 1, 2, 3, 4, 5, 6);
	}
}
