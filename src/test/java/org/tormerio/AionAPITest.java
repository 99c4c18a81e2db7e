/*
 * Runs each AionAPI call end to end. Before every test two NodeStub servers start, a peer and a
 * node that lists the peer and funds ALICE under a password, and the API reaches the node through
 * an HttpProvider that allows two requests in flight. Tests that need a sealed transaction go
 * through transfer, which unlocks ALICE and sends a plain value transfer; afterwards the tests
 * expect block 1 to hold it. Two tests use a provider that fails on any request, to show checks
 * made before sending, and the last test points at a socket that never answers.
 */
package org.tormerio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.tormerio.common.types.ImmutableBytes;
import org.tormerio.common.types.NumericalValue;
import org.tormerio.common.types.Word32;
import org.tormerio.common.utility.crypto.SecretKey;
import org.tormerio.pojo.AionGetBlockByNumber;
import org.tormerio.pojo.AionGetTransactionByHash;
import org.tormerio.pojo.AionGetTransactionReceipt;
import org.tormerio.pojo.PrivPeers;
import org.tormerio.pojo.PrivShortStats;
import org.tormerio.stub.NodeStub;

/**
 * Every AionAPI call through an HttpProvider against the node stand-in, which has one peer.
 */
class AionAPITest {
    /**
     * Word32 needs 32 bytes: "a0" plus 31 repeated bytes gives 64 hex digits.
     */
    private static final Word32 ALICE = new Word32("a0" + "11".repeat(31));
    private static final Word32 BOB = new Word32("a0" + "22".repeat(31));
    /**
     * 10^21, far above what any test sends or pays in gas.
     */
    private static final BigInteger FUNDS = BigInteger.TEN.pow(21);
    private static final ImmutableBytes NO_DATA = new ImmutableBytes(new byte[0]);
    private static final NumericalValue TRANSFER_GAS = new NumericalValue(21000);
    private static final NumericalValue GAS_PRICE = new NumericalValue(10);
    /**
     * Fails any test that reaches the network, so a call that passes through it proves its check
     * ran before sending.
     */
    private static final Provider NO_REQUEST = (request, responseType) -> {
        throw new AssertionError("no request may be sent");
    };

    private NodeStub peer;
    private NodeStub node;
    private AionAPI api;

    @BeforeEach
    void start() throws Exception {
        peer = new NodeStub(0, GAS_PRICE.toBigInteger(), List.of());
        node = new NodeStub(0, GAS_PRICE.toBigInteger(), List.of(peer.url()))
                .account(ALICE.toStringWithPrefix(), FUNDS, "alice");
        api = new AionAPI(new HttpProvider(node.url(), 2), 10);
    }

    @AfterEach
    void stop() {
        node.stop();
        peer.stop();
    }

    private Word32 transfer(Word32 to, long value, long nonce) throws Exception {
        // The node signs eth_sendTransaction, so ALICE is unlocked before every transfer.
        assertTrue(api.personal_unlockAccount(ALICE, "alice", 60L).get());
        return api.aion_sendTransaction(ALICE, to, NO_DATA, new NumericalValue(nonce),
                new NumericalValue(value), TRANSFER_GAS, GAS_PRICE).get();
    }

    @Test
    void blockNumberCountsTheSealedBlocks() throws Exception {
        assertEquals(BigInteger.ZERO, api.aion_blockNumber().get());
        transfer(BOB, 1, 0);
        assertEquals(BigInteger.ONE, api.aion_blockNumber().get());
    }

    @Test
    void transferMovesValueChargesGasAndRaisesTheNonce() throws Exception {
        transfer(BOB, 1000, 0);
        assertEquals(BigInteger.valueOf(1000), api.aion_getBalance(BOB).get());
        // ALICE pays the value plus gas times price, 1000 + 21000 × 10 = 211000 below FUNDS, so
        // the whole gas limit is expected to be charged.
        assertEquals(FUNDS.subtract(BigInteger.valueOf(1000 + 21000 * 10)), api.aion_getBalance(ALICE).get());
        // The nonce counts ALICE's sent transactions, which is one after this transfer.
        assertEquals(BigInteger.ONE, api.aion_getTransactionCount(ALICE).get());
    }

    @Test
    void blockTransactionAndReceiptOfATransfer() throws Exception {
        Word32 hash = transfer(BOB, 5, 0);
        AionGetBlockByNumber.AionBlockJson block = api.aion_getBlockByNumber(BigInteger.ONE).get();
        assertEquals(List.of(hash.toStringWithPrefix()), block.getTransactions());
        // Block 1 must link to block 0 through its parentHash.
        assertEquals(api.aion_getBlockByNumber(BigInteger.ZERO).get().getHash(), block.getParentHash());
        // A block past the head reads as null, not as an error.
        assertNull(api.aion_getBlockByNumber(BigInteger.TWO).get());

        AionGetTransactionByHash.AionTransactionJson tx = api.aion_getTransactionByHash(hash).get();
        assertEquals(ALICE.toStringWithPrefix(), tx.getFrom());
        assertEquals(BOB.toStringWithPrefix(), tx.getTo());
        assertEquals("0x5", tx.getValue());

        AionGetTransactionReceipt.AionTransactionReceiptJson receipt = api.aion_getTransactionReceipt(hash).get();
        assertEquals(block.getHash(), receipt.getBlockHash());
        assertEquals("0x1", receipt.getStatus());
    }

    @Test
    void contractCreationStoresTheDataAsCode() throws Exception {
        assertTrue(api.personal_unlockAccount(ALICE, "alice", 60L).get());
        // A null to creates a contract, and its data is expected back below as the contract's
        // code.
        Word32 hash = api.aion_sendTransaction(ALICE, null, "0x600160", new NumericalValue(0),
                new NumericalValue(0), new NumericalValue(300000), GAS_PRICE).get();
        String contract = api.aion_getTransactionReceipt(hash).get().getContractAddress();
        assertArrayEquals(new byte[] {0x60, 0x01, 0x60}, api.aion_getCode(new Word32(contract)).get().toBytes());
    }

    @Test
    void locallySignedTransactionsComeFromTheKeysAddress() throws Exception {
        SecretKey key = new SecretKey(new byte[32]);
        // NodeStub.address maps the key's public key to an address, so this transfer funds the
        // key's own account.
        Word32 sender = new Word32(NodeStub.address(key.getPublicKey()));
        transfer(sender, 1_000_000, 0);

        // Signed locally with nonce 0 and value 7, with no unlock, and the receipt must still name
        // the key's address as sender.
        Word32 signed = api.aion_sendSignedTransaction(BOB, NO_DATA, new NumericalValue(0),
                new NumericalValue(7), TRANSFER_GAS, GAS_PRICE, key).get();
        assertEquals(sender.toStringWithPrefix(), api.aion_getTransactionReceipt(signed).get().getFrom());

        // Encoded directly with nonce 1 and value 1, so BOB ends with 7 + 1 = 8.
        byte[] encoded = TransactionEncoder.encodeSign(BOB, BigInteger.ONE, NO_DATA, BigInteger.ONE,
                BigInteger.ZERO, 21000, 10, key);
        api.aion_sendSignedTransaction(encoded).get();
        assertEquals(BigInteger.valueOf(8), api.aion_getBalance(BOB).get());

        byte[] forged = TransactionEncoder.encodeSign(BOB, BigInteger.ONE, NO_DATA, BigInteger.TWO,
                BigInteger.ZERO, 21000, 10, key);
        // The last byte lies in the signature, which ends the final RLP item, so flipping it
        // breaks verification; nonce 2 keeps a nonce clash from being the reason the node refuses
        // it.
        forged[forged.length - 1] ^= 1;
        ExecutionException refused = assertThrows(ExecutionException.class,
                () -> api.aion_sendSignedTransaction(forged).get());
        // Only the message is checked, so any failure whose message contains "error" passes.
        assertTrue(refused.getCause().getMessage().contains("error"), refused.getCause().getMessage());
    }

    @Test
    void gasBeyondLongThrowsBeforeAnythingIsSent() {
        // 2^63 is one past Long.MAX_VALUE, so turning gas into a long must throw before any future
        // is returned.
        NumericalValue tooMuch = new NumericalValue(BigInteger.ONE.shiftLeft(63));
        assertThrows(ArithmeticException.class, () -> new AionAPI(NO_REQUEST, 1).aion_sendSignedTransaction(
                BOB, NO_DATA, new NumericalValue(0), new NumericalValue(0), tooMuch, GAS_PRICE, new SecretKey(new byte[32])));
    }

    @Test
    void unlockNeedsThePasswordAndAPositiveDuration() throws Exception {
        assertFalse(api.personal_unlockAccount(ALICE, "mallory", 60L).get());
        // A zero duration is refused without a request, since NO_REQUEST would fail otherwise; the
        // future still completes, with false.
        assertFalse(new AionAPI(NO_REQUEST, 1).personal_unlockAccount(ALICE, "alice", 0L).get());
        assertTrue(api.personal_unlockAccount(ALICE, "alice", 60L).get());
    }

    @Test
    void peersAreTheNodesPeerStandIns() throws Exception {
        List<PrivPeers.AionPeer> peers = api.priv_peers().get();
        assertEquals(1, peers.size());
        // The node reports its peer by that peer's URL.
        assertEquals(peer.url(), peers.get(0).getNetwork().getRemoteAddress());
        assertEquals(1, peers.get(0).getTotalDifficulty());
    }

    @Test
    void shortStatsTellTheChainAndItsBestBlock() throws Exception {
        transfer(BOB, 1, 0);
        PrivShortStats.AionShortStats stats = api.priv_shortStats().get();
        assertEquals(api.aion_getBlockByNumber(BigInteger.ZERO).get().getHash(), stats.getGenesisHash());
        String bestTimestamp = api.aion_getBlockByNumber(BigInteger.ONE).get().getTimestamp();
        // The stats give the best block's timestamp as a long, so the block's hex timestamp is
        // parsed for the comparison.
        assertEquals(new NumericalValue(bestTimestamp).toBigInteger().longValueExact(), stats.getTimestamp());
        assertEquals(1, stats.getLocal().getBestNumber());
        assertEquals("1", stats.getNetwork().getPeerCount());
    }

    @Test
    void gasPriceIsTheNodes() throws Exception {
        assertEquals(BigInteger.TEN, api.aion_gasPrice().get());
    }

    @Test
    void estimateGasCountsZeroAndNonZeroDataBytes() throws Exception {
        // Data 0x0001 has one zero byte at 4 gas and one non-zero byte at 64, on top of the 21000
        // base.
        assertEquals(BigInteger.valueOf(21000 + 4 + 64), api.aion_estimateGas("0x0001", BOB).get());
    }

    @Test
    void aStalledNodeEndsACallWithATimeout() throws Exception {
        // With a backlog of 1 on loopback, connections queue but nothing is ever read or answered,
        // so the request hangs.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AionAPI stalled = new AionAPI(new HttpProvider("http://localhost:" + silent.getLocalPort(), 1), 1);
            ExecutionException e = assertThrows(ExecutionException.class, () -> stalled.aion_blockNumber().get());
            // The cause must be a TimeoutException, not an I/O error or an endless wait.
            assertInstanceOf(java.util.concurrent.TimeoutException.class, e.getCause());
        }
    }
}
