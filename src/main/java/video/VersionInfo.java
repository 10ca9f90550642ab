package video;

/** Told when the video output surface has shown a frame or changed. */
public interface VersionInfo {
    void notifyFrameRendered();

    void refreshSurface();
}
