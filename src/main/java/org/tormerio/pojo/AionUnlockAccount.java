/*
 * Jackson-mapped request and response for the personal_unlockAccount JSON-RPC call: Request fills
 * a three-slot positional params array from an account, a password and a duration, and Response
 * exposes the boolean result.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.tormerio.common.types.Word32;

public class AionUnlockAccount {
    public static class Request extends JsonRpcRequest {
        @JsonProperty("params")
        private String[] params = new String[3];

        public Request(final Word32 account, final String password, final Long duration) {
            super("personal_unlockAccount");
            params[0] = account.toStringWithPrefix();
            params[1] = password;
            // The Long is turned into its decimal string, so the duration travels as text; a null
            // duration or account throws NullPointerException before any request exists.
            params[2] = duration.toString();
        }
    }

    public static class Response extends JsonRpcResponse {
        @JsonProperty("result")
        private boolean result;

        public boolean getResult() {
            return this.result;
        }
    }
}
