package app.dialog;

/** Told when a controller's dialog is cancelled; gets the controller. */
public interface CancelCallback {
    void onCancel(Object controller);
}
