package app.recorder;

/**
 * The service that hosts a ScreenRecorder (ScreenRecordService).
 */
public interface ServiceHost {
}
