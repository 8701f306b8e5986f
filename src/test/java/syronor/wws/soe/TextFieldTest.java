/*
 * Checks how TextField breaks a string into lines and pages, and how its reveal position moves
 * forward and back. The Paint below counts one unit per character, so a field width of 5 holds
 * five characters and every break can be predicted by counting.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFieldTest {
	/** A font one unit a character, as Robolectric measures it, that also breaks at the width. */
	private final Paint paint = new Paint() {
		@Override
		public int breakText(String text, boolean measureForwards, float maxWidth, float[] measuredWidth) {
			// With maxWidth 5, "abcdefgh" gets 5, so the first line is "abcde" and the remaining
			// "fgh" starts the next.
			return Math.min(text.length(), (int) maxWidth);
		}
	};

	private static String[] lines(TextField field, int page) {
		TextField.Page p = field.getPage(page);
		String[] got = new String[p.getLineSize()];
		for (int i = 0; i < got.length; i++) {
			got[i] = p.getLine(i).getString();
		}
		return got;
	}

	@Test
	public void linesWrapAtTheWidthOrAtASpaceAndTheEscapeBreaksThem() {
		TextField field = new TextField(paint);
		field.set(0, 0, 5, 1000);
		// The Java literal holds a backslash and an n, which TextField takes as a line break.
		field.setString("abcdefgh\\nabc defg");
		assertArrayEquals(new String[] { "abcde", "fgh", "abc d", "efg" }, lines(field, 0));
		// In word mode, "abc defg" breaks at the space instead of after five characters.
		field.setWordSeparateMode(true);
		field.setString("abcdefgh\\nabc defg");
		assertArrayEquals(new String[] { "abcde", "fgh", "abc", "defg" }, lines(field, 0));
	}

	@Test
	public void wordModeKeepsLongWordsAndEndBracketsAndASpaceEndingALineStartsNoPageEarly() {
		TextField field = new TextField(paint);
		field.set(0, 0, 5, 1000);
		field.setWordSeparateMode(true);
		field.setString("ab verylongword\\nab(\\n(");
		// A word wider than the field is still cut every five characters: "verylongword" becomes
		// "veryl", "ongwo" and "rd".
		assertArrayEquals(new String[] { "ab", "veryl", "ongwo", "rd", "ab(", "(" }, lines(field, 0));

		Paint.FontMetricsInt font = paint.getFontMetricsInt();
		// Font ascent is negative, so descent - ascent is one line's height, and the field holds
		// two lines.
		field.set(0, 0, 5, (font.descent - font.ascent) * 2);
		field.setString("abc \\nde\\nfg");
		// "abc " fills the first line and its trailing space is dropped without starting a page
		// early: "de" still fits on page 0, and "fg" goes to page 1.
		assertArrayEquals(new String[] { "abc", "de" }, lines(field, 0));
		assertArrayEquals(new String[] { "fg" }, lines(field, 1));
	}

	@Test
	public void pagesHoldWhatFitsTheHeightAndForwardStopsAtEachPageEnd() {
		TextField field = new TextField(paint);
		Paint.FontMetricsInt font = paint.getFontMetricsInt();
		field.set(0, 0, 5, (font.descent - font.ascent) * 2);
		field.setString("abcde12345ABCDE");
		// Fifteen characters at five per line make three lines; at two lines per page that is two
		// pages.
		assertEquals(2, field.getPageSize());
		assertEquals(2, field.getPage(0).getLineSize());
		assertEquals(15, field.size());

		// At speed 3 the positions are 3, 6 and 9, and the fourth call reaches 10, the end of page
		// 0, so it returns true.
		field.setSpeed(3);
		for (int i = 0; i < 3; i++) {
			assertFalse(field.forward());
			assertFalse(field.isPageEnd());
		}
		assertTrue(field.forward());
		assertTrue(field.isPageEnd());
		// At a page end, forward keeps returning true and stays on the page; pageNext moves on.
		assertTrue(field.forward());
		assertEquals(0, field.getCurrentPageIndex());

		// back stops at 0: from 10 by 3 it reaches 0, and three steps forward stay on the page
		for (int i = 0; i < 4; i++) {
			field.back();
		}
		for (int i = 0; i < 3; i++) {
			assertFalse(field.forward());
		}
		assertTrue(field.forward());

		// Page 1 holds five characters: one forward stops at 3, the next reaches the end, and a
		// forward after the end returns false.
		field.pageNext();
		assertEquals(1, field.getCurrentPageIndex());
		assertFalse(field.isPageEnd());
		assertFalse(field.forward());
		assertFalse(field.isEnd());
		assertTrue(field.forward());
		assertTrue(field.isEnd());
		assertFalse(field.forward());
	}
}
