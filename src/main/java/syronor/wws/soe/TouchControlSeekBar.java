/*
 * Implements a horizontal slider control whose thumb offset is kept in pixels from the bar's left
 * edge, from 0 to the bar width, and exposed as a 0–1 ratio. A touch down near the thumb starts a
 * drag, and repeated left or right keys step the thumb by a tenth. Both paths report SEEK_START,
 * SEEK_CHANGE and SEEK_END to an optional Callback, and clearSelect closes any drag still open.
 * onDraw turns the float geometry into integer bar, fill and thumb rectangles and passes them to a
 * DrawCallback, which falls back to a built-in painter when none is given.
 */
package syronor.wws.soe;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public class TouchControlSeekBar extends TouchControlBase
{

    /* SeekBar操作イベント情報 */
    public enum Event
    {
        /** 操作を開始しました。 */
        SEEK_START,
        /** つまみを移動しました。 */
        SEEK_CHANGE,
        /** 操作を終了しました。 */
        SEEK_END,
    }

    /** SeekBar操作処理コールバックインターフェース */
    public interface Callback
    {
        /**
         * SeekBar操作に応じてイベントを発し、スクロールバーの現在位置を示します。
         * 
         * @param event イベントの種類（操作の開始/移動/終了を通知）
         * @param position スクロールバーの現在位置（0～1.0の割合）
         */
        void onSeekBarEvent(Event event, float position);
    }

    /** SeekBar描画処理コールバックインターフェース */
    public interface DrawCallback
    {
        /**
         * SeekBar描画処理を行います。
         * 
         * @param g 描画に使用するグラフィックスクラスのインスタンス
         * @details 描画のタイミングで呼ばれます。
         */
        void onDrawSeekBar(Graphics g,
            Rect rectBar, Rect rectPostion, Rect rectSelecter,
            boolean isTouched, boolean isFocus);
    }

    /**
     * Receives seek events; it may be null, and every notification checks for that before calling
     * it.
     */
    private Callback callback;
    /**
     * Never null after construction, because setDrawCallback replaces a null argument with the
     * default painter.
     */
    private DrawCallback drawCallback;
    /**
     * Bar bounds in view coordinates, set once in the constructor.
     */
    private RectF rect;
    /**
     * Thumb width in density-independent units, multiplied by density to get pixels.
     */
    private float width;
    /**
     * Thumb shape centred on the origin: half-width width*density/2, and plus or minus the bar
     * height vertically, so the thumb is twice as tall as the bar; it is offset to the current
     * position wherever it is used.
     */
    private RectF positionRect;
    /**
     * Thumb offset in pixels from rect.left, kept within 0..rect.width() by every writer;
     * getPosition converts it to a ratio.
     */
    private float position;
    /**
     * True from a DOWN that hits the thumb until UP, OUTSIDE, CANCEL or clearSelect.
     */
    private boolean touched;
    /**
     * Pixel position at the start of a touch drag, restored on ACTION_CANCEL.
     */
    private float touchStart;

    /**
     * True while a key-repeat drag is open, that is, after its SEEK_START and before its SEEK_END;
     * it is only set when a callback is registered.
     */
    private boolean keyDown;

    /**
     * Scratch rectangles reused by the touch hit test and by drawing, so these paths allocate no
     * new rectangles.
     */
    private RectF calcRect;
    private Rect drawBarRect, drawPositionRect, drawSelecterRect;

    /*************************************************************//**
    * TouchControlSeekBarを生成します。
    * @param x 左上X座標
    * @param y 左上Y座標
    * @param w 幅
    * @param h 高さ
    ****************************************************************/
    public TouchControlSeekBar(
        float x,
        float y,
        float w,
        float h)
    {
        setCallback(null);
        setDrawCallback(null);

        rect = new RectF(x, y, x + w, y + h);
        width = 12;
        // Uses the inherited density; at density 2, wd is 12, which gives a 24-pixel-wide thumb.
        float wd = width * density * 0.5f;
        positionRect = new RectF(-wd, -rect.height(), wd, rect.height());

        position = 0;
        touched = false;
        touchStart = 0;

        keyDown = false;

        calcRect = new RectF();
        drawBarRect = new Rect();
        drawPositionRect = new Rect();
        drawSelecterRect = new Rect();
    }

    /*************************************************************//**
    * 内部パラメータをdpi(density)の変化にあわせて更新します。
    * @param density 新しい密度を設定します。
    ****************************************************************/
    @Override
    public void setDensity(float density)
    {
        super.setDensity(density);
        // Only the horizontal extent scales with density; the vertical extent follows the bar
        // height fixed in the constructor.
        float wd = width * density * 0.5f;
        positionRect.left = -wd;
        positionRect.right = wd;
    }

    /*************************************************************//**
    * コールバック処理を登録します。
    * @param callback 新しいコールバック
    * @return 以前のコールバック
    ****************************************************************/
    public Callback setCallback(Callback callback)
    {
        Callback prevCallback = this.callback;
        this.callback = callback;
        return prevCallback;
    }

    /*************************************************************//**
    * 描画コールバック処理を登録します。
    * @param callback 新しいコールバック
    * @return 以前のコールバック
    * @details null を指定するとデフォルトの描画処理が設定されます。
    ****************************************************************/
    public DrawCallback setDrawCallback(DrawCallback callback)
    {
        DrawCallback prevCallback = drawCallback;

        if (callback != null)
        {
            drawCallback = callback;
        }
        else
        {
            //デフォルトの描画処理関数
            drawCallback = new DrawCallback()
            {
                // Fills the bar, then fills the covered part only when it is at least one pixel
                // wide, outlines the bar, and finally fills and outlines the thumb; for the thumb
                // colour, touched takes precedence over focused.
                public void onDrawSeekBar(
                    Graphics g,
                    Rect rectBar, Rect rectPosition, Rect rectSelecter,
                    boolean isTouched, boolean isFocus)
                {
                    g.setColor(64, 128, 128, 128);
                    g.fillRect(rectBar.left, rectBar.top, rectBar.width(), rectBar.height());
                    if (rectPosition.width() > 0)
                    {
                        if (isFocus || isTouched)
                            g.setColor(128, 128, 255, 0);
                        else
                            g.setColor(128, 192, 255, 0);
                        g.fillRect(rectPosition.left, rectPosition.top, rectPosition.width(), rectPosition.height());
                    }

                    g.setColor(255, 0, 0, 0);
                    // The Paint stroke width is saved here and restored at the end, so the 1-pixel
                    // outlines leave later drawing with the same stroke width.
                    float sw = g.getPaint().getStrokeWidth();
                    g.getPaint().setStrokeWidth(1.0f);
                    g.drawRect(rectBar.left, rectBar.top, rectBar.width(), rectBar.height());

                    if (isTouched)
                        g.setColor(128, 192, 255, 0);
                    else if (isFocus)
                        g.setColor(128, 128, 255, 0);
                    else
                        g.setColor(128, 128, 128, 128);
                    g.fillRect(rectSelecter.left, rectSelecter.top, rectSelecter.width(), rectSelecter.height());
                    g.setColor(255, 0, 0, 0);
                    g.drawRect(rectSelecter.left, rectSelecter.top, rectSelecter.width(), rectSelecter.height());
                    g.getPaint().setStrokeWidth(sw);
                }
            };
        }

        return prevCallback;
    }

    /*************************************************************//**
    * slideBarの位置（前からの割合）を指定して位置決定します。
    * @param position 位置、最小から最大までを0～1.0で指定
    ****************************************************************/
    public void setPosition(float position)
    {
        // Clamps the ratio to 0..1 before scaling: on a 200-pixel bar, 0.25 gives 50, 1.3 gives
        // 200 and -0.2 gives 0. No callback fires.
        this.position = rect.width() * Math.min(Math.max(position, 0), 1);
    }

    /*************************************************************//**
    * slideBarの位置（前からの割合）を max に対する position の割合  で指定して位置決定します
    * @param max 最大値
    * @param position 位置
    * @details max が 0 の場合は何もしません。
    ****************************************************************/
    public void setPosition(int max, int position)
    {
        // With max 10 and position 5 the ratio is 0.5; a zero max leaves the position as it was.
        if (max != 0)
        {
            setPosition(((float)position) / max);
        }
    }

    /*************************************************************//**
    * slideBarの位置（前からの割合）を取得します。
    * @return 前からの割合（0～1.0）
    ****************************************************************/
    public float getPosition()
    {
        // Divides the pixel offset by the bar width, so a 50-pixel offset on a 200-pixel bar
        // returns 0.25.
        return position / rect.width();
    }

    /*************************************************************//**
    * slideBarの位置（前からの割合 ピクセル値）を取得します。
    * @return 前からの割合 pixel値
    ****************************************************************/
    public float getPositionReal()
    {
        return position;
    }

    /*************************************************************//**
    * max に対する位置を取得します。
    * @return 0～max の範囲の位置
    ****************************************************************/
    public int getPosition(int max)
    {
        // The cast truncates toward zero: a ratio of 0.37 with max 10 gives 3, and only a full bar
        // returns max.
        return (int)(getPosition() * max);
    }

    /*************************************************************//**
    * タッチイベント処理を行います。
    * @param action タッチされた際のイベント（MotionEventのアクション値）
    * @param x x座標
    * @param y y座標
    * @return つまみを操作中の場合は true を返します。
    ****************************************************************/
    @Override
    protected boolean dispatchTouchEvent(int action, float x, float y)
    {
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            // A second DOWN during a drag is ignored, so the first touchStart is kept.
            if (!touched)
            {
                // Places the thumb at its current position, then a negative inset of half its size
                // on each side doubles both dimensions: a 24-pixel thumb over a 20-pixel bar is
                // hit anywhere in a 48 by 80 pixel area around its centre.
                calcRect.set(positionRect);
                calcRect.offset(rect.left + position, rect.centerY());
                calcRect.inset(calcRect.width() * -0.5f, calcRect.height() * -0.5f);
                if (calcRect.contains(x, y))
                {
                    touched = true;
                    touchStart = position;
                    //タッチが開始されたので初期位置を記憶
                    if (callback != null)
                        callback.onSeekBarEvent(Event.SEEK_START, getPosition());
                    // Touching the thumb also gives this control focus.
                    setFocus(true);
                }
            }
            break;
        // UP and OUTSIDE keep the dragged position; only CANCEL reverts it.
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_OUTSIDE:
            if (touched)
            {
                touched = false;
                if (callback != null)
                    callback.onSeekBarEvent(Event.SEEK_END, getPosition());
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (touched)
            {
                // The thumb jumps to the finger's x relative to the bar, clamped to the bar,
                // instead of moving by the drag delta: for a bar starting at x=100 with width 200,
                // a finger at 350 gives 200.
                position = Math.min(Math.max(x - rect.left, 0), rect.width());
                if (callback != null)
                    callback.onSeekBarEvent(Event.SEEK_CHANGE, getPosition());
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (touched)
            {
                touched = false;
                //キャンセル時はタッチ開始時の位置に戻す
                position = touchStart;
                if (callback != null)
                    callback.onSeekBarEvent(Event.SEEK_END, getPosition());
            }
            break;
        }

        // Returns true while dragging, telling the caller that this control consumed the event; a
        // DOWN that misses the thumb returns false.
        return touched;
    }

    @Override
    protected boolean dispatchKeyEvent(int code, TouchControlManager.KeyRepeat repeat)
    {
        switch (repeat)
        {
        // A single press at either end hands focus to the neighbouring control instead of moving
        // the thumb; any other single press falls through and returns false.
        case ONCE:
            if (TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_LEFT))
            {
                if (position <= 0)
                {
                    toLeftControlFocus();
                    return true;
                }
            }
            else if (TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_RIGHT))
            {
                if (position >= rect.width())
                {
                    toRightControlFocus();
                    return true;
                }
            }
            break;
        case REPEAT:
            if (TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_DIR))
            {
                if (TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_LEFT))
                {
                    // Each repeat steps the ratio by 0.1, clamped by setPosition, so from 0.95 a
                    // right step lands on 1.0; the first step of a run fires SEEK_START and later
                    // steps fire SEEK_CHANGE.
                    setPosition(getPosition() - 0.1f);
                    if (callback != null)
                    {
                        if (keyDown)
                        {
                            callback.onSeekBarEvent(Event.SEEK_CHANGE, getPosition());
                        }
                        else
                        {
                            keyDown = true;
                            callback.onSeekBarEvent(Event.SEEK_START, getPosition());
                        }
                    }
                }
                else if (TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_RIGHT))
                {
                    setPosition(getPosition() + 0.1f);
                    if (callback != null)
                    {
                        if (keyDown)
                        {
                            callback.onSeekBarEvent(Event.SEEK_CHANGE, getPosition());
                        }
                        else
                        {
                            keyDown = true;
                            callback.onSeekBarEvent(Event.SEEK_START, getPosition());
                        }
                    }
                }
                // Up and down are checked after the left/right step, so a code matching both steps
                // the thumb and also moves focus.
                if (TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_UP))
                {
                    toUpControlFocus();
                    return true;
                }
                else if (TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_DOWN))
                {
                    toDownControlFocus();
                    return true;
                }
                // Any code matching the KEY_DIR mask is consumed, even when it changes neither
                // position nor focus.
                return true;
            }
            break;
        case RAW:
            // When check finds no KEY_ANY match in the code, an open key drag is closed with
            // SEEK_END and the event is consumed.
            if (!TouchControlManager.KeyCode.check(code, TouchControlManager.KeyCode.KEY_ANY))
            {
                if (callback != null && keyDown)
                {
                    keyDown = false;
                    callback.onSeekBarEvent(Event.SEEK_END, getPosition());
                    return true;
                }
            }
            break;
        }

        return false;
    }

    /**
     * Focus changes need no state here; onDraw reads the inherited focus flag.
     */
    @Override
    protected void onFocus(boolean isFocus, Direction from)
    {
    }

    @Override
    protected void clearSelect()
    {
        // Touch and key drags are closed separately, so with both open the callback gets two
        // SEEK_END events; unlike ACTION_CANCEL, the position is left where it is.
        if (touched)
        {
            touched = false;
            if (callback != null)
            {
                callback.onSeekBarEvent(Event.SEEK_END, getPosition());
            }
        }
        if (keyDown)
        {
            keyDown = false;
            if (callback != null)
            {
                callback.onSeekBarEvent(Event.SEEK_END, getPosition());
            }
        }
    }

    @Override
    protected void onDraw(Graphics g, int alpha)
    {
        if (drawCallback != null)
        {
            // Float bounds are cast to int, which truncates toward zero.
            drawBarRect.set((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
            calcRect.set(rect);
            // The filled part runs from the bar's left edge to the thumb centre; at position 0 it
            // has zero width, and the default painter skips it.
            calcRect.right = calcRect.left + position;
            drawPositionRect.set((int)calcRect.left, (int)calcRect.top, (int)calcRect.right, (int)calcRect.bottom);
            // The drawn thumb uses the unexpanded positionRect, so it is half the size of the
            // touch hit area in each dimension.
            calcRect.set(positionRect);
            calcRect.offset(rect.left + position, rect.centerY());
            drawSelecterRect.set((int)calcRect.left, (int)calcRect.top, (int)calcRect.right, (int)calcRect.bottom);
            drawCallback.onDrawSeekBar(g,
                drawBarRect, drawPositionRect, drawSelecterRect,
                touched, focus);
        }
    }
}
