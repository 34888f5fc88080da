package com.gardavik.util;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Expand and collapse animate the change within the view's parent.
 */
public final class ExpandCollapseUtils {

    public static void expand(View view) {
        TransitionManager.beginDelayedTransition((ViewGroup) view.getParent());
        ViewUtils.show(view);
    }

    public static void collapse(View view) {
        TransitionManager.beginDelayedTransition((ViewGroup) view.getParent());
        ViewUtils.hide(view);
    }

    /**
     * Points the arrow up while expanded, down otherwise.
     */
    public static void toggleArrow(View arrow, boolean expanded) {
        arrow.setRotation(expanded ? 180f : 0f);
    }
}
