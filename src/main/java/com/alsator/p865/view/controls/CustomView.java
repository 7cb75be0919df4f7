/*
 * Gives FrameLayout children a frame model: a Rect of origin and size. The Rect is kept not in
 * fields but in the view's FrameLayout.LayoutParams, with the origin as left and top margins and
 * the size as width and height. getFrame always rebuilds a fresh Rect from the current params, so
 * editing the returned Rect changes nothing until it is passed back to setFrame. setFrame and
 * setCenter report size changes to the single listener. FrameAnimation sets params directly, so
 * its moves reach no listener.
 */
package com.alsator.p865.view.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout placed by a frame: its layout params hold the origin (margins) and size.
 */
public class CustomView extends FrameLayout {
    public interface ICustomViewListener {
        void customViewDidUpdateBounds(CustomView customView);
    }

    public static class Point {
        public int x;
        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A mutable value: its fields are public, while offset and inset return new Rects and leave
     * this one unchanged.
     */
    public static class Rect {
        public Point origin;
        public Size size;

        public Rect() {
            this(0, 0, 0, 0);
        }

        public Rect(int x, int y, int width, int height) {
            origin = new Point(x, y);
            size = new Size(width, height);
        }

        /**
         * Copies the numbers, so the new Rect shares no Point or Size object with rect.
         */
        public Rect(Rect rect) {
            this(rect.origin.x, rect.origin.y, rect.size.width, rect.size.height);
        }

        public int width() {
            return size.width;
        }

        public int height() {
            return size.height;
        }

        public int left() {
            return origin.x;
        }

        public int right() {
            return origin.x + size.width;
        }

        public int top() {
            return origin.y;
        }

        public int bottom() {
            return origin.y + size.height;
        }

        /**
         * Halves round toward zero, so Rect(0,0,5,5) has its centre at (2,2).
         */
        public Point center() {
            return new Point(origin.x + size.width / 2, origin.y + size.height / 2);
        }

        public Rect offset(int dx, int dy) {
            return new Rect(origin.x + dx, origin.y + dy, size.width, size.height);
        }

        public Rect inset(Size inset) {
            // Shrinks every side by the inset. Rect(0,0,100,50) with Size(10,5) gives
            // Rect(10,5,80,40); an inset larger than half the size gives negative sizes.
            return new Rect(origin.x + inset.width, origin.y + inset.height, size.width - inset.width * 2, size.height - inset.height * 2);
        }

        public FrameLayout.LayoutParams toLayoutParams() {
            // Android reads a width or height of -1 or -2 as MATCH_PARENT or WRAP_CONTENT, not as
            // a size. Only the left and top margins are set; right and bottom stay 0.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size.width, size.height);
            layoutParams.leftMargin = origin.x;
            layoutParams.topMargin = origin.y;
            return layoutParams;
        }

        public static Rect fromLayoutParams(ViewGroup.LayoutParams layoutParams) {
            // Null params give an empty Rect at 0,0. Params that are not MarginLayoutParams keep
            // origin 0,0.
            if (layoutParams == null) return new Rect();
            Rect rect = new Rect(0, 0, layoutParams.width, layoutParams.height);
            if (layoutParams instanceof MarginLayoutParams) {
                rect.origin.x = ((MarginLayoutParams) layoutParams).leftMargin;
                rect.origin.y = ((MarginLayoutParams) layoutParams).topMargin;
            }
            return rect;
        }
    }

    /**
     * There is at most one listener; setListener replaces the previous one.
     */
    private ICustomViewListener _listener;

    public CustomView(Context context) {
        super(context);
    }

    public void setListener(ICustomViewListener listener) {
        _listener = listener;
    }

    public Rect getFrame() {
        return Rect.fromLayoutParams(getLayoutParams());
    }

    /**
     * Places the view; the listener hears of it when the size changed.
     */
    public void setFrame(Rect frame) {
        // The old frame is read before the new params replace it, so the two sizes can be
        // compared.
        Rect oldFrame = getFrame();
        setLayoutParams(frame.toLayoutParams());
        // A move alone is silent. From (0,0,100,40), going to (10,20,100,40) tells no one, while
        // going to (0,0,100,60) does. A view without params starts from size 0x0, so its first
        // sized frame notifies.
        if (_listener != null && (oldFrame.width() != frame.width() || oldFrame.height() != frame.height())) {
            _listener.customViewDidUpdateBounds(this);
        }
    }

    public Rect getBounds() {
        Rect frame = getFrame();
        // Keeps the frame's size at origin 0,0: the space, in the view's own coordinates, where
        // its children are placed.
        return new Rect(0, 0, frame.width(), frame.height());
    }

    public Point getCenter() {
        return getFrame().center();
    }

    public void setCenter(Point center) {
        Rect frame = getFrame();
        // Keeps the size and moves the origin. Centre (50,50) on a 20x10 frame gives origin
        // (40,45).
        frame.origin.x = center.x - frame.width() / 2;
        frame.origin.y = center.y - frame.height() / 2;
        setFrame(frame);
    }

    public void removeFromSuperview() {
        // Does nothing when the view has no ViewGroup parent.
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * The size the view takes at most that wide, as tall as its content needs.
     */
    public Size customViewMeasureViewWithMaxWidth(View view, int maxWidth) {
        // The width is AT_MOST maxWidth, with negatives clamped to 0. The height is UNSPECIFIED,
        // so text wraps at the width and grows as tall as it needs. The result is a measurement
        // only: the view is neither laid out nor resized.
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return new Size(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
