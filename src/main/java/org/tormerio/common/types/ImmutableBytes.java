package org.tormerio.common.types;

import javax.annotation.Nonnull;

import org.tormerio.base.util.ByteUtil;

/**
 * Byte data that cannot change: the array is copied on the way in and on the way out.
 */
public class ImmutableBytes {
    private final byte[] bytes;

    public ImmutableBytes(@Nonnull byte[] bytes) {
        // The copy means later writes to the caller's array do not show here.
        this.bytes = bytes.clone();
    }

    /**
     * @return a copy of the bytes
     */
    public byte[] toBytes() {
        // Handing out a copy keeps callers from changing the bytes held here.
        return bytes.clone();
    }

    /**
     * @return "0x" then the bytes as hex, the form byte data takes on the wire
     */
    public String toStringWithPrefix() {
        return ByteUtil.toHexString(bytes);
    }
}
