/*
 * Fixed-size two-dimensional grid of bytes, stored row by row as bytes[y][x], so every accessor
 * takes x (column) first and y (row) second. Cells are written through the set overloads, read
 * with get or the raw array, reset with clear, and printed by toString.
 */
package encoding;

import java.util.Arrays;

public final class ByteMatrix {
    public final byte[][] bytes;
    public final int width;
    public final int height;

    /**
     * Allocates height rows of width cells, all starting at 0; coordinates outside this range
     * later throw ArrayIndexOutOfBoundsException.
     */
    public ByteMatrix(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public void clear(byte value) {
        for (byte[] aByteA : this.bytes) {
            Arrays.fill(aByteA, value);
        }
    }

    public byte get(int x, int y) {
        return this.bytes[y][x];
    }

    public byte[][] getArray() {
        return this.bytes;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void set(int x, int y, byte value) {
        this.bytes[y][x] = value;
    }

    /**
     * Narrows to a byte and keeps only the low 8 bits, so 256 stores 0 and 255 stores -1.
     */
    public void set(int x, int y, int value) {
        this.bytes[y][x] = (byte) value;
    }

    public void set(int x, int y, boolean value) {
        this.bytes[y][x] = value ? (byte) 1 : (byte) 0;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder((this.width * 2 * this.height) + 2);

        for (int y = 0; y < this.height; ++y) {
            byte[] row = this.bytes[y];

            for (int x = 0; x < this.width; ++x) {
                // Each cell prints as two characters: 0 and 1 as " 0" and " 1", and any other
                // value as two spaces; for example, a 2x1 matrix holding 1,0 prints " 1 0"
                // followed by a newline.
                switch (row[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                }
            }

            result.append('\n');
        }

        return result.toString();
    }
}
