/*
 * Checks that RLPItem gives back the bytes it was built with and turns null into an empty array.
 */
package org.tormerio.rlp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class RLPItemTest {
    @Test
    void holdsItsBytesAndNullAsEmpty() {
        assertArrayEquals(new byte[] {(byte) 0x82, 1, 2}, new RLPItem(new byte[] {(byte) 0x82, 1, 2}).getRLPData());
        assertArrayEquals(new byte[0], new RLPItem(null).getRLPData());
    }
}
