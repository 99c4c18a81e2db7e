package org.tormerio.base.util;

import java.util.HexFormat;

import javax.annotation.Nonnull;

/**
 * Byte array constants and the hex form that byte data takes on the wire.
 */
public final class ByteUtil {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private ByteUtil() {}

    /**
     * @return "0x" then the bytes as lower-case hex
     */
    public static String toHexString(@Nonnull byte[] bytes) {
        // An empty array gives just "0x".
        return "0x" + HexFormat.of().formatHex(bytes);
    }

    /**
     * @param hex hex digits, with or without "0x"
     * @throws IllegalArgumentException if the rest is not an even number of hex digits
     */
    public static byte[] hexToBytes(@Nonnull String hex) {
        // Only a lower-case "0x" is stripped; "0X1f" fails to parse. Hex digits may be either
        // case. An empty string gives an empty array.
        return HexFormat.of().parseHex(hex.startsWith("0x") ? hex.substring(2) : hex);
    }
}
