/*
 * Wraps eth_getCode: the request sends a 32-byte address as prefixed hex with the latest block
 * tag, and the reply's hex result becomes immutable bytes.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.tormerio.base.util.ByteUtil;
import org.tormerio.common.types.ImmutableBytes;
import org.tormerio.common.types.Word32;

/**
 * Request and reply shapes for eth_getCode, read at the latest block.
 */
public class AionGetCode {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params = new String[2];

        public Request(final Word32 address) {
            super("eth_getCode");
            params[0] = address.toStringWithPrefix();
            params[1] = "latest";
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private String result;

        /**
         * Decodes on each call, e.g. "0x600160" gives the bytes 0x60 0x01 0x60, and a bare "0x"
         * gives an empty array.
         */
        public ImmutableBytes getCode() { return new ImmutableBytes(ByteUtil.hexToBytes(result)); }
    }
}
