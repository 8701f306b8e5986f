/*
 * Wraps a set of native drawing calls behind a Java API for shapes, images and text. It keeps
 * Java-side copies of color, blend mode and translation so that repeating a setting skips the
 * native call. Text is not drawn through the Paint directly: addFontCache rasterizes each new
 * character into a texture in a reserved slot of the given ImageBuffer. drawString then maps
 * characters to those image numbers and draws them as one array, scaled from the base size. The
 * Paint is used for measuring text and as the template for glyph textures, and glyphs must be
 * cached with addFontCache before drawString can show them.
 */
package syronor.wws.soe;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import syronor.wws.soe.ImageBuffer.Image;

public final class Graphics {
    // 描画モード
    /** 標準モード */
    public static final int BLEND_NORMAL = 0;

    /** 加算 */
    public static final int BLEND_ADD = 1;

    /** 減算 */
    public static final int BLEND_SUB = 2;

    /** 乗算 */
    public static final int BLEND_MUL = 3;

    /** スクリーン */
    public static final int BLEND_SCREEN = 4;

    /** 反転 */
    public static final int BLEND_REVERSE = 5;

    // 回転
    /** 回転なし */
    public static final int TRANS_NONE = 0;

    /**
     * The transform codes are not in rotation order; drawRegion passes them unchanged as its
     * transform argument, so code should pass these constants rather than derive numbers.
     */
    public static final int TRANS_MIRROR = 2;

    public static final int TRANS_ROT180 = 3;

    public static final int TRANS_MIRROR_ROT180 = 1;

    public static final int TRANS_ROT90 = 5;

    public static final int TRANS_ROT270 = 6;

    public static final int TRANS_MIRROR_ROT90 = 7;

    public static final int TRANS_MIRROR_ROT270 = 4;

    /**
     * Shared by text measurement and glyph rasterization; its text size is also the size
     * drawString draws at, compared against BASE_FONT_SIZE.
     */
    private Paint paint;

    /** 元になるイメージバッファ */
    private ImageBuffer ib;

    /**
     * Last blend mode sent to the native side; -1 matches no mode, so the next setBlendMode always
     * goes through.
     */
    private int currentBlendMode;

    private int currentTranslateY;

    private int currentTranslateX;

    /**
     * The cached color components are compared in setColor to skip redundant native calls; alpha
     * is also reused by the color setters that take no alpha.
     */
    private int currentAlpha;

    private int currentRed;

    private int currentGreen;

    private int currentBlue;

    /** フォントキャッシュ */
    private HashMap<Character, Image> fontCache;

    /** フォントをキャッシュするイメージバッファの番号 */
    private int fontImageBufferNo;

    /**
     * Scratch rectangle reused by stringHeight so measuring allocates nothing; it is never
     * returned to callers.
     */
    private Rect calcRect;

    /**
     * Size at which every glyph texture is rasterized; drawString scales by the current text size
     * over this value, so a text size of 30 draws glyphs at 1.5 times.
     */
    public static final float BASE_FONT_SIZE = 20.0f;

    public Graphics(final ImageBuffer ib) {
        this.ib = ib;
        // initGraphics runs before any other native method of this object is called.
        initGraphics();

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(BASE_FONT_SIZE);

        // -1 is outside all BLEND_ constants, forcing the first setBlendMode call to reach the
        // native side.
        currentBlendMode = -1;
        this.currentTranslateX = 0;
        this.currentTranslateY = 0;
        this.currentAlpha = 255;
        this.currentRed = 0;
        this.currentGreen = 0;
        this.currentBlue = 0;

        this.fontCache = new HashMap<>();
        // One reserved buffer number holds every glyph texture that addFontCache creates.
        this.fontImageBufferNo = ib.addReserved();

        this.calcRect = new Rect();
    }

    public void flush() {
        flushGraphics();
        // The blend mode is forgotten after a flush, so the next setBlendMode is re-sent even if
        // the mode is unchanged.
        currentBlendMode = -1;
    }

    public Paint getPaint() {
        return paint;
    }

    public void drawLine(final int x1, final int y1, final int x2, final int y2) {
        drawLineGraphics(x1, y1, x2, y2);
    }

    public void drawRect(final int x, final int y, final int width, final int height) {
        drawRectGraphics(x, y, width, height);
    }

    public void drawArc(final int x, final int y, final int width, final int height) {
        drawArcGraphics(x, y, width, height);
    }

    public void drawArc(final int x, final int y, final int width, final int height,
            final int startAngle, final int arcAngle) {
        drawArcAngleGraphics(x, y, width, height, startAngle, arcAngle);
    }

    public void fillRect(final int x, final int y, final int width, final int height) {
        fillRectGraphics(x, y, width, height);
    }

    public void fillArc(final int x, final int y, final int width, final int height) {
        fillArcGraphics(x, y, width, height);
    }

    public void fillArc(final int x, final int y, final int width, final int height,
            final int startAngle, final int arcAngle) {
        fillArcAngleGraphics(x, y, width, height, startAngle, arcAngle);
    }

    public void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        fillTriangleGraphics(x1, y1, x2, y2, x3, y3);
    }


    /**
     * The last index argument is start plus length: start 2, length 3 measures characters 2 to 4.
     */
    public void getTextBounds(final String text, final int start, final int length, final Rect rect) {
        paint.getTextBounds(text, start, start + length, rect);
    }

    public int stringWidth(final String str) {
        return (int) paint.measureText(str);
    }

    /**
     * The third argument is added to start, so it acts as a count: start 2, end 3 measures
     * characters 2 to 4.
     */
    public int stringWidth(final String str, final int start, final int end) {
        return (int) paint.measureText(str, start, start + end);
    }

    public int stringHeight(final String str) {
        paint.getTextBounds(str, 0, str.length(), calcRect);
        return calcRect.height();
    }

    /**
     * As in stringWidth, the third argument is a count added to start; the height is read back
     * from the shared calcRect.
     */
    public int stringHeight(final String str, final int start, final int end) {
        paint.getTextBounds(str, start, start + end, calcRect);
        return calcRect.height();
    }

    /**
     * Returns how many leading characters, measured forwards, fit in width pixels at the current
     * text size.
     */
    public int breakText(final String text, final int width) {
        return paint.breakText(text, true, width, null);
    }

    /**
     * Builds textures in one batch for the characters of str that have none yet; a null string
     * adds nothing.
     */
    public void addFontCache(final String str) {
        if(str != null){
            final char[] character = str.toCharArray();
            final int length = character.length;
            final HashSet<Character> caches = new HashSet<>();    // 生成が必要なフォントを格納するセット

            // フォントが既に生成されていないかを調べ、未ならセットに格納する
            for (int i = 0; i < length; i++) {
                if (!fontCache.containsKey(character[i])) {
                    caches.add(character[i]);
                }
            }

            // Skips all work when every character is already cached.
            if (!caches.isEmpty()) {
                final int count = caches.size();
                final ImageBuffer.TextSource[] tss = new ImageBuffer.TextSource[count];
                final float oldSize = paint.getTextSize();
                // Glyphs are always rasterized at the base size so that drawString's scale factor
                // holds; the caller's size is restored at the end.
                paint.setTextSize(BASE_FONT_SIZE);

                // テクスチャ生成用のソースを作成
                final Iterator<Character> it = caches.iterator();
                for (int i = 0; i < count && it.hasNext(); i++) {
                    // Each TextSource copies the Paint, so restoring the size afterwards does not
                    // affect the sources.
                    tss[i] = new ImageBuffer.TextSource(String.valueOf(it.next()), paint);
                }

                // テクスチャを生成
                final ImageBuffer.Image[] images = ib.add(fontImageBufferNo, tss);

                // フォントキャッシュに追加
                if (images != null) {
                    // A second iteration of the unmodified set yields the same order as the first,
                    // so images[i] belongs to the character used for tss[i].
                    final Iterator<Character> it2 = caches.iterator();
                    for (int i = 0; i < count && it2.hasNext(); i++) {
                        final char ch = it2.next();
                        // Characters whose texture failed stay out of the cache and are retried on
                        // the next addFontCache call.
                        if (images[i] != null) {
                            fontCache.put(ch, images[i]);
                        }
                    }
                }

                paint.setTextSize(oldSize);
            }
        }
    }

    public void drawString(final String str, final int x, final int y) {
        // マルチバイト文字対応のためテクスチャを使う
        if(str != null && str.length() > 0){
            final char[] character = str.toCharArray();
            final int length = character.length;
            // One image number per character, with IB_NULL for characters never cached.
            final int[] nos = new int[length];
            // For example, a text size of 10 gives a scale of 0.5.
            final float scale = this.paint.getTextSize() / BASE_FONT_SIZE;

            for (int i = 0; i < length; i++) {
                final Image img = fontCache.get(character[i]);
                if (img != null) {
                    nos[i] = img.no;
                }
                else {
                    nos[i] = ImageBuffer.IB_NULL;
                }
            }
            // The ascent is negative, so adding it moves y from the text baseline up to the top of
            // the glyph boxes; it is read at the current text size.
            drawImageArrayGraphics(nos, x, y + paint.getFontMetricsInt().ascent, scale);
        }
    }

    public void drawString(final String str, final float x, final float y) {
        // The coordinates are truncated toward zero.
        drawString(str, (int) x, (int) y);
    }

    public void drawSubstring(final String str, final int offset, final int len, final int x,
            final int y) {
        // offset and len select the characters from offset to offset+len-1; out-of-range values
        // throw from substring.
        drawString(str.substring(offset, offset + len), x, y);
    }

    public void drawChar(final char character, final int x, final int y) {
        drawString(String.valueOf(character), x, y);
    }

    public void drawChars(final char[] data, final int offset, final int length, final int x,
            final int y) {
        // The whole array is turned into a String before the range is taken.
        drawString(String.valueOf(data).substring(offset, offset + length), x, y);
    }

    public void drawImage(final Image img, final int x, final int y) {
        // Only the image number is passed; the width and height of img are not used.
        drawImageGraphics(img.no, x, y);
    }

    public void drawImage(final Image img, final int x, final int y, final int width,
            final int height) {
        drawScaledImageGraphics(img.no, x, y, width, height);
    }

    public void drawImage(final Image img, final Rect dest_rect) {
        drawImage(img, dest_rect.left, dest_rect.top, dest_rect.width(), dest_rect.height());
    }

    public void drawRegion(final Image img, final int src_x, final int src_y, final int width,
            final int height, final int transform, final int x_dest, final int y_dest) {
        drawRegionGraphics(img.no, src_x, src_y, width, height, transform, x_dest, y_dest);
    }

    public void drawRegion(final Image img, final Rect src_rect, final int transform, final int dest_x, final int dest_y) {
        drawRegion(img, src_rect.left, src_rect.top, src_rect.width(), src_rect.height(), transform, dest_x, dest_y);
    }

    public void drawTransformImage(final Image img, final float x, final float y,
            final float rotate, final float scale_x, final float scale_y, final int align_x_y) {
        drawTransformImageGraphics(img.no, x, y, rotate, scale_x, scale_y, align_x_y);
    }

    public void setColor(final int rgb) {
        // Bits 16-23, 8-15 and 0-7 give red, green and blue; the top byte is ignored and the
        // current alpha is kept. For 0x80336699 the color becomes the current alpha with 0x33,
        // 0x66 and 0x99.
        setColor(currentAlpha, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb) & 0xFF);
    }

    public void setColor(final int r, final int g, final int b) {
        setColor(currentAlpha, r, g, b);
    }

    public void setColor(final int alpha, final int r, final int g, final int b) {
        // The color is forwarded only when a component differs, and the cache is updated after the
        // native call.
        if (currentAlpha != alpha || currentRed != r || currentGreen != g || currentBlue != b) {
        	setColorGraphics(alpha, r, g, b);
        	currentAlpha = alpha;
        	currentRed = r;
        	currentGreen = g;
        	currentBlue = b;
        }
    }

    public void setAlpha(final int alpha) {
        setColor(alpha, currentRed, currentGreen, currentBlue);
    }

    public void setBlendMode(final int blend) {
        if (currentBlendMode != blend) {
        	setBlendModeGraphics(blend);
        	currentBlendMode = blend;
        }
    }

    /**
     * Changes the size used for measurement and for drawString scaling; glyph textures that are
     * already cached are not rebuilt.
     */
    public void setFontSize(final float size) {
        paint.setTextSize(size);
    }

    /**
     * The offset is stored as given, replacing the previous one rather than adding to it on the
     * Java side; getTranslateX and getTranslateY return it.
     */
    public void translate(final int dx, final int dy) {
        if (currentTranslateX != dx || currentTranslateY != dy) {
            translateGraphics(dx, dy);
            currentTranslateX = dx;
            currentTranslateY = dy;
        }
    }

    public int getRedComponent() {
        return currentRed;
    }

    public int getGreenComponent() {
        return currentGreen;
    }

    public int getBlueComponent() {
        return currentBlue;
    }

    public int getAlphaComponent() {
        return currentAlpha;
    }

    public int getAlpha() {
        return currentAlpha;
    }

    public int getTranslateX() {
        return currentTranslateX;
    }

    public int getTranslateY() {
        return currentTranslateY;
    }

    public void setClip(final int x, final int y, final int width, final int height) {
        setClipGraphics(x, y, width, height);
    }

    public void setClip(final Rect rc) {
        setClip(rc.left, rc.top, rc.width(), rc.height());
    }

    public void setClip(final RectF rc) {
        // The float coordinates are truncated to int.
        setClip((int) rc.left, (int) rc.top, (int) rc.width(), (int) rc.height());
    }

    public void clearClip() {
        clearClipGraphics();
    }

    /**
     * These methods resolve through JNI; the constructor calls initGraphics, so the native library
     * must be loaded before a Graphics is created.
     */
    private native void initGraphics();

    private native void flushGraphics();

    private native void drawLineGraphics(final int x1, final int y1, final int x2, final int y2);

    private native void drawRectGraphics(final int x, final int y, final int width, final int height);

    private native void drawArcGraphics(final int x, final int y, final int width, final int height);

    private native void drawArcAngleGraphics(final int x, final int y, final int width, final int height,
            final int startAngle, final int arcAngle);

    private native void fillRectGraphics(final int x, final int y, final int width, final int height);

    private native void fillArcGraphics(final int x, final int y, final int width, final int height);

    private native void fillArcAngleGraphics(final int x, final int y, final int width, final int height,
            final int startAngle, final int arcAngle);

    private native void fillTriangleGraphics(final int x1, final int y1, final int x2, final int y2,
            final int x3, final int y3);

    private native void drawImageGraphics(final int num, final int x, final int y);

    private native void drawScaledImageGraphics(final int num, final int x, final int y, final int width,
            final int height);

    private native void drawImageArrayGraphics(final int[] nums, final int x, final int y, final float size);

    private native void drawRegionGraphics(final int num, final int src_x, final int src_y,
            final int width, final int height, final int transform, final int x_dest, final int y_dest);

    private native void drawTransformImageGraphics(final int num, final float x, final float y,
            final float rotate, final float scale_x, final float scale_y, final int align_x_y);

    private native void setColorGraphics(final int alpha, final int r, final int g, final int b);

    private native void setBlendModeGraphics(final int blend);

    private native void translateGraphics(final int dx, final int dy);

    private native void setClipGraphics(final int x, final int y, final int width, final int height);

    private native void clearClipGraphics();
}
