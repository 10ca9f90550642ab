package video;

/** Told when the video output surface has shown a frame or changed. */
public interface FrameRenderListener {
    void notifyFrameRendered();

    void refreshSurface();
}
