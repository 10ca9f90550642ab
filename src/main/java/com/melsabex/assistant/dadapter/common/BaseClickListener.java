/*
 * Holds an item position and an anchor view; the final onClick has an empty body.
 */
package com.melsabex.assistant.dadapter.common;

import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener {

    public int position;
    public View anchorView;

    @Override
    public final void onClick(View v) {

    }

}
