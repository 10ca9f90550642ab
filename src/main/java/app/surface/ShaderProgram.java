/*
 * Compiles an external-texture program once, at construction, and then draws one textured quad per
 * draw call, refilling a shared vertex buffer each time. The constructor looks up the attribute
 * and uniform locations that the shared vertex shader declares. draw binds the texture to unit 0,
 * loads both matrices, points the attributes at the vertex buffer and the caller's coordinate
 * buffer, draws, then unbinds. Both the constructor and draw need a current GL context on the
 * calling thread.
 */
package app.surface;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.bumptech.glide.AppUtils;

import java.nio.FloatBuffer;

/**
 * Draws an external (SurfaceTexture) texture on a quad with AppUtils's vertex shader.
 */
public final class ShaderProgram {
    /** GL_TEXTURE_EXTERNAL_OES. */
    public final int target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private final int program;
    private final int mvpMatrixLoc;
    private final int texMatrixLoc;
    private final int positionLoc;
    private final int textureCoordLoc;
    /**
     * Scratch corner array rewritten by every draw. vertices wraps a direct copy of it, so that
     * copy must be refreshed after each change.
     */
    private final float[] quad = new float[8];
    private final FloatBuffer vertices = AppUtils.createFloatBuffer(quad);

    public ShaderProgram() {
        program = AppUtils.createProgram(FRAGMENT_SHADER_EXT);
        // createProgram gives 0 when either shader fails to compile or the link fails.
        if (program == 0) {
            throw new RuntimeException("Unable to create program");
        }
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    /**
     * Draws the quad left/top/right/bottom (clip space) transformed by mvpMatrix, sampling the
     * texture through texMatrix and texCoords (bottom-left, bottom-right, top-left, top-right).
     */
    public void draw(float[] mvpMatrix, float left, float top, float right, float bottom, float[] texMatrix,
                     FloatBuffer texCoords, int textureId) {
        // Corners follow triangle-strip order to match texCoords, e.g. left -1, top 1, right 1,
        // bottom -1 gives (-1,-1), (1,-1), (-1,1), (1,1).
        quad[0] = left;
        quad[1] = bottom;
        quad[2] = right;
        quad[3] = bottom;
        quad[4] = left;
        quad[5] = top;
        quad[6] = right;
        quad[7] = top;
        vertices.position(0);
        vertices.put(quad);
        vertices.position(0);

        GLES20.glUseProgram(program);
        AppUtils.checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // Stride 8 is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        AppUtils.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }
}
