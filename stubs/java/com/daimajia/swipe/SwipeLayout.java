package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/*
 * Stand-in for the AndroidSwipeLayout library (not served): a row that slides its surface aside on a
 * horizontal swipe to reveal its bottom view, and the adapter that keeps at most one row open.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right }

    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Right;
    private View bottomView;
    private SwipeListener swipeListener;
    private float offset;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    /**
     * The bottom view lies at that edge and shows when the surface slides away from it.
     */
    public void addDrag(DragEdge dragEdge, View bottomView) {
        this.dragEdge = dragEdge;
        this.bottomView = bottomView;
        requestLayout();
    }

    void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void open() {
        slide(openOffset());
        if (swipeListener != null) {
            swipeListener.onOpen(this);
        }
    }

    public void close() {
        slide(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bottomView != null) {
            int width = bottomView.getMeasuredWidth();
            int x = dragEdge == DragEdge.Right ? getWidth() - width : 0;
            bottomView.layout(x, 0, x + width, bottomView.getMeasuredHeight());
        }
        slide(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event);
        return true;
    }

    /**
     * Follows a horizontal drag past the touch slop; on release the row opens if more than half of
     * the bottom view shows, else it closes. Returns whether a drag is under way.
     */
    private boolean track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    float open = openOffset();
                    slide(Math.max(Math.min(downOffset + dx, Math.max(open, 0)), Math.min(open, 0)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(offset) > Math.abs(openOffset()) / 2) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
        }
        return dragging;
    }

    private float openOffset() {
        int width = bottomView == null ? 0 : bottomView.getWidth();
        return dragEdge == DragEdge.Right ? -width : width;
    }

    private void slide(float offset) {
        this.offset = offset;
        if (bottomView == null) {
            return;
        }
        getSurfaceView().setTranslationX(offset);
        // PullOut moves the bottom view in beside the surface; LayDown leaves it lying under it.
        bottomView.setTranslationX(showMode == ShowMode.PullOut ? offset - openOffset() : 0);
    }

    /**
     * The top child, which covers the bottom view while the row is closed.
     */
    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    interface SwipeListener {
        void onOpen(SwipeLayout layout);
    }
}
