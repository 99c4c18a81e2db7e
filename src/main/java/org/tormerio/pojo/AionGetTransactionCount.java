package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.tormerio.common.types.NumericalValue;
import org.tormerio.common.types.Word32;

/**
 * Request and reply shapes for eth_getTransactionCount, the nonce of an address.
 */
public class AionGetTransactionCount {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params = new String[2];

        /**
         * @param block the block to count at, e.g. "latest"
         */
        public Request(final Word32 address, final String block) {
            super("eth_getTransactionCount");
            // The address goes as "0x" plus 64 hex digits.
            params[0] = address.toStringWithPrefix();
            // The tag is sent as given, so it may be "latest" or a "0x" quantity.
            params[1] = block;
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * This returns a NumericalValue rather than a BigInteger. After one sent transaction it is
         * "0x1", or 1.
         */
        public NumericalValue getNumericalValue() { return new NumericalValue(result); }
    }
}
