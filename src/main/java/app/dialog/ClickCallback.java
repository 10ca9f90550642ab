package app.dialog;

/** Told when a button of a controller's dialog is clicked; gets the button and the controller. */
public interface ClickCallback {
    void onClick(int which, Object controller);
}
