package seek;

/**
 * Listener of the edit screen's range bar (VideoSeekBar): the object holding the edit fragment whose
 * range the bar writes while it is dragged.
 */
public interface SeekChangeListener {
}
