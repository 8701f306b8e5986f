/*
 * Provides an abstract game base on GLSurfaceView that splits work between a worker thread and the
 * GL render thread. The constructor installs the view as its own renderer in on-demand mode, and
 * onSurfaceCreated and onSurfaceChanged build ib, gwws and the touch controls. startThread
 * launches run() only once the surface exists, has a size and the window has focus. Each run()
 * step advances the BGM fade, merges key and touch input into the key, ker, kes and kee masks, and
 * runs initMain or procApp. It then sets isRequestRender and asks for a frame, and onDrawFrame
 * draws through drawMain and clears the flag, so logic and drawing alternate. Subclasses fill in
 * the abstract hooks, the host calls pauseMain, resumeMain, stopMain, restartMain and destroyMain,
 * and the remaining methods offer drawing, text, sound, save-slot, play-time and integer math
 * helpers.
 */
package syronor.wws.soe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class wwsMainA extends GLSurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, GLSurfaceView.Renderer, Runnable, AppSetting {
	/**
	 * Written by startThread and stopThread on the calling thread and read by the loop in run(),
	 * so it is volatile to make a stop request visible to the worker.
	 */
	private volatile boolean isRunning;
	
	/**
	 * Holds the worker running run(); startThread creates it only while it is null, and stopThread
	 * joins it and sets it back to null, so these two methods keep at most one worker alive.
	 */
	private Thread thread;

	protected Context context;

	/**
	 * Set from FLAG_DEBUGGABLE of the installed package; DebugOut and DebugError log only when it
	 * is true.
	 */
	protected boolean isDebug;
	
	protected ImageBuffer ib;
	
	protected Graphics gwws;

	/**
	 * Target logic steps per second; 0 means steps are not throttled.
	 */
	protected int fps;

	/**
	 * Minimum milliseconds between logic steps in run(), derived by setFrameRate as 1000 / fps
	 * with integer division.
	 */
	private int deltaTime;
	
	/**
	 * True on a few device models matched by Build.MODEL prefix. On them ib.recreate is deferred
	 * to onDrawFrame, ndkPause is skipped, surfaceDestroyed keeps isSurfaceCreated, and
	 * destroyMain kills the process at once.
	 */
	private boolean isJNDK01;
	
	/**
	 * Set in onSurfaceCreated on the matched models and consumed by the next onDrawFrame that has
	 * a pending frame.
	 */
	private boolean isJNDK01Recreate;
	
	/**
	 * A second set of models, matched by Build.MODEL prefix, for which destroyMain kills the
	 * process directly instead of finalizing on the GL thread first.
	 */
	private boolean isL04C_SO01B;
	
	/**
	 * Logical drawing size: dispHeight is always 480, and dispWidth is whatever the native
	 * surfaceChanged call returns. dispCX and dispCY are their halves.
	 */
	protected int dispWidth;
	protected int dispHeight;
	protected int dispCX;
	protected int dispCY;

	/**
	 * Copies of dispWidth and dispHeight, used by fillAll and by the touch-control layout.
	 */
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Real pixel height of the surface, kept so onTouchEvent can scale raw pointer coordinates
	 * into the 480-high logical space.
	 */
	private float screenHeightReal;

	static final float FONT_SIZE_SMALL = 15f;
	static final float FONT_SIZE_MEDIUM = 20f;
	static final float FONT_SIZE_LARGE = 30f;

	/**
	 * Last typeface built by setFont or setFontDefault and installed on the target Graphics paint.
	 */
	private Typeface fontSmall;
	
	static final int FONT_STYLE_PLAIN = Typeface.NORMAL;
	static final int FONT_STYLE_BOLD = Typeface.BOLD;
	static final int FONT_STYLE_ITALIC = Typeface.ITALIC;

	/**
	 * Cached metrics of gwws's paint, refreshed by resetFontInfo whenever the font face or size
	 * changes. fontSmallWidth is the width of "@", and fontSmallHeight is the ascent made
	 * positive.
	 */
	private Paint.FontMetricsInt fontSmallMetrics;
	protected int fontSmallWidth;
	protected int fontSmallHeight;
	protected int fontSmallHeightHalf;

	/**
	 * Reflection cache for isNavigationHiddenNo. If the lookup fails, configuration and
	 * navigationHidden are null, NAVIGATIONHIDDEN_NO keeps 0, and the check reports false.
	 */
	private Configuration configuration;
	private Field navigationHidden;
	private boolean isNavigationHiddenInit = false;
	private int NAVIGATIONHIDDEN_NO = 0;
	
	/**
	 * density is fixed at 1.5 in the constructor rather than read from the display, so
	 * getDensityScale(20) gives 30. densityInteger truncates it to 1 and is the pixel offset for
	 * text shadows and frames.
	 */
	protected int densityInteger;
	
	protected float density;

	/**
	 * Both must be true before startThread starts the worker or onDrawFrame draws anything.
	 */
	private boolean isSurfaceCreated;
	
	private boolean isSurfaceChanged;
	
	/**
	 * Handshake between the two threads: run() sets it after a logic step and skips further steps
	 * while it is set, and onDrawFrame clears it after drawing. A new step therefore waits until
	 * the previous one has been drawn, or until pauseMain or destroyMain drop the flag.
	 */
	private boolean isRequestRender;

	/**
	 * Set to ENGLISH in the constructor; no shown code changes it.
	 */
	protected Language lang;
	protected boolean isIndoEuropeanLanguages;

	private static Random random = new Random();

	/**
	 * States of mainIdx. run() moves MAIN_INIT_MSG to MAIN_INIT after one step, and MAIN_INIT runs
	 * initMain, which moves to MAIN_APP. MAIN_ERROR has no case in run() or drawMain, so in that
	 * state no logic runs and only the touch controls are drawn.
	 */
	protected static final byte MAIN_INIT_MSG = 0;
	protected static final byte MAIN_INIT = 1;
	protected static final byte MAIN_APP = 16;
	protected static final byte MAIN_ERROR = 112;

	protected byte mainIdx;

	/**
	 * Counts logic steps actually executed by run(); passes skipped while a frame is pending are
	 * not counted.
	 */
	protected int cntr;

	/**
	 * Blend ids handed to gwws.setBlendMode. BLEND_HALF is never passed on; startBlendMode turns
	 * it into normal blending at alpha 0x80.
	 */
	protected static final int BLEND_NORMAL = 0;
	protected static final int BLEND_ADD = 1;
	protected static final int BLEND_SUB = 2;
	protected static final int BLEND_MUL = 3;
	protected static final int BLEND_SCREEN = 4;
	protected static final int BLEND_REVERSE = 5;
	protected static final int BLEND_HALF = 10;

	protected enum Language {
		ENGLISH,
		JAPANESE,
		CHINESE,
		ITALIAN
	}


	/**
	 * Sets up state in an order the rest depends on: debug flag, device model flags, native init,
	 * fixed density, helper objects, an unthrottled frame rate, focus for key events and cleared
	 * input. The renderer comes last, so the GL callbacks begin only after every field they read
	 * exists.
	 */
	public wwsMainA(Context context) {
		super(context);

		this.context = context;
		
		PackageManager packageManager = context.getPackageManager();
		try {
			// A missing package name lands in the catch and leaves debug logging off.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			int flags = applicationInfo.flags;
			isDebug = ((flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE);
		} catch (PackageManager.NameNotFoundException e) {
			isDebug = false;
		}

		isJNDK01 = (Build.MODEL.startsWith("JN-DK01") || Build.MODEL.startsWith("IS01") || Build.MODEL.startsWith("SH-10B"));
		isJNDK01Recreate = false;

		isL04C_SO01B = (Build.MODEL.startsWith("L-04C") || Build.MODEL.startsWith("SO-01B"));
		
		// Native setup runs once per view; pauseMain or destroyMain later call ndkFinalize on the
		// GL thread.
		ndkInitialize();
		
		density = 1.5f;
		densityInteger = (int)density;
		
		isSurfaceCreated = false;
		isSurfaceChanged = false;
		isRequestRender = false;
		calcRect = new Rect();
		sb = new StringBuilder();

		// fps 0 gives deltaTime 0, so run() performs a step on every loop pass until a subclass
		// sets a rate.
		setFrameRate(0);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// clrKey also fills kbf2 and kbf3 with all bits, so no key counts as a fresh press on the
		// first step.
		clrKey();

		lang = Language.ENGLISH;
		isIndoEuropeanLanguages = true;

		mainIdx = MAIN_INIT_MSG;
		cntr = 0;
		
		// setRenderMode is only valid after setRenderer. WHEN_DIRTY means onDrawFrame runs only
		// after requestRender from run(), not continuously.
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	private native void ndkInitialize();
	private native void ndkFinalize();
	private native void ndkPause();
	private native void surfaceCreated();
	private native int surfaceChanged(int screenWidth, int screenHeight, int dispHeight);
	private native void renderBegin();
	private native void renderEnd();
	
	
	/**
	 * Runs on the GL thread on every EGL context creation, but ib and gwws are built only the
	 * first time. Afterwards ib.recreate is called at once, or on the matched models deferred to
	 * the next pending frame. The first font cache entry is the init message, which drawMain shows
	 * before initMain has loaded the full character set. On first creation startThread does
	 * nothing because isSurfaceChanged is still false; after a context loss it can restart the
	 * worker.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceCreated();
		
		if (ib == null) {
			// The third argument is true only below Honeycomb.
			ib = new ImageBuffer(1024, 1024, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);
		} else {
			if (!isJNDK01) {
				ib.recreate();
			} else {
				isJNDK01Recreate = true;
			}
		}
		
		if (gwws == null) {
			gwws = new Graphics(ib);
			setFont(gwws, Typeface.NORMAL, FONT_SIZE_MEDIUM);
			gwws.addFontCache(getResourceString(R.string.init_msg));
		}
		
		isSurfaceCreated = true;
		initTouchControl();
		startThread();
	}

	
	/**
	 * Runs on the GL thread with the pixel size of the surface. The logical height is pinned at
	 * 480 and the width returned by the native surfaceChanged becomes dispWidth, so all drawing
	 * and layout use logical units. screenHeightReal keeps the pixel height for touch scaling.
	 * addTouchControl runs on every accepted size so the pad and fire button follow the new bottom
	 * corners.
	 */
	public void onSurfaceChanged(GL10 gl, int screenWidth, int screenHeight) {
		// Without focus, only the first landscape size is accepted
		if (!hasWindowFocus()) {
			if (isSurfaceChanged || screenWidth < screenHeight) {
				return;
			}
		}
		
		screenHeightReal = screenHeight;
		dispHeight = 480;
		dispWidth = surfaceChanged(screenWidth, screenHeight, dispHeight);

		this.screenWidth = dispWidth;
		this.screenHeight = dispHeight;
		// Shifting by one halves the size: an 800x480 logical screen gives dispCX 400 and dispCY
		// 240.
		dispCX = this.screenWidth >> 1;
		dispCY = this.screenHeight >> 1;

		addTouchControl();
		
		isSurfaceChanged = true;
		startThread();
	}

	
	/**
	 * On the matched models isSurfaceCreated stays true, so onDrawFrame and startThread do not
	 * wait for a new onSurfaceCreated after the surface is destroyed.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (!isJNDK01) {
			isSurfaceCreated = false;
		}
	}

	
	/**
	 * setFrameRate(30) gives deltaTime 1000 / 30 = 33 ms, about 30.3 steps per second; zero or a
	 * negative value turns throttling off.
	 */
	protected void setFrameRate(int fps) {
		if (fps > 0) {
			this.fps = fps;
			deltaTime = 1000 / this.fps;
		} else {
			this.fps = 0;
			deltaTime = 0;
		}
	}

	
	/**
	 * Called from both surface callbacks and from resumeProcess. The worker starts only on the
	 * last of those events, when focus, gwws, a created surface and a known size are all present
	 * and no worker exists. resumePlayTime restarts the play-time clock so time spent stopped is
	 * not counted. isRunning is set before start so the loop condition holds on its first check.
	 */
	private void startThread() {
		if (hasWindowFocus()) {
			if (thread == null && gwws != null && isSurfaceCreated && isSurfaceChanged) {
				resumePlayTime();
				thread = new Thread(this);
				isRunning = true;
				thread.start();
			}
		}
	}
	
	
	/**
	 * pausePlayTime first folds the elapsed seconds into the total. The loop clears isRunning and
	 * joins; if isRunning is true again when join returns, it repeats, and an interrupt abandons
	 * the wait. thread is set to null either way so startThread can create a new worker.
	 */
	private void stopThread() {
		if (thread != null) {
			pausePlayTime();
			finishLoop : do {
				try {
					isRunning = false;
					thread.join();
					if (!isRunning) {
						break finishLoop;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break finishLoop;
				}
			} while (true);
			thread = null;
		}
	}

	
	/**
	 * A busy loop that yields between checks. A step runs once at least deltaTime ms have passed
	 * since the previous pass that reached one; time starts at 0, so the first pass runs at once.
	 * The BGM fade advances on every such pass, even while a frame is pending, but game logic runs
	 * only after the previous frame has been drawn.
	 */
	public void run() {
		long time = 0;

		while (isRunning && thread != null) {
			if (System.currentTimeMillis() - time >= deltaTime) {
				// Fade arithmetic, for a fade toward bgmFadeVolume 80 over 30 steps: a fade-in at
				// step 15 gives 15 * 80 / 30 = 40. A fade-out at step 10 gives (30 - 10) * 80 / 30
				// = 53.
				if (bgmFadeFrame > 0) {
					bgmFadeFrameNow++;
					if (bgmFadeFrameNow < bgmFadeFrame) {
						int volume = bgmFadeVolume;
						volume = bgmFadeIn ? bgmFadeFrameNow * volume / bgmFadeFrame : (bgmFadeFrame - bgmFadeFrameNow) * volume / bgmFadeFrame;
						volume = MAX(volume, 0);
						volume = MIN(volume, 100);
						bgmVolume = volume;
						setVolumeBGM();
					} else {
						// At the end a fade-out stops the BGM. In both directions bgmVolume
						// returns to the target so the next playSoundBGM starts at the full level;
						// only a fade-in applies that level to the player.
						bgmFadeFrame = 0;
						if (!bgmFadeIn) {
							stopSoundBGM();
						}
						bgmVolume = bgmFadeVolume;
						if (bgmFadeIn) {
							setVolumeBGM();
						}
					}
				}
				
				// While a frame is pending no step runs, so procApp does not change state that is
				// still waiting to be drawn.
				if (!isRequestRender) {
					cntr++;

					if (tcm != null) {
						// The manager gets the step length in ms, which is 0 while no frame rate
						// is set.
						tcm.process(deltaTime);
					}
					getKey();
					switch (mainIdx) {
						// MAIN_INIT_MSG only advances the state, so one frame with the init
						// message is drawn before the slower initMain runs on the next step.
						case MAIN_INIT_MSG:
							mainIdx = MAIN_INIT;
							break;
						case MAIN_INIT:
							initMain();
							break;
						case MAIN_APP:
							procApp();
							break;
					}
					
					isRequestRender = true;
					requestRender();
				}
				
				// time is taken after the step, so the step's own duration adds to the interval:
				// with deltaTime 33 and a 5 ms step, steps start about 38 ms apart.
				time = System.currentTimeMillis();
			}
			Thread.yield();
		}
	}
	
	
	/**
	 * Runs on the GL thread for each requestRender. renderBegin and renderEnd bracket every frame,
	 * but drawing through gwws happens only when run() has a step waiting. Clearing
	 * isRequestRender at the end releases the worker for its next step.
	 */
	public void onDrawFrame(GL10 gl) {
		if (isSurfaceCreated && isSurfaceChanged) {
			renderBegin();
			if (isRequestRender) {
				// On the matched models the deferred ib.recreate from onSurfaceCreated happens
				// here, before ib.update.
				if (isJNDK01 && isJNDK01Recreate) {
					ib.recreate();
					isJNDK01Recreate = false;
				}
				
				ib.update();
				// Blend is reset each frame so a mode left set by drawApp does not carry into the
				// next frame.
				gwws.setBlendMode(BLEND_NORMAL);
				drawMain(gwws);
				gwws.flush();
				isRequestRender = false;
			}
			renderEnd();
		}
	}
	
	
	/**
	 * Shows the init message centred on black during the two start-up states and otherwise
	 * delegates to drawApp. The touch controls are drawn on top in every state.
	 */
	protected void drawMain(Graphics g) {
		switch (mainIdx) {
			case MAIN_INIT_MSG:
			case MAIN_INIT:
				fillAll(g, 0x000000);
				setCol(g, 0xffffff);
				drawStrC(g, getResourceString(R.string.init_msg), dispCY);
				break;
			case MAIN_APP:
				drawApp(g);
				break;
		}
		drawTouchControl(g);
	}

	
	/**
	 * Runs on the worker as the MAIN_INIT step. The charset-ascii asset is decoded as UTF-8 into
	 * the font cache. If the asset is missing, getAssetData returns null, the String constructor
	 * throws, and the catch skips only the cache step. Sound, vibration, save files and the
	 * play-time clock are set up before initApp, so a subclass may use all of them there.
	 */
	protected void initMain() {
		String strings = null;
		try {
			strings = new String(getAssetData("charset-ascii"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strings != null) {
			gwws.addFontCache(strings);
		}
		
		initSound();
		initVibration();
		initSaveData();
		resetPlayTime();
		initApp();
		
		mainIdx = MAIN_APP;
	}

	
	/**
	 * Called on the worker once per logic step in MAIN_APP, after getKey has refreshed key, ker,
	 * kes and kee.
	 */
	protected abstract void procApp();

	
	/**
	 * Called on the GL thread from drawMain while mainIdx is MAIN_APP, before the touch controls
	 * are drawn.
	 */
	protected abstract void drawApp(Graphics g);

	
	/**
	 * Called once from initMain after sound, vibration, save files and play time are ready.
	 */
	protected abstract void initApp();
	
	
	protected abstract void stopApp();

	
	/**
	 * Called from stopMain after the worker and the sounds have been suspended.
	 */
	protected abstract void pauseApp();

	
	/**
	 * Called from restartMain after the key state has been cleared.
	 */
	protected abstract void resumeApp();


	/**
	 * Receives the slot buffer positioned after the flag byte and the play time. Returning false
	 * stops save before anything is written to the file.
	 */
	protected abstract boolean saveApp(DataBuffer buffer);


	/**
	 * Called by load only for a used slot, with the buffer past the flag byte and the play time;
	 * returning false makes load fail.
	 */
	protected abstract boolean loadApp(DataBuffer buffer);


	/**
	 * Called by loadInfo before each slot is read, empty slots included.
	 */
	protected abstract void initLoadInfoApp(int index);


	/**
	 * Receives a used slot's buffer already past the flag byte and the play time, together with
	 * that play time in seconds as read from the slot.
	 */
	protected abstract boolean loadInfoApp(int index, DataBuffer buffer, int playTime);


	/**
	 * Writes option data after the flag byte that saveOption has already placed; returning false
	 * aborts the write.
	 */
	protected abstract boolean saveOptionApp(DataBuffer buffer);


	/**
	 * Called by loadOption when the option file's flag byte is nonzero.
	 */
	protected abstract boolean loadOptionApp(DataBuffer buffer);


	/**
	 * Called by loadOption instead of loadOptionApp when the flag byte is zero.
	 */
	protected abstract boolean initOptionApp();
	
	
	/**
	 * stopThread comes first and joins the worker, so no logic step runs while touch selection and
	 * sounds are being suspended.
	 */
	private void suspendProcess() {
		stopThread();
		suspendTouchControl();
		suspendSound();
	}

	
	/**
	 * Without focus nothing restarts; onWindowFocusChanged calls this again when focus arrives.
	 */
	private void resumeProcess() {
		if (hasWindowFocus()) {
			startThread();
			resumeSound();
		}
	}

	
	/**
	 * Host pause path. After the worker stops, the pending-frame flag is dropped and a task is
	 * queued to run on the GL thread. For a finishing Activity the task calls ndkFinalize and
	 * clears isSurfaceCreated so onDrawFrame stops drawing. Otherwise it calls ndkPause, except on
	 * the matched models.
	 */
	public void pauseMain() {
		suspendProcess();
		isRequestRender = false;
		queueEvent(new Runnable() {
			public void run() {
				if (context != null
				&& context instanceof Activity
				&& ((Activity)context).isFinishing()) {
					ndkFinalize();
					isSurfaceCreated = false;
				} else {
					if (!isJNDK01) {
						ndkPause();
					}
				}
			}
		});
		onPause();
	}
	
	
	/**
	 * GLSurfaceView.onResume comes first, then the worker and BGM restart if the window has focus.
	 */
	public void resumeMain() {
		onResume();
		resumeProcess();
	}

	
	/**
	 * Clearing keys first means input held before the restart does not count as a fresh press
	 * afterwards.
	 */
	public void restartMain() {
		clrKey();
		resumeApp();
	}

	
	public void stopMain() {
		suspendProcess();
		pauseApp();
	}
	
	
	/**
	 * Ends the whole process, and nothing after the kill runs. On most devices the kill is queued
	 * on the GL thread after ndkFinalize. On the matched models the process is killed right away
	 * from the calling thread, without finalizing.
	 */
	public void destroyMain() {
		suspendProcess();
		isRequestRender = false;
		if (!isJNDK01 && !isL04C_SO01B) {
			queueEvent(new Runnable() {
				public void run() {
					ndkFinalize();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
		if (isJNDK01 || isL04C_SO01B) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	
	/**
	 * ib.optimize is queued to the GL thread, where ib's other rendering calls are made.
	 */
	public void lowMemoryMain() {
		if (ib != null) {
			queueEvent(new Runnable() {
				public void run() {
					ib.optimize();
				}
			});
		}
	}
	
	
	/**
	 * Focus gates the worker: losing focus suspends logic and sound, and gaining it resumes them
	 * if the surface is ready.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			resumeProcess();
		} else {
			suspendProcess();
		}
	}
	
	
	/**
	 * Only an Activity context can be finished; with any other context this does nothing.
	 */
	protected void quit() {
		if (context != null
		&& context instanceof Activity) {
			((Activity)context).finish();
		}
	}

	
	/**
	 * keyEvt holds the keys currently down, and keyEvtBuf also latches them, so a press and
	 * release that both fall between two steps still reaches getKey once. BACK and MENU down
	 * events are consumed so the system does not act on them, and the game sees them as KEYB_BACK
	 * and KEYB_MENU.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		int k = convertKeyCode(keyCode);
		keyEvt |= k;
		keyEvtBuf |= k;
		if (msg.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	
	/**
	 * Only the live state is cleared; getKey drops the latch in keyEvtBuf on the next step.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		keyEvt &= ~convertKeyCode(keyCode);
	    return super.onKeyUp(keyCode, msg);
	}

	
	/**
	 * Trackball events are consumed and ignored.
	 */
	public boolean onTrackballEvent(MotionEvent e) {
	    return true;
	}
	
	
	/**
	 * Several keys share a bit: W and DPAD_UP both map to KEYB_UP, and SPACE, ENTER, F and
	 * DPAD_CENTER all map to KEYB_FIRE. Unlisted codes give KEYB_NONE, and KEYB_A and KEYB_B are
	 * never produced here.
	 */
	private int convertKeyCode(int keyCode) {
		int k = KEYB_NONE;
		switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
				k |= KEYB_HOME;
				break;
			case KeyEvent.KEYCODE_BACK:
				k |= KEYB_BACK;
				break;
			case KeyEvent.KEYCODE_0:
				k |= KEYB_0;
				break;
			case KeyEvent.KEYCODE_1:
				k |= KEYB_1;
				break;
			case KeyEvent.KEYCODE_2:
				k |= KEYB_2;
				break;
			case KeyEvent.KEYCODE_3:
				k |= KEYB_3;
				break;
			case KeyEvent.KEYCODE_4:
				k |= KEYB_4;
				break;
			case KeyEvent.KEYCODE_5:
				k |= KEYB_5;
				break;
			case KeyEvent.KEYCODE_6:
				k |= KEYB_6;
				break;
			case KeyEvent.KEYCODE_7:
				k |= KEYB_7;
				break;
			case KeyEvent.KEYCODE_8:
				k |= KEYB_8;
				break;
			case KeyEvent.KEYCODE_9:
				k |= KEYB_9;
				break;
			case KeyEvent.KEYCODE_STAR:
				k |= KEYB_S;
				break;
			case KeyEvent.KEYCODE_POUND:
				k |= KEYB_P;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				k |= KEYB_UP;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				k |= KEYB_DOWN;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				k |= KEYB_LEFT;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				k |= KEYB_RIGHT;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				k |= KEYB_FIRE;
				break;
			case KeyEvent.KEYCODE_A:
				k |= KEYB_LEFT;
				break;
			case KeyEvent.KEYCODE_D:
				k |= KEYB_RIGHT;
				break;
			case KeyEvent.KEYCODE_E:
				k |= KEYB_Y;
				break;
			case KeyEvent.KEYCODE_F:
				k |= KEYB_FIRE;
				break;
			case KeyEvent.KEYCODE_Q:
				k |= KEYB_X;
				break;
			case KeyEvent.KEYCODE_S:
				k |= KEYB_DOWN;
				break;
			case KeyEvent.KEYCODE_W:
				k |= KEYB_UP;
				break;
			case KeyEvent.KEYCODE_SPACE:
				k |= KEYB_FIRE;
				break;
			case KeyEvent.KEYCODE_ENTER:
				k |= KEYB_FIRE;
				break;
			case KeyEvent.KEYCODE_DEL:
				k |= KEYB_BACK;
				break;
			case KeyEvent.KEYCODE_MENU:
				k |= KEYB_MENU;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				k |= KEYB_SEARCH;
				break;
			case KeyEvent.KEYCODE_BUTTON_X:
				k |= KEYB_X;
				break;
			case KeyEvent.KEYCODE_BUTTON_Y:
				k |= KEYB_Y;
				break;
			case KeyEvent.KEYCODE_BUTTON_L1:
				k |= KEYB_L;
				break;
			case KeyEvent.KEYCODE_BUTTON_R1:
				k |= KEYB_R;
				break;
			case KeyEvent.KEYCODE_BUTTON_START:
				k |= KEYB_START;
				break;
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				k |= KEYB_SELECT;
				break;
		}
		return k;
	}

	
	/**
	 * True if any bit of keyCode is set in data; for example, checkKey(kes, KEYB_FIRE | KEYB_5)
	 * holds for either key.
	 */
	protected static boolean checkKey(int data, int keyCode) {
		return ((data & keyCode) != KEYB_NONE);
	}
	

	/**
	 * Builds the per-step masks. key is the live keys, touch keys and latched presses combined;
	 * ker repeats held keys; kes holds only keys newly down since the last step; kee repeats at a
	 * fixed interval. For UP held from step 1, ker has UP at step 1, is empty on steps 2 to 5, has
	 * UP at step 6, then every second step. kee has UP at steps 1, 6 and 11.
	 */
	private void getKey() {
		key = keyEvt;

		key |= getTouchControlKey();

		key |= keyEvtBuf;
		// The latch is reset to the live state, so a key released between two steps still appears
		// in key on that one step.
		if (keyEvtBuf != keyEvt) {
			keyEvtBuf = keyEvt;
		}
		ker = key;
		// A bit already in kbf is held, so it is masked out until the wait runs out, while newly
		// pressed bits pass through at once.
		if ((ker & kbf) != KEYB_NONE) {
			ker &= ~kbf;
			kbf = key;
			kwait++;
			if (kfirst) {
				if (kwait >= KEY_FRAMES_FIRST) {
					ker = key;
					kwait = 0;
					kfirst = false;
				}
			} else {
				if (kwait >= KEY_FRAMES) {
					ker = key;
					kwait = 0;
				}
			}
		} else {
			kbf = ker;
			kwait = 0;
			kfirst = true;
		}

		// kbf2 starts as all ones after clrKey, so keys already down at that point count only once
		// they have been released and pressed again.
		kes = key & ~kbf2;
		kbf2 = key;

		kee = key;
		// Same shape as ker, with the single interval KEY_FRAMES_EQUAL and no separate first
		// delay.
		if ((kee & kbf3) != KEYB_NONE) {
			kee &= ~kbf3;
			kbf3 = key;
			kwait2++;
			if (kwait2 >= KEY_FRAMES_EQUAL) {
				kee = key;
				kwait2 = 0;
			}
		} else {
			kbf3 = kee;
			kwait2 = 0;
		}
		
		// Each mask goes to the touch manager with its own repeat mode, and the raw mask goes
		// again as ENABLE.
		if (tcm != null) {
			tcm.dispatchKeyEvent(key, TouchControlManager.KeyRepeat.RAW);
			tcm.dispatchKeyEvent(ker, TouchControlManager.KeyRepeat.REPEAT);
			tcm.dispatchKeyEvent(kes, TouchControlManager.KeyRepeat.ONCE);
			tcm.dispatchKeyEvent(kee, TouchControlManager.KeyRepeat.EQUAL);
			tcm.dispatchKeyEvent(key, TouchControlManager.KeyRepeat.ENABLE);
		}
	}
	

	/**
	 * Resets every input mask and counter. The final two lines set every bit of kbf2 and kbf3, so
	 * keys already held fire neither kes nor kee right away.
	 */
	protected void clrKey() {
		keyEvt = KEYB_NONE;
		keyEvtBuf = KEYB_NONE;
		key = KEYB_NONE;
		ker = KEYB_NONE;
		kes = KEYB_NONE;
		kee = KEYB_NONE;
		kbf = KEYB_NONE;
		kbf2 = KEYB_NONE;
		kbf3 = KEYB_NONE;
		kwait = 0;
		kwait2 = 0;
		kfirst = true;
		kbf2 |= ~KEYB_NONE;
		kbf3 |= ~KEYB_NONE;
	}
	
	
	/**
	 * One bit per logical key. KEYB_B is bit 31, the sign bit, so masks can be negative; tests
	 * compare against KEYB_NONE rather than checking for greater than zero.
	 */
	protected static final int KEYB_UP = 1 << 12;
	protected static final int KEYB_DOWN = 1 << 15;
	protected static final int KEYB_LEFT = 1 << 13;
	protected static final int KEYB_RIGHT = 1 << 14;
	protected static final int KEYB_FIRE = 1 << 16;
	protected static final int KEYB_GAME = KEYB_UP | KEYB_DOWN | KEYB_LEFT | KEYB_RIGHT | KEYB_FIRE;
	protected static final int KEYB_0 = 1 << 0;
	protected static final int KEYB_1 = 1 << 1;
	protected static final int KEYB_2 = 1 << 2;
	protected static final int KEYB_3 = 1 << 3;
	protected static final int KEYB_4 = 1 << 4;
	protected static final int KEYB_5 = 1 << 5;
	protected static final int KEYB_6 = 1 << 6;
	protected static final int KEYB_7 = 1 << 7;
	protected static final int KEYB_8 = 1 << 8;
	protected static final int KEYB_9 = 1 << 9;
	protected static final int KEYB_P = 1 << 11;
	protected static final int KEYB_S = 1 << 10;
	protected static final int KEYB_NUMPAD = KEYB_0 | KEYB_1 | KEYB_2 | KEYB_3 | KEYB_4 | KEYB_5 | KEYB_6 | KEYB_7 | KEYB_8 | KEYB_9 | KEYB_S | KEYB_P;
	protected static final int KEYB_A = 1 << 30;
	protected static final int KEYB_B = 1 << 31;
	protected static final int KEYB_X = 1 << 24;
	protected static final int KEYB_Y = 1 << 25;
	protected static final int KEYB_START = 1 << 28;
	protected static final int KEYB_SELECT = 1 << 29;
	protected static final int KEYB_SEARCH = 1 << 23;
	protected static final int KEYB_L = 1 << 26;
	protected static final int KEYB_R = 1 << 27;
	protected static final int KEYB_GAMEEX = KEYB_X | KEYB_Y | KEYB_L | KEYB_R;
	protected static final int KEYB_BACK = 1 << 20;
	protected static final int KEYB_MENU = 1 << 21;
	protected static final int KEYB_HOME = 1 << 22;
	protected static final int KEYB_SYSTEM = KEYB_BACK | KEYB_MENU | KEYB_HOME | KEYB_SEARCH;
	protected static final int KEYB_SOFT = KEYB_A | KEYB_B;
	protected static final int KEYB_NONE = 0;
	protected static final int KEYB_ANY = ~0;
	protected static final int KEYB_GAMESYS = KEYB_START | KEYB_SELECT;

	/**
	 * Counts in logic steps, not milliseconds: the first repeat of ker comes after 5 steps and
	 * later ones every 2, while kee repeats every 5.
	 */
	static final int KEY_FRAMES_FIRST = 5;
	static final int KEY_FRAMES = 2;
	static final int KEY_FRAMES_EQUAL = 5;
	/**
	 * keyEvt and keyEvtBuf are written by the key callbacks and read by getKey on the worker; the
	 * remaining masks are recomputed each step. key is the merged state, ker its repeat form, kes
	 * the newly-pressed form and kee the fixed-interval form.
	 */
	private int keyEvtBuf;
	private int keyEvt;
	protected int key;
	protected int ker;
	protected int kes;
	protected int kee;
	private int kbf;
	private int kbf2;
	private int kbf3;
	private int kwait;
	private int kwait2;
	private boolean kfirst;
	
	
	/**
	 * The manager, direction pad and fire button are created once and kept across surface changes;
	 * tcbcimg holds the fire button's normal and selected images.
	 */
	private TouchControlManager tcm;
	private TouchControlDirection tcd;
	private TouchControlButton tcbc;
	private ImageBuffer.Image[] tcbcimg;
	/**
	 * Set by the callback when the front face gets a SELECTED event and consumed by
	 * isTouchFullScreen. It is cleared whenever controls are added or toggled.
	 */
	private boolean isFullScreenTouch;

	
	/**
	 * The callback sends back-face events to procTouchFullScreenBack and records a front-face
	 * selection in isFullScreenTouch. It returns true for other front events and false for any
	 * other face.
	 */
	private void initTouchControl() {
		if (tcm == null) {
			tcm = new TouchControlManager(context, density);
			tcm.setCallback(new TouchControlManager.Callback() {
				@Override
				public boolean onTouchFullScreen(TouchControlManager.Event event, TouchControlManager.Face face, float x, float y) {
					boolean result = true;
					if (face == TouchControlManager.Face.BACK) {
						result = procTouchFullScreenBack(event, x, y);
					} else if (event == TouchControlManager.Event.SELECTED && face == TouchControlManager.Face.FRONT) {
						isFullScreenTouch = true;
					} else if (face != TouchControlManager.Face.FRONT) {
						result = false;
					}
					return result;
				}
			});
		}
	}

	
	/**
	 * The first call builds the pad and fire button, both disabled and hidden until a subclass
	 * enables them; later calls only move them, since screenWidth and screenHeight may have
	 * changed. With density 1.5 the pad centre sits 30 plus half the pad width in from the left
	 * and the same distance up from the bottom. A 100-wide pad on a 480-high screen centres at
	 * (80, 400).
	 */
	private void addTouchControl() {
		if (tcd == null) {
			tcd = new TouchControlDirection();
			tcm.add(tcd);
			tcd.setDirectionImage(ib.add(new ImageBuffer.ResourceBitmapSource(getResources(), R.drawable.dirkey1)), 0.73f);
			tcd.setCenter(getDensityScale(20) + tcd.getWidth() * 0.5f, screenHeight - getDensityScale(20) - tcd.getWidth() * 0.5f);
			tcd.setPointerImage(ib.add(new ImageBuffer.ResourceBitmapSource(getResources(), R.drawable.pointer)));
			tcd.setEnable(false);
			tcd.setVisible(false);
		} else {
			tcd.setCenter(getDensityScale(20) + tcd.getWidth() * 0.5f, screenHeight - getDensityScale(20) - tcd.getWidth() * 0.5f);
		}
		if (tcbc == null) {
			if (tcbcimg == null) {
				tcbcimg = new ImageBuffer.Image[2];
				tcbcimg[0] = ib.add(new ImageBuffer.ResourceBitmapSource(getResources(), R.drawable.firekey1));
				tcbcimg[1] = ib.add(new ImageBuffer.ResourceBitmapSource(getResources(), R.drawable.firekey2));
			}
			tcbc = new TouchControlButton();
			tcbc.setDrawCallback(new TouchControlButton.DrawCallback() {
				@Override
				public void onDrawButton(Graphics g, int id, int x, int y, int w, int h, Rect rect, String msg, ImageBuffer.Image img, int tp, boolean enb, boolean sel, boolean frs) {
					// On models matched by these prefixes the fire button is not drawn while
					// isNavigationHiddenNo is true.
					if (Build.MODEL.startsWith("R800") || Build.MODEL.startsWith("SO-01D")) {
						if (isNavigationHiddenNo()) {
							return;
						}
					}
					// Alpha rises with tp: tp 0 gives 0x40 and tp 0xff gives 0x7f + 0x40 = 0xbf.
					// Alpha is set back to opaque afterwards.
					g.setAlpha(((tp & 0xff) >> 1 & 0xff) + 0x40);
					drawImg(g, tcbcimg[sel ? 1 : 0], x, y);
					g.setAlpha(0xff);
				}
			});
			tcm.add(tcbc);
			// The fire button sits in the bottom-right corner, getDensityScale(30) = 45 pixels in
			// from both edges, and uses EQUAL repeat.
			tcbc.add(KEYB_FIRE, screenWidth - tcbcimg[0].width - getDensityScale(30), screenHeight - tcbcimg[0].height - getDensityScale(30), tcbcimg[0].width, tcbcimg[0].height, getContext().getString(R.string.menu_decision), null, true, false, TouchControlManager.KeyRepeat.EQUAL);
			tcbc.setEnable(false);
			tcbc.setVisible(false);
		} else {
			tcbc.setRect(KEYB_FIRE, screenWidth - tcbcimg[0].width - getDensityScale(30), screenHeight - tcbcimg[0].height - getDensityScale(30), tcbcimg[0].width, tcbcimg[0].height);
		}
	}
	

	/**
	 * Returns the manager's id for the control, or -1 when there is no manager or no control; any
	 * pending full-screen touch is dropped.
	 */
	protected int addTouchControl(TouchControlBase control) {
		int result = -1;
		if (tcm != null && control != null) {
			result = tcm.add(control);
			isFullScreenTouch = false;
		}
		return result;
	}

	
	/**
	 * Returns false while the manager does not exist yet.
	 */
	protected boolean removeTouchControl(int id) {
		return tcm != null ? tcm.remove(id) : false;
	}
	
	
	protected boolean removeTouchControl(TouchControlBase control) {
		return tcm != null ? tcm.remove(control) : false;
	}
	
	
	/**
	 * Enabling with updateMode false moves the pad back to its default bottom-left centre;
	 * disabling also hides it.
	 */
	protected void setTouchDirectionEnable(boolean enable, boolean updateMode) {
		if (tcd != null) {
			if (enable) {
				tcd.setCenterUpdateMode(updateMode);
				if (!updateMode) {
					tcd.setCenter(getDensityScale(20) + tcd.getWidth() * 0.5f, screenHeight - getDensityScale(20) - tcd.getWidth() * 0.5f);
				}
			}
			tcd.setEnable(enable);
			tcd.setVisible(enable);
			isFullScreenTouch = false;
		}
	}

	
	/**
	 * Enabling recomputes the button rectangle from the current screen size; disabling also hides
	 * the button.
	 */
	protected void setTouchFireButtonEnable(boolean enable) {
		if (tcbc != null) {
			if (enable) {
				tcbc.setRect(KEYB_FIRE, screenWidth - tcbcimg[0].width - getDensityScale(30), screenHeight - tcbcimg[0].height - getDensityScale(30), tcbcimg[0].width, tcbcimg[0].height);
			}
			tcbc.setEnable(enable);
			tcbc.setVisible(enable);
			isFullScreenTouch = false;
		}
	}

	
	protected void setTouchFireButtonDrawCallback(TouchControlButton.DrawCallback callback) {
		if (tcbc != null) {
			tcbc.setDrawCallback(callback);
		}
	}
	
	
	/**
	 * By default back-face touches are ignored; an override's return value becomes the callback's
	 * result.
	 */
	protected boolean procTouchFullScreenBack(TouchControlManager.Event event, float x, float y) {
		return false;
	}
	
	
	/**
	 * Read-once flag: returns true once after a front selection, then false until the next one.
	 */
	protected boolean isTouchFullScreen() {
		boolean result = false;
		if (isFullScreenTouch) {
			isFullScreenTouch = false;
			result = true;
		}
		return result;
	}
	
	
	private void drawTouchControl(Graphics g) {
		if (tcm != null) {
			tcm.onDraw(g);
		}
	}
	
	
	/**
	 * Both axes are scaled by dispHeight / screenHeightReal, which keeps the aspect ratio: on a
	 * 1280x720 surface a touch at (1280, 720) becomes about (853, 480). Events are always
	 * consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (tcm != null) {
			int action = event.getAction();
			float x = event.getX() * dispHeight / screenHeightReal;
			float y = event.getY() * dispHeight / screenHeightReal;
			tcm.dispatchTouchEvent(action, x, y);
		}
		return true;
	}
	
	
	/**
	 * Clears any selection so a touch held during suspension does not stay pressed.
	 */
	private void suspendTouchControl() {
		if (tcm != null) {
			tcm.clearSelect();
		}
	}
	

	/**
	 * Converts the pad result and the fire button into key bits for getKey. On the matched models
	 * nothing is reported while isNavigationHiddenNo is true.
	 */
	private int getTouchControlKey() {
		int k = KEYB_NONE;
		if (Build.MODEL.startsWith("R800") || Build.MODEL.startsWith("SO-01D")) {
			if (isNavigationHiddenNo()) {
				return k;
			}
		}
		
		if (tcd != null && tcd.isEnable()) {
			if (tcd.checkResult(TouchControlDirection.UP)) {
				k |= KEYB_UP;
			}
			if (tcd.checkResult(TouchControlDirection.DOWN)) {
				k |= KEYB_DOWN;
			}
			if (tcd.checkResult(TouchControlDirection.LEFT)) {
				k |= KEYB_LEFT;
			}
			if (tcd.checkResult(TouchControlDirection.RIGHT)) {
				k |= KEYB_RIGHT;
			}
		}
		if (tcbc != null && tcbc.isEnable()) {
			if (tcbc.isChecked(KEYB_FIRE)) {
				k |= KEYB_FIRE;
			}
		}
		return k;
	}
	
	
	/**
	 * Requires initTouchControl to have run, since tcm is used without a null check. On the
	 * matched models it sends KEYB_ANY with ENABLE.
	 */
	protected void checkTouchControlKeyEnable() {
		if (Build.MODEL.startsWith("R800") || Build.MODEL.startsWith("SO-01D")) {
			if (isNavigationHiddenNo()) {
				tcm.dispatchKeyEvent(KEYB_ANY, TouchControlManager.KeyRepeat.ENABLE);
			}
		}
	}
	
	
	// Reads Configuration.navigationHidden by reflection; true when the navigation is not hidden
	private boolean isNavigationHiddenNo() {
		// The lookup runs once; after a failure the cached fields stay null and every later call
		// returns false.
		if (!isNavigationHiddenInit) {
			try {
				configuration = getResources().getConfiguration();
				Class<?> configClass = configuration.getClass();
				navigationHidden = configClass.getField("navigationHidden");
				NAVIGATIONHIDDEN_NO = configClass.getField("NAVIGATIONHIDDEN_NO").getInt(null);
			} catch (Exception e) {
				configuration = null;
				navigationHidden = null;
			}
			isNavigationHiddenInit = true;
		}
		if (configuration != null && navigationHidden != null) {
			try {
				if (navigationHidden.getInt(configuration) == NAVIGATIONHIDDEN_NO) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
	

	
	/**
	 * The whole array becomes the image source.
	 */
	protected ImageBuffer.Image getImage(byte[] data) {
		return ib.add(new ImageBuffer.ByteArrayBitmapSource(data, 0, data.length));
	}


	/**
	 * data is patched in place before it is decoded.
	 */
	protected ImageBuffer.Image getImage(byte[] data, byte[] palette) {
		return getImage(makePaletteImageData(data, palette));
	}


	// Replaces the PLTE chunk data and its CRC of a PNG with the given palette
	protected byte[] makePaletteImageData(byte[] data, byte[] palette) {
		// palette layout: byte 0 is the entry count, followed by count * 3 RGB bytes and then 4
		// CRC bytes. With palette[0] = 16, paletteLen is 48, at most 48 bytes replace the chunk
		// data, and palette[49] to palette[52] overwrite the CRC after the chunk's full dataLen.
		// Only the first PLTE match is changed, and data comes back unchanged if there is none. A
		// match must lie past the first 4 bytes, because the length is read from the bytes before
		// it.
		for (int i = 0; i < data.length - 4; i++) {
			if (data[i + 0] == 'P'
			&&  data[i + 1] == 'L'
			&&  data[i + 2] == 'T'
			&&  data[i + 3] == 'E') {
				// Big-endian chunk length, taken from the 4 bytes preceding the type.
				int dataLen = (data[i - 4] & 0xff) << 24 | (data[i - 3] & 0xff) << 16 | (data[i - 2] & 0xff) <<  8 | (data[i - 1] & 0xff);
				int paletteLen = (palette[0] & 0xff) * 3;
				int len = dataLen >= paletteLen ? paletteLen : dataLen;
				for (int j = 0; j < len; j++) {
					data[i + 4 + j] = palette[j + 1];
				}
				for (int j = 0; j < 4; j++) {
					data[i + 4 + dataLen + j] = palette[paletteLen + 1 + j];
				}
				break;
			}
		}
		return data;
	}
	
	
	protected ImageBuffer.Image getImageReverse(byte[] data) {
		// Inverts every palette byte, so 0x10 becomes 0xef. It then recomputes the CRC over type
		// and data (dataLen + 4 bytes from i) and writes it big-endian after the data.
		for (int i = 0; i < data.length - 4; i++) {
			if (data[i + 0] == 'P'
			&&  data[i + 1] == 'L'
			&&  data[i + 2] == 'T'
			&&  data[i + 3] == 'E') {
				int dataLen = (data[i - 4] & 0xff) << 24 | (data[i - 3] & 0xff) << 16 | (data[i - 2] & 0xff) <<  8 | (data[i - 1] & 0xff);
				for (int j = 0; j < dataLen; j++) {
					data[i + 4 + j] = (byte)((~data[i + 4 + j]) & 0xff);
				}
				int crc = makePNGCRC(data, i, dataLen + 4);
				data[i + 4 + dataLen]     = (byte)((crc >> 24) & 0xff);
				data[i + 4 + dataLen + 1] = (byte)((crc >> 16) & 0xff);
				data[i + 4 + dataLen + 2] = (byte)((crc >> 8) & 0xff);
				data[i + 4 + dataLen + 3] = (byte)((crc >> 0) & 0xff);
				break;
			}
		}
		return getImage(data);
	}
	

	protected ImageBuffer.Image getImageGray(byte[] data, int r, int g, int b) {
		for (int i = 0; i < data.length - 4; i++) {
			if (data[i + 0] == 'P'
			&&  data[i + 1] == 'L'
			&&  data[i + 2] == 'T'
			&&  data[i + 3] == 'E') {
				int dataLen = (data[i - 4] & 0xff) << 24 | (data[i - 3] & 0xff) << 16 | (data[i - 2] & 0xff) <<  8 | (data[i - 1] & 0xff);
				for (int j = 0, pi = dataLen / 3; j < pi; j++) {
					// The weights sum to 256, so the shift by 8 yields 0 to 255: (200, 100, 50)
					// gives (15400 + 15000 + 1450) >> 8 = 124. Each channel is then scaled by r, g
					// or b over 256, so 256 keeps the gray and 128 halves it.
					int gray = ((data[i + 4 + j * 3 + 0] & 0xff) * 77 + (data[i + 4 + j * 3 + 1] & 0xff) * 150 + (data[i + 4 + j * 3 + 2] & 0xff) * 29) >> 8 & 0xff;
					data[i + 4 + j * 3 + 0] = (byte)((gray * r) >> 8);
					data[i + 4 + j * 3 + 1] = (byte)((gray * g) >> 8);
					data[i + 4 + j * 3 + 2] = (byte)((gray * b) >> 8);
				}
				int crc = makePNGCRC(data, i, dataLen + 4);
				data[i + 4 + dataLen]     = (byte)((crc >> 24) & 0xff);
				data[i + 4 + dataLen + 1] = (byte)((crc >> 16) & 0xff);
				data[i + 4 + dataLen + 2] = (byte)((crc >> 8) & 0xff);
				data[i + 4 + dataLen + 3] = (byte)((crc >> 0) & 0xff);
				break;
			}
		}
		return getImage(data);
	}


	protected ImageBuffer.Image getImageSubtractHalf(byte[] data) {
		for (int i = 0; i < data.length - 4; i++) {
			if (data[i + 0] == 'P'
			&&  data[i + 1] == 'L'
			&&  data[i + 2] == 'T'
			&&  data[i + 3] == 'E') {
				int dataLen = (data[i - 4] & 0xff) << 24 | (data[i - 3] & 0xff) << 16 | (data[i - 2] & 0xff) <<  8 | (data[i - 1] & 0xff);
				for (int j = 0; j < dataLen; j++) {
					// Masking first keeps only bits 1 to 7, so the result is 0 to 127 even for
					// bytes that are negative in Java: 0xff becomes 0x7f.
					data[i + 4 + j] = (byte)(((data[i + 4 + j] & 0xfe) >> 1));
				}
				int crc = makePNGCRC(data, i, dataLen + 4);
				data[i + 4 + dataLen]     = (byte)((crc >> 24) & 0xff);
				data[i + 4 + dataLen + 1] = (byte)((crc >> 16) & 0xff);
				data[i + 4 + dataLen + 2] = (byte)((crc >> 8) & 0xff);
				data[i + 4 + dataLen + 3] = (byte)((crc >> 0) & 0xff);
				break;
			}
		}
		return getImage(data);
	}

	
	// CRC-32 table used for PNG chunk checksums
	private static long pngCRCTable[] = new long[256];
	static {
		// Each entry is the byte value run through 8 rounds of the reflected CRC-32 division used
		// by PNG.
		for (int n = 0; n < 256; n++) {
			long c = n;
			for(int k = 0; k < 8; k++) {
				if ((c & 1) != 0) {
					c = 0xedb88320L ^ (c >>> 1);
				} else {
					c = c >>> 1;
				}
			}
			pngCRCTable[n] = c;
		}
	}
	
	
	/**
	 * Computes the PNG CRC: start with all ones, fold in each byte through the table, and invert
	 * at the end. The & 0xff drops the sign extension of negative bytes before indexing.
	 */
	private static int makePNGCRC(byte[] data, int pos, int len) {
		long c = 0xffffffffL;
		for (int n = 0; n < len; n++) {
		    c = pngCRCTable[(int)(c ^ data[pos + n]) & 0xff] ^ (c >>> 8);
		}
		return (int)(c ^ 0xffffffffL);
	}


	protected ImageBuffer.Image getResourceBitmap(int id) {
		return ib.add(new ImageBuffer.ResourceBitmapSource(getResources(), id));
	}
	
	
	protected ImageBuffer.Image getResourceBitmap(String fileName) {
		// Looks the drawable up by name in the package of the runtime class, which is the
		// subclass's package.
		return ib.add(new ImageBuffer.ResourceBitmapSource(getResources(), getResources().getIdentifier(fileName, "drawable", getClass().getPackage().getName())));
	}
	
	
	/**
	 * A null image is ignored.
	 */
	protected void releaseImage(ImageBuffer.Image image) {
		if (image != null) {
			ib.remove(image);
		}
	}
	

	/**
	 * Reads a raw resource fully into an array sized by the descriptor length; the result is null
	 * if the resource cannot be opened or read. The stream and the descriptor are closed in every
	 * case.
	 */
	protected byte[] getResourceData(int id) {
		byte[] ret = null;
		AssetFileDescriptor afd = null;
		try {
			afd = getResources().openRawResourceFd(id);
		} catch (Exception e) {
		}
		if (afd != null) {
			ret = new byte[(int)afd.getLength()];
			FileInputStream is = null;
			try {
				is = afd.createInputStream();
				is.read(ret, 0, ret.length);
			} catch (Exception e) {
				ret = null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
			}
		}
		try {
			if (afd != null) {
				afd.close();
			}
		} catch (Exception e) {
		}
		return ret;
	}


	protected byte[] getResourceData(String fileName, String defType) {
		return getResourceData(getResources().getIdentifier(fileName, defType, getClass().getPackage().getName()));
	}
	
	
	protected byte[] getResourceData(String fileName) {
		return getResourceData(fileName, "raw");
	}


	/**
	 * getIdentifier returns 0 when no resource of that name and type exists.
	 */
	protected int getResourceID(String fileName, String defType) {
		return getResources().getIdentifier(fileName, defType, getClass().getPackage().getName());
	}
	
	
	protected int getResourceID(String fileName) {
		return getResourceID(fileName, "raw");
	}

	
	/**
	 * The array size comes from available(); a missing asset or a read error gives null.
	 */
	protected byte[] getAssetData(String fileName) {
		byte[] ret = null;
		InputStream is = null;
		try {
			is = getResources().getAssets().open(fileName);
			ret = new byte[is.available()];
			is.read(ret, 0, ret.length);
		} catch (Exception e) {
			ret = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	
	protected void drawImg(Graphics g, ImageBuffer.Image img, int x, int y) {
		if (img != null) {
			g.drawImage(img, x, y);
		}
	}


	/**
	 * tp is one of the TRANS_ values, applied to the whole image.
	 */
	protected void drawImg(Graphics g, ImageBuffer.Image img, int x, int y, int tp) {
		if (img != null) {
			g.drawRegion(img, 0, 0, img.width, img.height, tp, x, y);
		}
	}


	protected void drawImg(Graphics g, ImageBuffer.Image img, int sx, int sy, int sw, int sh, int x, int y) {
		if (img != null) {
			g.drawRegion(img, sx, sy, sw, sh, TRANS_NONE, x, y);
		}
	}


	protected void drawImg(Graphics g, ImageBuffer.Image img, int sx, int sy, int sw, int sh, int x, int y, int tp) {
		if (img != null) {
			g.drawRegion(img, sx, sy, sw, sh, tp, x, y);
		}
	}


	protected void drawImg(Graphics g, ImageBuffer.Image img, Rect rect, int x, int y) {
		if (img != null) {
			g.drawRegion(img, rect, TRANS_NONE, x, y);
		}
	}


	protected void drawImg(Graphics g, ImageBuffer.Image img, Rect rect, int x, int y, int tp) {
		if (img != null) {
			g.drawRegion(img, rect, tp, x, y);
		}
	}


	/**
	 * Transform ids passed to drawRegion; getTransformCombine composes them.
	 */
	protected static final int TRANS_NONE = 0;
	protected static final int TRANS_MIRROR_ROT180 = 1;
	protected static final int TRANS_MIRROR = 2;
	protected static final int TRANS_ROT180 = 3;
	protected static final int TRANS_MIRROR_ROT270 = 4;
	protected static final int TRANS_ROT90 = 5;
	protected static final int TRANS_ROT270 = 6;
	protected static final int TRANS_MIRROR_ROT90 = 7;
	
	
	/**
	 * Composes transOrg followed by trans. TRANS_NONE as trans returns transOrg, while TRANS_NONE
	 * or an unknown value as transOrg matches no case and returns trans. For example, ROT90 then
	 * ROT90 gives ROT180, and MIRROR then MIRROR gives NONE.
	 */
	protected int getTransformCombine(int transOrg, int trans) {
		if (trans == TRANS_NONE) {
			trans = transOrg;
		} else {
			switch (transOrg) {
				case TRANS_MIRROR_ROT180:
					switch (trans) {
						case TRANS_MIRROR_ROT180:	trans = TRANS_NONE;			break;
						case TRANS_MIRROR:			trans = TRANS_ROT180;		break;
						case TRANS_ROT180:			trans = TRANS_MIRROR;		break;
						case TRANS_MIRROR_ROT270:	trans = TRANS_ROT90;		break;
						case TRANS_ROT90:			trans = TRANS_MIRROR_ROT270;break;
						case TRANS_ROT270:			trans = TRANS_MIRROR_ROT90;	break;
						case TRANS_MIRROR_ROT90:	trans = TRANS_ROT270;		break;
					}
					break;
				case TRANS_MIRROR:
					switch (trans) {
						case TRANS_MIRROR_ROT180:	trans = TRANS_ROT180;		break;
						case TRANS_MIRROR:			trans = TRANS_NONE;			break;
						case TRANS_ROT180:			trans = TRANS_MIRROR_ROT180;break;
						case TRANS_MIRROR_ROT270:	trans = TRANS_ROT270;		break;
						case TRANS_ROT90:			trans = TRANS_MIRROR_ROT90;	break;
						case TRANS_ROT270:			trans = TRANS_MIRROR_ROT270;break;
						case TRANS_MIRROR_ROT90:	trans = TRANS_ROT90;		break;
					}
					break;
				case TRANS_ROT180:
					switch (trans) {
						case TRANS_MIRROR_ROT180:	trans = TRANS_MIRROR;		break;
						case TRANS_MIRROR:			trans = TRANS_MIRROR_ROT180;break;
						case TRANS_ROT180:			trans = TRANS_NONE;			break;
						case TRANS_MIRROR_ROT270:	trans = TRANS_MIRROR_ROT90;	break;
						case TRANS_ROT90:			trans = TRANS_ROT270;		break;
						case TRANS_ROT270:			trans = TRANS_ROT90;		break;
						case TRANS_MIRROR_ROT90:	trans = TRANS_MIRROR_ROT270;break;
					}
					break;
				case TRANS_MIRROR_ROT270:
					switch (trans) {
						case TRANS_MIRROR_ROT180:	trans = TRANS_ROT270;		break;
						case TRANS_MIRROR:			trans = TRANS_ROT90;		break;
						case TRANS_ROT180:			trans = TRANS_MIRROR_ROT90;	break;
						case TRANS_MIRROR_ROT270:	trans = TRANS_NONE;			break;
						case TRANS_ROT90:			trans = TRANS_MIRROR;		break;
						case TRANS_ROT270:			trans = TRANS_MIRROR_ROT180;break;
						case TRANS_MIRROR_ROT90:	trans = TRANS_ROT180;		break;
					}
					break;
				case TRANS_ROT90:
					switch (trans) {
						case TRANS_MIRROR_ROT180:	trans = TRANS_MIRROR_ROT90;	break;
						case TRANS_MIRROR:			trans = TRANS_MIRROR_ROT270;break;
						case TRANS_ROT180:			trans = TRANS_ROT270;		break;
						case TRANS_MIRROR_ROT270:	trans = TRANS_MIRROR_ROT180;break;
						case TRANS_ROT90:			trans = TRANS_ROT180;		break;
						case TRANS_ROT270:			trans = TRANS_NONE;			break;
						case TRANS_MIRROR_ROT90:	trans = TRANS_MIRROR;		break;
					}
					break;
				case TRANS_ROT270:
					switch (trans) {
						case TRANS_MIRROR_ROT180:	trans = TRANS_MIRROR_ROT270;break;
						case TRANS_MIRROR:			trans = TRANS_MIRROR_ROT90;	break;
						case TRANS_ROT180:			trans = TRANS_ROT90;		break;
						case TRANS_MIRROR_ROT270:	trans = TRANS_MIRROR;		break;
						case TRANS_ROT90:			trans = TRANS_NONE;			break;
						case TRANS_ROT270:			trans = TRANS_ROT180;		break;
						case TRANS_MIRROR_ROT90:	trans = TRANS_MIRROR_ROT180;break;
					}
					break;
				case TRANS_MIRROR_ROT90:
					switch (trans) {
						case TRANS_MIRROR_ROT180:	trans = TRANS_ROT90;		break;
						case TRANS_MIRROR:			trans = TRANS_ROT270;		break;
						case TRANS_ROT180:			trans = TRANS_MIRROR_ROT270;break;
						case TRANS_MIRROR_ROT270:	trans = TRANS_ROT180;		break;
						case TRANS_ROT90:			trans = TRANS_MIRROR_ROT180;break;
						case TRANS_ROT270:			trans = TRANS_MIRROR;		break;
						case TRANS_MIRROR_ROT90:	trans = TRANS_NONE;			break;
					}
					break;
			}
		}
		return trans;
	}
	
	

	protected int getImgWidth(ImageBuffer.Image img) {
		return img != null ? img.width : 0;
	}
	
	
	protected int getImgHeight(ImageBuffer.Image img) {
		return img != null ? img.height : 0;
	}

	/**
	 * One extra pixel in each direction covers the full logical screen.
	 */
	protected void fillAll(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth + 1, screenHeight + 1);
	}
	
	
	/**
	 * Unlike g.setColor alone, this also resets alpha to opaque.
	 */
	protected void setCol(Graphics g, int color) {
		g.setColor(color);
		g.setAlpha(0xff);
	}
	
	
	protected void setAlpha(Graphics g, int al) {
		g.setAlpha(al);
	}
	
	
	protected void setClip(Graphics g, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}
	
	
	protected void clearClip(Graphics g) {
		g.clearClip();
	}
	
	
	/**
	 * Truncates: with density 1.5, 20 becomes 30 and 5 becomes 7.
	 */
	protected int getDensityScale(int data) {
		return (int)(data * density);
	}
	
	
	protected void dRect(Graphics g, int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}
	
	
	protected void dRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.drawRect(x, y, w, h);
	}
	
	
	protected void fRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}
	
	
	protected void fRect(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}
	
	
	protected void fRect(Graphics g, int x, int y, int w, int h, int color, int al) {
		g.setColor(color);
		g.setAlpha(al);
		g.fillRect(x, y, w, h);
	}
	
	
	protected void dLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}
	
	
	protected void dLine(Graphics g, int x1, int y1, int x2, int y2, int color) {
		g.setColor(color);
		g.drawLine(x1, y1, x2, y2);
	}
	
	
	/**
	 * Converts centre and radius to a bounding box: radius 10 at (50, 50) fills the box (40, 40,
	 * 20, 20).
	 */
	protected void fOval(Graphics g, int x, int y, int r) {
		g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
	}
	
	
	protected void fOval(Graphics g, int x, int y, int r, int color) {
		g.setColor(color);
		g.fillArc(x - r, y - r, r << 1, r << 1, 0, 360);
	}
	
	
	protected void fOval(Graphics g, int x, int y, int r, int ga, int da) {
		g.fillArc(x - r, y - r, r << 1, r << 1, ga, da);
	}
	
	
	protected void fOval(Graphics g, int x, int y, int r, int ga, int da, int color) {
		g.setColor(color);
		g.fillArc(x - r, y - r, r << 1, r << 1, ga, da);
	}
	
	
	protected void fEllipse(Graphics g, int x, int y, int rx, int ry) {
		g.fillArc(x - rx, y - ry, rx << 1, ry << 1, 0, 360);
	}
	
	
	protected void fEllipse(Graphics g, int x, int y, int rx, int ry, int color) {
		g.setColor(color);
		g.fillArc(x - rx, y - ry, rx << 1, ry << 1, 0, 360);
	}
	
	
	protected void fArc(Graphics g, int x, int y, int w, int h, int ga, int da) {
		g.fillArc(x, y, w, h, ga, da);
	}
	
	
	protected void fArc(Graphics g, int x, int y, int w, int h, int ga, int da, int color) {
		g.setColor(color);
		g.fillArc(x, y, w, h, ga, da);
	}
	
	
	protected void fTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}


	protected void fTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int color) {
		g.setColor(color);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * A single saved slot, so startBlendMode and endBlendMode pairs cannot nest.
	 */
	private int prevBlend;
	private int prevAlpha;


	/**
	 * BLEND_HALF saves the current alpha and draws with normal blending at alpha 0x80; other modes
	 * go straight to setBlendMode and keep the current alpha.
	 */
	protected void startBlendMode(Graphics g, int blend) {
		if (blend == BLEND_HALF) {
			prevAlpha = g.getAlpha();
			g.setBlendMode(BLEND_NORMAL);
			g.setAlpha(0x80);
		} else {
			g.setBlendMode(blend);
		}
		prevBlend = blend;
	}


	/**
	 * Always returns to BLEND_NORMAL, not to the mode that was active before startBlendMode.
	 */
	protected void endBlendMode(Graphics g) {
		if (prevBlend == BLEND_HALF) {
			g.setAlpha(prevAlpha);
		}
		g.setBlendMode(BLEND_NORMAL);
	}


	/**
	 * Uses setColor rather than setCol, so the alpha chosen by startBlendMode survives.
	 */
	protected void fRectA(Graphics g, int x, int y, int w, int h, int color, int blend) {
		startBlendMode(g, blend);
		g.setColor(color);
		fRect(g, x, y, w, h);
		endBlendMode(g);
	}


	protected void dLineA(Graphics g, int x1, int y1, int x2, int y2, int color, int blend) {
		startBlendMode(g, blend);
		g.setColor(color);
		dLine(g, x1, y1, x2, y2);
		endBlendMode(g);
	}


	protected void fTriangleA(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int color, int blend) {
		startBlendMode(g, blend);
		g.setColor(color);
		fTriangle(g, x1, y1, x2, y2, x3, y3);
		endBlendMode(g);
	}


	protected void fOvalA(Graphics g, int x, int y, int r, int color, int blend) {
		startBlendMode(g, blend);
		g.setColor(color);
		fOval(g, x, y, r);
		endBlendMode(g);
	}


	protected void fEllipseA(Graphics g, int x, int y, int rx, int ry, int color, int blend) {
		startBlendMode(g, blend);
		g.setColor(color);
		fEllipse(g, x, y, rx, ry);
		endBlendMode(g);
	}
	
	
	/**
	 * Linear steps from sColor toward eColor that stop one step short of eColor: 0x000000 to
	 * 0xff0000 over 4 lines gives red values 0, 63, 127 and 191. gLine 0 gives an empty array.
	 */
	protected int[] makeGradation(int sColor, int eColor, int gLine) {
		int sR = (sColor >> 16) & 0xff;
		int sG = (sColor >>  8) & 0xff;
		int sB = (sColor >>  0) & 0xff;
		int eR = (eColor >> 16) & 0xff;
		int eG = (eColor >>  8) & 0xff;
		int eB = (eColor >>  0) & 0xff;
		int[] data = new int[gLine];
		for(int i = 0; i < gLine; i++) {
			int r = sR - (((sR - eR) * i) / gLine);
			int g = sG - (((sG - eG) * i) / gLine);
			int b = sB - (((sB - eB) * i) / gLine);
			data[i] = ((r << 16) & 0xff0000) | ((g << 8) & 0xff00) | ((b) & 0xff);
		}
		return data;
	}


	/**
	 * Splits the area into min(gLine, h) bands whose edges fall at h * k / glines, so they cover
	 * it without gaps. For example, h 10 and gLine 4 give bands at 0, 2, 5 and 7 with heights 2,
	 * 3, 2 and 3, using entries 0 to 3. When the area is smaller than the table, entries are
	 * skipped evenly, and a zero size draws nothing.
	 */
	protected void drawGradation(Graphics g, int[] data, int gLine, int x, int y, int w, int h, boolean isGradVertical, boolean isColorReverse) {
		if (data != null) {
			if (isGradVertical) {
				int i, j, dy, dh;
				int glines = MIN(gLine, h);
				for (int k = 0; k < glines; k++) {
					i = gLine * k / glines;
					dy = h * k / glines;
					dh = (h * (k + 1) / glines) - dy;
					j = isColorReverse ? gLine - i - 1 : i;
					fRect(g, x, y + dy, w, dh, data[j]);
				}
			} else {
				int i, j, dx, dw;
				int glines = MIN(gLine, w);
				for (int k = 0; k < glines; k++) {
					i = gLine * k / glines;
					dx = w * k / glines;
					dw = (w * (k + 1) / glines) - dx;
					j = isColorReverse ? gLine - i - 1 : i;
					fRect(g, x + dx, y, dw, h, data[j]);
				}
			}
		}
	}


	/**
	 * Same banding as drawGradation, drawn between startBlendMode and endBlendMode.
	 */
	protected void drawGradationAlpha(Graphics g, int[] data, int gLine, int x, int y, int w, int h, boolean isGradVertical, boolean isColorReverse, int blend) {
		if (data != null) {
			startBlendMode(g, blend);
				
			if (isGradVertical) {
				int i, j, dy, dh;
				int glines = MIN(gLine, h);
				for(int k = 0; k < glines; k++) {
					i = gLine * k / glines;
					dy = h * k / glines;
					dh = (h * (k + 1) / glines) - dy;
					j = isColorReverse ? gLine - i - 1 : i;
					fRect(g, x, y + dy, w, dh, data[j]);
				}
			} else {
				int i, j, dx, dw;
				int glines = MIN(gLine, w);
				for (int k = 0; k < glines; k++) {
					i = gLine * k / glines;
					dx = w * k / glines;
					dw = (w * (k + 1) / glines) - dx;
					j = isColorReverse ? gLine - i - 1 : i;
					fRect(g, x + dx, y, dw, h, data[j]);
				}
			}
			endBlendMode(g);
		}
	}
	
	
	/**
	 * Fades a single colour: with 4 bands alpha goes 255, 192, 128, 64, or 0, 63, 127, 191 when
	 * reversed. The last band's alpha stays set on g afterwards.
	 */
	protected void drawGradationAlpha(Graphics g, int gLine, int x, int y, int w, int h, int color, boolean isGradVertical, boolean isAlphaReverse) {
		setCol(g, color);
		if (isGradVertical) {
			int dy, dh;
			int glines = MIN(gLine, h);
			for(int k = 0; k < glines; k++) {
				dy = h * k / glines;
				dh = (h * (k + 1) / glines) - dy;
				setAlpha(g, isAlphaReverse ? 255 * k / glines : 255 - 255 * k / glines);
				fRect(g, x, y + dy, w, dh);
			}
		} else {
			int dx, dw;
			int glines = MIN(gLine, w);
			for (int k = 0; k < glines; k++) {
				dx = w * k / glines;
				dw = (w * (k + 1) / glines) - dx;
				setAlpha(g, isAlphaReverse ? 255 * k / glines : 255 - 255 * k / glines);
				fRect(g, x + dx, y, dw, h);
			}
		}
	}
	
	
	/**
	 * Masks each channel to 8 bits, so makeRGB(0x1ff, 0, 0) gives 0xff0000.
	 */
	protected int makeRGB(int r, int g, int b) {
		return (r << 16 & 0xff0000) | (g << 8 & 0xff00) | (b << 0 & 0xff);
	}
	
	

	protected void drawStr(Graphics g, String str, int x, int y) {
		g.drawString(str, x, y);
	}


	/**
	 * Shared scratch rectangle for text measuring.
	 */
	private Rect calcRect;


	/**
	 * Centres text vertically on y: with bounds top -14 and height 16, the baseline goes to y - 8
	 * + 14 = y + 6. The bounds come from gwws, so g should use the same font.
	 */
	protected void drawStr2(Graphics g, String str, int x, int y) {
		gwws.getTextBounds(str, 0, str.length(), calcRect);
		g.drawString(str, x, y - (calcRect.height() >> 1) - calcRect.top);
	}


	/**
	 * Also centred horizontally on dispCX, using stringWidth.
	 */
	protected void drawStrC(Graphics g, String str, int y) {
		gwws.getTextBounds(str, 0, str.length(), calcRect);
		g.drawString(str, dispCX - (stringWidth(str) >> 1), y - (calcRect.height() >> 1) - calcRect.top);
	}
	
	
	protected void drawStrC2(Graphics g, String str, int x, int y) {
		gwws.getTextBounds(str, 0, str.length(), calcRect);
		g.drawString(str, x - (stringWidth(str) >> 1), y - (calcRect.height() >> 1) - calcRect.top);
	}
	

	/**
	 * Draws the shadow first, offset by densityInteger down and to the right, then the text on
	 * top.
	 */
	protected void drawStrS(Graphics g, String str, int x, int y, int color, int shadowColor) {
		g.setColor(shadowColor);
		drawStr(g, str, densityInteger + x, densityInteger + y);
		g.setColor(color);
		drawStr(g, str, x, y);
	}
	

	protected void drawStrS(Graphics g, String str, int x, int y, int color) {
		drawStrS(g, str, x, y, color, DRAWSTRS_SHADOW_COLOR);
	}
	

	protected void drawStrS(Graphics g, String str, int x, int y) {
		drawStrS(g, str, x, y, DRAWSTRS_TEXT_COLOR, DRAWSTRS_SHADOW_COLOR);
	}


	protected void drawStrS2(Graphics g, String str, int x, int y, int color, int shadowColor) {
		g.setColor(shadowColor);
		drawStr2(g, str, densityInteger + x, densityInteger + y);
		g.setColor(color);
		drawStr2(g, str, x, y);
	}


	protected void drawStrS2(Graphics g, String str, int x, int y, int color) {
		drawStrS2(g, str, x, y, color, DRAWSTRS_SHADOW_COLOR);
	}


	protected void drawStrS2(Graphics g, String str, int x, int y) {
		drawStrS2(g, str, x, y, DRAWSTRS_TEXT_COLOR, DRAWSTRS_SHADOW_COLOR);
	}


	/**
	 * The shadow goes through drawStrC2 at dispCX plus the offset, because drawStrC takes no x.
	 */
	protected void drawStrSC(Graphics g, String str, int y, int color, int shadowColor) {
		g.setColor(shadowColor);
		drawStrC2(g, str, dispCX + densityInteger, densityInteger + y);
		g.setColor(color);
		drawStrC(g, str, y);
	}
	

	protected void drawStrSC(Graphics g, String str, int y, int color) {
		drawStrSC(g, str, y, color, DRAWSTRS_SHADOW_COLOR);
	}
	

	protected void drawStrSC(Graphics g, String str, int y) {
		drawStrSC(g, str, y, DRAWSTRS_TEXT_COLOR, DRAWSTRS_SHADOW_COLOR);
	}

	protected void drawStrSC2(Graphics g, String str, int x, int y, int color, int shadowColor) {
		g.setColor(shadowColor);
		drawStrC2(g, str, x + densityInteger, y + densityInteger);
		g.setColor(color);
		drawStrC2(g, str, x, y);
	}
	

	protected void drawStrSC2(Graphics g, String str, int x, int y, int color) {
		drawStrSC2(g, str, x, y, color, DRAWSTRS_SHADOW_COLOR);
	}
	

	protected void drawStrSC2(Graphics g, String str, int x, int y) {
		drawStrSC2(g, str, x, y, DRAWSTRS_TEXT_COLOR, DRAWSTRS_SHADOW_COLOR);
	}

	protected static final int DRAWSTRS_SHADOW_COLOR = 0x000000;
	protected static final int DRAWSTRS_TEXT_COLOR = 0xffffff;


	/**
	 * Draws the frame colour four times, shifted left, right, up and down by densityInteger, then
	 * the text on top.
	 */
	protected void drawStrF(Graphics g, String str, int x, int y, int color, int frameColor) {
		g.setColor(frameColor);
		g.drawString(str, x - densityInteger, y);
		g.drawString(str, densityInteger + x, y);
		g.drawString(str, x, y - densityInteger);
		g.drawString(str, x, densityInteger + y);
		g.setColor(color);
		g.drawString(str, x, y);
	}
	

	protected void drawStrF(Graphics g, String str, int x, int y, int color) {
		// Half-brightness frame: masking the low bit of each channel stops it shifting into the
		// channel below, so 0xff8040 becomes 0x7f4020.
		int frameColor = (color & 0xfefefe) >> 1;
		drawStrF(g, str, x, y, color, frameColor);
	}


	protected void drawStrF2(Graphics g, String str, int x, int y, int color, int frameColor) {
		gwws.getTextBounds(str, 0, str.length(), calcRect);
		// Another vertical centring: with top -14, bottom 2 and height 16, y1 = y + 8 - 2 = y + 6,
		// the same baseline drawStr2 gives.
		int y1 = y + ((calcRect.height() >> 1) - calcRect.bottom);
		g.setColor(frameColor);
		g.drawString(str, x - densityInteger, y1);
		g.drawString(str, densityInteger + x, y1);
		g.drawString(str, x, y1 - densityInteger);
		g.drawString(str, x, densityInteger + y1);
		g.setColor(color);
		g.drawString(str, x, y1);
	}


	protected void drawStrF2(Graphics g, String str, int x, int y, int color) {
		int frameColor = (color & 0xfefefe) >> 1;
		drawStrF2(g, str, x, y, color, frameColor);
	}


	/**
	 * Centred horizontally on dispCX and vertically as in drawStrF2.
	 */
	protected void drawStrFC(Graphics g, String str, int y, int color, int frameColor) {
		int x = dispCX - (stringWidth(str) >> 1);
		gwws.getTextBounds(str, 0, str.length(), calcRect);
		int y1 = y + ((calcRect.height() >> 1) - calcRect.bottom);
		g.setColor(frameColor);
		g.drawString(str, x - densityInteger, y1);
		g.drawString(str, densityInteger + x, y1);
		g.drawString(str, x, y1 - densityInteger);
		g.drawString(str, x, densityInteger + y1);
		g.setColor(color);
		g.drawString(str, x, y1);
	}
	
	
	protected void drawStrFC(Graphics g, String str, int y, int color) {
		int frameColor = (color & 0xfefefe) >> 1;
		drawStrFC(g, str, y, color, frameColor);
	}


	protected void drawStrFC2(Graphics g, String str, int x, int y, int color, int frameColor) {
		int x1 = x - (stringWidth(str) >> 1);
		gwws.getTextBounds(str, 0, str.length(), calcRect);
		int y1 = y + ((calcRect.height() >> 1) - calcRect.bottom);
		g.setColor(frameColor);
		g.drawString(str, x1 - densityInteger, y1);
		g.drawString(str, densityInteger + x1, y1);
		g.drawString(str, x1, y1 - densityInteger);
		g.drawString(str, x1, densityInteger + y1);
		g.setColor(color);
		g.drawString(str, x1, y1);
	}
	
	
	protected void drawStrFC2(Graphics g, String str, int x, int y, int color) {
		int frameColor = (color & 0xfefefe) >> 1;
		drawStrFC2(g, str, x, y, color, frameColor);
	}


	/**
	 * Wraps with g.breakText into lines no wider than width and moves y down by each line's bound
	 * height. width must fit at least one character so that start advances.
	 */
	protected void drawStrR(Graphics g, String str, int x, int y, int width) {
		int height, start, strWidth;
		
		for(start = 0; start < str.length(); y += height) {
			strWidth = g.breakText(str.substring(start), width);
			drawStr(g, str.substring(start, start + strWidth), x, y);
			g.getTextBounds(str, start, strWidth, calcRect);
			height = calcRect.height();
			start += strWidth;
		}
	}
	
	
	protected void drawStrSR(Graphics g, String str, int x, int y, int width) {
		int height, start, strWidth;

		for(start = 0; start < str.length(); y += height) {
			strWidth = g.breakText(str.substring(start), width);
			drawStrS(g, str.substring(start, start + strWidth), x, y);
			g.getTextBounds(str, start, strWidth, calcRect);
			height = calcRect.height();
			start += strWidth;
		}
	}

	
	protected void drawStrSR2(Graphics g, String str, int x, int y, int width) {
		int height, start, strWidth;

		for(start = 0; start < str.length(); y += height) {
			strWidth = g.breakText(str.substring(start), width);
			drawStrS2(g, str.substring(start, start + strWidth), x, y);
			g.getTextBounds(str, start, strWidth, calcRect);
			height = calcRect.height();
			start += strWidth;
		}
	}
	
	
	protected void drawStrFR(Graphics g, String str, int x, int y, int width, int color, int frameColor) {
		int height, start, strWidth;
		
		for(start = 0; start < str.length(); y += height) {
			strWidth = g.breakText(str.substring(start), width);
			drawStrF(g, str.substring(start, start + strWidth), x, y, color, frameColor);
			g.getTextBounds(str, start, strWidth, calcRect);
			height = calcRect.height();
			start += strWidth;
		}
	}
	

	protected void setFontDefault() {
		setFontDefault(gwws);
	}

	
	/**
	 * Keeps the current size; only the face changes, to plain monospace.
	 */
	protected void setFontDefault(Graphics g) {
		fontSmall = Typeface.create(Typeface.MONOSPACE, FONT_STYLE_PLAIN);
		if (g != null) {
			g.getPaint().setTypeface(fontSmall);
			resetFontInfo();
		}
	}
	
	
	protected void setFont(int face, float size) {
		setFont(gwws, face, size);
	}

	
	/**
	 * Falls back to the default typeface of that style if creating the MONOSPACE one throws.
	 * resetFontInfo reads gwws only, so the cached metrics follow gwws even when g is another
	 * Graphics.
	 */
	protected void setFont(Graphics g, int face, float size) {
		try {
			fontSmall = Typeface.create(Typeface.MONOSPACE, face);
		} catch(Exception e) {
			fontSmall = Typeface.defaultFromStyle(face);
		}
		if (g != null) {
			g.getPaint().setTypeface(fontSmall);
			g.getPaint().setTextSize(size);
			resetFontInfo();
		}
	}


	protected void setFontSize(float size) {
		setFontSize(gwws, size);
	}

	
	protected void setFontSize(Graphics g, float size) {
		if (g != null){
			g.getPaint().setTextSize(size);
			resetFontInfo();
		}
	}
	
	
	/**
	 * fontSmallHeight is the ascent made positive: an ascent of -19 gives 19 and a half of 9.
	 */
	private void resetFontInfo() {
		if (gwws != null) {
			fontSmallMetrics = gwws.getPaint().getFontMetricsInt();
			gwws.getPaint().getTextBounds("@", 0, 1, calcRect);
			fontSmallWidth = calcRect.width();
			fontSmallHeight = -fontSmallMetrics.ascent;
			fontSmallHeightHalf = fontSmallHeight >> 1;
		}
	}
	
	
	protected String getResourceString(int resourceID) {
		return getResources().getString(resourceID);
	}


	/**
	 * Looks the name up in the runtime class's package.
	 */
	protected String getResourceString(String resourceName) {
		return getResources().getString(getResources().getIdentifier(resourceName, "string", getClass().getPackage().getName()));
	}


	/**
	 * measureText result truncated to int.
	 */
	protected int stringWidth(String str) {
		return (int)gwws.getPaint().measureText(str);
	}


	protected int stringHeight(String str) {
		gwws.getPaint().getTextBounds(str, 0, str.length(), calcRect);
		return calcRect.height();
	}


	protected Rect stringBounds(String str) {
		Rect rect = new Rect();
		gwws.getPaint().getTextBounds(str, 0, str.length(), rect);
		return rect;
	}


	/**
	 * Measures wrapped text: right is the widest line, top and bottom come from the first line,
	 * and each later line adds its bound height to bottom. left stays 0.
	 */
	protected Rect stringBounds(String str, int maxWidth) {
		Rect rect = new Rect();
		int start, measureWidth;
		for (start = 0; start < str.length(); start += measureWidth) {
			measureWidth = gwws.getPaint().breakText(str.substring(start), true, maxWidth, null);
			gwws.getPaint().getTextBounds(str, start, start + measureWidth, calcRect);
			rect.right = MAX(rect.right, (int)gwws.getPaint().measureText(str, start, start + measureWidth));
			if (start == 0) {
				rect.top = calcRect.top;
				rect.bottom = calcRect.bottom;
			} else {
				rect.bottom += calcRect.height();
			}
		}
		return rect;
	}


	protected int STRLEN(String str) {
		return str.length();
	}


	protected int STRCMP(String str1, String str2) {
		return str1.compareTo(str2);
	}
	
	
	/**
	 * Shared by the number-formatting helpers; each call clears it first.
	 */
	private StringBuilder sb;


	/**
	 * Zero-pads on the left to len, so numCut(42, 5) gives "00042". Longer numbers keep their last
	 * len characters, so numCut(123456, 3) gives "456". len may be at most 10 plus the digit
	 * count.
	 */
	protected String numCut(int num, int len) {
		sb.setLength(0);
		sb.append("0000000000");
		sb.append(num);
		sb.delete(0, sb.length() - len);
		return sb.toString();
	}


	/**
	 * Same with spaces: numCutS(42, 5) gives "   42".
	 */
	protected String numCutS(int num, int len) {
		sb.setLength(0);
		sb.append("          ");
		sb.append(num);
		sb.delete(0, sb.length() - len);
		return sb.toString();
	}


	/**
	 * Left-aligned and space-padded on the right, then cut to len: numCutSB(42, 5) gives "42   ".
	 */
	protected String numCutSB(int num, int len) {
		sb.setLength(0);
		sb.append(num);
		sb.append("          ");
		sb.delete(len, sb.length());
		return sb.toString();
	}
	
	
	protected String getSpace(int len) {
		sb.setLength(0);
		for(int i = 0; i < len; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

	
	/**
	 * bgmLoopCount is -1 for endless play and otherwise the repeats still to come;
	 * bgmPausePosition is the ms offset kept while suspended.
	 */
	private MediaPlayer bgmPlayer;
	private int bgmCurrentID;
	private boolean isBGMPlaying;
	private int bgmLoopCount;
	private boolean isBGMPause;
	private int bgmPausePosition;

	/**
	 * seID lists every sound id returned by load; play, unload and volume calls act only on ids in
	 * it.
	 */
	private SoundPool sePlayer;
	private ArrayList<Integer> seID;

	/**
	 * Five voice slots, each player created on first use, with priority and playing flags kept in
	 * parallel arrays.
	 */
	private int voicePlayerSize;
	private MediaPlayer[] voicePlayer;
	private int[] voicePriority;
	private boolean[] isVoicePlaying;
	
	/**
	 * Volumes are percentages from 0 to 100. During a fade, bgmFadeFrame is its length in steps,
	 * bgmFadeFrameNow the progress, and bgmFadeVolume the level bgmVolume returns to afterwards.
	 */
	private int bgmVolume;
	private int seVolume;
	private int voiceVolume;
	private int bgmFadeFrame;
	private int bgmFadeFrameNow;
	private boolean bgmFadeIn;
	private int bgmFadeVolume;


	/**
	 * Runs from initMain. The pool allows 5 simultaneous streams on STREAM_MUSIC; voice slots
	 * start null, with priority 0 and not playing.
	 */
	private void initSound() {
		bgmPlayer = new MediaPlayer();
		bgmPlayer.setOnSeekCompleteListener(this);
		bgmPlayer.setOnCompletionListener(this);
		bgmCurrentID = -1;
		isBGMPlaying = false;
		bgmLoopCount = 0;
		isBGMPause = false;
		bgmPausePosition = 0;
		
		sePlayer = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		seID = new ArrayList<Integer>(256);
		
		voicePlayerSize = 5;
		voicePlayer = new MediaPlayer[voicePlayerSize];
		if (voicePlayerSize > 0) {
			isVoicePlaying = new boolean[voicePlayerSize];
			voicePriority = new int[voicePlayerSize];
			for (int i = 0; i < voicePlayerSize; i++) {
				isVoicePlaying[i] = false;
				voicePriority[i] = 0;
			}
		}
		
		bgmVolume = 100;
		seVolume = 100;
		voiceVolume = 100;
		bgmFadeFrame = 0;
		bgmFadeFrameNow = 0;
		bgmFadeIn = true;
		bgmFadeVolume = bgmVolume;
	}

	
	protected void setSoundBGMPlaying(boolean isPlaying) {
		isBGMPlaying = isPlaying;
	}

	
	/**
	 * Loads a resource into the BGM player without starting it. An existing player is stopped,
	 * reset and prepared synchronously from the resource's file descriptor; a missing player is
	 * made with MediaPlayer.create. bgmCurrentID records the loaded id, or -1 on failure, and is
	 * what looping and resumeSound reload.
	 */
	protected boolean setSoundBGM(int resourceID) {
		if (bgmPlayer != null) {
			try {
				if (bgmPlayer.isPlaying()) {
					bgmPlayer.stop();
				}
			} catch (Exception e) {
			}
			bgmPlayer.reset();
			isBGMPlaying = false;
			isBGMPause = false;
		}
		try {
			if (bgmPlayer == null) {
				bgmPlayer = MediaPlayer.create(getContext(), resourceID);
				bgmPlayer.setOnSeekCompleteListener(this);
				bgmPlayer.setOnCompletionListener(this);
			} else {
				AssetFileDescriptor afd = getResources().openRawResourceFd(resourceID);
				try {
					bgmPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					bgmPlayer.prepare();
				} finally {
					afd.close();
				}
			}
			bgmCurrentID = resourceID;
			return true;
		} catch (Exception e) {
			bgmCurrentID = -1;
			e.printStackTrace();
		}
		return false;
	}
	

	/**
	 * Returns the pool's id, or -1 when no pool exists yet.
	 */
	protected int setSoundSE(int resourceID) {
		int seID = -1;
		if (sePlayer != null) {
			seID = sePlayer.load(context, resourceID, 1);
			this.seID.add(seID);
		}
		return seID;
	}


	/**
	 * Plays the loaded BGM: loop 0 or less plays endlessly, and n plays n times, so loop 3 leaves
	 * bgmLoopCount at 2 for onCompletion to count down. With fade > 0 the volume starts at 0 and
	 * run() raises it over fade steps back to the current level. Playback starts in onSeekComplete
	 * after seekTo(0); looping is off in the player so onCompletion can count repeats.
	 */
	protected boolean playSoundBGM(int loop, int fade) {
		stopSoundBGM();
		
		if (bgmFadeFrame > 0) {
			bgmFadeFrame = 0;
			bgmVolume = bgmFadeVolume;
		}
		if (fade > 0) {
			bgmFadeFrame = fade;
			bgmFadeFrameNow = 0;
			bgmFadeIn = true;
			bgmFadeVolume = bgmVolume;
			bgmVolume = 0;
			setVolumeBGM();
		}

		loop = loop < 0 ? 0 : loop;

		if (bgmPlayer != null) {
			try {
				float volume = bgmVolume / 100f;
				bgmPlayer.setVolume(volume, volume);
				bgmPlayer.setLooping(false);
				bgmPlayer.seekTo(0);
				bgmPausePosition = 0;
				bgmLoopCount = loop > 0 ? loop - 1 : -1;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Plays once (loop 0) at seVolume, with pitch as the playback rate and 1.0 as normal. Ids not
	 * in seID return false.
	 */
	protected boolean playSoundSE(int seID, int priority, float pitch) {
		if (sePlayer != null && this.seID != null) {
			if (this.seID.contains(seID)) {
				float volume = seVolume / 100f;
				sePlayer.play(seID, volume, volume, priority, 0, pitch);
				return true;
			}
		}
		return false;
	}
	


	protected boolean playSoundSE(int seID) {
		return playSoundSE(seID, 0, 1.0f);
	}
	
	
	/**
	 * Picks a slot: the first idle one if any. Otherwise it takes a busy slot whose priority value
	 * is higher than the new one, preferring the highest value and then the longest-played, or an
	 * equal-value slot that has already played. If none qualifies, nothing plays and false is
	 * returned. The chosen slot is stopped, reloaded and sought to 0, and onSeekComplete starts
	 * it.
	 */
	protected boolean playSoundVoice(int resourceID, int priority) {
		if (voicePlayer != null && voicePlayerSize > 0) {
			int targetVoicePlayer = -1;
			int targetPlayerPosition = 0;
			int targetPlayerPriority = priority;

			// Use a free player, otherwise replace the lowest-priority / furthest-played one
			for (int i = 0; i < voicePlayerSize; i++) {
				if (!isVoicePlaying[i]) {
					targetVoicePlayer = i;
					break;
				}
				if (voicePlayer[i] == null) {
					targetVoicePlayer = i;
					break;
				}

				if (voicePriority[i] > targetPlayerPriority) {
					targetVoicePlayer = i;
					targetPlayerPosition = voicePlayer[i].getCurrentPosition();
					targetPlayerPriority = voicePriority[i];
				} else if (voicePriority[i] == targetPlayerPriority) {
					if (voicePlayer[i].getCurrentPosition() > targetPlayerPosition) {
						targetVoicePlayer = i;
						targetPlayerPosition = voicePlayer[i].getCurrentPosition();
						targetPlayerPriority = voicePriority[i];
					}
				}
			}

			if (targetVoicePlayer != -1) {
				if (voicePlayer[targetVoicePlayer] != null) {
					voicePlayer[targetVoicePlayer].stop();
					voicePlayer[targetVoicePlayer].reset();
					isVoicePlaying[targetVoicePlayer] = false;
				}
				try {
					if (voicePlayer[targetVoicePlayer] == null) {
						voicePlayer[targetVoicePlayer] = MediaPlayer.create(getContext(), resourceID);
						voicePlayer[targetVoicePlayer].setOnCompletionListener(this);
						voicePlayer[targetVoicePlayer].setOnSeekCompleteListener(this);
					} else {
						AssetFileDescriptor afd = getResources().openRawResourceFd(resourceID);
						try {
							voicePlayer[targetVoicePlayer].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							voicePlayer[targetVoicePlayer].prepare();
						} finally {
							afd.close();
						}
					}
					float volume = voiceVolume / 100f;
					voicePlayer[targetVoicePlayer].setVolume(volume, volume);
					voicePlayer[targetVoicePlayer].setLooping(false);
					voicePlayer[targetVoicePlayer].seekTo(0);
					voicePriority[targetVoicePlayer] = priority;
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Stops without resetting, so bgmCurrentID stays loaded. Clearing bgmLoopCount keeps
	 * onCompletion from restarting the track, and an active fade ends with bgmVolume restored.
	 */
	protected boolean stopSoundBGM() {
		if (bgmPlayer != null) {
			try {
				if (bgmPlayer.isPlaying()) {
					bgmPlayer.stop();
				}
			} catch (Exception e) {
			}
			isBGMPlaying = false;
			isBGMPause = false;
			bgmLoopCount = 0;
			if (bgmFadeFrame > 0) {
				bgmFadeFrame = 0;
				bgmVolume = bgmFadeVolume;
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * Starts a fade-out from the current volume, and run() stops the BGM when it ends. With fade
	 * 20 from 100, the volume is 50 after 10 steps.
	 */
	protected boolean stopSoundBGM(int fade) {
		if (fade <= 0) {
			return stopSoundBGM();
		}
		if (bgmFadeFrame > 0) {
			bgmFadeFrame = 0;
			bgmVolume = bgmFadeVolume;
		}
		bgmFadeFrame = fade;
		bgmFadeFrameNow = 0;
		bgmFadeIn = false;
		bgmFadeVolume = bgmVolume;
		return true;
	}
	
	
	protected boolean stopSoundSE() {
		if (sePlayer != null && this.seID != null) {
			for (int seID : this.seID) {
				sePlayer.stop(seID);
			}
			return true;
		}
		return true;
	}
	
	
	/**
	 * Stops each slot in order; a slot that throws, such as one still null, ends the loop with
	 * false, and later slots keep their state.
	 */
	protected boolean stopSoundVoice() {
		for (int i = 0; i < voicePlayerSize; i++) {
			try {
				voicePlayer[i].stop();
			} catch (Exception e) {
				return false;
			}
			isVoicePlaying[i] = false;
		}
		return true;
	}
	
	
	protected void stopSoundAll() {
		stopSoundBGM();
		stopSoundSE();
		stopSoundVoice();
	}
	
	
	protected boolean unloadSoundSE(int seID) {
		if (sePlayer != null && this.seID != null) {
			if (this.seID.contains(seID)) {
				sePlayer.unload(seID);
				// The Integer cast selects remove(Object), which removes the value rather than the
				// element at that index.
				this.seID.remove((Integer)seID);
				return true;
			}
		}
		return false;
	}
	
	
	protected void unloadSoundSEAll() {
		if (sePlayer != null && this.seID != null) {
			sePlayer.release();
			// A released pool plays nothing more, so later loads go to a new one.
			sePlayer = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			this.seID.clear();
		}
	}
	
	
	/**
	 * Set in onSeekComplete when playback starts; cleared on completion, stop, load and suspend.
	 */
	protected boolean isSoundBGMPlaying() {
		return isBGMPlaying;
	}


	protected boolean isSoundSEPlaying() {
		return false;
	}
	
	
	protected boolean isSoundVoicePlaying() {
		for (int i = 0; i < voicePlayerSize; i++) {
			if (isVoicePlaying[i]) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Position in ms, or 0 without a player.
	 */
	protected int getSoundBGMCurrentPosition() {
		if (bgmPlayer != null) {
			return bgmPlayer.getCurrentPosition();
		}
		return 0;
	}
	
	
	protected int getSoundBGMDuration() {
		if (bgmPlayer != null) {
			return bgmPlayer.getDuration();
		}
		return 0;
	}


	/**
	 * Hook called right after the BGM player starts.
	 */
	protected void onSoundBGMStarted(MediaPlayer mp) {
	}


	/**
	 * Hook called on each loop restart; returning false stops the BGM instead of repeating it.
	 */
	protected boolean onSoundBGMCompleted(MediaPlayer mp) {
		return true;
	}


	/**
	 * Seek completion is where playback actually starts. With window focus, the BGM starts if it
	 * is idle. Without focus it stays stopped, and its position is recorded once for resumeSound.
	 * A voice slot is started and marked playing once.
	 */
	public void onSeekComplete(MediaPlayer mp) {
		if (bgmPlayer != null && mp.equals(bgmPlayer)) {
			if (hasWindowFocus()) {
				try {
					if (!bgmPlayer.isPlaying()) {
						bgmPlayer.start();
						onSoundBGMStarted(mp);
					}
				} catch (Exception e) {
				}
				isBGMPlaying = true;
			} else {
				if (!isBGMPause) {
					isBGMPause = true;
					try {
						bgmPausePosition = bgmPlayer.getCurrentPosition();
					} catch (Exception e) {
						e.printStackTrace();
						bgmPausePosition = 0;
					}
				}
			}
		} else {
			for (int i = 0; i < voicePlayerSize; i++) {
				if (voicePlayer[i] != null && mp.equals(voicePlayer[i])) {
					if (!isVoicePlaying[i]) {
						try {
							if (!voicePlayer[i].isPlaying()) {
								voicePlayer[i].start();
							}
						} catch (Exception e) {
						}
						isVoicePlaying[i] = true;
					}
				}
			}
		}
	}


	/**
	 * If the BGM has repeats left (or loops endlessly) and is not paused, this counts down,
	 * reloads the track and seeks to 0 so onSeekComplete restarts it. A finished voice slot
	 * becomes free.
	 */
	public void onCompletion(MediaPlayer mp) {
		if (bgmPlayer != null && mp.equals(bgmPlayer)) {
			isBGMPlaying = false;
			if ((bgmLoopCount > 0) || (bgmLoopCount == -1)) {
				if (!isBGMPause) {
					if (bgmLoopCount > 0) {
						bgmLoopCount--;
					}
					setSoundBGM(bgmCurrentID);
					if (onSoundBGMCompleted(mp)) {
						try {
							bgmPlayer.seekTo(0);
						} catch (Exception e) {
						}
					} else {
						stopSoundBGM();
					}
				}
			}
		} else {
			for (int i = 0; i < voicePlayerSize; i++) {
				if (voicePlayer[i] != null && mp.equals(voicePlayer[i])) {
					isVoicePlaying[i] = false;
				}
			}
		}
	}
	
	
	/**
	 * Clamps to 0..100. During a fade the value becomes the fade target and the current level is
	 * recomputed: a fade-in over 40 steps at step 10 with 80 sets 10 * 80 / 40 = 20.
	 */
	protected void setVolumeBGM(int volume) {
		volume = MAX(volume, 0);
		volume = MIN(volume, 100);
		bgmVolume = volume;

		if (bgmFadeFrame > 0) {
			bgmFadeVolume = bgmVolume;
			volume = bgmFadeVolume;
			volume = bgmFadeIn ? bgmFadeFrameNow * volume / bgmFadeFrame : (bgmFadeFrame - bgmFadeFrameNow) * volume / bgmFadeFrame;
			volume = MAX(volume, 0);
			volume = MIN(volume, 100);
			bgmVolume = volume;
		}
		setVolumeBGM();
	}

	
	/**
	 * Converts the percentage to the player's 0..1 range, so 80 becomes 0.8.
	 */
	private void setVolumeBGM() {
		if (bgmPlayer != null) {
			float volume = bgmVolume / 100f;
			bgmPlayer.setVolume(volume, volume);
		}
	}

	
	/**
	 * The clamped value is kept for later playSoundSE calls and pushed to every listed id.
	 */
	protected void setVolumeSE(int volume) {
		volume = MAX(volume, 0);
		volume = MIN(volume, 100);
		seVolume = volume;
		if (sePlayer != null && this.seID != null && !this.seID.isEmpty()) {
			float v = seVolume / 100f;
			for (int seID : this.seID) {
				sePlayer.setVolume(seID, v, v);
			}
		}
	}
	

	/**
	 * Also applied to slots that already exist.
	 */
	protected void setVolumeVoice(int volume) {
		volume = MAX(volume, 0);
		volume = MIN(volume, 100);
		voiceVolume = volume;
		if (voicePlayer != null) {
			float v = voiceVolume / 100f;
			for (int i = 0; i < voicePlayerSize; i++) {
				if (voicePlayer[i] != null) {
					voicePlayer[i].setVolume(v, v);
				}
			}
		}
	}
	

	protected void setPanpotSE(int panpot) {}
	protected void setPanpotSEDefault() {}


	/**
	 * Sound effects and voices are only stopped, not resumed. A BGM paused by suspendSound is
	 * reloaded, because the stopped player needs preparing again. It is then sought to its saved
	 * position so onSeekComplete resumes it.
	 */
	private void resumeSound() {
		stopSoundSE();
		stopSoundVoice();
		
		isBGMPlaying = false;
		if (bgmPlayer != null) {
			if (isBGMPause) {
				isBGMPause = false;
				if (bgmCurrentID != -1) {
					setSoundBGM(bgmCurrentID);
					try {
						bgmPlayer.seekTo(bgmPausePosition);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					stopSoundBGM();
				}
			}
		}
	}
	
	
	/**
	 * Saves the position only when the BGM was playing and not already paused, so a second suspend
	 * keeps the first position. The player is then stopped, which resumeSound undoes by reloading.
	 */
	private void suspendSound() {
		stopSoundSE();
		stopSoundVoice();

		if (bgmPlayer != null) {
			if (isBGMPlaying) {
				if (!isBGMPause) {
					isBGMPause = true;
					try {
						bgmPausePosition = bgmPlayer.getCurrentPosition();
					} catch (Exception e) {
						e.printStackTrace();
						bgmPausePosition = 0;
					}
				}
			}
			if (bgmPlayer.isPlaying()) {
				try {
					bgmPlayer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isBGMPlaying = false;
		}
	}
	
	
	private Vibrator vibrator;
	protected boolean isVibrateEnable;
	
	
	/**
	 * Vibration starts enabled; subclasses can clear isVibrateEnable.
	 */
	private void initVibration() {
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		isVibrateEnable = true;
	}
	
	
	/**
	 * Duration in ms; ignored when disabled.
	 */
	protected void onVibration(int millis) {
		if (vibrator != null && isVibrateEnable) {
			vibrator.vibrate(millis);
		}
	}
	
	
	protected void offVibration() {
		if (vibrator != null) {
			vibrator.cancel();
		}
	}


	/**
	 * The total buffer mirrors the whole save file of SAVE_FILE_MAX slots, the single buffer holds
	 * one slot, and the option buffer holds the separate option file. Their sizes come from
	 * AppSetting.
	 */
	private DataBuffer saveDataTotalBuffer;
	private DataBuffer saveDataSingleBuffer;
	private DataBuffer saveDataOptionBuffer;

	private static final String SAVE_FILE_NAME = "save.dat";
	private static final String SAVE_OPTION_FILE_NAME = "option.dat";
	private static final int SAVE_FILE_TOTAL_SIZE = SAVE_FILE_SIZE * SAVE_FILE_MAX;
	
	
	/**
	 * Buffers are created once. A blank save or option file is written only when the file does not
	 * exist, so existing data is kept; write errors are ignored.
	 */
	private void initSaveData() {
		if (saveDataTotalBuffer == null) {
			saveDataTotalBuffer = new DataBuffer(SAVE_FILE_TOTAL_SIZE);
		}
		if (saveDataSingleBuffer == null) {
			saveDataSingleBuffer = new DataBuffer(SAVE_FILE_SIZE);
		}
		if (saveDataOptionBuffer == null) {
			saveDataOptionBuffer = new DataBuffer(SAVE_FILE_OPT_SIZE);
		}
		
		OutputStream os = null;
		File cacheFile = getContext().getFileStreamPath(SAVE_FILE_NAME);
		if (!cacheFile.exists()) {
			try {
				os = getContext().openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
				os.write(saveDataTotalBuffer.getBuffer());
				os.flush();
			} catch (IOException e) {
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
			}
		}

		cacheFile = getContext().getFileStreamPath(SAVE_OPTION_FILE_NAME);
		if (!cacheFile.exists()) {
			os = null;
			try {
				os = getContext().openFileOutput(SAVE_OPTION_FILE_NAME, Context.MODE_PRIVATE);
				os.write(saveDataOptionBuffer.getBuffer());
				os.flush();
			} catch (IOException e) {
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
			}
		}
	}
	

	/**
	 * One read fills the buffer. A missing file throws FileNotFoundException, an IOException, so
	 * the method returns false. The pointer is reset in finally, on success or failure.
	 */
	private boolean readSaveDataAll() {
		if (saveDataTotalBuffer != null) {
			InputStream is = null;
			try {
				is = getContext().openFileInput(SAVE_FILE_NAME);
				is.read(saveDataTotalBuffer.getBuffer());
			} catch (IOException e) {
				return false;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				saveDataTotalBuffer.resetPtr();
			}
		} else {
			return false;
		}
		return true;
	}
	
	
	/**
	 * MODE_PRIVATE replaces the whole file with the buffer.
	 */
	private boolean writeSaveDataAll() {
		if (saveDataTotalBuffer != null) {
			OutputStream os = null;
			try {
				os = getContext().openFileOutput(SAVE_FILE_NAME, Context.MODE_PRIVATE);
				os.write(saveDataTotalBuffer.getBuffer());
				os.flush();
			} catch (IOException e) {
				return false;
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	
	// SAVE_FILE_MAX slots of SAVE_FILE_SIZE bytes each inside the save file
	private boolean readSaveData(int index) {
		// Slot n occupies bytes n * SAVE_FILE_SIZE up to (n + 1) * SAVE_FILE_SIZE - 1.
		if (index < 0 || index >= SAVE_FILE_MAX) {
			return false;
		}
		if (saveDataSingleBuffer != null) {
			if (readSaveDataAll()) {
				System.arraycopy(saveDataTotalBuffer.getBuffer(), index * SAVE_FILE_SIZE, saveDataSingleBuffer.getBuffer(), 0, SAVE_FILE_SIZE);
				saveDataSingleBuffer.resetPtr();
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}


	/**
	 * Reads the whole file first so the other slots keep their data, then writes it all back.
	 */
	private boolean writeSaveData(int index) {
		if (index < 0 || index >= SAVE_FILE_MAX) {
			return false;
		}
		if (saveDataSingleBuffer != null) {
			if (readSaveDataAll()) {
				// Only the slot's range in the total buffer is replaced; index 2 overwrites from 2
				// * SAVE_FILE_SIZE.
				System.arraycopy(saveDataSingleBuffer.getBuffer(),
								 0,
								 saveDataTotalBuffer.getBuffer(),
								 index * SAVE_FILE_SIZE,
								 SAVE_FILE_SIZE);
				return writeSaveDataAll();
			}
		}
		return false;
	}

	
	private boolean readOptionSaveData() {
		if (saveDataOptionBuffer != null) {
			InputStream is = null;
			try {
				is = getContext().openFileInput(SAVE_OPTION_FILE_NAME);
				is.read(saveDataOptionBuffer.getBuffer());
			} catch (IOException e) {
				return false;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				saveDataOptionBuffer.resetPtr();
			}
		} else {
			return false;
		}
		return true;
	}
	
	
	private boolean writeOptionSaveData() {
		if (saveDataOptionBuffer != null) {
			OutputStream os = null;
			try {
				os = getContext().openFileOutput(SAVE_OPTION_FILE_NAME, Context.MODE_PRIVATE);
				os.write(saveDataOptionBuffer.getBuffer());
				os.flush();
			} catch (IOException e) {
				return false;
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			return false;
		}
		return true;
	}


	/**
	 * A slot is used when its first byte is nonzero; a failed read also counts as unused.
	 */
	protected boolean isSaveData(int index) {
		if (readSaveData(index)) {
			saveDataSingleBuffer.resetPtr();
			if (saveDataSingleBuffer.readByte() != 0x00) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Reads the file once per slot and stops at the first used one among SAVE_MAX slots.
	 */
	protected boolean isSaveData() {
		for (int i = 0; i < SAVE_MAX; i++) {
			if (isSaveData(i)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Slot layout: one flag byte (0 means empty), the play time in seconds, then the app's data,
	 * all within SAVE_FILE_SIZE bytes.
	 */
	protected boolean save(int index) {
		saveDataSingleBuffer.resetPtr();
		saveDataSingleBuffer.writeByte(0x01);
		saveDataSingleBuffer.writeInt(getPlayTime());
		// On false nothing is written to the file.
		if (!saveApp(saveDataSingleBuffer)) {
			return false;
		}
		return writeSaveData(index);
	}


	/**
	 * Restores the saved total play time and restarts the clock. An empty slot returns true
	 * without calling loadApp; only a read failure or loadApp returning false gives false.
	 */
	protected boolean load(int index) {
		if (readSaveData(index)) {
			saveDataSingleBuffer.resetPtr();
			if (saveDataSingleBuffer.readByte() != 0x00) {
				playTimeTotal = saveDataSingleBuffer.readInt();
				playTimeStart = getTimeSecond();
				if (!loadApp(saveDataSingleBuffer)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Stops at the first slot that cannot be read and returns false; later slots get no
	 * initLoadInfoApp. The play time argument is read before the call, so loadInfoApp's buffer is
	 * already past it.
	 */
	protected boolean loadInfo() {
		for (int i = 0; i < SAVE_MAX; i++) {
			initLoadInfoApp(i);
			if (!readSaveData(i)) {
				return false;
			}
			saveDataSingleBuffer.resetPtr();
			if (saveDataSingleBuffer.readByte() != 0x00) {
				if (!loadInfoApp(i, saveDataSingleBuffer, saveDataSingleBuffer.readInt())) {
					return false;
				}
			}
		}
		return true;
	}

	protected boolean loadInfo(int index) {
		initLoadInfoApp(index);
		if (readSaveData(index)) {
			saveDataSingleBuffer.resetPtr();
			if (saveDataSingleBuffer.readByte() != 0x00) {
				if (!loadInfoApp(index, saveDataSingleBuffer, saveDataSingleBuffer.readInt())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Writes only a zero flag byte into the single buffer and copies the whole buffer into the
	 * slot, so the rest of the slot holds whatever the buffer held. isSaveData then reports the
	 * slot empty.
	 */
	protected boolean delSaveData(int index) {
		saveDataSingleBuffer.resetPtr();
		saveDataSingleBuffer.writeByte(0x00);
		return writeSaveData(index);
	}


	protected boolean saveOption() {
		saveDataOptionBuffer.resetPtr();
		saveDataOptionBuffer.writeByte(0x01);
		if (!saveOptionApp(saveDataOptionBuffer)) {
			return false;
		}
		return writeOptionSaveData();
	}


	/**
	 * A zero flag calls initOptionApp; a read failure returns false without calling either hook.
	 */
	protected boolean loadOption() {
		if (readOptionSaveData()) {
			saveDataOptionBuffer.resetPtr();
			if (saveDataOptionBuffer.readByte() != 0x00) {
				return loadOptionApp(saveDataOptionBuffer);
			} else {
				return initOptionApp();
			}
		}
		return false;
	}


	/**
	 * playTimeStart is the epoch second when the current run began; playTimeTotal holds the
	 * seconds already folded in.
	 */
	private int playTimeStart;
	private int playTimeTotal;

	protected int getTimeSecond() {
		return (int)(System.currentTimeMillis() / 1000L);
	}
	
	/**
	 * With a total of 100 and a start 30 seconds ago, the result is 130. If the clock has gone
	 * backwards, the start moves to now and only the stored total is returned.
	 */
	protected int getPlayTime() {
		int nowTime = getTimeSecond();
		if (nowTime >= playTimeStart) {
			return playTimeTotal + (nowTime - playTimeStart);
		} else {
			playTimeStart = nowTime;
		}
		return playTimeTotal;
	}


	protected void resetPlayTime() {
		playTimeTotal = 0;
		playTimeStart = getTimeSecond();
	}


	/**
	 * Called by stopThread; folds the elapsed seconds into the total.
	 */
	private void pausePlayTime() {
		int nowTime = getTimeSecond();
		if (nowTime >= playTimeStart) {
			playTimeTotal += nowTime - playTimeStart;
			playTimeStart = nowTime;
		}
	}

	
	/**
	 * Called by startThread, so time while the worker was stopped is not counted.
	 */
	private void resumePlayTime() {
		playTimeStart = getTimeSecond();
	}


	protected static void srand(long seed) {
		random.setSeed(seed);
	}
	
	
	/**
	 * The unsigned shift makes the value 0 to 2^31 - 1, so a positive num gives 0 to num - 1; num
	 * 0 returns 0 instead of dividing by zero.
	 */
	protected static int rnd(int num) {
		return num != 0 ? (random.nextInt() >>> 1) % num : 0;
	}


	protected static int rnd() {
		return random.nextInt();
	}
	
	
	// 4096 steps per full turn, scaled by 4096
	private static int[] SIN_TBL;
	static {
		// SIN(1024) is a quarter turn and reads 4096, SIN(2048) reads 0.
		SIN_TBL = new int[4096];
		for (int i = 0; i < 4096; i++) {
			SIN_TBL[i] = (int)(Math.sin((Math.PI * (i / 2048d))) * 4096d);
		}
	}
	

	/**
	 * Wraps any int into 0..4095, negatives included: -1024 maps to 3072, three quarters of a
	 * turn, which reads -4096.
	 */
	protected static int SIN(int data) {
		return SIN_TBL[((data % 4096) + 4096) & 0xfff];
	}


	/**
	 * A quarter turn ahead of SIN, so COS(0) reads entry 1024, which is 4096.
	 */
	protected static int COS(int data) {
		return SIN_TBL[((data + 1024) % 4096 + 4096) & 0xfff];
	}


	/**
	 * Integer Newton iteration from 1, for at most 31 rounds, stopping when the estimate repeats:
	 * SQRT(10) goes 5, 3, 3 and returns 3. Zero and negative inputs give 0.
	 */
	protected static long SQRT(long data) {
		if (data > 0) {
			long l, lOld = 1;
			for (int i = 0; i <= 30; i++) {
				l = (data / lOld + lOld) / 2;
				if (l == lOld) {
					break;
				}
				lOld = l;
			}
			return lOld;
		}
		return 0;
	}

	
	/**
	 * Repeated multiplication: pow 0 gives 1 and a negative pow gives 0. Overflow wraps as in any
	 * long multiply.
	 */
	protected static long POW(long val, long pow) {
		long data;
		if (pow > 0) {
			data = 1;
			for (long i = 0; i < pow; i++) {
				data *= val;
			}
		} else {
			data = pow == 0 ? 1 : 0;
		}
		return data;
	}
	

	/**
	 * Integer.MIN_VALUE stays negative, since its negation overflows.
	 */
	protected static int ABS(int data) {
		return data < 0 ? -data : data;
	}
	
	
	protected static int MAX(int data1, int data2) {
		return (data1 > data2 ? data1 : data2);
	}

	
	protected static int MIN(int data1, int data2) {
		return (data1 < data2 ? data1 : data2);
	}

	
	/**
	 * Edges are inclusive, so touching rectangles collide: (0, 0, 10, 10) and (10, 0, 5, 5) give
	 * true.
	 */
	protected static boolean checkCollisionRect(int xa, int ya, int wa, int ha, int xb, int yb, int wb, int hb) {
		return (xb <= xa + wa && xa <= xb + wb) &&
			   (yb  <= ya + ha && ya  <= yb + hb);
	}
	
	
	/**
	 * Compares squared distances to avoid a square root: radii 3 and 2 with centres (0, 0) and (4,
	 * 3) give 25 <= 25, a hit.
	 */
	protected static boolean checkCollisionOval(int xa, int ya, int ra, int xb, int yb, int rb) {
		return (xb - xa) * (xb - xa) + (yb - ya) * (yb - ya) <= ((ra + rb) * (ra + rb));
	}


	// Segment (xa,ya)-(xb,yb) against segment (xc,yc)-(xd,yd): bounding boxes, then cross products
	protected static boolean checkCollisionLine(int xa, int ya, int xb, int yb, int xc, int yc, int xd, int yd) {
		if (!(xa >= xb ? (xa >= xc || xa >= xd) && (xb <= xc || xb <= xd) : (xb >= xc || xb >= xd) && (xa <= xc || xa <= xd))) {
			return false;
		}
		if (!(ya >= yb ? (ya >= yc || ya >= yd) && (yb <= yc || yb <= yd) : (yb >= yc || yb >= yd) && (ya <= yc || ya <= yd))) {
			return false;
		}
		// A positive product means both ends of one segment lie on the same side of the other
		// segment's line; zero counts as touching.
		if (((xa - xb) * (yc - ya) + (ya - yb) * (xa - xc)) * ((xa - xb) * (yd - ya) + (ya - yb) * (xa - xd)) > 0) {
			return false;
		}
		if (((xc - xd) * (ya - yc) + (yc - yd) * (xc - xa)) * ((xc - xd) * (yb - yc) + (yc - yd) * (xc - xb)) > 0) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Bytes needed for flagSize bits: 10 gives 1 + 1 = 2, and 16 gives 2.
	 */
	protected static int getBitFlagSize(int flagSize) {
		return (flagSize >> 3) + ((flagSize & 7) == 0 ? 0 : 1);
	}
	

	/**
	 * Uses byte idx >> 3 and bit idx & 7, so idx 10 sets bit 2 of flags[1].
	 */
	protected static void setBitFlag(byte[] flags, int idx, boolean flag) {
		flags[idx >> 3] = (byte)(flag ? flags[idx >> 3] | (1 << (idx & 0x07)) : flags[idx >> 3] & ~(1 << (idx & 0x07)));
	}
	

	protected static byte setBitFlag(byte flags, int idx, boolean flag) {
		return (byte)(flag ? flags | (1 << (idx & 0x07)) : flags & ~(1 << (idx & 0x07)));
	}
	

	/**
	 * The index is masked to the type's width, so idx 17 sets bit 1.
	 */
	protected static short setBitFlagShort(short flags, int idx, boolean flag) {
		return (short)(flag ? flags | (1 << (idx & 0x0f)) : flags & ~(1 << (idx & 0x0f)));
	}
	

	protected static int setBitFlagInt(int flags, int idx, boolean flag) {
		return flag ? flags | (1 << (idx & 0x1f)) : flags & ~(1 << (idx & 0x1f));
	}

	
	protected static boolean getBitFlag(byte[] flags, int idx) {
		return ((flags[idx >> 3] & (1 << (idx & 0x07))) != 0);
	}
	

	protected static boolean getBitFlag(byte flags, int idx) {
		return ((flags & (1 << (idx & 0x07))) != 0);
	}


	protected static boolean getBitFlagShort(short flags, int idx) {
		return ((flags & (1 << (idx & 0x0F))) != 0);
	}
	

	protected static boolean getBitFlagInt(int flags, int idx) {
		return ((flags & (1 << (idx & 0x1f))) != 0);
	}

	
	/**
	 * Unpacks fixed-width fields of dataNum bits (1, 2, 4 or 8), packed from the low bits of each
	 * byte. For dataNum 2 and idx 5 there are 4 fields per byte, so it reads byte 1 with shift (5
	 * % 4) * 2 = 2 and mask 0x03.
	 */
	protected static int getByteData(byte[] data, int dataNum, int idx) {
		int byteLen = 8 / dataNum;
		int targetByte = idx / byteLen;
		int targetBit = (idx % byteLen) * dataNum;
		int dataMask = 0xff >> (8 - dataNum);
		return (data[targetByte] >> targetBit) & dataMask;
	}


	/**
	 * Clears the field and writes the low dataNum bits of val; the mask drops val's higher bits.
	 */
	protected static void setByteData(byte[] data, int dataNum, int idx, int val) {
		int byteLen = 8 / dataNum;
		int targetByte = idx / byteLen;
		int targetBit = (idx % byteLen) * dataNum;
		byte dataMask = (byte)((byte)(0xff >> (8 - dataNum)) << targetBit);
		data[targetByte] = (byte)((data[targetByte] & ~dataMask) | ((val << targetBit) & dataMask));
	}


	/**
	 * Bytes needed: dataNum 2 with 10 entries gives 10 / 4 + 1 = 3.
	 */
	protected static int getByteSize(int dataNum, int dataSize) {
		int byteLen = 8 / dataNum;
		return (dataSize / byteLen) + (dataSize % byteLen == 0 ? 0 : 1);
	}
	
	
	/**
	 * -1 becomes 255.
	 */
	protected static int getUByte(byte data) {
		return data & 0xff;
	}


	/**
	 * Triangle wave between min and max in steps of span. For min 0, max 10 and span 2 the period
	 * is 10: val 3 returns 6, val 5 returns 10, and val 7 returns 10 - 2 * 2 = 6. A range smaller
	 * than span returns 0.
	 */
	protected static int getCycleCounter(int val, int min, int max, int span) {
		int min2 = MIN(min, max);
		int max2 = MAX(min, max);
		int wkCycle = ((max2 - min2) / span);
		if (wkCycle != 0) {
			val %= (wkCycle * 2);
			return val < wkCycle ? MIN(min2 + (val * span), max2) : MAX(max2 - ((val - wkCycle) * span), min2);
		}
		return 0;
	}


	/**
	 * A null uri is ignored; otherwise it is opened with ACTION_VIEW.
	 */
	protected void openBrowser(String uri){
		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			context.startActivity(intent);
		}
	}


	/**
	 * Logs with the runtime class's simple name as tag, only in debuggable builds.
	 */
	protected void DebugOut(String msg) {
		if (isDebug) {
			Log.d(getClass().getSimpleName(), msg);
		}
	}

	
	protected void DebugError(String msg) {
		if (isDebug) {
			Log.e(getClass().getSimpleName(), msg);
		}
	}
}
