package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;
import java.util.List;

import org.tormerio.common.types.NumericalValue;

/**
 * Request and reply shapes for eth_getBlockByNumber. The block lists its transactions by hash.
 */
public class AionGetBlockByNumber {
    public static class Request extends JsonRpcRequest {
        /**
         * Object[] because the params mix a hex string and a boolean.
         */
        @JsonProperty("params")
        private Object[] params = new Object[2];

        public Request(final BigInteger number) {
            super("eth_getBlockByNumber");
            // The number goes as a hex quantity: 1 gives "0x1", 0 gives "0x0". A tag such as
            // "latest" cannot be sent this way.
            params[0] = new NumericalValue(number).toStringWithPrefix();
            params[1] = false; // hashes, not full transactions
        }
    }

    /**
     * A block; quantities and hashes stay "0x"-prefixed hex strings.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AionBlockJson {
        /**
         * With ignoreUnknown, block fields not listed here are dropped instead of failing the
         * read.
         */
        @JsonProperty("number")
        private String number;
        @JsonProperty("hash")
        private String hash;
        @JsonProperty("parentHash")
        private String parentHash;
        @JsonProperty("timestamp")
        private String timestamp;
        @JsonProperty("totalDifficulty")
        private String totalDifficulty;
        /**
         * These are "0x"-prefixed hashes, because params[1] is false.
         */
        @JsonProperty("transactions")
        private List<String> transactions;

        public String getNumber() { return number; }
        public String getHash() { return hash; }
        public String getParentHash() { return parentHash; }
        public String getTimestamp() { return timestamp; }
        public String getTotalDifficulty() { return totalDifficulty; }
        public List<String> getTransactions() { return transactions; }
    }

    /**
     * The result is null when the node has no block of that number.
     */
    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private AionBlockJson result;

        /**
         * Test with null before reading fields: a block number past the head gives null.
         */
        public AionBlockJson getResult() { return this.result; }
    }
}
