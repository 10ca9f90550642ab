package controller;

import android.view.View;

/**
 * What the player controller reports to its screen: 1 a click on one of its views (back, rotate),
 * 5 a pause asked by the user, 7 the controller shown, 8 the controller hidden.
 */
public interface EventCallback {

    void onEvent(int event, View view);
}
