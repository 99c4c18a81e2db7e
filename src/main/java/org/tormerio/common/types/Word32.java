package org.tormerio.common.types;

import javax.annotation.Nonnull;

import org.tormerio.base.util.ByteUtil;

/**
 * Exactly 32 bytes: an address or a hash.
 */
public class Word32 extends ImmutableBytes {

    /**
     * @throws IllegalArgumentException if bytes is not 32 long
     */
    public Word32(@Nonnull byte[] bytes) {
        // super must run first, so the copy is made before the check. A wrong length still throws
        // before the object can be used.
        super(bytes);
        if (bytes.length != 32) {
            throw new IllegalArgumentException("a Word32 holds 32 bytes, not " + bytes.length);
        }
    }

    /**
     * @param hex 64 hex digits, with or without "0x"
     */
    public Word32(@Nonnull String hex) {
        // 64 digits give 32 bytes. An odd digit count throws from hexToBytes before the length
        // check.
        this(ByteUtil.hexToBytes(hex));
    }
}
