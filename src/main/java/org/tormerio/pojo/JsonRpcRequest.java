/*
 * Base for outgoing JSON-RPC 2.0 requests: subclasses pass the method name, Jackson serializes id,
 * method and the fixed jsonrpc version, and id stays 0 unless setId is called.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;

public abstract class JsonRpcRequest {
    @JsonProperty
    private int id;
    @JsonProperty
    private String method;

    @JsonProperty
    private String jsonrpc = "2.0";

    public JsonRpcRequest(@Nonnull final String method) {
        this.method = method;
    }

    public void setId(final int id) {
        this.id = id;
    }
}
