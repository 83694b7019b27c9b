// Stand-in for the SlidingMenu library: a small working replacement. The menu (behind) frame and
// the content (above) frame live in this one view at once; showMenu slides the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Opening by dragging from the left edge of the content only. */
    public static final int TOUCHMODE_MARGIN = 0;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean menuShowing;
    private OnOpenedListener onOpenedListener;
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the view into the content (above) frame. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    /** Puts the view into the menu (behind) frame. */
    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
        above.setTranslationX(behindWidth());
        menuShowing = true;
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public void showContent() {
        above.setTranslationX(0);
        behind.setVisibility(View.INVISIBLE);
        menuShowing = false;
    }

    /** Screen (or own) width minus the behind offset. */
    private int behindWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels
                : MeasureSpec.getSize(widthMeasureSpec);
        behind.getLayoutParams().width = Math.max(0, width - behindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menuShowing) {
            above.setTranslationX(behindWidth());
        }
    }

    /**
     * Cheap touch handling: with the menu open, a tap on the visible strip of the content closes
     * it; with it closed (TOUCHMODE_MARGIN), a rightward drag from the left edge opens it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = -1;
                if (menuShowing && ev.getX() >= behindWidth()) {
                    return true;
                }
                if (!menuShowing && touchModeAbove == TOUCHMODE_MARGIN && ev.getX() < 24 * density) {
                    downX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX >= 0 && ev.getX() - downX > 16 * density) {
                    downX = -1;
                    showMenu();
                    return true;
                }
                break;
            default:
                downX = -1;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuShowing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() >= behindWidth()) {
                showContent();
            }
            return true;
        }
        if (downX >= 0) {
            // an edge drag that no child took: follow it here
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE
                    && ev.getX() - downX > 16 * getResources().getDisplayMetrics().density) {
                downX = -1;
                showMenu();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                downX = -1;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
