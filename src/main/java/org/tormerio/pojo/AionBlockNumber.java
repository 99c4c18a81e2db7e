package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

import org.tormerio.common.types.NumericalValue;

/**
 * Request and reply shapes for eth_blockNumber. The request has no params, so one instance
 * serves every call.
 */
public class AionBlockNumber {
    /**
     * This one instance is shared by every caller. HttpProvider locks on it while it sets the id
     * and serializes.
     */
    public static final Request INSTANCE = new Request();

    public static class Request extends JsonRpcRequest {
        /**
         * The constructor is private, so INSTANCE is the only request of this type.
         */
        private Request() {
            super("eth_blockNumber");
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * A result of "0x1f" gives 31. A null result throws NullPointerException.
         */
        public BigInteger getNumber() { return new NumericalValue(result).toBigInteger(); }
    }
}
