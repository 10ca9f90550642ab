package input;

import java.nio.ByteBuffer;

/**
 * One input frame to decode: its bytes.
 */
public final class FrameInput {
    public ByteBuffer data;

    public FrameInput(ByteBuffer data) {
        this.data = data;
    }
}
