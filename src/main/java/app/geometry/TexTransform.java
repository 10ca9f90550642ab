package app.geometry;

/**
 * The drawn quad in clip space; the full frame unless changed.
 */
public final class TexTransform {
    public float left = -1.0F;
    public float top = 1.0F;
    public float right = 1.0F;
    public float bottom = -1.0F;
}
