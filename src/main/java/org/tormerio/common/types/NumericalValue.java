package org.tormerio.common.types;

import java.math.BigInteger;

import javax.annotation.Nonnull;

/**
 * A quantity, such as an amount, a nonce or gas; on the wire it is "0x" then hex digits.
 */
public class NumericalValue {
    private final BigInteger value;

    public NumericalValue(long value) {
        this(BigInteger.valueOf(value));
    }

    public NumericalValue(@Nonnull BigInteger value) {
        this.value = value;
    }

    /**
     * @param hex hex digits, with or without "0x", e.g. "0x1f"
     */
    public NumericalValue(@Nonnull String hex) {
        // Only a lower-case "0x" is stripped. "0x" alone leaves no digits and throws
        // NumberFormatException.
        this(new BigInteger(hex.startsWith("0x") ? hex.substring(2) : hex, 16));
    }

    public BigInteger toBigInteger() {
        return value;
    }

    /**
     * @return the quantity as the wire writes it, e.g. "0x0" or "0x1f"
     */
    public String toStringWithPrefix() {
        // The hex has no leading zeros: 31 gives "0x1f" and 0 gives "0x0", never "0x".
        return "0x" + value.toString(16);
    }
}
