/*
 * Builds a 2x2 PNG from known ARGB pixels and adds it to an ImageBuffer. It then calls the private
 * getBitmapByteBuffer through reflection, as the renderer would. The first test checks that the
 * pixels come out row by row, with each int's bytes in A, R, G, B order, and that a 15-byte
 * buffer, one byte short of 16, is refused. The second test checks that an area image of x 1, y 0,
 * width 1 and height 2 gets its own size, that removing it resets its number and width, and that a
 * second remove fails. It also checks that once the base image is removed, its old number yields
 * no pixels.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageBufferTest {
	private static final int[] PIXELS = { 0xff112233, 0xff445566, 0xff778899, 0xffaabbcc };
	private ImageBuffer ib;
	private ImageBuffer.Image image;

	@Before
	public void setUp() throws Exception {
		// the renderer is loaded as the program loads it
		Class.forName(wwsStartA.class.getName());
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(PIXELS, 0, 2, 0, 0, 2, 2);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		ib = new ImageBuffer();
		image = ib.add(new ImageBuffer.ByteArrayBitmapSource(png.toByteArray(), 0, png.size()));
	}

	/** What the renderer calls to pull an image's pixels. */
	private boolean pull(ByteBuffer buffer, int no) throws Exception {
		Method get = ImageBuffer.class.getDeclaredMethod("getBitmapByteBuffer", ByteBuffer.class, int.class);
		get.setAccessible(true);
		return (Boolean) get.invoke(ib, buffer, no);
	}

	@Test
	public void theRendererGetsThePixelsRowByRowInARGBOrder() throws Exception {
		assertEquals(2, image.width);
		assertEquals(2, image.height);
		ByteBuffer buffer = ByteBuffer.allocateDirect(16);
		assertTrue(pull(buffer, image.no));
		int[] got = new int[4];
		buffer.asIntBuffer().get(got);
		assertArrayEquals(PIXELS, got);
		// A ByteBuffer reads with the highest byte first by default, so the first int's bytes come
		// out as alpha 0xff then red, green and blue.
		assertArrayEquals(new byte[] { (byte) 0xff, 0x11, 0x22, 0x33 }, new byte[] { buffer.get(0), buffer.get(1), buffer.get(2), buffer.get(3) });
		// Four 4-byte pixels need 16 bytes, so a buffer of 15 is too small and the pull returns
		// false.
		assertFalse(pull(ByteBuffer.allocateDirect(15), image.no));
	}

	@Test
	public void anAreaImageHasItsOwnSizeAndARemovedImageIsGone() throws Exception {
		ImageBuffer.Image area = ib.add(image, 1, 0, 1, 2);
		assertEquals(1, area.width);
		assertEquals(2, area.height);
		assertTrue(ib.remove(area));
		assertEquals(ImageBuffer.IB_NULL, area.no);
		assertEquals(0, area.width);
		// Once removed, the area's number is IB_NULL, so a second remove has nothing to remove and
		// returns false.
		assertFalse(ib.remove(area));

		int no = image.no;
		assertTrue(ib.remove(image));
		assertFalse(pull(ByteBuffer.allocateDirect(16), no));
	}
}
