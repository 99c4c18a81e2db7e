/*
 * Wraps eth_getTransactionByHash: the request sends one 32-byte hash as prefixed hex, and Jackson
 * fills the reply's result with a transaction object or leaves it null. The transaction keeps each
 * field as the string the node sent, so callers convert quantities themselves, for example with
 * NumericalValue. Keys the node adds beyond the declared ones are skipped rather than failing the
 * read.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.tormerio.common.types.Word32;

/**
 * Request and reply shapes for eth_getTransactionByHash.
 */
public class AionGetTransactionByHash {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params = new String[1];

        public Request(final Word32 hash) {
            super("eth_getTransactionByHash");
            // Word32 holds exactly 32 bytes, so this param is "0x" followed by 64 hex digits.
            params[0] = hash.toStringWithPrefix();
        }
    }

    /**
     * A transaction; quantities, hashes and data stay "0x"-prefixed hex strings, and to is null
     * for a contract creation.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AionTransactionJson {
        @JsonProperty("hash")
        private String hash;
        @JsonProperty("blockHash")
        private String blockHash;
        @JsonProperty("blockNumber")
        private String blockNumber;
        @JsonProperty("from")
        private String from;
        @JsonProperty("to")
        private String to;
        @JsonProperty("value")
        private String value;
        @JsonProperty("nonce")
        private String nonce;
        @JsonProperty("gas")
        private String gas;
        @JsonProperty("gasPrice")
        private String gasPrice;
        /**
         * The call data arrives under the key "input", while the send requests in this package
         * write it as "data".
         */
        @JsonProperty("input")
        private String input;
        @JsonProperty("timestamp")
        private String timestamp;

        public String getHash() { return hash; }
        public String getBlockHash() { return blockHash; }
        public String getBlockNumber() { return blockNumber; }
        public String getFrom() { return from; }
        public String getTo() { return to; }
        public String getValue() { return value; }
        public String getNonce() { return nonce; }
        public String getGas() { return gas; }
        public String getGasPrice() { return gasPrice; }
        public String getInput() { return input; }
        public String getTimestamp() { return timestamp; }
    }

    /**
     * The result is null when the node knows no transaction of that hash.
     */
    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private AionTransactionJson result;

        /**
         * An unknown hash yields null here, not an exception, so callers must check before reading
         * fields.
         */
        public AionTransactionJson getTransaction() { return this.result; }
    }
}
