/*
 * Checks BitFlag's bounds and sizing. In a set of 13 flags, index 12 is the last valid one, so
 * set, get and reverse at 13 or at -1 return false. resize keeps the bits that still fit and drops
 * those past the new size, which is why 12 is gone after shrinking to 10. reset(from, to, value)
 * covers from up to but not including to, so reset(2, 5) touches 2, 3 and 4 only.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitFlagTest {
	@Test
	public void setGetAndReversePastTheSizeAreRefused() {
		BitFlag flags = new BitFlag(13);
		assertTrue(flags.set(12, true));
		assertTrue(flags.get(12));
		assertTrue(flags.reverse(3));
		assertTrue(flags.get(3));
		assertTrue(flags.reverse(3));
		assertFalse(flags.get(3));
		assertFalse(flags.set(13, true));
		assertFalse(flags.get(13));
		assertFalse(flags.reverse(-1));
	}

	@Test
	public void resizeKeepsEarlierBitsAndResetSetsOnlyItsRange() {
		BitFlag flags = new BitFlag(13);
		flags.set(0, true);
		flags.set(9, true);
		flags.set(12, true);
		flags.resize(20);
		assertEquals(20, flags.size());
		assertTrue(flags.get(0) && flags.get(9) && flags.get(12));
		assertFalse(flags.get(13));
		flags.resize(10);
		assertTrue(flags.get(9));
		assertFalse(flags.get(12));

		flags.reset(2, 5, true);
		assertFalse(flags.get(1));
		assertTrue(flags.get(2) && flags.get(3) && flags.get(4));
		assertFalse(flags.get(5));
		flags.reset(0, 10, false);
		assertFalse(flags.get(0) || flags.get(3) || flags.get(9));
	}
}
