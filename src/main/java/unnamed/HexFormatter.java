package unnamed;

/** Formats one byte as two lower-case hex digits. */
public final class HexFormatter {
    public final int flags;

    public HexFormatter(int flags) {
        this.flags = flags;
    }

    public String format(byte value) {
        return String.format("%02x", value & 0xff);
    }
}
