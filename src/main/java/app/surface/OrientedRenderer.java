/*
 * Keeps a 4x4 model matrix that rotates and scales a textured quad to fit the device rotation and
 * orientation, and draws the texture through the ShaderProgram using that matrix. updateMatrix
 * writes the matrix and draw reads it, both while holding lock, so a draw on another thread never
 * sees a half-built matrix.
 */
package app.surface;

import android.opengl.Matrix;

import app.geometry.TexTransform;
import app.util.RotationUtil;

import com.bumptech.glide.AppUtils;

import java.nio.FloatBuffer;

public final class OrientedRenderer extends RenderBase {
    /**
     * Unit-square texture coordinates, two floats for each of four vertices.
     */
    public static final FloatBuffer TEXTURE_COORDS = AppUtils.createFloatBuffer(new float[] { 
        0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F });

    public final Object lock = new Object();

    /**
     * Aspect scale factors set by SurfaceCaptureThread.setup; they stay 1 until then.
     */
    public float scaleX = 1.0F;

    public float scaleY = 1.0F;

    public final float[] matrix = new float[16];

    public final TexTransform texTransform = new TexTransform();

    public OrientedRenderer(ShaderProgram drawer) {
        super(drawer);
        Matrix.setIdentityM(matrix, 0);
    }

    // Picks rotation and axis scaling from the display rotation and orientation.
    public final void updateMatrix(int rotation, int orientation) {
        // Orientation 1 with rotation 1 gives mode 2 with scaleX from the field and scaleY 1;
        // orientation 2 with rotation 0 keeps mode 4 with scaleY from the field; an orientation
        // other than 1 or 2 gives mode 1 with both scales 1. Only rotation types 1 and 3 change
        // the matrix, rotating by -90 or +90 degrees about z; any other type leaves it at
        // identity.
        int mode = 4;
        float scaleX;
        float scaleY;
        if (1 == orientation) {
            scaleX = this.scaleX;
            if (1 != rotation) {
                if (3 == rotation) {
                    scaleY = 1.0F;
                } else {
                    scaleY = 1.0F;
                    mode = 1;
                }
            } else {
                scaleY = 1.0F;
                mode = 2;
            }
        } else if (2 != orientation) {
            scaleX = 1.0F;
            scaleY = 1.0F;
            mode = 1;
        } else {
            scaleY = this.scaleY;
            if (rotation == 0) {
                scaleX = 1.0F;
            } else if (2 != rotation) {
                scaleX = 1.0F;
                mode = 1;
            } else {
                scaleX = 1.0F;
                mode = 2;
            }
        }
        synchronized (this.lock) {
            Matrix.setIdentityM(this.matrix, 0);
            int rotationType = RotationUtil.toRotationType(mode);
            if (rotationType != 1) {
                if (rotationType == 3) {
                    Matrix.rotateM(this.matrix, 0, 90.0F, 0.0F, 0.0F, 1.0F);
                    // After the quarter turn the axes are swapped, so scaleY is applied on x and
                    // scaleX on y.
                    Matrix.scaleM(this.matrix, 0, scaleY, scaleX, 1.0F);
                }
            } else {
                Matrix.rotateM(this.matrix, 0, -90.0F, 0.0F, 0.0F, 1.0F);
                Matrix.scaleM(this.matrix, 0, scaleY, scaleX, 1.0F);
            }
        }
    }

    /**
     * Draws with the current matrix and the texTransform bounds; texMatrix is the SurfaceTexture
     * transform that FrameDrawTask latches.
     */
    public final void draw(int textureId, float[] texMatrix) {
        synchronized (this.lock) {
            ShaderProgram shaderProgram = this.drawer;
            TexTransform texTransform = this.texTransform;
            shaderProgram.draw(this.matrix, texTransform.left, texTransform.top, texTransform.right, texTransform.bottom, texMatrix, TEXTURE_COORDS, textureId);
            return;
        } 
    }
}
