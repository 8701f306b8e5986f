/*
 * Lays out text drawn with an Android Paint into pages and reveals it character by character.
 * setString splits the text on \p into source pages, each source Page parses its own alignment,
 * arrangement and \n escapes into Lines, and update rewraps those into view pages that fit the
 * field's width and either its height or a line limit, using Line.create to cut each display line.
 * A float position, current, counts drawn characters along the view pages; forward, the page
 * methods and the position setters move it, and drawCurrent, drawPage and drawAll draw from the
 * view pages. Any change to text, size or line limit must pass through update before page counts,
 * positions or drawing are valid.
 */
package syronor.wws.soe;

import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class TextField {
    /**
     * Horizontal placement of a line within the field width, applied by Line.draw.
     */
    public enum Align {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Vertical placement of a page's lines within the field height; EQUAL spreads the spare height
     * between the lines.
     */
    public enum Arrange {
        TOP,
        MIDDLE,
        BOTTOM,
        EQUAL
    }

    /**
     * One line of text with its alignment and pixel bounds, measured with the field's shared
     * paint; offset counts characters of the source line that this line used up but does not draw.
     */
    public class Line {
        String s;
        Align align;
        int offset;
        Rect r;

        private Line(String s, Align align) {
            this.s = s;
            this.align = align;
            this.offset = 0;
            this.r = new Rect();
            updateRect();
        }

        private Line(String s, Align align, int offset) {
            this.s = s;
            this.align = align;
            this.offset = offset;
            this.r = new Rect();
            updateRect();
        }

        /**
         * The rect runs from 0 to the text width and from ascent to descent, so height() is one
         * line's height; empty text gives an empty rect.
         */
        private void updateRect() {
            if (s != null && s.length() > 0) {
                r.left = 0;
                r.right = (int)(paint.measureText(s));
                Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                r.top = fmi.ascent;
                r.bottom = fmi.descent;
            } else {
                r.setEmpty();
            }
        }

        /**
         * Counts drawn characters only; every position in Page and TextField is a sum of these.
         */
        private int size() {
            return (s != null) ? s.length() : 0;
        }

        private int offset() {
            return offset;
        }

        public final String getString() {
            return s;
        }

        public final Rect getRect() {
            return r;
        }

        public final Align getAlign() {
            return align;
        }

        /**
         * Cuts the next display line starting at index p of this line's text, at most m pixels
         * wide. Returns null when p is at or past the end or nothing fits; callers read null as
         * "go to the next source line". The result's offset counts characters consumed but not
         * drawn, so offset + size is how far p advances.
         */
        private Line create(int p, int m) {
            Line l = null;
            if (p < s.length()) {
                int offset = 0;
                // Only one leading space is skipped, and not when the whole text is that single
                // space, so a lone space still yields a line.
                if (ws) {
                    char c = s.charAt(p);
                    if (c == ' ' && s.length() > 1) {
                        p++;
                        offset++;
                    }
                }
                // breakText counts how many characters from p fit in m pixels; a width narrower
                // than the first character gives 0 and so null.
                int n = paint.breakText(s.substring(p), true, m, null);
                if (n > 0) {
                    // keep opening brackets off the line end and closing punctuation off the line start
                    if (en) {
                        // Only one character is moved either way; dropping a bracket from a
                        // one-character fit leaves n at 0.
                        char c = s.charAt(p + n - 1);
                        if ((c == '(' || c == '[' || c == '｢') && p + n < s.length()) {
                            n--;
                        }
                        else if (p + n < s.length()) {
                            c = s.charAt(p + n);
                            // Pulling the mark in can make the line one character wider than m.
                            if (c == '､' || c == '｡' || c == ')' || c == ']' || c == '｣') {
                                n++;
                            }
                        }
                    }
                    // break at the last space instead of inside a word
                    if (ws && n > 0) {
                        char c = s.charAt(p + n - 1);
                        if (c != ' ' && (p + n) < s.length()) {
                            c = s.charAt(p + n);
                            if (c != ' ') {
                                // The search runs back from the last fitted character, and the
                                // line is cut just before that space. The next call skips the
                                // space. With no space after p the word is split at the width
                                // limit.
                                int i = s.lastIndexOf(' ', (p + n) - 1);
                                // A space at p itself does not count. For "ab cd" with room for
                                // four characters, n is 4, the space is found at 2, n becomes 2
                                // and the line is "ab"; the next call starts at 2, skips the space
                                // with offset 1 and returns "cd", so p advances by 2 and then by 3
                                // to reach 5.
                                if (i > p) {
                                    n = i - p;
                                }
                            }
                        }
                        // A cut that ends at a space drops it from the drawn text; p then advances
                        // only by n, so the next call starts on that space and skips it.
                        c = s.charAt(p + n - 1);
                        if (c == ' ' && n > 1) {
                            n--;
                        }
                        // A space that ends the source line is skipped by no next call, so the
                        // offset counts it.
                        if (p + n + 1 == s.length() && s.charAt(p + n) == ' ') {
                            offset++;
                        }
                    }
                }
                // The adjustments above can bring n to 0, and then null is returned as for an
                // empty fit.
                if (n > 0) {
                    l = new Line(s.substring(p, p + n), align, offset);
                }
            }
            return l;
        }

        /**
         * Alignment shifts x by the unused width, half of it for CENTER; subtracting r.top, the
         * negative ascent, places the baseline so the glyph tops sit at y.
         */
        private void draw(Graphics g, int x, int y, int w) {
            switch (align) {
            case CENTER:
                x = x + ((w - (int)(paint.measureText(s))) >> 1);
                break;
            case RIGHT:
                x = x + (w - (int)(paint.measureText(s)));
                break;
            }
            g.drawString(s, x - r.left, y - r.top);
        }

        /**
         * Draws only the first n characters and aligns them by their own width, so a centred or
         * right-aligned line keeps its alignment while it is being revealed; n must not exceed the
         * line's length.
         */
        private void draw(Graphics g, int x, int y, int w, int n) {
            String ds = s.substring(0, n);
            switch (align) {
            case CENTER:
                x = x + ((w - (int)(paint.measureText(ds))) >> 1);
                break;
            case RIGHT:
                x = x + (w - (int)(paint.measureText(ds)));
                break;
            }
            g.drawString(ds, x - r.left, y - r.top);
        }
    }

    /**
     * Either a source page holding the lines parsed from one \p segment, or a view page cut from
     * one by create or createFromMaxLines; index is the segment number in both, so a view page can
     * be traced back. size counts drawn characters and sizeOrg adds the skipped ones, which is how
     * far the source position moves past this page.
     */
    public class Page {
        ArrayList<Line> lines;
        Arrange arrange;
        Rect r;
        int size, sizeOrg;
        int index;

        private Page() {
            lines = new ArrayList<Line>();
            arrange = Arrange.TOP;
            r = new Rect();
            size = 0;
            sizeOrg = 0;
            index = 0;
        }

        private Page(String s, Align align, Arrange arrange, int index) {
            this();
            this.arrange = arrange;
            this.index = index;
            if (s != null && s.length() > 0) {
                StringBuilder line = new StringBuilder();
                int i = 0;
                int c = 0;
                // escape sequences: \l \c \r alignment, \t \m \b \e arrangement, \n new line
                for (int n = s.length(); i < n; i++) {
                    if (s.charAt(i) == '\\') {
                        if (i + 1 < n) {
                            // iec stays true for an alignment or arrangement escape, so the text
                            // before it is kept and both escape characters are skipped; \n flushes
                            // the line itself, and any other backslash pair stays in the text as
                            // written.
                            boolean iec = true;
                            switch (s.charAt(i + 1)) {
                            case 'l':
                            case 'L':
                                // align is the parameter's local copy, so the new alignment
                                // applies to the line being built, including text before the
                                // escape, and to every later line.
                                align = Align.LEFT;
                                break;
                            case 'c':
                            case 'C':
                                align = Align.CENTER;
                                break;
                            case 'r':
                            case 'R':
                                align = Align.RIGHT;
                                break;
                            case 't':
                            case 'T':
                                // Arrangement belongs to the whole page, so the last arrangement
                                // escape wins.
                                this.arrange = Arrange.TOP;
                                break;
                            case 'm':
                            case 'M':
                                this.arrange = Arrange.MIDDLE;
                                break;
                            case 'b':
                            case 'B':
                                this.arrange = Arrange.BOTTOM;
                                break;
                            case 'e':
                            case 'E':
                                this.arrange = Arrange.EQUAL;
                                break;
                            case 'n':
                            case 'N':
                                // Empty lines are dropped, so \n\n gives no blank line; i is not
                                // advanced here, and the next pass reads the 'n', which is not a
                                // backslash.
                                line.append(s.substring(c, i));
                                if (line.length() > 0) {
                                    lines.add(new Line(line.toString(), align));
                                }
                                line = new StringBuilder();
                                c = i + 2;
                                iec = false;
                                break;
                            default:
                            	iec = false;
                                break;
                            }
                            if (iec) {
                                line.append(s.substring(c, i));
                                i++;
                                c = i + 1;
                            }
                        }
                    }
                }
                // Appends the text after the last escape.
                if (c < i) {
                    line.append(s.substring(c, i));
                }
                if (line.length() > 0) {
                    lines.add(new Line(line.toString(), align));
                }
                updateRect();
                updateSize();
            }
        }

        /**
         * Width is the widest line; height is the sum of line heights, with top at the first
         * line's ascent, matching how draw stacks the lines.
         */
        private void updateRect() {
            r.setEmpty();
            for (Line l : lines) {
                l.updateRect();
                r.left = Math.min(r.left, l.r.left);
                r.right = Math.max(r.right, l.r.right);
                if (r.top == 0 && r.bottom == 0) {
                    r.top = l.r.top;
                    r.bottom = l.r.bottom;
                } else {
                    r.bottom += l.r.height();
                }
            }
        }

        private void updateSize() {
            size = 0;
            sizeOrg = 0;
            for (Line l : lines) {
                size += (l.size());
                sizeOrg += (l.offset() + l.size());
            }
        }

        private int size() {
            return size;
        }

        private int sizeOrg() {
            return sizeOrg;
        }

        public int getLineSize() {
            return lines.size();
        }

        public final Line getLine(int index) {
            return (!lines.isEmpty() && index >= 0 && index < lines.size()) ? lines.get(index) : null;
        }

        public final Rect getRect() {
            return r;
        }

        public final Arrange getArrange() {
            return arrange;
        }

        public final int getBasePageIndex() {
            return index;
        }

        /**
         * Finds the source line holding position p, counted over all lines joined with nothing
         * between them, then cuts display lines of width w from there until the next one would not
         * fit in the remaining height h. Returns null when p is past the text or not even one line
         * fits, which ends update's paging of this source page.
         */
        private Page create(int p, int w, int h) {
            for (int i = 0; i < lines.size(); i++) {
                Line l = lines.get(i);
                if (p < l.size()) {
                    Page np = new Page();
                    np.arrange = arrange;
                    np.index = index;
                    while (i < lines.size()) {
                        l = lines.get(i).create(p, w);
                        // This source line is used up, so cutting continues at the start of the
                        // next one.
                        if (l == null) {
                            i++;
                            p = 0;
                            continue;
                        }
                        // A line taller than what remains ends the page; its characters start the
                        // next view page.
                        if (l.r.height() > h) {
                            break;
                        }
                        np.lines.add(l);
                        h -= l.r.height();
                        // Skipped spaces advance p too, so p stays a position in the source text.
                        p += (l.offset() + l.size());
                    }
                    np.updateSize();
                    if (np.size() > 0) {
                        np.updateRect();
                    } else {
                        np = null;
                    }
                    return np;
                }
                // Makes p relative to the next source line.
                p -= l.size();
            }
            return null;
        }

        /**
         * Walks the text as create does, but ends the page after ml display lines whatever their
         * height.
         */
        private Page createFromMaxLines(int p, int w, int ml) {
            for (int i = 0; i < lines.size(); i++) {
                Line l = lines.get(i);
                if (p < l.size()) {
                    Page np = new Page();
                    np.arrange = arrange;
                    np.index = index;
                    while (i < lines.size()) {
                        l = lines.get(i).create(p, w);
                        if (l == null) {
                            i++;
                            p = 0;
                            continue;
                        }
                        // The limit is checked only after a non-null line, so the page ends here
                        // only while text remains to be cut.
                        if (ml <= 0) {
                            break;
                        }
                        np.lines.add(l);
                        ml--;
                        p += (l.offset() + l.size());
                    }
                    np.updateSize();
                    if (np.size() > 0) {
                        np.updateRect();
                    } else {
                        np = null;
                    }
                    return np;
                }
                p -= l.size();
            }
            return null;
        }

        private void draw(Graphics g, int x, int y, int w, int h) {
            if (lines.isEmpty() == false) {
                int ah = 0;
                switch (arrange) {
                case MIDDLE:
                    y = y + ((h - r.height()) >> 1);
                    break;
                case BOTTOM:
                    y = y + (h - r.height());
                    break;
                // Spare height is split evenly before each line with the remainder left at the
                // bottom: h 100, text 70 and three lines give ah 10, with the first line at y plus
                // 10 and 10 more after each line.
                case EQUAL:
                    ah = (h - r.height()) / lines.size();
                    y += ah;
                    break;
                }
                for (Line l : lines) {
                    l.draw(g, x, y, w);
                    y += l.r.height() + ah;
                }
            }
        }

        /**
         * Draws the first n characters of the page: whole lines until the one holding character n,
         * which is cut to the remaining count before stopping; n beyond the page draws every line
         * whole.
         */
        private void draw(Graphics g, int x, int y, int w, int h, int n) {
            if (lines.isEmpty() == false) {
                int ah = 0;
                switch (arrange) {
                case MIDDLE:
                    y = y + ((h - r.height()) >> 1);
                    break;
                case BOTTOM:
                    y = y + (h - r.height());
                    break;
                case EQUAL:
                    ah = (h - r.height()) / lines.size();
                    y += ah;
                    break;
                }
                for (Line l : lines) {
                    if (l.size() >= n) {
                        l.draw(g, x, y, w, n);
                        break;
                    } else {
                        l.draw(g, x, y, w);
                        int s = l.size();
                        n -= s;
                        y += l.r.height() + ah;
                    }
                }
            }
        }
    }

    /**
     * Returned when a position lies past the last page. It never matches a real index.
     */
    static final int END = Integer.MIN_VALUE;
    /**
     * Shared by every Line and Page for measuring; its metrics are read again only during update.
     */
    private Paint paint;
    /**
     * en keeps brackets and closing punctuation on their own side of a break, ws breaks at spaces;
     * both are read only inside Line.create while update rewraps, so setting them leaves text
     * already wrapped as it is.
     */
    private boolean en, ws;
    /**
     * srcPages hold the parsed, unwrapped lines of each \p segment; viewPages are the wrapped
     * pages rebuilt by update, and every position and draw works on them.
     */
    private ArrayList<Page> srcPages, viewPages;
    /**
     * rect is the field's area in pixels; packRect is the union of the view pages' text bounds.
     */
    private Rect rect, packRect;
    /**
     * Above zero, pages are cut by line count and the field's height follows the text; zero or
     * below cuts by rect height.
     */
    private int maxLines;
    private int size;
    /**
     * current runs from 0 to size: a value equal to a page's running total means that page is
     * fully shown, and one more is the first character of the next page.
     */
    private float speed, current;
    /**
     * Added only when drawing; layout and rect ignore them.
     */
    private int offsetY, offsetX;

    /**
     * Starts with a 1024 by 1024 area, bracket handling on, word breaking off and no text.
     */
    public TextField(Paint p)
    {
        paint = p;
        en = true;
        ws = false;
        srcPages = new ArrayList<Page>();
        viewPages = new ArrayList<Page>();
        rect = new Rect(0, 0, 1024, 1024);
        packRect = new Rect();
        maxLines = 0;
        speed = 1.0f;
        current = 0.0f;
        offsetY = offsetX = 0;
    }

    public void setEnBreakExclusion(boolean e)
    {
        en = e;
    }

    public void setWordSeparateMode(boolean w)
    {
        ws = w;
    }

    public void setString(String s)
    {
        setString(s, Align.LEFT, Arrange.TOP);
    }

    /**
     * Splits on \p in either case into source pages numbered in order, passing every other escape
     * on to Page. An empty segment between two \p still takes a number but gives no view page,
     * text ending in \p adds no trailing page, and current is not reset.
     */
    public void setString(String s, Align align, Arrange arrange)
    {
        srcPages.clear();
        if (s != null && s.length() > 0) {
            int i = 0, c = 0, ppi = 0;
            // \p splits the text into source pages
            for (int n = s.length(); i < n; i++) {
                if (s.charAt(i) == '\\') {
                    if (i + 1 < n) {
                        switch (s.charAt(i + 1)) {
                        case 'P':
                        case 'p':
                            srcPages.add(new Page(s.substring(c, i), align, arrange, ppi++));
                            c = i + 2;
                            i++;
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            if (c < i) {
                srcPages.add(new Page(s.substring(c, i), align, arrange, ppi++));
            }
        }
        update();
    }

    /**
     * Moves the field without changing its width, so no rewrap is needed; the width is read before
     * left changes.
     */
    public void setX(int x)
    {
        rect.right = rect.width() + x;
        rect.left = x;
    }

    public void setY(int y)
    {
        rect.bottom = rect.height() + y;
        rect.top = y;
    }

    public void setWidth(int w)
    {
        if (rect.right != (rect.left + w)) {
            rect.right = rect.left + w;
            update();
        }
    }

    public void setHeight(int h)
    {
        if (rect.bottom != (rect.top + h)) {
            rect.bottom = rect.top + h;
            update();
        }
    }

    public void set(int w, int h)
    {
        if (rect.right != (rect.left + w) || rect.bottom != (rect.top + h)) {
            rect.right = rect.left + w;
            rect.bottom = rect.top + h;
            update();
        }
    }

    /**
     * Rewraps whenever anything differs, even a move alone, unlike setX and setY.
     */
    public void set(int x, int y, int w, int h)
    {
        if (rect.left != x || rect.top != y || rect.right != (x + w) || rect.bottom != (y + h)) {
            rect.left = x;
            rect.top = y;
            rect.right = (x + w);
            rect.bottom = (y + h);
            update();
        }
    }

    public void set(Rect r)
    {
        if (rect.left != r.left || rect.right != r.right || rect.top != r.top || rect.bottom != r.bottom) {
            rect.set(r);
            update();
        }
    }

    public void setMaxLines(int line)
    {
        if (maxLines != line) {
            maxLines = line;
            update();
        }
    }

    /**
     * Replaces the draw offsets rather than adding to them.
     */
    public void offset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Moves rect without rewrapping, keeping its size.
     */
    public void offsetTo(int x, int y)
    {
        rect.offsetTo(x, y);
    }

    public Rect getRect()
    {
        return rect;
    }

    public Rect getPackRect()
    {
        return packRect;
    }

    /**
     * Cuts each source page in order from pos, which moves by sizeOrg so skipped spaces are
     * stepped over, while size adds only drawn characters. A source page stops at the first null,
     * so a height below one line leaves no pages. In line-limit mode the field's bottom is then
     * set from packRect, making it as tall as its tallest view page. current is left unchanged.
     */
    private void update()
    {
        viewPages.clear();
        packRect.setEmpty();
        size = 0;
        for (Page p : srcPages) {
            for (int pos = 0; ; ) {
                Page np;
                if (maxLines > 0) {
                    np = p.createFromMaxLines(pos, rect.width(), maxLines);
                } else {
                    np = p.create(pos, rect.width(), rect.height());
                }
                if (np == null) {
                    break;
                }
                viewPages.add(np);
                pos += np.sizeOrg();
                packRect.union(np.r);
                size += np.size();
            }
        }
        if (maxLines > 0) {
            rect.bottom = rect.top + packRect.height();
        }
    }

    public void setSpeed(float s)
    {
        speed = s;
    }

    /**
     * Returns true without moving into the next page when the step would cross a page boundary,
     * snapping current to this page's end. With pages of 5 and 5 and speed 1, current 4 goes to 5,
     * still page 0; from 5 the step to 6 reaches page 1, so current stays 5 and true is returned,
     * and pageNext then gives 6.
     */
    public boolean forward()
    {
        if (current < size) {
            if (getCurrentPageIndex() != getPageIndex((int)(current + speed))) {
                pageEnd();
                return true;
            } else {
                current += speed;
            }
        }
        return false;
    }

    /**
     * Steps back by speed, stopping at 0, and may cross page boundaries.
     */
    public void back()
    {
        if (current > 0) {
            current = Math.max(current - speed, 0.0f);
        }
    }

    /**
     * Moves to the first character of the page holding current, one past the earlier pages' total:
     * with pages of 5 and 5, current 7 becomes 6 and 0 becomes 1.
     */
    public void pageStart()
    {
        int c = (int) current;
        current = 0.0f;
        for (int i = 0; i < viewPages.size(); i++) {
            Page p = viewPages.get(i);
            c -= p.size();
            if (c <= 0) {
                current += 1.0f;
            } else {
                current += p.size();
                continue;
            }
            break;
        }
    }

    /**
     * Moves to the running total of the page holding current; a position past every page ends at
     * size.
     */
    public void pageEnd()
    {
        int c = (int) current;
        current = 0.0f;
        for (int i = 0; i < viewPages.size(); i++) {
            Page p = viewPages.get(i);
            c -= p.size();
            current += p.size();
            if (c <= 0) {
                break;
            }
        }
    }

    /**
     * True only when current equals a page's running total; view pages are never empty, so 0 gives
     * false, as does a position past the end.
     */
    public boolean isPageEnd()
    {
        int c = (int) current;
        for (int i = 0; i < viewPages.size(); i++) {
            Page p = viewPages.get(i);
            c -= p.size();
            if (c <= 0) {
                return c == 0;
            }
        }
        return false;
    }

    /**
     * From 3 with pages of 5 and 5, pageEnd gives 5 and this gives 6, the first character of page
     * 1.
     */
    public void pageNext()
    {
        pageEnd();
        current += 1.0f;
    }

    /**
     * From 7 with pages of 5 and 5, pageStart gives 6 and this gives 5, the end of page 0; from
     * the first page it gives 0.
     */
    public void pagePrev()
    {
        pageStart();
        current -= 1.0f;
    }

    public void addPosition(float v)
    {
        current = Math.min(Math.max(current + v, 0.0f), size);
    }

    /**
     * Sets current with no clamping to 0 or size.
     */
    public void position(int p)
    {
        current = p;
    }

    /**
     * p is relative to the page's start; an index outside the view pages leaves current unchanged.
     */
    public void position(int index, int p)
    {
        if (index >= 0 && index < viewPages.size()) {
            current = 0.0f;
            for (int i = 0; i < index; i++) {
                current += viewPages.get(i).size();
            }
            current += p;
        }
    }

    public void setEnd()
    {
        current = size;
    }

    /**
     * Returns the first page whose running total is at least p, so a page's end belongs to that
     * page and 0 or a negative p to page 0; a p past size, or no pages, gives END.
     */
    public int getPageIndex(int p)
    {
        for (int i = 0; i < viewPages.size(); i++) {
            p -= viewPages.get(i).size();
            if (p <= 0) {
                return i;
            }
        }
        return END;
    }

    public int getCurrentPageIndex()
    {
        return getPageIndex((int) current);
    }

    /**
     * Maps a position to the \p segment its view page was cut from.
     */
    public int getBasePageIndex(int p)
    {
        int i = getPageIndex(p);
        return (i != END) ? viewPages.get(i).index : END;
    }

    public int getCurrentBasePageIndex()
    {
        return getBasePageIndex((int) current);
    }

    public boolean isEnd()
    {
        return ((int) current >= size);
    }

    public int size()
    {
        return size;
    }

    /**
     * Clears the text and resets the area to reach Integer.MAX_VALUE from 0, with no line limit;
     * en, ws and the paint are kept, and update then empties viewPages and size.
     */
    public void clear()
    {
        srcPages.clear();
        current = 0.0f;
        rect.set(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
        maxLines = 0;
        speed = 1.0f;
        current = 0.0f;
        offsetY = offsetX = 0;
        update();
    }

    public int getPageSize()
    {
        return viewPages.size();
    }

    public final Page getPage(int index)
    {
        return (!viewPages.isEmpty() && index >= 0 && index < viewPages.size()) ? viewPages.get(index) : null;
    }

    /**
     * Finds the page holding current and draws its first c characters, c being current minus the
     * earlier pages' total; a position past size draws nothing.
     */
    public void drawCurrent(Graphics g)
    {
        if (!viewPages.isEmpty()) {
            int c = (int) current;
            for (int i = 0; i < viewPages.size(); i++) {
                Page p = viewPages.get(i);
                int s = p.size();
                if (c - s <= 0) {
                    p.draw(g, rect.left + offsetX, rect.top + offsetY, rect.width(), rect.height(), c);
                    break;
                }
                c -= s;
            }
        }
    }

    /**
     * Chooses the page as drawCurrent does but draws it whole.
     */
    public void drawPage(Graphics g)
    {
        if (!viewPages.isEmpty()) {
            int c = (int) current;
            for (int i = 0; i < viewPages.size(); i++) {
                Page p = viewPages.get(i);
                int s = p.size();
                if (c - s <= 0) {
                    p.draw(g, rect.left + offsetX, rect.top + offsetY, rect.width(), rect.height());
                    break;
                }
                c -= s;
            }
        }
    }

    /**
     * Stacks every view page one rect height apart from the field's top.
     */
    public void drawAll(Graphics g)
    {
        if (!viewPages.isEmpty()) {
            int y = rect.top + offsetY;
            for (int i = 0; i < viewPages.size(); i++) {
                Page p = viewPages.get(i);
                p.draw(g, rect.left + offsetX, y, rect.width(), rect.height());
                y += rect.height();
            }
        }
    }
}
