/*
 * Holds one RLP item's encoded bytes as given, replacing a null input with
 * ByteUtil.EMPTY_BYTE_ARRAY.
 */
package org.tormerio.rlp;

import org.tormerio.base.util.ByteUtil;

public class RLPItem implements RLPElement {
    private static final long serialVersionUID = 4456602029225251666L;
    private final byte[] rlpData;

    public RLPItem(final byte[] rlpData) {
        this.rlpData = rlpData == null ? ByteUtil.EMPTY_BYTE_ARRAY : rlpData;
    }

    @Override
    public byte[] getRLPData() {
        // Returns the stored array itself, so a caller's changes to it show in this item.
        return rlpData;
    }
}
