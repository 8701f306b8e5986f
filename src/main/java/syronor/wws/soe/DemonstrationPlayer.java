package syronor.wws.soe;

import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 演出プレイヤークラス
 */
public final class DemonstrationPlayer {
	//-----------------------------------------------

	/**
	 * 2次元ベクトル.
	 */
	public static final class Vector2f {
		public float x;

		public float y;

		/**
		 * コンスタラクタ。
		 */
		public Vector2f() {
			x = y = 0.0f;
		}

		/**
		 * コンスタラクタ。
		 *
		 * @param x
		 *            the x
		 * @param y
		 *            the y
		 */
		public Vector2f(final float x, final float y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * コンスタラクタ。
		 *
		 * @param obj
		 *            コピー元ベクトル
		 */
		public Vector2f(final Vector2f obj) {
			x = obj.x;
			y = obj.y;
		}

		/**
		 * セット。
		 *
		 * @param x
		 *            the x
		 * @param y
		 *            the y
		 */
		public void set(final float x, final float y) {
			this.x = x;
			this.y = y;
		}

		/**
		 * セット。
		 *
		 * @param obj
		 *            セットするベクトル
		 */
		public void set(final Vector2f obj) {
			x = obj.x;
			y = obj.y;
		}
	};

	//-----------------------------------------------

	/**
	 * 色成分
	 * <p>
	 * 透過情報も含む
	 */
	public static final class Color {
		/** アルファ値 */
		public float a;
		/** 青 */
		public float b;
		/** 緑 */
		public float g;
		/** 赤 */
		public float r;

		/**
		 * コンストラクタ
		 */
		public Color() {
			// Defaults to opaque white. Components run from 0 to 1, and draw() scales them by 255.
			r = 1.0f; // 赤
			g = 1.0f; // 緑
			b = 1.0f; // 青
			a = 1.0f; // アルファ値
		}

		/**
		 * コンストラクタ
		 *
		 * @param r
		 *            赤
		 * @param g
		 *            緑
		 * @param b
		 *            青
		 * @param a
		 *            アルファ値
		 */
		public Color(final float r, final float g, final float b,
				final float a) {
			this.r = r; // 赤
			this.g = g; // 緑
			this.b = b; // 青
			this.a = a; // アルファ値
		}

		/**
		 * コンストラクタ
		 *
		 * @param obj
		 *            コピー元色
		 */
		public Color(final Color obj) {
			r = obj.r; // 赤
			g = obj.g; // 緑
			b = obj.b; // 青
			a = obj.a; // アルファ値
		}

		/**
		 * セット。
		 *
		 * @param r
		 *            赤
		 * @param g
		 *            緑
		 * @param b
		 *            青
		 * @param a
		 *            アルファ値
		 */
		public void set(final float r, final float g, final float b,
				final float a) {
			this.r = r; // 赤
			this.g = g; // 緑
			this.b = b; // 青
			this.a = a; // アルファ値
		}

		/**
		 * セット。
		 *
		 * @param obj
		 *            セットする色
		 */
		public void set(final Color obj) {
			r = obj.r; // 赤
			g = obj.g; // 緑
			b = obj.b; // 青
			a = obj.a; // アルファ値
		}
	};

	//-----------------------------------------------

	/**
	 * キーフレーム。
	 */
	public static class KeyFrame {
		/**
		 * 時刻。
		 */
		public int time;

		/**
		 * 位置。
		 */
		public Vector2f position;

		/**
		 * 回転角度.
		 */
		public float rotation;

		/**
		 * スケール.
		 */
		public Vector2f scale;

		/**
		 * カラー.
		 */
		public Color color;

		/**
		 * 表示／非表示.
		 */
		public boolean visible;

		/**
		 * コンストラクタ。
		 */
		public KeyFrame() {
			time = 0;
			position = null;
			rotation = 0.0f;
			scale = null;
			color = null;
			visible = false;
		}

		/**
		 * コンストラクタ。
		 *
		 * @param t
		 *            時刻
		 * @param p
		 *            位置（NULL指定可能）
		 * @param r
		 *            角度
		 * @param s
		 *            拡大率（NULL指定可能）
		 * @param c
		 *            色（NULL指定可能）
		 * @param v
		 *            表示（true：表示／false：非表示）
		 */
		public KeyFrame(final int t, final Vector2f p, final float r,
				final Vector2f s, final Color c, final boolean v) {
			// Copies the given vectors and color, so later changes by the caller do not alter the
			// key. Null means this key does not control that property.
			time = t;
			position = ( p != null ) ? new Vector2f( p ) : null;
			rotation = r;
			scale = ( s != null ) ? new Vector2f( s ) : null;
			color = ( c != null ) ? new Color( c ) : null;
			visible = v;
		}

		/**
		 * コンストラクタ。
		 *
		 * @param obj
		 *            コピー元オブジェクト（NULL指定可能）
		 */
		public KeyFrame(final KeyFrame obj) {
			if ( obj != null ) {
				time = obj.time;
				position = ( obj.position != null ) ? //
						new Vector2f( obj.position ) : null;
				rotation = obj.rotation;
				scale = ( obj.scale != null ) ? //
						new Vector2f( obj.scale ) : null;
				color = ( obj.color != null ) ? //
						new Color( obj.color ) : null;
				visible = obj.visible;
			} else {
				time = 0;
				position = null;
				rotation = 0.0f;
				scale = null;
				color = null;
				visible = false;
			}
		}

		/**
		 * セットする。
		 *
		 * @param obj
		 *            セットするキーフレーム
		 */
		public void set(final KeyFrame obj) {
			// A null position, scale or color in obj keeps the current value. Existing objects are
			// reused instead of allocated.
			if ( obj != null ) {
				time = obj.time;
				if ( obj.position != null ) {
					if ( position != null ) {
						position.set( obj.position );
					} else {
						position = new Vector2f( obj.position );
					}
				}
				rotation = obj.rotation;
				if ( obj.scale != null ) {
					if ( scale != null ) {
						scale.set( obj.scale );
					} else {
						scale = new Vector2f( obj.scale );
					}
				}
				if ( obj.color != null ) {
					if ( color != null ) {
						color.set( obj.color );
					} else {
						color = new Color( obj.color );
					}
				}
				visible = obj.visible;
			}
		}
	}

	//-----------------------------------------------

	private ArrayList<Layer> layers;
	private ImageBuffer ib;
	private Resources res;
	private float scale;
	private Rect drawArea;

	/**
	 * コンストラクタ。
	 *
	 * @param resources
	 *            リソース
	 * @param ib
	 *            ImageBuffer
	 * @param left
	 *            left
	 * @param top
	 *            top
	 * @param right
	 *            right
	 * @param bottom
	 *            bottom
	 */
	public DemonstrationPlayer(final Resources resources, //
			final ImageBuffer ib, //
			final int left, final int top, //
			final int right, final int bottom) {
		this.res = resources;
		this.ib = ib;
		layers = new ArrayList<Layer>();
		drawArea = new Rect( left, top, right, bottom );
		scale = 1.0f;
	}

	/**
	 * コンストラクタ。
	 *
	 * @param resources
	 *            リソース
	 * @param ib
	 *            ImageBuffer
	 * @param r
	 *            領域
	 */
	public DemonstrationPlayer(final Resources resources, //
			final ImageBuffer ib, //
			final Rect r) {
		this.res = resources;
		this.ib = ib;
		layers = new ArrayList<Layer>();
		drawArea = new Rect();
		if ( r != null ) {
			drawArea.set( r );
		}
		scale = 1.0f;
	}

	/**
	 * コンストラクタ。
	 *
	 * @param resources
	 *            リソース
	 * @param ib
	 *            ImageBuffer
	 */
	public DemonstrationPlayer(final Resources resources, final ImageBuffer ib) {
		// Uses an 800x480 draw area at the origin.
		this(resources, ib, 0, 0, 800, 480);
	}

	/**
	 * 基準スケールを設定
	 *
	 * @param scale
	 *            スケール（横画面基準）
	 */
	public void setBaseScale(final float scale) {
		this.scale = scale;
	}

	/**
	 * Layerを追加.
	 *
	 * @param layer
	 *            追加するLayer
	 */
	public void add(final Layer layer) {
		// setup loads the layer's image through ib before the layer is listed. An image that is
		// already set is not loaded again.
		layer.setup( this );
		layers.add( layer );
	}

	/**
	 * Layerを除去.
	 *
	 * @param layer
	 *            除去するLayer
	 */
	public void remove(final Layer layer) {
		// Only listed layers are released, so removing twice frees the image once.
		if ( layers.contains( layer ) == true ) {
			layer.release();
			layers.remove( layer );
		}
	}

	/**
	 * Layerをクリア.
	 */
	public void clear() {
		final Iterator<Layer> it = layers.iterator();
		while ( it.hasNext() == true ) {
			it.next().release();
		}
		layers.clear();
	}

	/**
	 * ある時刻のフレームをセット.
	 *
	 * @param no
	 *            時刻
	 */
	public void set(final int no) {
		final Iterator<Layer> it = layers.iterator();
		while ( it.hasNext() == true ) {
			// The result of Layer.set is ignored. After a layer's last key, it keeps that key's
			// state.
			it.next().set( no );
		}
	}

	/**
	 * 描画.
	 *
	 * @param g
	 *            the g
	 */
	public void draw(final Graphics g) {

		// クリップ範囲を設定
		if ( drawArea.left > 0 || drawArea.top > 0 ) {
			// Negative offsets are clamped to 0 and the size shrinks by twice the offset; e.g. top
			// -20 with height 520 gives y 0 and height 480.
			int drawX = Math.max( drawArea.left, 0 );
			int drawY = Math.max( drawArea.top, 0 );
			int drawW = drawArea.width()
					+ ( ( drawArea.left < 0 ) ? drawArea.left * 2 : 0 );
			int drawH = drawArea.height()
					+ ( ( drawArea.top < 0 ) ? drawArea.top * 2 : 0 );
			g.setClip( drawX, drawY, drawW, drawH );
		}

		final Iterator<Layer> it = layers.iterator();
		while ( it.hasNext() == true ) {
			final Layer layer = it.next();
			if ( layer.currentFrame.visible == true ) {
				// Components from 0 to 1 become 0 to 255, passed as alpha, red, green, blue.
				g.setColor( (int) ( layer.currentFrame.color.a * 255 ), //
						(int) ( layer.currentFrame.color.r * 255 ), //
						(int) ( layer.currentFrame.color.g * 255 ), //
						(int) ( layer.currentFrame.color.b * 255 ) );
				g.setBlendMode( layer.blend );
				switch ( layer.type ) {
				case IMAGE:
					// Position is relative to the top-left of drawArea, and the key's scale is
					// multiplied by the base scale.
					g.drawTransformImage( layer.image, //
							drawArea.left + layer.currentFrame.position.x, //
							drawArea.top + layer.currentFrame.position.y, //
							layer.currentFrame.rotation, //
							scale * layer.currentFrame.scale.x, //
							scale * layer.currentFrame.scale.y, //
							layer.alignment );
					break;

				case FILL:
					// Fills the whole draw area. Only color and blend apply; position, rotation
					// and scale are not used.
					g.fillRect( drawArea.left, drawArea.top, //
							drawArea.width(), drawArea.height() );
					break;

				case LINE:
					if ( layer.line != null ) {
						// Both end points are offsets from the frame position. Rotation and scale
						// are not applied.
						g.drawLine( //
								(int) ( drawArea.left
										+ layer.currentFrame.position.x
										+ layer.line[0].x ), //
								(int) ( drawArea.top
										+ layer.currentFrame.position.y
										+ layer.line[0].y ), //
								(int) ( drawArea.left
										+ layer.currentFrame.position.x
										+ layer.line[1].x ), //
								(int) ( drawArea.top
										+ layer.currentFrame.position.y
										+ layer.line[1].y ) );
					}
					break;
				}
			}
		}

		// クリップ範囲をリセット
		if ( drawArea.left > 0 || drawArea.top > 0 ) {
			// This condition must match the one that set the clip.
			g.clearClip();
		}

		// 色合成のクリア
		g.setAlpha( 255 );
	}

	//--------------------------------------------------

	/**
	 * レイヤー。
	 */
	public static final class Layer {
		/**
		 * レイヤータイプ。
		 */
		private enum Type {
			/** 画像 */
			IMAGE,
			/** 矩形ベタ */
			FILL,
			/** 線 */
			LINE,
		};

		/** 上寄せ */
		public static final int TOP = ( 0 << 0 );
		/** 左寄せ */
		public static final int LEFT = ( 0 << 0 );
		/** 中央 */
		public static final int CENTER = ( 1 << 0 );
		/** 下寄せ */
		public static final int BOTTOM = ( 1 << 5 );
		/** 右寄せ */
		public static final int RIGHT = ( 1 << 1 );
		/** 真ん中 */
		public static final int MIDDLE = ( 1 << 4 );

		/**
		 * タイプ。
		 */
		private Type type;

		/**
		 * 親ポインタ.
		 */
		private DemonstrationPlayer player;

		/**
		 * 画像ID.
		 */
		private int imageID;

		/** 画像 */
		private ImageBuffer.Image image;

		/** アライメント */
		private int alignment;

		/**
		 * 線.
		 */
		private Vector2f[] line;

		/**
		 * ブレンド.
		 */
		private int blend;

		/**
		 * キーリスト.
		 */
		private ArrayList<KeyFrame> keyFrames;

		/**
		 * ImageBuffer登録番号.
		 */
		private int reservedNo;

		/**
		 * 現在フレーム.
		 */
		private KeyFrame currentFrame;

		/**
		 * Instantiates a new layer.
		 */
		public Layer() {
			// Defaults to a FILL layer. currentFrame always holds non-null position, scale and
			// color, which set() and draw() read without null checks.
			type = Type.FILL;
			imageID = -1;
			image = null;
			alignment = 0;
			line = null;
			blend = 0;
			reservedNo = 0;
			keyFrames = new ArrayList<DemonstrationPlayer.KeyFrame>();
			currentFrame = new KeyFrame();
			currentFrame.position = new Vector2f();
			currentFrame.scale = new Vector2f();
			currentFrame.color = new Color();
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param blend
		 *            ブレンド
		 */
		public Layer(final int blend) {
			// 各メンバーの初期化
			this();
			this.blend = blend;
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param imageID
		 *            リソースID
		 * @param alignment
		 *            位置調整
		 */
		public Layer(final int imageID, final int alignment) {
			// 各メンバーの初期化
			this();
			// 画像
			type = Type.IMAGE;
			this.imageID = imageID;
			image = null;
			// 位置調整
			this.alignment = alignment;
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param imageID
		 *            リソースID
		 * @param alignment
		 *            位置調整
		 * @param blend
		 *            ブレンド
		 */
		public Layer(final int imageID, final int alignment, final int blend) {
			// 各メンバーの初期化
			this();
			// 画像
			type = Type.IMAGE;
			this.imageID = imageID;
			image = null;
			// 位置調整
			this.alignment = alignment;
			// ブレンド
			this.blend = blend;
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param imageID
		 *            リソースID
		 * @param alignment
		 *            位置調整
		 * @param blend
		 *            ブレンド
		 * @param reservedNo
		 *            ImageBuffer登録番号
		 */
		public Layer(final int imageID, final int alignment, final int blend,
				final int reservedNo) {
			// 各メンバーの初期化
			this();
			// 画像
			type = Type.IMAGE;
			this.imageID = imageID;
			image = null;
			// 位置調整
			this.alignment = alignment;
			// ブレンド
			this.blend = blend;
			// ImageBuffer登録番号
			this.reservedNo = reservedNo;
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param image
		 *            追加イメージ
		 * @param alignment
		 *            位置調整
		 */
		public Layer(final ImageBuffer.Image image, //
				final int alignment) {
			// 各メンバーを初期化
			this();
			// 画像
			type = Type.IMAGE;
			// imageID -1 marks an image supplied by the caller, so setup does not load one and
			// release leaves it in ib.
			imageID = -1;
			this.image = image;
			// 位置調整
			this.alignment = alignment;
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param image
		 *            追加イメージ
		 * @param alignment
		 *            位置調整
		 * @param blend
		 *            ブレンド
		 */
		public Layer(final ImageBuffer.Image image, //
				final int alignment, final int blend) {
			// 各メンバーを初期化
			this();
			// 画像
			type = Type.IMAGE;
			imageID = -1;
			this.image = image;
			// 位置調整
			this.alignment = alignment;
			// ブレンド
			this.blend = blend;
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param begin
		 *            開始座標
		 * @param end
		 *            終了座標
		 */
		public Layer(final Vector2f begin, final Vector2f end) {
			this();
			type = Type.LINE;
			line = new Vector2f[2];
			line[0] = new Vector2f( begin );
			line[1] = new Vector2f( end );
		}

		/**
		 * Instantiates a new layer.
		 *
		 * @param begin
		 *            開始座標
		 * @param end
		 *            終了座標
		 * @param blend
		 *            ブレンド
		 */
		public Layer(final Vector2f begin, final Vector2f end,
				final int blend) {
			this();
			type = Type.LINE;
			line = new Vector2f[2];
			line[0] = new Vector2f( begin );
			line[1] = new Vector2f( end );
			this.blend = blend;
		}

		/**
		 * 初期化。
		 *
		 * @param player
		 *            親プレイヤー
		 */
		private void setup(final DemonstrationPlayer player) {
			// 親ポインタ設定
			this.player = player;

			// 画像の確保
			if ( type == Type.IMAGE && //
					this.image == null && //
					player != null && imageID != -1 ) {
				// Loads only when no image was given and a resource ID exists. reservedNo is
				// passed as the ImageBuffer registration number.
				this.image = player.ib.add( //
						this.reservedNo, //
						new ImageBuffer.ResourceBitmapSource( //
								player.res, imageID ) );
			}
		}

		/**
		 * キーフレームを時刻順に登録。
		 *
		 * @param data
		 *            設定データ
		 */
		public void add(final KeyFrame data) {
			// Inserts before the first key with a later time. Keys with equal times keep insertion
			// order, so the later one wins in set().
			final int size = keyFrames.size();
			for ( int i = 0; i < size; ++i ) {
				final KeyFrame key = keyFrames.get( i );
				if ( key.time > data.time ) {
					keyFrames.add( i, data );
					break;
				}
			}
			// An unchanged size means no later key was found, so the key is appended.
			if ( keyFrames.size() == size ) {
				keyFrames.add( data );
			}
		}

		/**
		 * セット。
		 *
		 * @param time
		 *            時間
		 * @return true, if successful
		 */
		private boolean set(final int time) {
			boolean ret = true;
			int dist_time;
			int diff_time;

			// 現在フレーム初期化
			currentFrame.time = 0;
			// Reset first, so a time before the first key gives an invisible frame at the origin
			// with scale 1 and white color.
			currentFrame.position.set( 0.0f, 0.0f );
			currentFrame.rotation = 0.0f;
			currentFrame.scale.set( 1.0f, 1.0f );
			currentFrame.color.set( 1.0f, 1.0f, 1.0f, 1.0f );
			currentFrame.visible = false;

			// 現在フレームのセット
			int size = keyFrames.size();
			for ( int i = 0; i < size; ++i ) {
				final KeyFrame key = keyFrames.get( i );
				// Keys up to time are applied in order, each overwriting only the properties it
				// holds.
				if ( key.time <= time ) {
					// 正真正銘のセットのみ
					currentFrame.set( key );
				} else {
					// 未来の中間色
					if ( i > 0 ) {
						// At the first later key, interpolate linearly from the state built so
						// far; e.g. keys at 0 (x 0) and 100 (x 50) give x 20 at time 40. dist_time
						// is at least 1 here, and visible stays as the previous key left it.
						diff_time = time - currentFrame.time;
						dist_time = key.time - currentFrame.time;
						currentFrame.time = time;
						if ( key.position != null ) {
							currentFrame.position.x += //
									( ( key.position.x - //
									currentFrame.position.x ) * diff_time / dist_time );
							currentFrame.position.y += //
									( ( key.position.y - //
									currentFrame.position.y ) * diff_time / dist_time );
						}
						// Rotation is always interpolated, since keys hold no null marker for it.
						currentFrame.rotation += ( ( key.rotation - //
								currentFrame.rotation ) * diff_time / dist_time );
						if ( key.scale != null ) {
							currentFrame.scale.x += //
									( ( key.scale.x - //
									currentFrame.scale.x ) * diff_time / dist_time );
							currentFrame.scale.y += //
									( ( key.scale.y - //
									currentFrame.scale.y ) * diff_time / dist_time );
						}
						if ( key.color != null ) {
							currentFrame.color.r += //
									( ( key.color.r - //
									currentFrame.color.r ) * diff_time / dist_time );
							currentFrame.color.g += //
									( ( key.color.g - //
									currentFrame.color.g ) * diff_time / dist_time );
							currentFrame.color.b += //
									( ( key.color.b - //
									currentFrame.color.b ) * diff_time / dist_time );
							currentFrame.color.a += //
									( ( key.color.a - //
									currentFrame.color.a ) * diff_time / dist_time );
						}
					}
					break;
				}
			}

			// 指定範囲以上を再生しようとしていないかチェック
			size = keyFrames.size();
			// Returns false once time passes the last key; the frame then holds that key's state.
			// An empty list returns true with the default invisible frame.
			if ( size > 0 ) {
				final KeyFrame key = keyFrames.get( size - 1 );
				if ( time > key.time ) {
					ret = false;
				}
			}

			return ret;
		}

		/**
		 * 解放.
		 */
		private void release() {
			// 画像破棄
			if ( image != null && //
					player != null && imageID != -1 ) {
				// Only images loaded by setup are removed from ib.
				player.ib.remove( image );
				image = null;
			}
			line = null;
		}
	};

}
