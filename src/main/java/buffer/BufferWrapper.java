package buffer;

/** Turns byte arrays into the buffer type it names. */
public interface BufferWrapper {
    Class getBufferClass();

    Object wrapBuffer(byte[] bytes);
}
