/*
 * Supplies the view placed behind a splash ad. Subclasses give only the layout id, and
 * onCreateView inflates it with the stored context.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The placeholder shown behind a splash ad, inflated from getContentLayoutId.
 */
public abstract class SplashBackground {
    public final Context context;

    public SplashBackground(Context context) {
        this.context = context;
    }

    public abstract int getContentLayoutId();

    public View onCreateView(ViewGroup parent) {
        // attachToRoot is false so that the stage adds the view itself, while parent still
        // supplies the view's layout params.
        return LayoutInflater.from(context).inflate(getContentLayoutId(), parent, false);
    }
}
