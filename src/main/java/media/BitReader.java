package media;

/**
 * Reads a byte array bit by bit, most significant bit first; {@link #read} copies whole bytes.
 */
public final class BitReader {
    public byte[] data;
    /** The read position in bits. */
    public int bitPosition;
    /** The end in bytes. */
    public int byteLimit;

    public BitReader(byte[] data) {
        this(data, data.length);
    }

    public BitReader(byte[] data, int byteLimit) {
        this.data = data;
        this.byteLimit = byteLimit;
    }

    public int bitsLeft() {
        return byteLimit * 8 - bitPosition;
    }

    public boolean readBit() {
        boolean set = (data[bitPosition >> 3] & (0x80 >> (bitPosition & 7))) != 0;
        bitPosition++;
        return set;
    }

    /** Reads up to 32 bits as an int. */
    public int readBits(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            value = value << 1 | (readBit() ? 1 : 0);
        }
        return value;
    }

    public void skipBit() {
        skipBits(1);
    }

    public void skipBits(int numBits) {
        if (numBits > bitsLeft()) {
            throw new IllegalStateException("skipping " + numBits + " bits, " + bitsLeft() + " left");
        }
        bitPosition += numBits;
    }

    /** Copies the next {@code length} bytes into {@code target} at {@code offset}, after aligning to a byte. */
    public void read(int offset, byte[] target, int length) {
        int bytePosition = (bitPosition + 7) >> 3;
        if (bytePosition + length > byteLimit) {
            throw new IllegalStateException("reading " + length + " bytes past the end");
        }
        System.arraycopy(data, bytePosition, target, offset, length);
        bitPosition = (bytePosition + length) * 8;
    }
}
