/*
 * Produces the context a Material view should inflate with. c reads materialThemeOverlay from the
 * view's attributes and default style. When that is set and is not already the context's theme, c
 * wraps the context in a ContextThemeWrapper using that overlay. It then reapplies any
 * android:theme or app theme from the view's attributes on top, so those keep priority. Each
 * helper obtains a TypedArray, reads its ids and recycles it, and no state is kept between calls.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

/**
 * Resolves a theme overlay for a view from its attributes and wraps the context with it.
 */
public class a {

    /**
     * Attribute order matters: obtainAndroidThemeOverlayId reads android:theme at index 0 and the
     * app theme attribute at index 1.
     */
    private static final int[] themeAttributes = {
            android.R.attr.theme,
            R.attr.theme
    };

    /**
     * A single-entry array, so the overlay is always read at index 0.
     */
    private static final int[] materialThemeOverlayAttribute = {R.attr.materialThemeOverlay};

    // android:theme wins over the app theme attribute when both are set
    private static int obtainAndroidThemeOverlayId(
            Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(
                attributeSet,
                themeAttributes);
        int androidThemeIndex = 0;
        int appThemeIndex = 1;
        // 0 is the default when the attribute is unset or isn't a resource reference.
        int themeOverlayFromAttr =
                attributes.getResourceId(appThemeIndex, 0);
        int themeOverlayFromAndroidAttr =
                attributes.getResourceId(androidThemeIndex, 0);
        // Both ids are read before recycling, because a recycled TypedArray must not be read
        // again.
        attributes.recycle();
        // e.g. android:theme unset (0) with the app theme set gives the app theme; with both set,
        // android:theme is returned.
        return themeOverlayFromAndroidAttr == 0 ? themeOverlayFromAttr : themeOverlayFromAndroidAttr;
    }

    /**
     * Looks up the overlay in attrs first, then defStyleAttr, then defStyleRes; returns 0 when
     * none of them sets it.
     */
    private static int obtainMaterialThemeOverlayId(
            Context context,
            AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray styleAttrs =
                context.obtainStyledAttributes(
                        attributeSet, materialThemeOverlayAttribute, defStyleAttr, defStyleRes);
        int overlayIndex = 0;
        int materialThemeResId = styleAttrs.getResourceId(overlayIndex, 0);
        styleAttrs.recycle();
        return materialThemeResId;
    }

    // Wraps the context with the overlay style unless it is already applied
    public static Context c(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        int materialThemeOverlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);

        // Avoids stacking a second wrapper when the context already carries this same overlay id.
        boolean existingThemeOverlay = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlayId;

        // A zero id means no overlay was found anywhere, so the caller's context is returned
        // unchanged and the view's theme attributes are not read.
        if (materialThemeOverlayId == 0 || existingThemeOverlay) {
            return context;
        }

        // The wrapper starts from the given context's theme with the overlay style applied on top.
        Context contextThemeWrapper = new ContextThemeWrapper(context, materialThemeOverlayId);

        // The view's own theme is reapplied over the overlay with force true, so a theme set on
        // the view still beats the overlay.
        int themeOverlay = obtainAndroidThemeOverlayId(context, attrs);
        boolean applyThemeOverlay = themeOverlay != 0;

        if (applyThemeOverlay) {
            contextThemeWrapper.getTheme().applyStyle(themeOverlay, true);
        }

        return contextThemeWrapper;
    }
}
