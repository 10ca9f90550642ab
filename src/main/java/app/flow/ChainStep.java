package app.flow;

/**
 * One step of the update chain: takes the previous step's value and returns the next one, or
 * throws an UpdateCheckResult to end the chain with a code.
 */
public interface ChainStep {
    Object apply(Object value, ChainContext chainContext);
}
