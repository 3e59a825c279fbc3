/*
 * Builds view animations scaled by screen density: a short horizontal shake and a pair of fades
 * between 60% and full opacity.
 */
package lib.core.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {
    private final float density;

    public AnimationHelper(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public void shake(View view) {
        // 8 dp in pixels: at density 2 the view swings up to 16 px, and CycleInterpolator(4) gives
        // four back-and-forth cycles within the 400 ms.
        Animation shake = new TranslateAnimation(0, 8 * density, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(4));
        view.startAnimation(shake);
    }

    public Animation getFocusInAnimation() {
        return fade(0.6f, 1f);
    }

    public Animation getFocusOutAnimation() {
        return fade(1f, 0.6f);
    }

    private Animation fade(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(150);
        // fillAfter keeps the end alpha once the animation ends, so a faded-out view stays at 0.6.
        animation.setFillAfter(true);
        return animation;
    }
}
