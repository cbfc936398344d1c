/*
 * Plays animations loaded from animation resources on views. One method restarts an animation on a
 * single view, one plays an animation on a dialog's whole window, and one builds a Flip3dAnimation
 * for a view and starts it.
 */
package com.zalnovex.speakenglish.utils.animation;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * This manages animation
 *
 */
public class AnimationControl {

    public void runAnimations(Context context, View target, int animationsResource) {

        Animation anim = AnimationUtils.loadAnimation(context, animationsResource);
        anim.reset();
        // Clearing the view's current animation first makes a repeated call restart from the first
        // frame instead of being merged with an animation that is still running.
        target.clearAnimation();

        target.startAnimation(anim);
    }

    public void runGroupAnimations(Context context, Dialog dialog, int animationsResource) {

        Animation anim = AnimationUtils.loadAnimation(context, animationsResource);
        anim.reset();

        // The animation goes on the window's decor view, so all of the dialog's content moves
        // together. This only works after the dialog has a window.
        dialog.getWindow().getDecorView().startAnimation(anim);
    }

    public void applyFlip3DRotation(View view) {

        Flip3dAnimation rotation = new Flip3dAnimation(view);

        // The rotation is configured before the view's old animation is cleared and the new one is
        // started.
        rotation.applyPropertiesInRotation();

        view.clearAnimation();

        view.startAnimation(rotation);
    }
}
