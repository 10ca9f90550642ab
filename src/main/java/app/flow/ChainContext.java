package app.flow;

/**
 * The running update chain as its steps see it: a step may suspend it (waiting for the user) and
 * resume it later with the value for the next step.
 */
public interface ChainContext {
    void setSuspended(boolean suspended);

    void resume(Object value);
}
