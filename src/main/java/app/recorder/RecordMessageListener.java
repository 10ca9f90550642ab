package app.recorder;

/**
 * Receives record messages.
 */
public interface RecordMessageListener {
    void onMessage(RecordMessage recordMessage);
}
