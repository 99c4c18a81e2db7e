/*
 * Wraps eth_getTransactionReceipt: the request sends one 32-byte hash as prefixed hex, and Jackson
 * reads the receipt into string fields, skipping any keys not declared here. Callers learn the
 * outcome from status and, for a creation, where the contract went from contractAddress, which can
 * be wrapped in a Word32 and passed to eth_getCode.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.tormerio.common.types.Word32;

/**
 * Request and reply shapes for eth_getTransactionReceipt.
 */
public class AionGetTransactionReceipt {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params = new String[1];

        public Request(final Word32 hash) {
            super("eth_getTransactionReceipt");
            params[0] = hash.toStringWithPrefix();
        }
    }

    /**
     * A receipt; contractAddress is set only for a contract creation, and status is "0x1" for
     * success.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AionTransactionReceiptJson {
        @JsonProperty("transactionHash")
        private String transactionHash;
        @JsonProperty("blockHash")
        private String blockHash;
        @JsonProperty("blockNumber")
        private String blockNumber;
        @JsonProperty("from")
        private String from;
        @JsonProperty("to")
        private String to;
        /**
         * Prefixed hex of the created contract; wrapping it in a Word32 throws an
         * IllegalArgumentException unless it decodes to 32 bytes.
         */
        @JsonProperty("contractAddress")
        private String contractAddress;
        @JsonProperty("gasUsed")
        private String gasUsed;
        /**
         * Kept as the node's string, so compare it as written, e.g. against "0x1".
         */
        @JsonProperty("status")
        private String status;

        public String getTransactionHash() { return transactionHash; }
        public String getBlockHash() { return blockHash; }
        public String getBlockNumber() { return blockNumber; }
        public String getFrom() { return from; }
        public String getTo() { return to; }
        public String getContractAddress() { return contractAddress; }
        public String getGasUsed() { return gasUsed; }
        public String getStatus() { return status; }
    }

    /**
     * The result is null when the node knows no transaction of that hash.
     */
    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private AionTransactionReceiptJson result;

        /**
         * Returns null for a hash the node does not know, so callers must null-check before
         * reading fields.
         */
        public AionTransactionReceiptJson getTransactionReceipt() { return this.result; }
    }
}
