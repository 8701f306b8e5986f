package syronor.wws.soe;

import android.content.Context;

/**
 * The game: title menu on top of the wwsMainA engine.
 */
public class AppMain extends wwsMainA implements AppConst {
	private static final int MENU_BUTTON_WIDTH = 240;
	private static final int MENU_BUTTON_HEIGHT = 44;
	private static final int MENU_BUTTON_SPACE = 8;

	private static final int[] TITLE_BUTTONS = { TITLE_BUTTON_EXIT };
	private static final int[] TITLE_LABELS = { R.string.title_exit };

	protected short[] idx = new short[IDXMAX];

	TouchControlButton menu;
	private volatile int selected = -1;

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


	@Override
	protected void initApp() {
		idx[MAIDX] = MAIDX_TITLE_INIT;
	}


	@Override
	protected void procApp() {
		switch (idx[MAIDX]) {
			case MAIDX_TITLE_INIT:
				openMenu(TITLE_BUTTONS, TITLE_LABELS);
				idx[MAIDX] = MAIDX_TITLE_MENU;
				break;
			case MAIDX_TITLE_MENU:
				switch (getSelected()) {
					case TITLE_BUTTON_EXIT:
						closeMenu();
						idx[MAIDX] = MAIDX_TITLE_EXIT_OK;
						quit();
						break;
				}
				break;
		}
	}


	@Override
	protected void drawApp(Graphics g) {
		fillAll(g, 0x000020);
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
