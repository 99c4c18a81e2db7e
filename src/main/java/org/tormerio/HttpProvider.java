package org.tormerio;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.tormerio.pojo.JsonRpcRequest;

/**
 * The library's own provider: POSTs each request as JSON to the node's URL over HTTP, with at most
 * maxClients requests in flight, and reads the reply as the POJO class asked for.
 */
public class HttpProvider implements Provider {
    private final URI url;
    private final ConnectionPool<HttpClient> pool;
    private final ObjectMapper mapper = new ObjectMapper();
    private final AtomicInteger nextId = new AtomicInteger();

    /**
     * @param url the node's JSON-RPC URL, e.g. "http://localhost:8545"
     * @param maxClients max number of requests in flight at once
     */
    public HttpProvider(@Nonnull String url, int maxClients) {
        this.url = URI.create(url);
        this.pool = new ConnectionPool<>(maxClients, HttpClient::newHttpClient);
    }

    /**
     * Returns at once; the request is numbered, sent and read off the caller's thread. The future
     * completes exceptionally when the node can't be reached or its reply does not fit
     * responseType, e.g. an error reply.
     */
    @Override
    public CompletableFuture send(@Nonnull JsonRpcRequest request, @Nonnull Class responseType) {
        // The body runs on the common ForkJoinPool, so send returns before the request is
        // numbered. Anything thrown inside completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            HttpClient client = null;
            try {
                // If the pool throws here, client stays null and the finally block has nothing to
                // return.
                client = pool.get();
                String body;
                synchronized (request) { // a request such as AionBlockNumber.INSTANCE is shared
                    // The id is set and written out under the same lock. Without it, another
                    // thread could renumber a shared instance between the two steps and this body
                    // would carry the wrong id.
                    request.setId(nextId.incrementAndGet());
                    body = mapper.writeValueAsString(request);
                }
                HttpRequest post = HttpRequest.newBuilder(url)
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body))
                        .build();
                // This blocks the pool thread until the whole reply has been read. A non-2xx
                // reply's body is still read and handed to the mapper.
                String reply = client.send(post, HttpResponse.BodyHandlers.ofString()).body();
                // A reply that does not fit responseType throws a JsonProcessingException, which
                // is an IOException, so it is caught below.
                return mapper.readValue(reply, responseType);
            } catch (IOException | InterruptedException e) {
                // Wrapping in CompletionException makes the future fail with e as its cause.
                throw new CompletionException(e);
            } finally {
                if (client != null) {
                    pool.ret(client);
                }
            }
        });
    }
}
