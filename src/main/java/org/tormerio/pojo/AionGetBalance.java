/*
 * Wraps eth_getBalance: the request carries one address and the latest block tag, and the reply's
 * hex result is turned into a BigInteger only when asked.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

import org.tormerio.common.types.NumericalValue;

/**
 * Request and reply shapes for eth_getBalance, read at the latest block.
 */
public class AionGetBalance {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params = new String[2];

        /**
         * @param address prefixed address
         */
        public Request(final String address) {
            super("eth_getBalance");
            params[0] = address;
            params[1] = "latest";
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * Parses on each call, e.g. "0x3e8" gives 1000; a null result throws a
         * NullPointerException and non-hex text throws a NumberFormatException.
         */
        public BigInteger getBalance() { return new NumericalValue(result).toBigInteger(); }
    }
}
