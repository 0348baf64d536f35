package net.ralmero;

/**
 * EC point formats, each carrying a byte code numbered from 0 in declaration order.
 */
public enum PointFormat {
    UNCOMPRESSED((byte) 0),
    ANSIX962_COMPRESSED_PRIME((byte) 1),
    ANSIX962_COMPRESSED_CHAR2((byte) 2);
    
    public final byte code;

    private PointFormat(byte b2) {
        this.code = b2;
    }

    public final byte getCode() {
        return this.code;
    }
}
