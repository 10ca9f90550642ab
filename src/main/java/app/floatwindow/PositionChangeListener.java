package app.floatwindow;

/**
 * Told when the floating view moves (its window's x and y).
 */
public interface PositionChangeListener {
    void onPositionChanged(int x, int y);
}
