/*
 * A swipe-to-reveal row: the first child is the content and the second is a menu sitting to its
 * right, hidden until first dragged. A ViewDragHelper captures drags on either child, and each
 * move offsets the other child by the same dx so the two stay adjacent. On release, the content
 * settles at -menuWidth (open) or 0 (closed), decided by fling velocity or by whether it passed
 * half the menu width. computeScroll steps that settle animation frame by frame.
 */
package tv.teldetia.commonui.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeLayout extends LinearLayout {

    private void init() {
        // ViewDragHelper reports release velocity in pixels per second, so this threshold is 800
        // px/s.
        flingVelocity = 800;
        dragHelper = ViewDragHelper.create(this, new SwipeLayout.DragCallback());
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    // ================View的基本设置和一些初始化==================

    // 被拖拽view，也就是能动的view
    private View contentView;
    private View menuView;
    // 菜单宽度
    private int menuWidth;
    // 手指快速滑动的速度阈值
    private double flingVelocity;

    // 拖拽捕获的类，里面有各个方法的回调，用来判定事件状态的变化
    private ViewDragHelper dragHelper;

    @Override
    protected void onFinishInflate() {
        // Child order matters: index 0 is dragged as content and index 1 as the menu, so the
        // layout needs at least two children.
        contentView = getChildAt(0);
        menuView = getChildAt(1);
        //初始化的时候menu设置为隐藏
        menuView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // LinearLayout skips GONE children when measuring, so the hidden menu is measured
        // explicitly to know menuWidth before the first drag.
        if (menuView.getVisibility() == GONE) measureChild(menuView, widthMeasureSpec, heightMeasureSpec);
        menuWidth = menuView.getMeasuredWidth();
    }

    // ================事件拦截和重写，包括交给dragHelper知道==================

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The helper intercepts once a drag passes touch slop; until then children receive touches
        // normally, so taps still reach them.
        return dragHelper.shouldInterceptTouchEvent(event) ? true : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps this view receiving the rest of a gesture that no child consumed.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // 返回true说明还没有移动到指定位置，需要刷新父View，实现弹性效果
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // ================以下是辅助的内部类==================

    /**
     * 处理拖拽事件的帮助类
     */
    private class DragCallback extends ViewDragHelper.Callback {

        /**
         * 何时开始检测触摸事件
         *
         * @param child     当前触摸的子view
         * @param pointerId 指示器id
         * @return 如何时候都可以拖动的话，直接返回true就好了
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // 如果当前触摸的child是contentView或者menuView时开始检测
            return child == contentView || child == menuView;
        }

        /**
         * A range of zero would stop ViewDragHelper from starting a drag on children that consume
         * clicks; the range also scales the settle duration.
         */
        @Override
        public int getViewHorizontalDragRange(View child) {
            // 返回拖拽的范围，不对拖拽进行真正的限制，仅仅决定了动画执行速度
            return menuWidth;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            //更新左边距，为了在释放的时候判断菜单被释放到了什么位置
            lastLeft = changedView == contentView ? left : contentView.getLeft() + dx;
            // 当view位置改变的时候，处理要做的事情（更新状态，重绘界面）
            if (changedView == contentView) {// 如果是contentView移动
                // Moves the menu with the content to keep it attached to the content's right edge;
                // the same happens in reverse below.
                menuView.offsetLeftAndRight(dx);
            } else {
                //如果是menuView移动
                contentView.offsetLeftAndRight(dx);
            }

            // 菜单首次被拖出时设为可见
            final boolean menuGone = menuView.getVisibility() == View.GONE;
            // The first real movement reveals the menu; afterwards this check does nothing.
            if (menuGone) {
                menuView.setVisibility(View.VISIBLE);
            }

            invalidate();
        }

        /**
         * 这个是位移的时候的最终判定函数
         *
         * @param child 当前触摸的view
         * @param left  新的位置的left
         * @param dx    位移发生的变化
         * @return 返回的值将是最终位移到的位置
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int left_final = 0;
            if (child == contentView) {
                // 限制contentView的范围 ,只能在右边
                left_final = Math.min(Math.max(-getPaddingLeft() - menuWidth, left), 0);

            } else {
                // 限制menuView的范围，只能在最右边
                int menuLeftRange = getPaddingLeft() + contentView.getMeasuredWidth() - menuWidth;
                int menuRightRange = getPaddingLeft() + contentView.getMeasuredWidth() + getPaddingRight();
                // Example with zero padding, content width 1080 and menuWidth 200: the menu's left
                // is held within 880 to 1080.
                left_final = Math.min(Math.max(left, menuLeftRange), menuRightRange);
            }

            return left_final;
        }

        /**
         * 在手指释放屏幕之后，各个子View都处于不同的状态，从哪里放手就是那里
         * 这个回调函数用来处理一些惯性滑动、弹回之类的操作
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            int final_left = 0;
            boolean isOpen = false;

            //判断isOpen - 不滑过一半不会关闭
            if (xvel > flingVelocity) {
                isOpen = false;
            }
            else if (xvel < -flingVelocity) {
                isOpen = true;
            }
            else {
                // Example with menuWidth 200: the cutoff is -100. A lastLeft of -120 opens and the
                // content slides to -200, while -80 closes it to 0. Integer division makes the
                // cutoff -100 for a width of 201 as well.
                if (lastLeft <= -menuWidth / 2) {
                    isOpen = true;
                } else if (lastLeft > -menuWidth / 2) {
                    isOpen = false;
                }
            }

            if (isOpen) {
                final_left = -menuWidth;
            } else {
                final_left = 0;
            }

            // Only the content is slid; each animation step reports its movement through
            // onViewPositionChanged, which drags the menu along.
            dragHelper.smoothSlideViewTo(contentView, final_left, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        /**
         * 最终滑动在哪里
         */
        private int lastLeft;
    }
}
