package app.misc;

import static org.junit.Assert.assertEquals;

import app.error.LinePrinter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import media.BitReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Small shared helpers: a long variable-length integer and a line printed to a stream.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @Test
    public void fiveByteVarLongKeepsItsHighBits() {
        PayloadHolder holder = new PayloadHolder(3, 0);
        // marker 0x08: four more bytes, 3 + 32 value bits
        long value = holder.readVarLong(new BitReader(new byte[]{0x0F, 0x12, 0x34, 0x56, 0x78}));
        assertEquals(0x712345678L, value);
        assertEquals(5, holder.size);
    }

    @Test
    public void linePrinterWritesToAStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new LinePrinter(new PrintStream(out, true), 0).printLine("at a.b(C.java:1)");
        assertEquals("at a.b(C.java:1)" + System.lineSeparator(), out.toString());
    }
}
