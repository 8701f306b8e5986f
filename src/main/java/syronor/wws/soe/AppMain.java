package syronor.wws.soe;

import android.content.Context;

/**
 * The game: title menu on top of the wwsMainA engine.
 */
public class AppMain extends wwsMainA implements AppConst {
	private static final int MENU_BUTTON_WIDTH = 240;
	private static final int MENU_BUTTON_HEIGHT = 44;
	private static final int MENU_BUTTON_SPACE = 8;

	private static final int[] TITLE_BUTTONS = { TITLE_BUTTON_EXIT, TITLE_BUTTON_OPENING };
	private static final int[] TITLE_LABELS = { R.string.title_exit, R.string.title_opening };

	/** The opening's last key frame. */
	static final int OPENING_END = 150;

	protected short[] idx = new short[IDXMAX];

	TouchControlButton menu;
	private volatile int selected = -1;

	DemonstrationPlayer opening;
	int openingFrame;

	public AppMain(Context context) {
		super(context);
	}


	/**
	 * A vertical list of buttons centred on the screen, used by touch and by keys: up and down
	 * move the focus and fire selects. The chosen id is left in selected.
	 */
	protected TouchControlButton openMenu(int[] ids, int[] labels) {
		closeMenu();
		menu = new TouchControlButton();
		int h = ids.length * (MENU_BUTTON_HEIGHT + MENU_BUTTON_SPACE) - MENU_BUTTON_SPACE;
		for (int i = 0; i < ids.length; i++) {
			menu.add(ids[i], dispCX - MENU_BUTTON_WIDTH / 2, dispCY - h / 2 + i * (MENU_BUTTON_HEIGHT + MENU_BUTTON_SPACE), MENU_BUTTON_WIDTH, MENU_BUTTON_HEIGHT, getResourceString(labels[i]), null, true, false, TouchControlManager.KeyRepeat.ONCE);
		}
		menu.setCallback(new TouchControlButton.Callback() {
			@Override
			public void onTouchEvent(TouchControlButton.Event ev, int id) {
				if (ev == TouchControlButton.Event.SELECTED) {
					selected = id;
				}
			}
		});
		menu.setEnableAlpha(false);
		selected = -1;
		addTouchControl(menu);
		menu.setFocus(true);
		return menu;
	}


	protected void closeMenu() {
		if (menu != null) {
			removeTouchControl(menu);
			menu = null;
		}
	}


	/**
	 * The id chosen in the open menu since the last call, or -1.
	 */
	protected int getSelected() {
		int id = selected;
		selected = -1;
		return id;
	}


	private static DemonstrationPlayer.KeyFrame key(int time, float x, float y, float scale, float alpha) {
		return new DemonstrationPlayer.KeyFrame(time, new DemonstrationPlayer.Vector2f(x, y), 0.0f, new DemonstrationPlayer.Vector2f(scale, scale), new DemonstrationPlayer.Color(1.0f, 1.0f, 1.0f, alpha), true);
	}


	/**
	 * The opening: a dark fill, then art that fades in, moves and grows, ending on the title art.
	 * Its BGM plays while it runs.
	 */
	protected void initOpening() {
		opening = new DemonstrationPlayer(getResources(), ib, 0, 0, dispWidth, dispHeight);
		opening.setBaseScale(dispHeight / 480.0f);

		DemonstrationPlayer.Layer fill = new DemonstrationPlayer.Layer();
		fill.add(new DemonstrationPlayer.KeyFrame(0, null, 0.0f, null, new DemonstrationPlayer.Color(0.0f, 0.0f, 0.1f, 1.0f), true));
		fill.add(new DemonstrationPlayer.KeyFrame(OPENING_END, null, 0.0f, null, new DemonstrationPlayer.Color(0.1f, 0.0f, 0.2f, 1.0f), true));
		opening.add(fill);

		int center = DemonstrationPlayer.Layer.CENTER | DemonstrationPlayer.Layer.MIDDLE;
		DemonstrationPlayer.Layer first = new DemonstrationPlayer.Layer(R.drawable.op_1_00, center);
		first.add(key(0, dispCX, dispCY, 1.0f, 0.0f));
		first.add(key(30, dispCX, dispCY, 1.0f, 1.0f));
		first.add(key(60, dispCX, dispCY - 120, 0.8f, 0.0f));
		opening.add(first);

		DemonstrationPlayer.Layer scene = new DemonstrationPlayer.Layer(R.drawable.op_2_00, center);
		scene.add(key(40, -100, dispCY, 0.5f, 0.0f));
		scene.add(key(90, dispCX, dispCY, 1.5f, 1.0f));
		scene.add(key(110, dispCX, dispCY, 1.5f, 0.0f));
		opening.add(scene);

		DemonstrationPlayer.Layer title = new DemonstrationPlayer.Layer(R.drawable.op_title, center);
		title.add(key(100, dispCX, dispCY, 0.2f, 0.0f));
		title.add(key(OPENING_END, dispCX, dispCY, 1.0f, 1.0f));
		opening.add(title);

		openingFrame = 0;
		setSoundBGM(R.raw.opening_sound);
		playSoundBGM(1, 0);
		DebugOut("opening");
	}


	protected void endOpening() {
		opening.clear();
		opening = null;
		stopSoundBGM();
	}


	@Override
	protected void initApp() {
		idx[MAIDX] = MAIDX_TITLE_OP_INIT;
	}


	@Override
	protected void procApp() {
		switch (idx[MAIDX]) {
			case MAIDX_TITLE_OP_INIT:
				initOpening();
				idx[MAIDX] = MAIDX_TITLE_OP_PROC;
				break;
			case MAIDX_TITLE_OP_PROC:
				opening.set(openingFrame);
				if (openingFrame++ >= OPENING_END || checkKey(kes, KEYB_FIRE) || isTouchFullScreen()) {
					idx[MAIDX] = MAIDX_TITLE_OP_END;
				}
				break;
			case MAIDX_TITLE_OP_END:
				endOpening();
				idx[MAIDX] = MAIDX_TITLE_INIT;
				break;
			case MAIDX_TITLE_INIT:
				openMenu(TITLE_BUTTONS, TITLE_LABELS);
				idx[MAIDX] = MAIDX_TITLE_MENU;
				DebugOut("title menu");
				break;
			case MAIDX_TITLE_MENU:
				switch (getSelected()) {
					case TITLE_BUTTON_EXIT:
						closeMenu();
						idx[MAIDX] = MAIDX_TITLE_EXIT_OK;
						quit();
						break;
					case TITLE_BUTTON_OPENING:
						closeMenu();
						idx[MAIDX] = MAIDX_TITLE_OP_INIT;
						break;
				}
				break;
		}
	}


	@Override
	protected void drawApp(Graphics g) {
		fillAll(g, 0x000020);
		if (opening != null) {
			opening.draw(g);
		}
	}


	@Override
	protected void stopApp() {
	}


	@Override
	protected void pauseApp() {
	}


	@Override
	protected void resumeApp() {
	}


	@Override
	protected boolean saveApp(DataBuffer buffer) {
		return true;
	}


	@Override
	protected boolean loadApp(DataBuffer buffer) {
		return true;
	}


	@Override
	protected void initLoadInfoApp(int index) {
	}


	@Override
	protected boolean loadInfoApp(int index, DataBuffer buffer, int playTime) {
		return true;
	}


	@Override
	protected boolean saveOptionApp(DataBuffer buffer) {
		return true;
	}


	@Override
	protected boolean loadOptionApp(DataBuffer buffer) {
		return true;
	}


	@Override
	protected boolean initOptionApp() {
		return true;
	}
}
