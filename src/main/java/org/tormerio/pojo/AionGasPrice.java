package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

import org.tormerio.common.types.NumericalValue;

/**
 * Request and reply shapes for eth_gasPrice. The request declares no params field.
 */
public class AionGasPrice {
    public static class Request extends JsonRpcRequest {
        public Request() {
            // The request carries only its method name.
            super("eth_gasPrice");
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * A result of "0xa" gives 10.
         */
        public BigInteger getGasPrice() { return new NumericalValue(result).toBigInteger(); }
    }
}
