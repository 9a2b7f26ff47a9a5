/*
 * Plays a short fade-in on a view as click feedback: alpha goes from 0 to 1 over 200 ms with a
 * decelerating curve.
 */
package vn.welvinor.sdk.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtils {
  public static void vAnimationClick(final View view) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(200);

        // false means the set does not impose a shared interpolator, so the child keeps its
        // DecelerateInterpolator.
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(anim);

        view.setAnimation(animSet);
        view.startAnimation(animSet);
    }
}
