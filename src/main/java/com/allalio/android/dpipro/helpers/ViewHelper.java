package com.allalio.android.dpipro.helpers;

import android.app.Activity;
import android.view.View;

/** Utility class with static methods for assisting with views */
public final class ViewHelper {

    /**
     * Static method that returns the requested class from the Activity specified.
     * 
     * @param activity
     *            - the activity to search in
     * @param resId
     *            - the resource id
     * @return an instance of the class requested
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(Activity activity, int resId) {
        return (T) activity.findViewById(resId);
    }

    /**
     * Static method that returns the requested class from the View specified.
     * 
     * @param rootView
     *            - the root view to search in
     * @param resId
     *            - the resource id
     * @return an instance of the class requested
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View rootView, int resId) {
        return (T) rootView.findViewById(resId);
    }
}
