package app.surface;

/**
 * Holds the ShaderProgram that a renderer subclass draws with.
 */
public abstract class RenderBase {
    public final ShaderProgram drawer;

    public RenderBase(ShaderProgram drawer) {
        this.drawer = drawer;
    }
}
