/*
 * Tests a ConnectionPool of two tokens whose supplier counts up, so tokens are 1, 2 and so on in
 * creation order. JUnit makes a new instance for each test method, so each test starts with a
 * fresh, empty pool.
 */
package org.tormerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ConnectionPoolTest {
    private final ConnectionPool<Integer> pool = new ConnectionPool<>(2, new AtomicInteger()::incrementAndGet);

    @Test
    void lendsAtMostMaxClientsAndTheOldestReturnedFirst() throws Exception {
        Integer first = pool.get();
        Integer second = pool.get();
        // With both tokens lent, a timed get waits its 50 ms and then gives null instead of
        // blocking.
        assertNull(pool.get(50, TimeUnit.MILLISECONDS));
        pool.ret(second);
        pool.ret(first);
        // second went back first, so it is lent first: returned tokens come out in the order they
        // were returned, not the order they were created.
        assertEquals(second, pool.get());
        assertEquals(first, pool.get());
    }

    @Test
    void getBlocksUntilATokenIsReturned() throws Exception {
        pool.get();
        Integer lent = pool.get();
        CompletableFuture<Integer> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                return pool.get();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // The sleep only gives the async get time to block; the test shows it still waits until
        // lent is returned.
        Thread.sleep(100);
        assertFalse(waiting.isDone());
        pool.ret(lent);
        assertEquals(lent, waiting.get(5, TimeUnit.SECONDS));
    }

    @Test
    void aFailedCreationGivesItsPermitBack() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        ConnectionPool<Integer> failingOnce = new ConnectionPool<>(1, () -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("no client");
            }
            return calls.get();
        });
        // The first supplier call throws, yet the single permit must be free again, so the next
        // get makes token 2, the count after the failed call.
        assertThrows(IllegalStateException.class, failingOnce::get);
        assertEquals(2, failingOnce.get(1, TimeUnit.SECONDS));
    }

    @Test
    void retOfATokenNotLentIsIgnored() throws Exception {
        Integer lent = pool.get();
        pool.get();
        // 42 was never lent and the second ret of lent is a duplicate; both are ignored, so
        // exactly one token is back and the later timed get finds none.
        pool.ret(42);
        pool.ret(lent);
        pool.ret(lent);
        assertEquals(lent, pool.get());
        assertNull(pool.get(50, TimeUnit.MILLISECONDS));
    }

    @Test
    void maxClientsBelowOneThrows() {
        assertThrows(IllegalArgumentException.class, () -> new ConnectionPool<>(0, Object::new));
    }
}
