/*
 * Adds the keys out of time order (200 before 100), and the checks at frame 150 show the layer
 * interpolates between them in time order. Reflection reads the layer's private currentFrame.
 * Before the first key the layer is hidden with position 0 and scale 1. Halfway between the keys,
 * the position, rotation and alpha are halfway, while scale stays at 2 because the key at 200
 * gives none. After the last key, its values are held.
 */
package syronor.wws.soe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemonstrationPlayerTest {
	@Test
	public void aLayerIsInterpolatedBetweenKeysHiddenBeforeTheFirstAndHeldAfterTheLast() throws Exception {
		DemonstrationPlayer player = new DemonstrationPlayer(null, null);
		DemonstrationPlayer.Layer layer = new DemonstrationPlayer.Layer();
		layer.add(new DemonstrationPlayer.KeyFrame(200, new DemonstrationPlayer.Vector2f(50, 100), 90, null,
				new DemonstrationPlayer.Color(0, 0, 0, 0), true));
		layer.add(new DemonstrationPlayer.KeyFrame(100, new DemonstrationPlayer.Vector2f(0, 0), 0,
				new DemonstrationPlayer.Vector2f(2, 2), null, true));
		player.add(layer);
		// currentFrame is private, so it is read through reflection; set then updates this same
		// object.
		Field current = DemonstrationPlayer.Layer.class.getDeclaredField("currentFrame");
		current.setAccessible(true);
		DemonstrationPlayer.KeyFrame frame = (DemonstrationPlayer.KeyFrame) current.get(layer);

		player.set(50);
		assertFalse(frame.visible);
		assertEquals(0, frame.position.x, 0);
		assertEquals(1, frame.scale.x, 0);

		player.set(150);
		assertTrue(frame.visible);
		assertEquals(25, frame.position.x, 0.001);
		assertEquals(50, frame.position.y, 0.001);
		assertEquals(45, frame.rotation, 0.001);
		assertEquals(2, frame.scale.x, 0);
		// The null colour at 100 counts as alpha 1, so halfway to the 0 at 200 gives 0.5.
		assertEquals(0.5, frame.color.a, 0.001);

		player.set(300);
		assertEquals(50, frame.position.x, 0);
		assertEquals(100, frame.position.y, 0);
		assertEquals(90, frame.rotation, 0);
		assertEquals(0, frame.color.a, 0);
		assertTrue(frame.visible);
	}
}
