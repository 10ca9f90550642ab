package buffer;

/** Turns byte arrays into the buffer type it names. */
public interface BitReader {
    Class getBufferClass();

    Object wrapBuffer(byte[] bytes);
}
