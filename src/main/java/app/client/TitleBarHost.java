/*
 * Contract for a screen that hosts a title bar: it supplies a context, an inflater and the bar's
 * id, and it receives clicks on the bar's views.
 */
package app.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface TitleBarHost {

    Context getContext();

    LayoutInflater getLayoutInflater();

    int getTitleBarId();

    void onTitleBarViewClicked(View view);
}
