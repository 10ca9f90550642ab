package app.pgs;

import app.media.util.ParsableByteArray;

/** The PGS display set being assembled: plane size, bitmap placement, RLE bitmap data and palette. */
public final class PgsCueBuilder {
    public final ParsableByteArray bitmapData = new ParsableByteArray();
    public final int[] colors = new int[256];
    public boolean colorsSet;
    public int planeWidth;
    public int planeHeight;
    public int bitmapX;
    public int bitmapY;
    public int bitmapWidth;
    public int bitmapHeight;
}
