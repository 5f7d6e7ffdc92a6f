// Stand-in for BasePopup 2.x (razerdp.util.SimpleAnimationUtils): ready-made show animations for
// popups: a fade (in or out) and a slide up from the bottom with a fade-in, as a started AnimatorSet.
package razerdp.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Builds 300 ms decelerating animations: a fade, and a slide up from the view's height (250 dp if
 * unmeasured) with alpha rising from 0.4.
 */
public final class SimpleAnimationUtils {

    private static final long DURATION = 300;

    private SimpleAnimationUtils() {
    }

    public static Animation getDefaultAlphaAnimation(boolean in) {
        AlphaAnimation animation = new AlphaAnimation(in ? 0f : 1f, in ? 1f : 0f);
        animation.setDuration(DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public static Animator getDefaultSlideFromBottomAnimationSet(View animationView) {
        float distance = animationView.getHeight() > 0 ? animationView.getHeight()
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                animationView.getResources().getDisplayMetrics());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(animationView, View.TRANSLATION_Y, distance, 0f),
                ObjectAnimator.ofFloat(animationView, View.ALPHA, 0.4f, 1f));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }
}
