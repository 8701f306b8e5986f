package syronor.wws.soe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the phone that runs the game. Robolectric starts the Activity but never runs
 * GLSurfaceView's GL thread, so this plays its part: window focus, onSurfaceCreated and
 * onSurfaceChanged at a landscape size (800 x 480, so touch points are logical units), then
 * onDrawFrame in a paced loop; media info for the raw sounds; input as KeyEvents and MotionEvents.
 * The tests and PhoneHost drive the game through it; finish() ends what start() began.
 */
public class Phone {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;
	private static final long TIMEOUT = 30000;
	/** The time between two frames, much shorter than a phone's, but paced like one. */
	private static final long FRAME_MILLIS = 4;

	public ActivityController<wwsStartA> controller;
	public AppMain game;
	private Thread gl;
	private volatile boolean drawing;
	private boolean paused;
	/** mainIdx when the first logic frame was drawn. */
	public volatile byte firstFrame = -1;

	public void start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(wwsStartA.class).setup();
		game = (AppMain) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		focus(true);
		surface();
	}

	/** The GL thread: a new surface, its size, then a frame after another. */
	private void surface() {
		drawing = true;
		gl = new Thread(() -> {
			game.onSurfaceCreated(null, null);
			game.onSurfaceChanged(null, WIDTH, HEIGHT);
			while (drawing) {
				if (firstFrame < 0 && game.cntr > 0) {
					firstFrame = game.mainIdx;
				}
				game.onDrawFrame(null);
				try {
					Thread.sleep(FRAME_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		gl.start();
	}

	private void stopSurface() {
		drawing = false;
		try {
			gl.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Stops the paced frames when the logic has handed one over; then step() draws each frame. */
	public void hold() {
		stopSurface();
		until(this::handedOver);
	}

	/** Draws the frame that the logic handed over and waits for its next logic step. */
	public void step() {
		game.onDrawFrame(null);
		until(this::handedOver);
	}

	private boolean handedOver() {
		return (Boolean) field("isRequestRender");
	}

	/** A private field of the engine (wwsMainA) in the running game. */
	protected Object field(String name) {
		try {
			Field f = wwsMainA.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public void focus(boolean hasFocus) {
		controller.windowFocusChanged(hasFocus);
	}

	public void pause() {
		controller.pause();
		stopSurface();
		paused = true;
	}

	public void resume() {
		controller.resume();
		surface();
		paused = false;
	}

	public void key(int keyCode, boolean down) {
		game.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * A key pressed for one logic frame. A press that a frame saw while held still counts in the
	 * next frame after its release, so a full frame without it comes only after three.
	 */
	public void press(int keyCode) {
		key(keyCode, true);
		frames(1);
		key(keyCode, false);
		frames(3);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.dispatchTouchEvent(event);
		event.recycle();
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Waits for n logic frames, running the main looper meanwhile. */
	public void frames(int n) {
		int end = game.cntr + n;
		until(() -> game.cntr - end >= 0);
	}

	public void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the game did not get there in time");
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void finish() {
		if (controller != null) {
			if (!paused) {
				pause();
			}
			controller.stop().destroy();
			controller = null;
		}
	}
}
