package org.ixrotor.android.kit.srs.ui.view.loading;

import android.content.Context;

/** Picks the loading renderer named by LoadingView's attribute; one kind exists (index 0). */
final class RendererPicker {

    private RendererPicker() {
    }

    static LoadingRenderer createRenderer(Context context, int index) {
        return new RendererFactory.Builder(context).build();
    }
}
