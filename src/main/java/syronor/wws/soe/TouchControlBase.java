package syronor.wws.soe;

/**
 * タッチコントロールクラスの基底となるクラスです。
 *
 */
public abstract class TouchControlBase {
	/** 対応するコントロールマネージャ */
	protected TouchControlManager manager = null;

	/** 有効かどうか */
	protected boolean enable = true;
	/** 表示するかどうか */
	protected boolean visible = true;
	/** フォーカスを持っているかどうか */
	protected boolean focus = false;
	/** フォーカスを無効にするかどうか */
	protected boolean noFocus = false;
	/** 密度 */
	protected float density = 1.0f;
	/** 透過の有効化 */
	protected boolean enableAlpha = true;

	/** 上のボタン */
	private TouchControlBase upControl = null;
	/** 下のボタン */
	private TouchControlBase downControl = null;
	/** 左のボタン */
	private TouchControlBase leftControl = null;
	/** 右のボタン */
	private TouchControlBase rightControl = null;

	/** 関連するコントロールを呼び出し中かどうか */
	private boolean callChain = false;


	/**
	 * このコントロールが所属するマネージャを設定します。
	 * @param manager 設定するマネージャ
	 */
	protected void setManager(final TouchControlManager manager) {
		this.manager = manager;
	}

	/**
	 * イベントを有効にするかどうかを設定します。
	 * @param enable 有効にするかどうか(true:有効, false;無効)
	 */
	public void setEnable(final boolean enable) {
		// Returning on an unchanged value keeps the manager from being asked to re-evaluate focus
		// when nothing changed.
		if (this.enable == enable) {
			return;
		}
		this.enable = enable;
		// The manager is told only after the flag is stored, so it reads the new value.
		if (this.manager != null) {
			this.manager.changeFocus(this);
		}
	}

	/**
	 * 描画を有効にするかどうかを設定します。
	 * @param visible 有効にするかどうか(true:有効, false;無効)
	 */
	public void setVisible(final boolean visible) {
		if (this.visible == visible) {
			return;
		}

		this.visible = visible;
	}

	/**
	 * 密度を設定します。
	 * @param density 密度(1.0f:等倍, 0.5f:半分, 2.0f:２倍、)
	 */
	public void setDensity(final float density) {
		if (this.density == density) {
			return;
		}
		this.density = density;
	}

	/**
	 * 透過を有効にするかを設定します。
	 * @param enableAlpha 有効にするかどうか (true:有効, false;無効)
	 */
	public void setEnableAlpha(final boolean enableAlpha) {
		if (this.enableAlpha == enableAlpha) {
			return;
		}

		this.enableAlpha = enableAlpha;
	}

	/**
	 * フォーカスを設定します。
	 * @param focus フォーカスを持つかどうか
	 */
	public void setFocus(final boolean focus) {
		// A request to gain focus is dropped while noFocus is set, but giving focus up is always
		// allowed. onFocus runs last, after the manager has been notified, with ENABLE as the
		// direction.
		if (this.focus == focus || (focus && this.noFocus)) {
			return;
		}
		this.focus = focus;

		if (this.manager != null) {
			this.manager.changeFocus(this);
		}
		this.onFocus(this.focus, Direction.ENABLE);
	}

	/**
	 * フォーカスを受け取らないかどうかを設定します。
	 * @param noFocus フォーカスを受け取るかどうか(true:受け取らない, false:受け取る)
	 */
	public void setNoFocus(final boolean noFocus) {
		if (this.noFocus == noFocus) {
			return;
		}
		this.noFocus = noFocus;
		// A focused control gives its focus up here. setFocus(false) already notifies the manager,
		// so the manager is called directly only when no focus was held.
		if (this.isFocus()) {
			this.setFocus(false);
		}
		else if (this.manager != null) {
			this.manager.changeFocus(this);
		}
	}

	/**
	 * 所属しているマネージャのフォーカスを設定します。
	 * @param from どの方向からフォーカスを受け取ったか
	 * @return 決定したかどうか(true:決定した, false:決定しなかった)
	 */
	protected boolean setFocus(final Direction from) {
		// Refuses when focus is already held, focus is blocked, or the control is disabled.
		// Callers moving focus rely on this false to keep focus where it is.
		if (this.focus || this.noFocus || !this.isEnable()) {
			return false;
		}
		// setFocus(true) already notifies the manager and calls onFocus with ENABLE. The lines
		// below notify again and call onFocus with the arrival direction, so a subclass sees two
		// calls in that order.
		this.setFocus(true);
		if (this.manager != null) {
			this.manager.changeFocus(this);
		}
		this.onFocus(focus, from);

		return true;
	}

	/**
	 * マネージャにこのコントロールを選択させるように指示を出します。
	 */
	public void setCurrentFocusControl() {
		if (this.manager != null) {
			this.manager.setCurrentFocusControl(this);
		}
	}
	/**
	 * 上に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @param autoChain 相手のチェーン処理を自動的に行うかどうか
	 * @see TouchControlBase#setUpControl
	 */
	public void setUpControl(final TouchControlBase control, final boolean autoChain) {
		// callChain is true only while this control is updating its old or new neighbour. The
		// neighbour's reverse call lands here and returns, which stops endless recursion between
		// the two. Example: a.setUpControl(b) leaves a's up link as b and b's down link as a.
		if (this.upControl == control || this.callChain) {
			return;
		}

		// The old neighbour's down link, which points back here, is cleared first so it keeps no
		// stale link.
		if (this.upControl != null) {
			this.callChain = true;
			this.upControl.setDownControl(null);
			this.callChain = false;
		}

		this.upControl = control;

		if (this.upControl != null) {
			// With autoChain false the old neighbour is still unlinked, but the new one's down
			// link is left untouched, so the link can be one-way.
			if (autoChain) {
				this.callChain = true;
				this.upControl.setDownControl(this);
				this.callChain = false;
			}
		}
	}
	/**
	 * 上に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @see TouchControlBase#setUpControl
	 */
	public void setUpControl(final TouchControlBase control) {
		this.setUpControl(control, true);
	}

	/**
	 * 下に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @param autoChain 相手のチェーン処理を自動的に行うかどうか
	 * @see TouchControlBase#setDownControl
	 */
	public void setDownControl(final TouchControlBase control, final boolean autoChain) {
		// Same linking rules as setUpControl, with up and down swapped.
		if (this.downControl == control || this.callChain) {
			return;
		}

		if (this.downControl != null) {
			this.callChain = true;
			this.downControl.setUpControl(null);
			this.callChain = false;
		}

		this.downControl = control;

		if (this.downControl != null) {
			if (autoChain) {
				this.callChain = true;
				this.downControl.setUpControl(this);
				this.callChain = false;
			}
		}
	}
	/**
	 * 下に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @see TouchControlBase#setDownControl
	 */
	public void setDownControl(final TouchControlBase control) {
		this.setDownControl(control, true);
	}

	/**
	 * 左に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @param autoChain 相手のチェーン処理を自動的に行うかどうか
	 * @see TouchControlBase#setLeftControl
	 */
	public void setLeftControl(final TouchControlBase control, final boolean autoChain) {
		// Same linking rules as setUpControl, for the left and right pair.
		if (this.leftControl == control || this.callChain) {
			return;
		}

		if (this.leftControl != null) {
			this.callChain = true;
			this.leftControl.setRightControl(null);
			this.callChain = false;
		}

		this.leftControl = control;

		if (this.leftControl != null) {
			if (autoChain) {
				this.callChain = true;
				this.leftControl.setRightControl(this);
				this.callChain = false;
			}
		}
	}
	/**
	 * 左に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @see TouchControlBase#setLeftControl
	 */
	public void setLeftControl(final TouchControlBase control) {
		this.setLeftControl(control, true);
	}

	/**
	 * 右に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @param autoChain 相手のチェーン処理を自動的に行うかどうか
	 * @see TouchControlBase#setRightControl
	 */
	public void setRightControl(final TouchControlBase control, final boolean autoChain) {
		// Same linking rules as setUpControl, for the right and left pair.
		if (this.rightControl == control || this.callChain) {
			return;
		}

		if (this.rightControl != null) {
			this.callChain = true;
			this.rightControl.setLeftControl(null);
			this.callChain = false;
		}

		this.rightControl = control;
		if (this.rightControl != null) {
			if (autoChain) {
				this.callChain = true;
				this.rightControl.setLeftControl(this);
				this.callChain = false;
			}
		}
	}
	/**
	 * 右に設定するコントロールを設定します。
	 * このとき、設定した方向は相手側の方向のコントロールとして
	 * 自動的に自分を設定します。
	 * @param control 設定する他のコントロール
	 * @see TouchControlBase#setRightControl
	 */
	public void setRightControl(final TouchControlBase control) {
		this.setRightControl(control, true);
	}

	/**
	 * 上に設定したコントロールへフォーカスを変えます。
	 * @return 変えることができたかどうか(true:変えることが出来た, false:変えることが出来なかった)
	 */
	protected boolean toUpControlFocus() {
		// The neighbour is asked first and gets the opposite direction, since focus enters it from
		// below. If it refuses, this control keeps focus and nothing changes.
		if (!this.focus || this.upControl == null
				|| this.upControl.isNoFocus()
				|| !this.upControl.setFocus(Direction.DOWN)) {
			return false;
		}
		// Focus is dropped only after the neighbour accepted, so for a moment both hold focus.
		// setFocus(false) already calls onFocus with ENABLE, so this second call reports the
		// direction of the move.
		this.setFocus(false);
		this.onFocus(this.focus, Direction.UP);

		return true;
	}

	/**
	 * 下に設定したコントロールへフォーカスを変えます。
	 * @return 変えることができたかどうか(true:変えることが出来た, false:変えることが出来なかった)
	 */
	protected boolean toDownControlFocus() {
		// Same order as toUpControlFocus, mirrored for down.
		if (!this.focus || this.downControl == null
				|| this.downControl.isNoFocus()
				|| !this.downControl.setFocus(Direction.UP)) {
			return false;
		}
		this.setFocus(false);
		this.onFocus(this.focus, Direction.DOWN);

		return true;
	}

	/**
	 * 左に設定したコントロールへフォーカスを変えます。
	 * @return 変えることができたかどうか(true:変えることが出来た, false:変えることが出来なかった)
	 */
	protected boolean toLeftControlFocus() {
		// Same order as toUpControlFocus, mirrored for left.
		if (!this.focus || this.leftControl == null
				|| this.leftControl.isNoFocus()
				|| !this.leftControl.setFocus(Direction.RIGHT)) {
			return false;
		}
		this.setFocus(false);
		this.onFocus(this.focus, Direction.LEFT);

		return true;
	}

	/**
	 * 右に設定したコントロールへフォーカスを変えます。
	 * @return 変えることができたかどうか(true:変えることが出来た, false:変えることが出来なかった)
	 */
	protected boolean toRightControlFocus() {
		// Same order as toUpControlFocus, mirrored for right.
		if (!this.focus || this.rightControl == null
				|| this.rightControl.isNoFocus()
				|| !this.rightControl.setFocus(Direction.LEFT)) {
			return false;
		}
		this.setFocus(false);
		this.onFocus(this.focus, Direction.RIGHT);

		return true;
	}

	/**
	 * このコントロールを有効にしているかどうかかどうか表します。
	 * @return 有効ならば true そうでなければ false を返します。
	 */
	public boolean isEnable() {
		return this.enable;
	}

	/**
	 * このコントロールを表示しているかどうかかどうか表します。
	 * @return 有効ならば true そうでなければ false を返します。
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * このコントロールをフォーカスしているかどうかかどうか表します。
	 * @return 有効ならば true そうでなければ false を返します。
	 */
	public boolean isFocus() {
		return this.focus;
	}

	/**
	 * このコントロールがフォーカスを受け取らないかどうか表します。
	 * @return 受け取らないならば true そうでなければ false を返します。
	 */
	public boolean isNoFocus() {
		return this.noFocus;
	}

	/**
	 * このコントロールの密度を取得します。
	 * @return 密度を返します
	 */
	public float getDensity() {
		return this.density;
	}

	/**
	 * このコントロールの透過が有効かどうかを取得します。
	 * @return 有効なら true そうでなければ false
	 */
	public boolean isEnableAlpha() {
		return this.enableAlpha;
	}


	/**
	 * タッチイベントが発生したときに呼び出されます。
	 * 透過に関しては自動で処理されるようになっているので、
	 * 透過を考慮しなくても大丈夫です。
	 * これは TouchControlManager のメソッドを後ろから呼び出します。
	 * @param action MotionEvent が発行する actionイベント
	 * @param x X座標
	 * @param y Y座標
	 * @return 処理した場合は true そうでなければ false を返します
	 */
	protected abstract boolean dispatchTouchEvent(int action, float x, float y);

	/** 方向を表します */
	protected enum Direction {
			/** 上 */
			UP,
			/** 下 */
			DOWN,
			/** 左 */
			LEFT,
			/** 右 */
			RIGHT,
			/** 有効にしただけ。 */
			ENABLE,
	}

	/**
	 * キーイベントが発生したときに呼び出されます。
	 * これは TouchControlManager のメソッドを後ろから呼び出します。
	 *
	 * @param key KeyEvent が発行する keyイベント
	 * @param repeatPattern リピートの種類
	 * @return イベントをマネージャのリスナーへ送るかどうか [true:送る][false:送らない]
	 */
	protected abstract boolean dispatchKeyEvent(int key, TouchControlManager.KeyRepeat repeatPattern);


	/**
	 * このコントロールがフォーカスされたとき、または外れたときに呼び出されます。
	 * フォーカス状態は、メソッドを呼び出し直前に状態が確定し、
	 * フォーカスを得た場合はその状態が確定したのちに処理が呼び出されます。
	 * 透過度は関係ありません。
	 * @param isFocus フォーカスがあるかどうか [true:フォーカスが当たった] [false:フォーカスが外れた]
	 * @param from どの方向からフォーカスを受け取ったか
	 */
	protected abstract void onFocus(boolean isFocus, Direction from);

	/**
	 * 描画処理を呼び出されます。
	 * 描画した後には、Graphics の alpha などを初期化しないようにしてください。
	 * 透過度は1が透明で、255が不透明になります。
	 * @param g Graphicsのインスタンス
	 * @param alpha 透過度 (負なら不透明, 0以上で透明度)
	 */
	protected abstract void onDraw(final Graphics g, final int alpha);

	/**
	 * 定期的な更新処理です。
	 * 透過度は関係ありません。
	 * @param deltaTime 経過時間
	 */
	protected void proc(final long deltaTime) {
	}

	/** 選択状態をリセットします */
	protected abstract void clearSelect();
}
