/*
 * Hashes bytes with SHA-256 and renders a byte array as hex, one HexFormatter call per byte.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {
    public static String toHex(byte[] bytes, HexFormatter formatter) {
        // Each byte becomes two characters, e.g. 0x0f gives "0f", so the sized builder never has
        // to grow.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(formatter.format(value));
        }
        return builder.toString();
    }

    /** The SHA-256 of the bytes as lower-case hex. */
    public static String hash(byte[] bytes) throws NoSuchAlgorithmException {
        return toHex(MessageDigest.getInstance("SHA-256").digest(bytes), new HexFormatter(1));
    }
}
