/*
 * Common type for RLP values, exposing their encoded bytes and marked Serializable.
 */
package org.tormerio.rlp;

import java.io.Serializable;

public interface RLPElement extends Serializable {
    byte[] getRLPData();
}
