package tv.teldetia.VideoShop.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * View animations: a width animation (static, one at a time app-wide) and a two-face flip around
 * the X axis (one per helper instance).
 */
public class AnimationHelper {
    /** True while an animateWidth animation runs. */
    public static boolean isAnimating = false;

    private static final long FLIP_HALF_MS = 300;
    private AnimatorSet flipSet;

    public interface AnimationEndListener {
        void onAnimationEnd(Animator animator);
    }

    /** Width the view wants when it may take as much room as the activity's window gives. */
    public static int measureViewWidth(Activity activity, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(activity.getWindow().getDecorView().getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth();
    }

    /** Animates the view's layout width from one pixel value to another. */
    public static void animateWidth(final View view, int fromPx, int toPx, long durationMs, final AnimationEndListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(fromPx, toPx).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        animator.start();
    }

    /** After the delay, turns "from" away (it ends hidden) and turns "to" in. */
    public void flip(final View from, final View to, long startDelayMs) {
        cancel();
        ObjectAnimator out = ObjectAnimator.ofFloat(from, "rotationX", 0f, 90f).setDuration(FLIP_HALF_MS);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.INVISIBLE);
                to.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator in = ObjectAnimator.ofFloat(to, "rotationX", -90f, 0f).setDuration(FLIP_HALF_MS);
        flipSet = new AnimatorSet();
        flipSet.playSequentially(out, in);
        flipSet.setStartDelay(startDelayMs);
        flipSet.start();
    }

    public void cancel() {
        if (flipSet != null) {
            flipSet.cancel();
            flipSet = null;
        }
    }
}
