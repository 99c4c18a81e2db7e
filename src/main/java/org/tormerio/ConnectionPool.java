package org.tormerio;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of a simple token pool. Similar to a connection pool, this pool takes
 * in a supplier T as a generic client creator.
 *
 * Implemented to permit a max of MAX_CLIENTS, and tracks the time each client was taken or returned.
 */
@ThreadSafe
public class ConnectionPool<T> {

    private final int maxClients; // max number of clients this pool hosts
    private int currentClients; // current number of clients created

    /**
     * Holds the time a client was returned and the next free client in queue order.
     */
    static class Node<V> {
        public long currentTimestamp;
        public V next;

        public Node(long currentTimestamp, V next) {
            this.currentTimestamp = currentTimestamp;
            this.next = next;
        }
    }

    /**
     * Free clients form a FIFO queue: earliestElement is the head, latestAdded the tail, and each
     * Node.next links to the following free client.
     */
    private Map<T, Node<T>> unlockedPool = new HashMap<>(); // linked through Node.next
    /**
     * Maps each client currently handed out to the time it was taken.
     */
    private Map<T, Long> lockedPool = new HashMap<>(); // hashmap
    private T latestAdded = null;
    private T earliestElement = null;

    private final Lock lock = new ReentrantLock();
    private final Semaphore sem;
    private Supplier<T> supplier;

    /**
     * Create an instance of a token pool. Requires MAX_CLIENTS to initialize semaphore. The T
     * supplier will be used to create new instances of the token when required.
     * @param maxClients max number of clients
     * @param creator T supplier
     */
    public ConnectionPool(int maxClients, @Nonnull Supplier<T> creator) {
        if (maxClients < 1) {
            throw new IllegalArgumentException("maxClients cannot be a non-positive number");
        }

        this.maxClients = maxClients;
        // Permits equal maxClients, so a caller that holds a permit is guaranteed either a free
        // client or room to create one.
        this.sem = new Semaphore(maxClients);
        this.supplier = creator;
    }

    @GuardedBy("lock")
    private T unsafeGet() throws InterruptedException {
        lock.lock();
        try {
            T client;

            if (!unlockedPool.isEmpty()) {
                client = earliestElement;
                Node<T> n = unlockedPool.remove(earliestElement);
                lockedPool.put(client, System.currentTimeMillis());

                // we have used the earliest element, remove and point to next
                earliestElement = n.next;

                // Taking the last free client empties the queue, so the tail must be cleared too.
                if (n.next == null) {
                    latestAdded = null;
                }
            } else {
                // Reaching this with all clients created means the permit count and pool contents
                // have diverged.
                if (currentClients != maxClients) {
                    client = supplier.get();
                    lockedPool.put(client, System.currentTimeMillis());
                    currentClients++;
                } else {
                    throw new RuntimeException("all clients created, but unlockedPool was empty");
                }
            }

            return client;
        } catch (RuntimeException e) {
            // no client is handed out, so the caller's permit goes back
            sem.release();
            throw e;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Return the next free token. If no more tokens, block caller till next available
     * @return T token
     * @throws InterruptedException if error acquiring from sem
     */
    public T get() throws InterruptedException {
        // Blocks until a permit is free; unsafeGet must only run after a permit is held.
        sem.acquire();
        return unsafeGet();
    }

    /**
     * Return the next free token for the duration given. If no tokens available within
     * duration, null will be returned. Else the T token.
     * @param time time to wait
     * @param unit time unit
     * @return T token or null
     */
    public T get(long time, TimeUnit unit) throws InterruptedException {
        // Returns null on timeout without touching the pool.
        if (!sem.tryAcquire(time, unit)) {
            return null;
        }

        return unsafeGet();
    }

    /**
     * Return the token to the pool as available.
     * @param client T client
     */
    @GuardedBy("lock")
    public void ret(@Nonnull T client) {
        lock.lock();
        try {
            // only return if currently locked
            if (!lockedPool.containsKey(client)) {
                return;
            }

            lockedPool.remove(client);

            if (latestAdded != null) {
                Node<T> prev = unlockedPool.get(latestAdded);

                // if this triggers, unlockedPool has gone wrong
                if (prev.next != null) {
                    throw new RuntimeException("next already assigned, this should not happen");
                }

                // this client is next element now
                prev.next = client;
            } else {
                // no earliest element, just add as unlockedPool is empty
                earliestElement = client;
            }

            unlockedPool.put(client, new Node<>(System.currentTimeMillis(), null));

            latestAdded = client;

            // The permit is released only after the client is back in the queue, so the next
            // acquirer finds it there.
            sem.release();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the live map, not a copy, and reads it without the lock.
     */
    Map<T, Long> getLockedPool() {
        return lockedPool;
    }

    Map<T, Node<T>> getUnlockedPool() {
        return unlockedPool;
    }

    T getEarliestElement() {
        return earliestElement;
    }

    T getLatestAdded() {
        return latestAdded;
    }
}
