package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.tormerio.common.types.ImmutableBytes;
import org.tormerio.common.types.Word32;

/**
 * Request and reply shapes for eth_sendRawTransaction, which sends a transaction already signed.
 */
public class AionSendRawTransaction {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params = new String[1];

        /**
         * @param signedTx the RLP-encoded, signed transaction
         */
        public Request(final ImmutableBytes signedTx) {
            super("eth_sendRawTransaction");
            // The signed bytes go as "0x" plus hex, one param.
            params[0] = signedTx.toStringWithPrefix();
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * The result must be 64 hex digits. Anything else throws IllegalArgumentException, and
         * null throws NullPointerException.
         */
        public Word32 getTransactionHash() { return new Word32(result); }
    }
}
