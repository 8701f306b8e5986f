/*
 * Runs the game as a state machine on idx[MAIDX]: each frame procApp steps from the opening
 * through the title menu into play, where the event script runs in a ScriptVM that calls back into
 * vmFunction. Menus, slot lists, volume bars and help are touch controls recorded in controls, and
 * closeMenu tears them down before the next screen opens. Their callbacks only store a choice in
 * selected, which procApp or procMenu consume through getSelected on a later frame. Script
 * functions that wait set waitFlag and return RET_ESCAPE, and procEvent resumes the script once
 * the wait is met. drawApp paints whichever screen fields are non-null.
 */
package syronor.wws.soe;

import android.content.Context;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game: the opening, the title menu, the event script, the system menu, the save slots, the
 * options and the help on top of the wwsMainA engine. It is the host of the event script's
 * ScriptVM.
 */
public class AppMain extends wwsMainA implements AppConst, ScriptVM.Function {
	private static final int MENU_BUTTON_WIDTH = 240;
	private static final int MENU_BUTTON_HEIGHT = 44;
	private static final int MENU_BUTTON_SPACE = 8;

	/**
	 * Parallel to TITLE_LABELS: openMenu labels TITLE_BUTTONS[i] with TITLE_LABELS[i], so both
	 * arrays must keep the same order and length.
	 */
	private static final int[] TITLE_BUTTONS = { TITLE_BUTTON_NEWGANE, TITLE_BUTTON_CONTINUE, TITLE_BUTTON_OPTION, TITLE_BUTTON_EXIT, TITLE_BUTTON_OPENING };
	private static final int[] TITLE_LABELS = { R.string.title_newgame, R.string.title_continue, R.string.title_option, R.string.title_exit, R.string.title_opening };
	/**
	 * Paired with SYSTEMMENU_NAME in openSystemMenu, which gives the labels in the same order.
	 */
	private static final int[] SYSTEM_BUTTONS = { SYSTEMMENU_SAVE, SYSTEMMENU_LOAD, SYSTEMMENU_HELP, SYSTEMMENU_OPTION, SYSTEMMENU_TITLE };
	private static final int SLOT_HEIGHT = 56;
	/**
	 * Counted down once per procApp frame, so at the 60 frames a second the constructor asks for,
	 * the save message shows for about one second.
	 */
	private static final int MESSAGE_TIME = 60;
	private static final int SEEKBAR_WIDTH = 300;
	private static final int SEEKBAR_HEIGHT = 12;
	private static final int SEEKBAR_SPACE = 80;
	private static final int HELP_TOP = 40;

	/**
	 * The flag set must reach CLEAR_FLAG as its highest index, so it is one larger than that
	 * index.
	 */
	static final int FLAG_SIZE = CLEAR_FLAG + 1;
	static final int GLOBAL_SIZE = 16;
	private static final String EVENT_FILE = "event.dat";
	/** Waiting for the fire key (Wait_0), in a bit that no AppConst WAIT_ flag uses. */
	static final short WAIT_KEY = 0x2000;
	private static final int TALK_HEIGHT = 120;
	private static final int TALK_MARGIN = 16;
	private static final int TALK_PADDING = 12;

	/** The opening's last key frame. */
	static final int OPENING_END = 150;

	/**
	 * Holds the screen state: MAIDX picks the branch of procApp, and MNIDX picks the branch of
	 * procMenu while MAIDX is MAIDX_MENU.
	 */
	protected short[] idx = new short[IDXMAX];

	/** The controls of the screen that is open; closeMenu removes them. */
	private ArrayList<TouchControlBase> controls = new ArrayList<TouchControlBase>();
	TouchControlButton menu;
	TouchControlScrollList list;
	TouchControlSeekBar bgmBar;
	TouchControlSeekBar seBar;
	TouchControlScroll helpScroll;
	TextField help;
	int optionBGM;
	int optionSE;
	/**
	 * Written by the control callbacks and consumed by getSelected; -1 means nothing has been
	 * chosen yet.
	 */
	private volatile int selected = -1;

	DemonstrationPlayer opening;
	int openingFrame;

	ScriptVM vm;
	int eventID = ScriptVM.EMPTY_ID;
	/**
	 * TRG_NONE means no event is running. runEvent sets it and vmExecuteEnd clears it, and
	 * procApp's MAIDX_MAIN branch routes on it.
	 */
	byte eventTrigger = TRG_NONE;
	short waitFlag = WAIT_NONE;
	private int waitCount;
	TextField talk;
	private Rect talkRect = new Rect();
	boolean talkVisible;
	private boolean talkShowAll;
	private boolean backTouch;
	private HashMap<Integer, Integer> seIDs = new HashMap<Integer, Integer>();

	/** Each slot's play time in seconds, -1 for an empty slot, and whether it holds CLEAR_FLAG. */
	int[] slotTime = new int[SAVE_MAX];
	boolean[] slotClear = new boolean[SAVE_MAX];
	int messageTime;

	public AppMain(Context context) {
		super(context);
		setFrameRate(60);
	}


	/**
	 * A vertical list of buttons centred on the screen, all but hiddenID, used by touch and by
	 * keys: up and down move the focus and fire selects. The chosen id is left in selected.
	 */
	protected void openMenu(int[] ids, int[] labels, int hiddenID) {
		// The previous screen's controls are removed first so they neither draw nor take input
		// under the new menu.
		closeMenu();
		menu = new TouchControlButton();
		int count = ids.length;
		for (int id : ids) {
			if (id == hiddenID) {
				count--;
			}
		}
		// The block of visible buttons is centred on dispCY. For example, 5 ids with one hidden
		// give count 4 and a height of 4 * 52 - 8 = 200, so the first button starts at dispCY -
		// 100.
		int y = dispCY - (count * (MENU_BUTTON_HEIGHT + MENU_BUTTON_SPACE) - MENU_BUTTON_SPACE) / 2;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != hiddenID) {
				menu.add(ids[i], dispCX - MENU_BUTTON_WIDTH / 2, y, MENU_BUTTON_WIDTH, MENU_BUTTON_HEIGHT, getResourceString(labels[i]), null, true, false, TouchControlManager.KeyRepeat.ONCE);
				y += MENU_BUTTON_HEIGHT + MENU_BUTTON_SPACE;
			}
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
		// Cleared so a choice made on the previous screen is not taken as a choice in this one.
		selected = -1;
		open(menu);
		// Focus lets the up, down and fire keys work without a touch first.
		menu.setFocus(true);
	}


	private void open(TouchControlBase control) {
		addTouchControl(control);
		// Recorded so that closeMenu can remove it later.
		controls.add(control);
	}


	protected void closeMenu() {
		for (TouchControlBase control : controls) {
			removeTouchControl(control);
		}
		controls.clear();
		// Nulling these fields stops drawApp from painting the closed screen, since each of its
		// blocks is guarded by one of them.
		menu = null;
		list = null;
		bgmBar = null;
		seBar = null;
		helpScroll = null;
	}


	/**
	 * A volume bar of 0 to 100, moved by touch or by the left and right keys. A change applies at
	 * once.
	 */
	private TouchControlSeekBar addVolumeBar(int y, int volume, final boolean isBGM) {
		TouchControlSeekBar bar = new TouchControlSeekBar(dispCX - SEEKBAR_WIDTH / 2, y, SEEKBAR_WIDTH, SEEKBAR_HEIGHT);
		// The range is 100 and the start is the stored volume. In the callback, the position times
		// 100 is rounded, so 0.456 gives 46.
		bar.setPosition(100, volume);
		bar.setCallback(new TouchControlSeekBar.Callback() {
			@Override
			public void onSeekBarEvent(TouchControlSeekBar.Event event, float position) {
				if (isBGM) {
					optionBGM = Math.round(position * 100);
				} else {
					optionSE = Math.round(position * 100);
				}
				applyVolume();
			}
		});
		open(bar);
		return bar;
	}


	private void applyVolume() {
		setVolumeBGM(optionBGM);
		setVolumeSE(optionSE);
	}


	/**
	 * Option: the BGM and SE volume bars; up and down move between them.
	 */
	protected void openOption() {
		closeMenu();
		bgmBar = addVolumeBar(dispCY - SEEKBAR_SPACE / 2, optionBGM, true);
		seBar = addVolumeBar(dispCY + SEEKBAR_SPACE / 2, optionSE, false);
		bgmBar.setDownControl(seBar);
		bgmBar.setFocus(true);
	}


	/**
	 * Help: the help text, as wide as the screen and as tall as the text, under a scroll.
	 */
	protected void openHelp() {
		closeMenu();
		String text = getResourceString(R.string.help_text);
		gwws.addFontCache(text);
		help = new TextField(gwws.getPaint());
		// The text is first laid out with a very large height so that getPackRect measures the
		// whole text; the field is then set to exactly that height below HELP_TOP.
		help.set(0, 0, dispWidth, Integer.MAX_VALUE / 2);
		help.setString(text);
		int h = help.getPackRect().height();
		help.set(0, HELP_TOP, dispWidth, h);
		// The viewport leaves HELP_TOP at both top and bottom, while the content is the full text
		// height, so the scroll range is h minus the viewport height.
		helpScroll = new TouchControlScroll(0, HELP_TOP, dispWidth, dispHeight - HELP_TOP * 2, dispWidth, h);
		open(helpScroll);
		helpScroll.setFocus(true);
	}


	/**
	 * The list of the save slots, read with loadInfo. The chosen slot is left in selected.
	 */
	protected void openSlots() {
		closeMenu();
		loadInfo();
		// The list is tall enough for every slot plus the gaps, for example SAVE_MAX * 64, and it
		// is centred vertically.
		int h = SAVE_MAX * (SLOT_HEIGHT + MENU_BUTTON_SPACE);
		list = new TouchControlScrollList(dispCX - MENU_BUTTON_WIDTH, dispCY - h / 2, MENU_BUTTON_WIDTH * 2, h, TouchControlScroll.Scroll.VERTICAL, MENU_BUTTON_SPACE, 0);
		for (int i = 0; i < SAVE_MAX; i++) {
			list.add(SLOT_HEIGHT, i == 0);
		}
		list.setCallback(new TouchControlScrollList.Callback() {
			@Override
			public void onDrawListItem(Graphics g, int index, int x, int y, int width, int height, Rect visibleRect, boolean selected, boolean listFocus) {
				// A row is lit when it is selected or when the list has focus.
				fRect(g, x, y, width, height, selected || listFocus ? 0x406080 : 0x303040, 0xc0);
				setCol(g, 0xffffff);
				drawStr2(g, slotLabel(index), x + MENU_BUTTON_SPACE, y + height / 2);
			}

			@Override
			public void onListSelect(int index) {
				selected = index;
			}
		});
		selected = -1;
		open(list);
		list.setFocus(true);
	}


	/**
	 * A slot's row: its number and, for a used slot, its play time as h:mm:ss, with a star once
	 * the game was cleared.
	 */
	protected String slotLabel(int index) {
		int t = slotTime[index];
		// An empty slot (-1) shows only its number. For example, t = 3725 gives hours 1, minutes
		// 3725 / 60 % 60 = 2 and seconds 5, and the last two go through numCut with width 2.
		return (index + 1) + (t < 0 ? "" : "   " + t / 3600 + ":" + numCut(t / 60 % 60, 2) + ":" + numCut(t % 60, 2) + (slotClear[index] ? " *" : ""));
	}


	protected void openSystemMenu() {
		// The play pad and fire button are switched off so they do not take touches meant for the
		// menu.
		setTouchDirectionEnable(false, false);
		setTouchFireButtonEnable(false);
		openMenu(SYSTEM_BUTTONS, SYSTEMMENU_NAME, -1);
		// Setting both indexes makes procApp send the following frames to procMenu's system
		// branch.
		idx[MAIDX] = MAIDX_MENU;
		idx[MNIDX] = MNIDX_SYSTEM;
	}


	/**
	 * The system menu and the slot lists it opens. BACK goes one step back.
	 */
	private void procMenu() {
		// BACK is read once here and used by whichever sub-screen is open.
		boolean back = checkKey(kes, KEYB_BACK);
		switch (idx[MNIDX]) {
			case MNIDX_SYSTEM:
				if (back) {
					// Returns to play, which also closes the menu.
					play();
					break;
				}
				switch (getSelected()) {
					case SYSTEMMENU_SAVE:
						openSlots();
						idx[MNIDX] = MNIDX_SAVE;
						break;
					case SYSTEMMENU_LOAD:
						openSlots();
						idx[MNIDX] = MNIDX_LOAD;
						break;
					case SYSTEMMENU_HELP:
						openHelp();
						idx[MNIDX] = MNIDX_HELP;
						break;
					case SYSTEMMENU_OPTION:
						openOption();
						idx[MNIDX] = MNIDX_OPTION;
						break;
					case SYSTEMMENU_TITLE:
						// Clears the event, wait and talk state so that a paused event does not
						// carry over to the title.
						vmExecuteEnd(null);
						idx[MAIDX] = MAIDX_TITLE_INIT;
						break;
				}
				break;
			case MNIDX_OPTION:
				if (back) {
					// Volumes are stored only when the option screen is left.
					saveOption();
					openSystemMenu();
				}
				break;
			case MNIDX_HELP:
				if (back) {
					openSystemMenu();
				}
				break;
			case MNIDX_SAVE:
			case MNIDX_LOAD:
				if (back) {
					openSystemMenu();
					break;
				}
				int slot = getSelected();
				if (slot >= 0) {
					if (idx[MNIDX] == MNIDX_LOAD) {
						// A successful load goes through loadApp, which switches to play. A
						// successful save instead keeps the list open, rereads the slot rows and
						// shows the saved message.
						load(slot);
					} else if (save(slot)) {
						loadInfo();
						messageTime = MESSAGE_TIME;
					}
				}
				break;
		}
	}


	/**
	 * The id chosen in the open menu since the last call, or -1.
	 */
	protected int getSelected() {
		// Reading the choice also clears it, so each selection acts only once.
		int id = selected;
		selected = -1;
		return id;
	}


	private static DemonstrationPlayer.KeyFrame key(int time, float x, float y, float scale, float alpha) {
		// Builds a key with no rotation, the same scale on both axes and a white tint whose alpha
		// is the given value.
		return new DemonstrationPlayer.KeyFrame(time, new DemonstrationPlayer.Vector2f(x, y), 0.0f, new DemonstrationPlayer.Vector2f(scale, scale), new DemonstrationPlayer.Color(1.0f, 1.0f, 1.0f, alpha), true);
	}


	/**
	 * The opening: a dark fill, then art that fades in, moves and grows, ending on the title art.
	 * Its BGM plays while it runs.
	 */
	protected void initOpening() {
		opening = new DemonstrationPlayer(getResources(), ib, 0, 0, dispWidth, dispHeight);
		// Scales the art by the screen height against 480; for example, a height of 720 gives 1.5.
		opening.setBaseScale(dispHeight / 480.0f);

		DemonstrationPlayer.Layer fill = new DemonstrationPlayer.Layer();
		// The fill layer has no position or scale, and its colour blends between these two keys
		// over frames 0 to OPENING_END.
		fill.add(new DemonstrationPlayer.KeyFrame(0, null, 0.0f, null, new DemonstrationPlayer.Color(0.0f, 0.0f, 0.1f, 1.0f), true));
		fill.add(new DemonstrationPlayer.KeyFrame(OPENING_END, null, 0.0f, null, new DemonstrationPlayer.Color(0.1f, 0.0f, 0.2f, 1.0f), true));
		opening.add(fill);

		int center = DemonstrationPlayer.Layer.CENTER | DemonstrationPlayer.Layer.MIDDLE;
		DemonstrationPlayer.Layer first = new DemonstrationPlayer.Layer(R.drawable.op_1_00, center);
		// The first art fades in over frames 0 to 30, then by frame 60 it rises 120, shrinks to
		// 0.8 and fades out.
		first.add(key(0, dispCX, dispCY, 1.0f, 0.0f));
		first.add(key(30, dispCX, dispCY, 1.0f, 1.0f));
		first.add(key(60, dispCX, dispCY - 120, 0.8f, 0.0f));
		opening.add(first);

		DemonstrationPlayer.Layer scene = new DemonstrationPlayer.Layer(R.drawable.op_2_00, center);
		// The second art enters from x = -100 at frame 40, reaches the centre at 1.5 scale and
		// full alpha by 90, and fades out by 110.
		scene.add(key(40, -100, dispCY, 0.5f, 0.0f));
		scene.add(key(90, dispCX, dispCY, 1.5f, 1.0f));
		scene.add(key(110, dispCX, dispCY, 1.5f, 0.0f));
		opening.add(scene);

		DemonstrationPlayer.Layer title = new DemonstrationPlayer.Layer(R.drawable.op_title, center);
		// The title art grows from 0.2 at frame 100 to full size and full alpha at the last frame,
		// so the opening ends on it.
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
		// A null opening stops drawApp from painting it.
		opening = null;
		stopSoundBGM();
	}


	/**
	 * A new game: the play time and the VM start again, and the event script runs.
	 */
	protected void newGame() {
		resetPlayTime();
		// initVM must come before runEvent, because runEvent executes the eventID that initVM
		// loads.
		initVM();
		play();
		runEvent(TRG_AUTO);
	}


	/**
	 * The VM with cleared flags and globals and the event script loaded from its start.
	 */
	private void initVM() {
		vm.init(FLAG_SIZE, GLOBAL_SIZE);
		eventID = vm.loadCode(new DataBuffer(getAssetData(EVENT_FILE)));
	}


	/**
	 * Play: the pad and the fire button are on.
	 */
	protected void play() {
		closeMenu();
		setTouchDirectionEnable(true, false);
		setTouchFireButtonEnable(true);
		idx[MAIDX] = MAIDX_MAIN;
	}


	protected void runEvent(byte trigger) {
		DebugOut("event " + trigger);
		// A trigger other than TRG_NONE marks the event as running until vmExecuteEnd resets it.
		eventTrigger = trigger;
		resumeEvent();
	}


	private void resumeEvent() {
		// The wait is cleared before executing so that a function that escapes can set a new wait;
		// if the script instead ends, vmExecuteEnd leaves it at WAIT_NONE.
		waitFlag = WAIT_NONE;
		vm.execute(eventID);
	}


	/**
	 * Waits of a running event. Fire or a tap shows the whole talk page, turns to the next, or
	 * after the last one lets the script go on.
	 */
	private void procEvent() {
		// A single | is used so that isTapped always runs and clears backTouch, even when the fire
		// key is down.
		boolean fire = checkKey(kes, KEYB_FIRE) | isTapped();
		switch (waitFlag) {
			case WAIT_TALK:
				if (fire) {
					// Fire first completes the page that is being typed, then turns to the next
					// page, and only after the last page lets the script continue.
					if (!talk.isPageEnd()) {
						talk.pageEnd();
					} else if (talk.isEnd()) {
						resumeEvent();
					} else {
						talk.pageNext();
					}
				} else if (talkShowAll) {
					talk.pageEnd();
				} else {
					talk.forward();
				}
				break;
			case WAIT_TIME:
				// Counts frames. A Wait_1 of 20 resumes on the 20th frame, and a count of 0 or
				// less resumes on the very next frame.
				if (--waitCount <= 0) {
					resumeEvent();
				}
				break;
			case WAIT_KEY:
				if (fire) {
					resumeEvent();
				}
				break;
		}
	}


	private boolean isTapped() {
		// The background tap is consumed here and combined with a full-screen touch.
		boolean tapped = backTouch;
		backTouch = false;
		return isTouchFullScreen() | tapped;
	}


	/**
	 * While an event runs, a tap that no control takes counts as a full-screen tap.
	 */
	@Override
	protected boolean procTouchFullScreenBack(TouchControlManager.Event event, float x, float y) {
		// Only taps made during an event are recorded, so a tap outside an event is not kept for
		// later.
		if (eventTrigger != TRG_NONE && event == TouchControlManager.Event.SELECTED) {
			backTouch = true;
		}
		return true;
	}


	private void setTalkPos(int pos) {
		// Picks the box top: TALK_MARGIN for top, centred for middle, and anything else at the
		// bottom. For example, a height of 480 gives 480 - 16 - 120 = 344. The text area is then
		// inset by TALK_PADDING on every side.
		int y = pos == TPOS_TOP ? TALK_MARGIN : pos == TPOS_MIDDLE ? dispCY - TALK_HEIGHT / 2 : dispHeight - TALK_MARGIN - TALK_HEIGHT;
		talkRect.set(TALK_MARGIN, y, dispWidth - TALK_MARGIN, y + TALK_HEIGHT);
		talk.set(talkRect.left + TALK_PADDING, talkRect.top + TALK_PADDING, talkRect.width() - TALK_PADDING * 2, talkRect.height() - TALK_PADDING * 2);
	}


	private int playSE(int resourceID) {
		// Each resource id is loaded into the sound pool only once, and later plays reuse the
		// stored handle.
		Integer se = seIDs.get(resourceID);
		if (se == null) {
			se = setSoundSE(resourceID);
			seIDs.put(resourceID, se);
		}
		return playSoundSE(se) ? 1 : 0;
	}


	@Override
	public int vmFunction(ScriptVM.Code code, int id, ScriptVM.Code.Arg arg) {
		switch (id) {
			case VM_FUNC_FlagOn_1:
				return vm.setFlag(arg.getInt(0), true) ? 1 : 0;
			case VM_FUNC_FlagOff_1:
				return vm.setFlag(arg.getInt(0), false) ? 1 : 0;
			case VM_FUNC_FlagSet_2:
				return vm.setFlag(arg.getInt(0), arg.getBool(1)) ? 1 : 0;
			case VM_FUNC_FlagGet_1:
				return vm.getFlag(arg.getInt(0)) ? 1 : 0;
			case VM_FUNC_GlobalSet_2:
				return vm.setGlobal(arg.getInt(0), arg.getInt(1)) ? 1 : 0;
			case VM_FUNC_GlobalGet_1:
				return vm.getGlobalValue(arg.getInt(0));
			case VM_FUNC_ClearFlag_0:
				return vm.setFlag(CLEAR_FLAG, true) ? 1 : 0;
			case VM_FUNC_Talk_V: {
				// The text goes into the font cache before it is laid out, the talk restarts at
				// its beginning, and the WAIT_TALK wait hands control to procEvent.
				String text = arg.getStringAll(0);
				gwws.addFontCache(text);
				talk.setString(text);
				talk.position(0);
				talkVisible = true;
				waitFlag = WAIT_TALK;
				return RET_ESCAPE;
			}
			case VM_FUNC_TalkSpeed_1:
				talk.setSpeed(arg.getInt(0));
				return 0;
			case VM_FUNC_TalkPos_1:
				setTalkPos(arg.getInt(0));
				return 0;
			case VM_FUNC_TalkClr_0:
				talk.setString(null);
				talkVisible = false;
				return 0;
			case VM_FUNC_TalkShowAll_0:
				talkShowAll = true;
				return 0;
			case VM_FUNC_Wait_0:
				waitFlag = WAIT_KEY;
				return RET_ESCAPE;
			case VM_FUNC_Wait_1:
				waitCount = arg.getInt(0);
				waitFlag = WAIT_TIME;
				return RET_ESCAPE;
			case VM_FUNC_ScreenWidth_0:
				return screenWidth;
			case VM_FUNC_ScreenHeight_0:
				return screenHeight;
			case VM_FUNC_DispCX_0:
				return dispCX;
			case VM_FUNC_DispCY_0:
				return dispCY;
			case VM_FUNC_KeyCheck_1:
				return checkKey(key, arg.getInt(0)) ? 1 : 0;
			case VM_FUNC_KerCheck_1:
				return checkKey(ker, arg.getInt(0)) ? 1 : 0;
			case VM_FUNC_KesCheck_1:
				return checkKey(kes, arg.getInt(0)) ? 1 : 0;
			case VM_FUNC_Rand_0:
				return rnd();
			case VM_FUNC_Rand_1:
				return rnd(arg.getInt(0));
			case VM_FUNC_RandSeed_1:
				srand(arg.getInt(0));
				return 0;
			case VM_FUNC_BGMSet_1:
				return setSoundBGM(arg.getInt(0)) ? 1 : 0;
			case VM_FUNC_BGMPlay_0:
				return playSoundBGM(0, 0) ? 1 : 0;
			case VM_FUNC_BGMPlay_1:
				return playSoundBGM(arg.getInt(0), 0) ? 1 : 0;
			case VM_FUNC_BGMPlay_2:
				return playSoundBGM(arg.getInt(0), arg.getInt(1)) ? 1 : 0;
			case VM_FUNC_BGMStop_0:
				return stopSoundBGM() ? 1 : 0;
			case VM_FUNC_BGMStop_1:
				return stopSoundBGM(arg.getInt(0)) ? 1 : 0;
			case VM_FUNC_SE_1:
				return playSE(arg.getInt(0));
		}
		vmError("unknown function 0x" + Integer.toHexString(id));
		return 0;
	}


	/**
	 * The event has ended: play goes on.
	 */
	@Override
	public void vmExecuteEnd(ScriptVM.Code code) {
		DebugOut("event end");
		// Resets every piece of event state, so TalkShowAll lasts only until the end of the event
		// that set it.
		eventTrigger = TRG_NONE;
		waitFlag = WAIT_NONE;
		talkVisible = false;
		talkShowAll = false;
	}


	@Override
	public String vmGetString(int stringID) {
		return getResourceString(stringID);
	}


	@Override
	public void vmError(String error) {
		DebugError(error);
	}


	@Override
	protected void initApp() {
		// The VM is hosted by this object, the talk box starts at the bottom, and the stored
		// volumes are applied before the opening begins.
		vm = new ScriptVM(this, FLAG_SIZE, GLOBAL_SIZE);
		talk = new TextField(gwws.getPaint());
		setTalkPos(TPOS_BOTTOM);
		loadOption();
		idx[MAIDX] = MAIDX_TITLE_OP_INIT;
	}


	@Override
	protected void procApp() {
		// The saved message counts down in every state, not only in the menu.
		if (messageTime > 0) {
			messageTime--;
		}
		switch (idx[MAIDX]) {
			case MAIDX_TITLE_OP_INIT:
				initOpening();
				idx[MAIDX] = MAIDX_TITLE_OP_PROC;
				break;
			case MAIDX_TITLE_OP_PROC:
				opening.set(openingFrame);
				// Frame openingFrame is shown before the counter is incremented, so frames 0 to
				// OPENING_END (151 frames) play unless fire or a tap ends the opening early.
				if (openingFrame++ >= OPENING_END || checkKey(kes, KEYB_FIRE) || isTouchFullScreen()) {
					idx[MAIDX] = MAIDX_TITLE_OP_END;
				}
				break;
			case MAIDX_TITLE_OP_END:
				endOpening();
				idx[MAIDX] = MAIDX_TITLE_INIT;
				break;
			case MAIDX_TITLE_INIT:
				setTouchDirectionEnable(false, false);
				setTouchFireButtonEnable(false);
				// Continue is shown only when a slot holds a save.
				openMenu(TITLE_BUTTONS, TITLE_LABELS, isSaveData() ? -1 : TITLE_BUTTON_CONTINUE);
				idx[MAIDX] = MAIDX_TITLE_MENU;
				DebugOut("title menu");
				break;
			case MAIDX_TITLE_MENU:
				switch (getSelected()) {
					case TITLE_BUTTON_NEWGANE:
						newGame();
						break;
					case TITLE_BUTTON_CONTINUE:
						openSlots();
						idx[MAIDX] = MAIDX_TITLE_LOAD_LIST;
						break;
					case TITLE_BUTTON_OPTION:
						openOption();
						idx[MAIDX] = MAIDX_TITLE_OPTION;
						break;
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
			case MAIDX_TITLE_OPTION:
				if (checkKey(kes, KEYB_BACK)) {
					saveOption();
					idx[MAIDX] = MAIDX_TITLE_INIT;
				}
				break;
			case MAIDX_TITLE_LOAD_LIST:
				if (checkKey(kes, KEYB_BACK)) {
					// MAIDX_TITLE_INIT rebuilds the title menu on the next frame.
					idx[MAIDX] = MAIDX_TITLE_INIT;
				} else {
					int slot = getSelected();
					if (slot >= 0) {
						load(slot);
					}
				}
				break;
			case MAIDX_MAIN:
				// The menu key opens the system menu only when no event runs or while the event
				// waits for a key. During a talk or timed wait the key is ignored, and the frame
				// goes to procEvent. With no event, fire starts the key event.
				if (checkKey(kes, KEYB_MENU | KEYB_BACK) && (eventTrigger == TRG_NONE || waitFlag == WAIT_KEY)) {
					openSystemMenu();
				} else if (eventTrigger != TRG_NONE) {
					procEvent();
				} else if (checkKey(kes, KEYB_FIRE)) {
					runEvent(TRG_KEY);
				}
				break;
			case MAIDX_MENU:
				procMenu();
				break;
		}
	}


	@Override
	protected void drawApp(Graphics g) {
		// Layers are painted back to front, so the talk box lies over the opening, and the message
		// is drawn last.
		fillAll(g, 0x000020);
		if (opening != null) {
			opening.draw(g);
		}
		if (talkVisible) {
			fRect(g, talkRect.left, talkRect.top, talkRect.width(), talkRect.height(), 0x202060, 0xc0);
			dRect(g, talkRect.left, talkRect.top, talkRect.width(), talkRect.height(), 0xffffff);
			setCol(g, 0xffffff);
			talk.drawCurrent(g);
		}
		if (list != null) {
			list.drawList(g);
		}
		if (bgmBar != null) {
			setCol(g, 0xffffff);
			// Each label sits 40 above its bar: BGM at dispCY - 80 over the bar at dispCY - 40,
			// and SE at dispCY over the bar at dispCY + 40.
			drawStr2(g, getResourceString(R.string.option_bgm) + "  " + optionBGM, dispCX - SEEKBAR_WIDTH / 2, dispCY - SEEKBAR_SPACE);
			drawStr2(g, getResourceString(R.string.option_se) + "  " + optionSE, dispCX - SEEKBAR_WIDTH / 2, dispCY);
		}
		if (helpScroll != null) {
			setCol(g, 0xffffff);
			// The clip matches the scroll viewport, and the text is moved up by the scroll amount
			// before it is drawn.
			setClip(g, 0, HELP_TOP, dispWidth, dispHeight - HELP_TOP * 2);
			help.offset(0, -helpScroll.getScrollYInt());
			help.drawAll(g);
			clearClip(g);
		}
		if (messageTime > 0) {
			drawStrSC(g, getResourceString(R.string.menu_decision), TALK_MARGIN * 2);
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
		return vm.save(buffer);
	}


	/**
	 * The VM gets the saved flags and globals, the event script from its start, and play goes on.
	 */
	@Override
	protected boolean loadApp(DataBuffer buffer) {
		// initVM resets the flags and reloads the script before vm.load puts back the saved state.
		// vmExecuteEnd then clears any talk or wait left from the game in progress.
		initVM();
		vm.load(buffer);
		vmExecuteEnd(null);
		play();
		return true;
	}


	@Override
	protected void initLoadInfoApp(int index) {
		// -1 marks the slot as empty, which slotLabel shows as the number alone.
		slotTime[index] = -1;
		slotClear[index] = false;
	}


	@Override
	protected boolean loadInfoApp(int index, DataBuffer buffer, int playTime) {
		BitFlag flag = new BitFlag();
		slotTime[index] = playTime;
		// The slot reads as cleared only if its saved flags load and hold CLEAR_FLAG.
		slotClear[index] = ScriptVM.loadFlag(buffer, flag) && flag.get(CLEAR_FLAG);
		return true;
	}


	@Override
	protected boolean saveOptionApp(DataBuffer buffer) {
		// Each volume is one byte, and 0 to 100 fits within one. loadOptionApp reads them back in
		// the same order.
		buffer.writeByte(optionBGM);
		buffer.writeByte(optionSE);
		return true;
	}


	@Override
	protected boolean loadOptionApp(DataBuffer buffer) {
		optionBGM = buffer.readByte();
		optionSE = buffer.readByte();
		applyVolume();
		return true;
	}


	/**
	 * option.dat was never saved: full volume.
	 */
	@Override
	protected boolean initOptionApp() {
		optionBGM = 100;
		optionSE = 100;
		applyVolume();
		return true;
	}
}
