/*
 * A virtual direction pad whose pressed state is a bit set of UP, DOWN, LEFT and RIGHT, kept in
 * result. Touch events set it from the angle of the pointer around a centre point, which can move
 * to where a touch lands. RAW key events set it straight from direction key flags. onDraw draws
 * the pad and a pointer image at one of eight positions around the centre. It also sets drawCheck,
 * which dispatchTouchEvent reads before moving the centre.
 */
package syronor.wws.soe;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * 方向キーを表します
 *
 */
public class TouchControlDirection extends TouchControlBase {
	/** 指定する方向 */
	public static final byte UP = 0x01;
	/** 同上 */
	public static final byte DOWN = 0x02;
	/** 同上 */
	public static final byte LEFT = 0x04;
	/** 同上 */
	public static final byte RIGHT = 0x08;

	/** ポインターが指し示す方向を表すテーブル */
	private static final int[] DIRECTION_TABLE = {
			RIGHT,
			DOWN | RIGHT,
			DOWN,
			DOWN | LEFT,
			LEFT,
			UP | LEFT,
			UP,
			UP | RIGHT,
	};

	/** ＰＩ　＊　０．２５ */
	private static final float PI_4 = (float) (Math.PI * 0.25f);
	/** ＰＩ　* 0.5 */
	private static final float PI_HALF = (float) (Math.PI * 0.5f);
	/** シータの情報 */
	private static final float SHETA_ONE_WAY = 1.9477875f;
	/** シータの半分の情報 */
	private static final float SHETA_ONE_WAY_HALF = 0.97389376f;

	/** キャッシュ */
	private boolean isNavigationHiddenInit = false;
	/** キャッシュ */
	private Configuration configuration;
	/** キャッシュ */
	private Field navigationHidden;
	/** キャッシュ */
	private int NAVIGATIONHIDDEN_NO;

	/** 幅 */
	private float width;
	/** 長さの半分 */
	private float widthHalf;
	/** 距離 */
	private float distance = 0.0f;
	/** クロスイメージ */
	private ImageBuffer.Image directionImage = null;
	/** ポインターイメージ */
	private ImageBuffer.Image pointerImage = null;
	/** ポインターの位置を合わせるための情報 */
	private Rect pointerRect = null;

	/** センター座標のアップデートのためのフラグ */
	private boolean centerUpdate;
	/** センター座標のＸ */
	private float cx;
	/** センター座標のＹ */
	private float cy;
	/** 押されているかどうかのフラグ */
	private boolean selected;
	/** 押されている方向 */
	private byte result = 0;
	/** 描画してもいいかどうかのフラグ */
	private boolean drawCheck = false;
	
	/**
	 * インスタンスを生成します。
	 */
	public TouchControlDirection() {
		// Centre following is on by default; setCenter turns it off.
		this.setCenterUpdateMode(true);
		this.selected = false;
		this.result = 0;
		this.drawCheck = false;
	}

	@Override
	public void setEnable(boolean enable) {
		super.setEnable(enable);

		// When disabled, the pressed state is cleared so a held direction does not carry over once
		// the pad is enabled again.
		if (!enable) {
			this.result = 0;
			this.selected = false;
		}
	}

	/**
	 * 設定されている方向パッドの幅を取得します。
	 * @return 長さが返ります
	 */
	public float getWidth() {
		return this.width ;
	}

	/**
	 * 方向パッドを表すイメージを設定します。
	 * @param directionImage イメージ
	 * @param pointerDistance 中心からポインターまでの距離の割合
	 */
	public void setDirectionImage(final ImageBuffer.Image directionImage, final float pointerDistance) {
		this.directionImage = directionImage;
		// Every size comes from the image width, e.g. width 200 and pointerDistance 0.6 give
		// widthHalf 100 and distance 60.
		this.width = directionImage.width;
		this.widthHalf = this.width * 0.5f;

		this.distance = widthHalf * pointerDistance;
	}

	/**
	 * 選択されている位置を表すために決まった位置に表示する画像を設定します。
	 * @param pointerImage 画像
	 */
	public void setPointerImage(final ImageBuffer.Image pointerImage) {
		this.pointerImage = pointerImage;
		// The rectangle is scaled by the density in effect when this is called; later density
		// changes do not resize it.
		this.pointerRect = new Rect(
				0,
				0,
				(int) (pointerImage.width * this.density),
				(int) (pointerImage.height * this.density));
	}

	/**
	 * センター位置をアップデートするかどうかのフラグを設定します。
	 * @param centerUpdateOnTouch 有効にするかどうか
	 */
	public void setCenterUpdateMode(final boolean centerUpdateOnTouch) {
		this.centerUpdate = centerUpdateOnTouch;
	}

	/**
	 * 決められた位置にセンターを固定します。
	 * センター位置更新モードはオフになります。
	 * @param cx 左の位置を0とするＸ座標
	 * @param cy 上の位置を0とするＹ座標
	 */
	public void setCenter(final float cx, final float cy) {
		this.cx = cx;
		this.cy = cy;
		this.centerUpdate = false;
	}

	/**
	 * センター位置を表すX座標を返します。
	 * @return 左の位置を0とする座標が返ります
	 */
	public float getX() {
		return this.cx;
	}
	/**
	 * センター位置を表すY座標を返します。
	 * @return 上の位置を0とする座標が返ります。
	 */
	public float getY() {
		return this.cy;
	}

	/**
	 * 方向パッドの大きさを設定します。
	 * センター位置などはそのままの大きさで維持されます。
	 * @param density 密度
	 */
	@Override
	public void setDensity(final float density) {
		super.setDensity(density);
	}

	@Override
	protected boolean dispatchTouchEvent(final int action, final float x, final float y){
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!selected) {
					final float vx = x - this.cx;
					final float vy = y - this.cy;
					final float l = (float) Math.sqrt(vx * vx + vy * vy);
					// A press counts as on the pad within 1.5 widths of the centre, e.g. a radius
					// of 300 for width 200, and takes its direction at once.
					if (l >= 0 && l < this.width * 1.5f) {
						this.result = 0;
						setResult(vx, vy);
						this.selected = true;
					}
					else if (this.centerUpdate && this.drawCheck) {
						this.cx = x;
						this.cy = y;
						this.result = 0;
						this.selected = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				this.result = 0;
				selected = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (this.selected) {
					this.result = 0;
					final float vx = x - this.cx;
					final float vy = y - this.cy;
					final float l = (float) Math.sqrt(vx * vx + vy * vy);
					// Movements under 20 units from the centre form a dead zone where result stays
					// 0.
					if (l >= 20) {
						setResult(vx, vy);
					}
				}
				break;
		}
		// Returns true while a press is active, so presses that missed the pad are not reported as
		// handled.
		return selected;
	}

	/**
	 * x,y (ベクトル値) から方向パッドの結果を設定します。
	 * @param vx ベクトルのX成分
	 * @param vy ベクトルのY成分
	 */
	private void setResult(final float vx, final float vy) {
		// The zero vector leaves result unchanged, which keeps l from being zero below. Bits are
		// only added here, so callers reset result first.
		if (vx == 0.0f && vy == 0.0f) {
			return;
		}
		final float l = (float) Math.sqrt(vx * vx + vy * vy);
		// The angle is measured from the downward +y axis. For example, vx 0 and vy 10 gives
		// acos(1) = 0, which is DOWN, and vx 10 and vy 0 gives PI/2, which falls in the band
		// around PI_HALF and is RIGHT.
		final float sheta = (float) Math.acos(vy / l);
		if (sheta < SHETA_ONE_WAY_HALF) {
			this.result |= DOWN;
		}
		else if (sheta >= Math.PI - SHETA_ONE_WAY_HALF){
			this.result |= UP;
		}

		// The horizontal band is tested on its own, not with else, so angles that lie in both a
		// vertical and a horizontal band set two bits, giving a diagonal.
		if (sheta >= PI_HALF - SHETA_ONE_WAY_HALF
				&& sheta < PI_HALF + SHETA_ONE_WAY_HALF) {
			// acos cannot tell left from right, so the sign of vx picks the side.
			if (vx >= 0) {
				this.result |= RIGHT;
			}
			else {
				this.result |= LEFT;
			}
		}
	}

	@Override
	protected boolean dispatchKeyEvent(final int id, final TouchControlManager.KeyRepeat repeatPattern) {
		// Only RAW events are handled, and only when one of the four directions below is set.
		if (repeatPattern != TouchControlManager.KeyRepeat.RAW
				|| !TouchControlManager.KeyCode.check(id, TouchControlManager.KeyCode.KEY_DIR)) {
			return false;
		}

		// Keys replace the direction outright rather than adding to it. Several keys at once
		// combine, e.g. UP and LEFT give 0x05.
		this.result = 0;
		if (TouchControlManager.KeyCode.check(id, TouchControlManager.KeyCode.KEY_UP)) {
			this.result |= UP;
		}
		if (TouchControlManager.KeyCode.check(id, TouchControlManager.KeyCode.KEY_DOWN)) {
			this.result |= DOWN;
		}
		if (TouchControlManager.KeyCode.check(id, TouchControlManager.KeyCode.KEY_LEFT)) {
			this.result |= LEFT;
		}
		if (TouchControlManager.KeyCode.check(id, TouchControlManager.KeyCode.KEY_RIGHT)) {
			this.result |= RIGHT;
		}

		return true;
	}

	@Override
	protected void onFocus(final boolean isFocus, final Direction from) {
	}

	/**
	 * 方向パッドの処理結果から押している状態を取得します。
	 * @return 方向を表します。上なら UP とか、左下なら DOWN|LEFT
	 */
	public byte getResult() {
		return this.result;
	}

	/**
	 * 指定された結果と現在の進行方向が適合しているかを取得します。
	 * @param result 確認する方向。UP|LEFT など
	 * @return 適合するならtrue。しない場合は false。
	 */
	public boolean checkResult(final int result) {
		// Matches on any shared bit, e.g. with result UP|LEFT, checkResult(LEFT) is true and
		// checkResult(DOWN|RIGHT) is false.
		return (this.result & result) != 0;
	}

	@Override
	protected void clearSelect() {
		this.result = 0;
		selected = false;
	}

	/**
	 * R800i に存在する navigationKey と MENU ボタンが表示されていないかを取得します。
	 * @return　表示されていないなら true
	 */
	private boolean isNavigationHiddenNo() {
		// The Configuration field lookups run once and are cached. If any of them fails, both
		// references stay null and the method returns false from then on.
		if (!isNavigationHiddenInit) {
			try {
				this.configuration = this.manager.getContext().getResources().getConfiguration();
				final Class<?> clazz = this.configuration.getClass();
				this.navigationHidden = clazz.getField("navigationHidden");

				Field field = clazz.getField("NAVIGATIONHIDDEN_NO");
				NAVIGATIONHIDDEN_NO = field.getInt(null);
			} catch (final Exception e) {
				this.configuration = null;
				this.navigationHidden = null;
			}
			isNavigationHiddenInit = true;
		}

		if (this.configuration == null || this.navigationHidden == null) {
			return false;
		}
		try {
			return (this.navigationHidden.getInt(this.configuration) == NAVIGATIONHIDDEN_NO);
		} catch (final Exception e) {
			return false;
		}
	}

	@Override
	protected void onDraw(final Graphics g, final int alpha) {
		// On device models matched by a Build.MODEL prefix, the pad is not drawn while the
		// navigation keys are hidden. drawCheck then turns false, which stops the centre from
		// moving on touch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT
				&& (Build.MODEL.startsWith("R800")
				|| Build.MODEL.startsWith("SO-01D"))
				&& this.isNavigationHiddenNo()) {
			this.drawCheck = false;
			return;
		}
		if (this.directionImage != null) {
			this.drawCheck = true;
			// Maps alpha into the range 64 to 191. For example, 255 gives (254 >> 1) + 64 = 191, 0
			// gives 64, and -1 masks to 254 and also gives 191.
			g.setAlpha(((alpha & 0xfe) >> 1 & 0xff) + 64);
			g.drawImage(directionImage, (int) (cx - this.widthHalf), (int) (cy - this.widthHalf));

			// The table index times PI/4 is the screen angle with y pointing down, so index 0
			// (RIGHT) is at angle 0 and index 2 (DOWN) is at PI/2. The pointer is drawn only when
			// result equals an entry exactly.
			for (int i = 0; i < 8; i++) {
				if (this.pointerImage == null
						|| this.result == 0
						|| this.result != DIRECTION_TABLE[i]) {
					continue;
				}
				final float x = this.cx + (int)(distance * Math.cos(i * PI_4))
					- (this.pointerRect.width() >> 1);
				final float y = this.cy + (int)(distance * Math.sin(i * PI_4))
					- (this.pointerRect.height() >> 1);
				this.pointerRect.offsetTo((int) x, (int) y);

				// Additive blending is used for the pointer only and is reset to normal straight
				// after.
				g.setBlendMode(Graphics.BLEND_ADD);
				g.drawImage(this.pointerImage, this.pointerRect);
				g.setBlendMode(Graphics.BLEND_NORMAL);

			}
			// Alpha is restored to opaque so that later drawing does not inherit the pad's alpha.
			g.setAlpha(255);
		}
		else {
			this.drawCheck = false;
		}
	}
}
