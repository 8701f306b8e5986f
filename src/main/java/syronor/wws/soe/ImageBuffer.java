/*
 * Manages images held in a native image buffer: Java keeps each image's Source keyed by the number
 * the native side assigns, while the pixels live natively. Adding an image reads its size, frees
 * its bitmap, reserves space natively and marks the buffer dirty. update then triggers the native
 * upload, during which getBitmapByteBuffer re-creates each bitmap and copies its pixels into a
 * buffer supplied by the native side. Sources therefore must be able to rebuild their bitmap on
 * demand, and Image objects are handles that remove invalidates in place.
 */
package syronor.wws.soe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

public final class ImageBuffer {
    /**
     * Handle to one entry: no is the native image number, or IB_NULL once removed; width and
     * height are the sizes recorded when the entry was added.
     */
    public static class Image {
        public int no;
        public int width;
        public int height;
        private Image() {
            this(IB_NULL, 0, 0);
        }

        private Image(final int no, final int width, final int height) {
            this.no = no;
            this.width = width;
            this.height = height;
        }

        /**
         * Two handles are equal when their numbers match, regardless of their sizes.
         */
        @Override
        public boolean equals(final Object o) {
            if (o instanceof Image) {
                final Image i = (Image) o;
                return i.no == this.no;
            }
            else {
                return super.equals(o);
            }
        }
    }

    /** 無効なイメージ番号 */
    public static final int IB_NULL = -1;

    /** エラー。追加失敗時に返される値です。 */
    public static final int IB_ERROR = -2;

    /**
     * Sources by image number, kept so bitmaps can be rebuilt when pixels are requested; entries
     * leave only through remove.
     */
    private HashMap<Integer, Source> sourceMap;

    /**
     * Set by add when new entries need uploading and cleared by update.
     */
    private boolean isUpdate;

    public ImageBuffer() {
        // Without explicit sizes the buffer is a square of the largest texture size reported
        // natively.
        final int texSize = getTextureMaxSize();
        initialize(texSize, texSize, false);
    }

    public ImageBuffer(final boolean is16bit) {
        final int texSize = getTextureMaxSize();
        initialize(texSize, texSize, is16bit);
    }

    public ImageBuffer(final int width, final int height, final boolean is16bit) {
        initialize(width, height, is16bit);
    }

    private void initialize(final int width, final int height, final boolean is16bit) {
        sourceMap = new HashMap<>();
        isUpdate = false;
        initImageBuffer(width, height, is16bit);
    }

    /**
     * Does nothing unless something was added since the last update.
     */
    public void update() {
        if (isUpdate) {
            updateImageBuffer();
            isUpdate = false;
        }
    }

    /**
     * ネイティブ側から呼び出されます。
     */
    private boolean getBitmapByteBuffer(final ByteBuffer buffer, final int no) {
        boolean ret = false;

        // Returns false for an unknown number, a source whose bitmap cannot be built, or a buffer
        // that is too small.
        if (sourceMap != null) {
            final Source source = sourceMap.get(no);
            if (source != null) {
                // add recycled the bitmap, so create rebuilds it here.
                final Bitmap bitmap = source.create();
                if (bitmap != null) {
                    final int width = source.width();
                    final int height = source.height();
                    final int length = width * height;

                    // Each ARGB pixel takes four bytes: a 16x20 image has 320 pixels and needs
                    // 1280 bytes.
                    if (buffer.capacity() >= (length << 2)) {
                        final int[] pixels = new int[length];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        // The bitmap is freed once copied, leaving the Source able to rebuild it.
                        source.recycle();

                        ((Buffer) buffer).position(0);
                        buffer.asIntBuffer().put(pixels);
                        ret = true;
                    }
                    else {
                        source.recycle();
                    }
                }
            }
        }
        return ret;
    }

    public void optimize() {
        optimizationImageBuffer();
    }

    public void recreate() {
        recreateImageBuffer();
    }

    /**
     * Returns a buffer number that later add calls take as no, as Graphics does for its glyph
     * textures.
     */
    public int addReserved() {
        return addImageBufferReserved();
    }

    public int addReserved(final boolean is16bitTexture) {
        return addImageBufferReservedWithBPP(is16bitTexture);
    }

    public Image add(final int no, final Source source) {
        if (source != null) {
            // The sizes are read before recycling; for bitmap sources this decodes the bitmap
            // once, and recycle frees it until upload.
            final int width = source.width();
            final int height = source.height();

            source.recycle();

            final int res = addImageBuffer(no, width, height);
            // Both failure codes give null and leave sourceMap unchanged.
            if (res == IB_NULL || res == IB_ERROR) {
                return null;
            }
            else {
                sourceMap.put(res, source);
                isUpdate = true;
                return (new Image(res, width, height));
            }
        }
        return null;
    }

    public Image add(final Source source) {
        // Passes 0 as the buffer number.
        return add(0, source);
    }

    public Image[] add(final int no, final Source[] source) {
        Image[] res = null;
        if (source != null) {
            int length = source.length;
            res = new Image[length];

            // Sources go to the native side in batches of at most 64; 150 sources make batches of
            // 64, 64 and 22, with offset marking where each batch starts in source and res.
            final int packsize_max = 64;
            int offset = 0;
            while (length > 0) {
                final int packsize = Math.min(length, packsize_max);
                final int[] widths = new int[packsize];
                final int[] heights = new int[packsize];
                int i;
                for (i = 0; i < packsize; i++) {
                    widths[i] = source[offset + i].width();
                    heights[i] = source[offset + i].height();

                    source[offset + i].recycle();
                }

                final int[] nos = addImageBufferArray(no, widths, heights);
                // If a whole batch fails, its slots in res stay null and the later batches still
                // run.
                if (nos != null) {
                    for (i = 0; i < packsize; i++) {
                        // Failed entries are null in res while the rest of the batch succeeds, so
                        // callers must check each element.
                        if (nos[i] == IB_NULL || nos[i] == IB_ERROR) {
                            res[offset + i] = null;
                        }
                        else {
                            sourceMap.put(nos[i], source[offset + i]);
                            res[offset + i] = new Image(nos[i], widths[i], heights[i]);
                        }
                    }
                    isUpdate = true;
                }

                offset += packsize;
                length -= packsize;
            }
        }
        return res;
    }

    public Image[] add(final Source[] source) {
        return add(0, source);
    }

    /**
     * Registers a rectangle of an existing image as a new entry; no Source is stored, isUpdate is
     * not set, and the given width and height are recorded as passed.
     */
    public Image add(final Image source, final int x, final int y, final int width, final int height) {
        final int res = addImageBufferArea(source.no, x, y, width, height);
        if (res == IB_NULL || res == IB_ERROR) {
            return null;
        }
        else {
            return new Image(res, width, height);
        }
    }

    /**
     * On native success the handle is reset in place to IB_NULL with zero size, so every holder of
     * this Image sees it as removed; on failure nothing changes.
     */
    public boolean remove(final Image target) {
        boolean res = false;
        if (deleteImageBuffer(target.no)) {
            sourceMap.remove(target.no);

            target.no = IB_NULL;
            target.width = 0;
            target.height = 0;
            res = true;
        }
        return res;
    }

    private native void initImageBuffer(final int width, final int height, final boolean is16bit);

    private native void optimizationImageBuffer();

    private native void recreateImageBuffer();

    private native int addImageBufferReserved();

    private native int addImageBufferReservedWithBPP(final boolean is16bitReserved);

    private native int[] addImageBufferArray(final int no, final int[] widths, final int[] heights);

    private native int addImageBuffer(final int no, final int width, final int height);

    private native int addImageBufferArea(final int no, final int x, final int y, final int width, final int height);

    private native boolean deleteImageBuffer(final int no);

    private native void updateImageBuffer();

    private native int getTextureMaxSize();

    private static abstract class Source {
        /**
         * The cached bitmap; recycle frees it but keeps the reference, and create rebuilds it when
         * it is null or recycled.
         */
        protected Bitmap bitmap = null;

        protected Source() {
        }

        /**
         * 割り当てられたBitmapを返します。 この命令は常にBitmapを保持し続けるため、 選んで呼び出す必要があります。
         */
        protected abstract Bitmap create();

        protected abstract int width();

        protected abstract int height();

        private void recycle() {
            if (this.bitmap != null) {
                this.bitmap.recycle();
            }
        }
    }

    /**
     * Renders a string as white, left-aligned, antialiased text, with its size taken from the font
     * metrics.
     */
    public static final class TextSource extends Source {
        private String text;

        private Paint paint;

        private int width;

        private int height;
        private int ascent;

        public TextSource(final String text, final Paint paint) {
            super();
            this.text = text;

            if (paint != null) {
                // The Paint is copied, so later changes to the caller's Paint do not alter this
                // source.
                this.paint = new Paint(paint);
            }
            else {
                this.paint = new Paint();
            }
            this.paint.setAntiAlias(true);
            this.paint.setColor(Color.WHITE);
            this.paint.setTextAlign(Paint.Align.LEFT);
            this.width = (int) this.paint.measureText(text);
            this.ascent = this.paint.getFontMetricsInt().ascent;
            // The height spans ascent to descent: an ascent of -19 and a descent of 5 give 24.
            this.height = this.paint.getFontMetricsInt().descent - this.ascent;
        }

        public TextSource(final String text, final float hsize) {
            super();
            this.text = text;

            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setColor(Color.WHITE);
            this.paint.setTextSize(hsize);
            this.paint.setTextAlign(Paint.Align.LEFT);
            this.width = (int) this.paint.measureText(text);
            this.ascent = this.paint.getFontMetricsInt().ascent;
            this.height = this.paint.getFontMetricsInt().descent - this.ascent;
        }

        @Override
        protected Bitmap create() {

            // Empty text gives a width of 0, so no bitmap is made and null is returned;
            // getBitmapByteBuffer then reports failure.
            if ((bitmap == null || bitmap.isRecycled()) && width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                if (bitmap != null) {
                    final Canvas canvas = new Canvas(bitmap);
                    // Drawing the baseline at -ascent puts the highest glyph tops at row 0.
                    canvas.drawText(text, 0, -this.ascent, this.paint);
                }
            }
            return bitmap;
        }

        @Override
        protected int width() {
            return width;
        }

        @Override
        protected int height() {
            return height;
        }
    }

    private static abstract class BitmapSource extends Source {
        /**
         * Shared by all bitmap sources: inScaled false keeps the stored pixel size regardless of
         * screen density, and ARGB_8888 matches the four bytes per pixel copied in
         * getBitmapByteBuffer.
         */
        protected static BitmapFactory.Options options = new BitmapFactory.Options();

        static {
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        protected BitmapSource() {
            super();
        }

        @Override
        protected int width() {
            // The sizes come from decoding through create; a failed decode reports 0.
            if (create() != null) {
                return this.bitmap.getWidth();
            }
            else {
                return 0;
            }
        }

        @Override
        protected int height() {
            if (create() != null) {
                return this.bitmap.getHeight();
            }
            else {
                return 0;
            }
        }
    }

    public static final class ByteArrayBitmapSource extends BitmapSource {
        /**
         * The array is kept by reference, so changing it before upload changes the decoded image.
         */
        private byte[] data;

        private int offset;
        private int length;

        public ByteArrayBitmapSource(final byte[] data, final int offset, final int length) {
            super();
            this.data = data;
            this.offset = offset;
            this.length = length;
        }

        @Override
        protected Bitmap create() {
            if (bitmap == null || bitmap.isRecycled()) {
                // Decodes only length bytes starting at offset.
                bitmap = BitmapFactory.decodeByteArray(this.data, this.offset, this.length,
                        BitmapSource.options);
            }
            return bitmap;
        }
    }

    public static final class ResourceBitmapSource extends BitmapSource {
        private Resources res;

        private int id;

        public ResourceBitmapSource(final Resources res, final int id) {
            super();
            this.res = res;
            this.id = id;
        }

        @Override
        protected Bitmap create() {
            if (bitmap == null || bitmap.isRecycled()) {
                // The resource is decoded again each time the bitmap has been recycled.
                bitmap = BitmapFactory.decodeResource(this.res, this.id, BitmapSource.options);
            }
            return bitmap;
        }
    }
}
