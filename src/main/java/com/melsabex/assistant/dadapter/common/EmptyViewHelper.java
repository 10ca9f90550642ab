package com.melsabex.assistant.dadapter.common;

import android.view.View;

/**
 * Holds the view a list shows in place of its items when it has none.
 */
public class EmptyViewHelper {
    public View view;
}
