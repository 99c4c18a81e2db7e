package org.tormerio;

import java.util.concurrent.CompletableFuture;

import org.tormerio.pojo.JsonRpcRequest;

/**
 * Interface defining the provider of an API connection. The send is an async request made
 * through the provider. The responseType should just be the POJO class.
 */
public interface Provider {
    /**
     * Sends the request asynchronously; the future's value should be an instance of responseType.
     */
    CompletableFuture send(JsonRpcRequest request, Class responseType);
}
