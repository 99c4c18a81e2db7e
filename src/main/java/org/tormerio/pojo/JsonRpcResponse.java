/*
 * Common envelope for JSON-RPC replies, holding the id and jsonrpc fields Jackson reads.
 */
package org.tormerio.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

public class JsonRpcResponse {
    @JsonProperty("id")
    private int id;
    @JsonProperty("jsonrpc")
    private String jsonrpc;
}
