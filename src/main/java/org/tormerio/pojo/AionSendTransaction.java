/*
 * Builds eth_sendTransaction requests from typed values: each constructor turns its arguments into
 * prefixed hex strings once, inside a single Transaction that Jackson writes as the only element
 * of params. The node signs with the from account, so that account must already be unlocked. The
 * reply's result is read as the 32-byte hash of the sent transaction.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.tormerio.common.types.ImmutableBytes;
import org.tormerio.common.types.NumericalValue;
import org.tormerio.common.types.Word32;

/**
 * Request and reply shapes for eth_sendTransaction, which the node signs for an unlocked account.
 */
public class AionSendTransaction {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private Transaction[] params = new Transaction[1];

        public Request(final Word32 from, final Word32 to, final ImmutableBytes data,
                final NumericalValue nonce, final NumericalValue value,
                final NumericalValue gas, final NumericalValue gasPrice) {
            // Hex-encodes the data through ImmutableBytes, so empty data becomes "0x", then
            // delegates to the string constructor.
            this(from, to, data.toStringWithPrefix(), nonce, value, gas, gasPrice);
        }

        /**
         * The data is sent as given, so it must already be "0x"-prefixed hex.
         */
        public Request(final Word32 from, final Word32 to, final String data,
                final NumericalValue nonce, final NumericalValue value,
                final NumericalValue gas, final NumericalValue gasPrice) {
            super("eth_sendTransaction");
            params[0] = new Transaction(from, to, data, nonce, value, gas, gasPrice);
        }
    }

    /**
     * The one params entry. A null to is sent as null, which creates a contract.
     */
    public static class Transaction {
        @JsonProperty("from")
        private final String from;
        @JsonProperty("to")
        private final String to;
        @JsonProperty("data")
        private final String data;
        @JsonProperty("nonce")
        private final String nonce;
        @JsonProperty("value")
        private final String value;
        @JsonProperty("gas")
        private final String gas;
        @JsonProperty("gasPrice")
        private final String gasPrice;

        Transaction(final Word32 from, final Word32 to, final String data,
                final NumericalValue nonce, final NumericalValue value,
                final NumericalValue gas, final NumericalValue gasPrice) {
            this.from = from.toStringWithPrefix();
            // Only to is checked for null; a null from or a null quantity throws a
            // NullPointerException here, while data is stored as given.
            this.to = to == null ? null : to.toStringWithPrefix();
            this.data = data;
            // Quantities go out without leading zeros, e.g. 21000 as "0x5208" and zero as "0x0".
            this.nonce = nonce.toStringWithPrefix();
            this.value = value.toStringWithPrefix();
            this.gas = gas.toStringWithPrefix();
            this.gasPrice = gasPrice.toStringWithPrefix();
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * Throws an IllegalArgumentException unless the result decodes to 32 bytes of hex, and a
         * NullPointerException if it is null.
         */
        public Word32 getTransactionHash() { return new Word32(result); }
    }
}
