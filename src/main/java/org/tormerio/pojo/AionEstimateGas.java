package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigInteger;

import org.tormerio.common.types.NumericalValue;

/**
 * Request and reply shapes for eth_estimateGas: the gas a call with this data to this address takes.
 */
public class AionEstimateGas {
    public static class Request extends JsonRpcRequest {
        /**
         * params is an array of one, so it serializes as a JSON list holding one object.
         */
        @JsonProperty("params")
        private Call[] params = new Call[1];

        /**
         * @param data "0x"-prefixed hex
         * @param to prefixed address
         */
        public Request(final String data, final String to) {
            super("eth_estimateGas");
            // Call takes to first, then data, which is the reverse of this constructor.
            params[0] = new Call(to, data);
        }
    }

    /**
     * The one params entry.
     */
    public static class Call {
        /**
         * Only to and data are sent; the call has no from, value or gas.
         */
        @JsonProperty("to")
        private final String to;
        @JsonProperty("data")
        private final String data;

        Call(final String to, final String data) {
            this.to = to;
            this.data = data;
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * A result of "0x5208" gives 21000.
         */
        public BigInteger getGasEstimate() { return new NumericalValue(result).toBigInteger(); }
    }
}
