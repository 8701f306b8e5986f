package syronor.wws.soe;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class wwsMainATest {
	@Test
	public void cycleCounterRisesToMaxAndFallsBackToMin() {
		int[] got = new int[12];
		for (int v = 0; v < got.length; v++) {
			got[v] = wwsMainA.getCycleCounter(v, 10, 20, 2);
		}
		assertArrayEquals(new int[] { 10, 12, 14, 16, 18, 20, 18, 16, 14, 12, 10, 12 }, got);
	}
}
