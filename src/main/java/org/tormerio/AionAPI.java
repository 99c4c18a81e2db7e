package org.tormerio;

import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.tormerio.common.types.ImmutableBytes;
import org.tormerio.common.types.NumericalValue;
import org.tormerio.common.types.Word32;
import org.tormerio.common.utility.crypto.SecretKey;
import org.tormerio.pojo.AionBlockNumber;
import org.tormerio.pojo.AionEstimateGas;
import org.tormerio.pojo.AionGasPrice;
import org.tormerio.pojo.AionGetBalance;
import org.tormerio.pojo.AionGetBlockByNumber;
import org.tormerio.pojo.AionGetCode;
import org.tormerio.pojo.AionGetTransactionByHash;
import org.tormerio.pojo.AionGetTransactionCount;
import org.tormerio.pojo.AionGetTransactionReceipt;
import org.tormerio.pojo.AionSendRawTransaction;
import org.tormerio.pojo.AionSendTransaction;
import org.tormerio.pojo.AionUnlockAccount;
import org.tormerio.pojo.PrivPeers;
import org.tormerio.pojo.PrivShortStats;

/**
 * Main entry point for any API consumer. Provide RPC access to Aion blockchain.
 * Will use the underlying Provider for requests.
 */
public class AionAPI {

    /**
     * All requests go through this provider; responses are cast to the requested POJO class.
     */
    private final Provider provider;
    private final long timeoutSeconds;

    /**
     * The timeout is applied in seconds to every request made through this instance.
     */
    public AionAPI(@Nonnull Provider provider, long timeoutSeconds) {
        this.provider = provider;
        this.timeoutSeconds = timeoutSeconds;
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * Return the most recent block number
     * @return block number
     */
    public CompletableFuture<BigInteger> aion_blockNumber() {
        // Every call is bounded by orTimeout, so a stalled provider completes the future
        // exceptionally with a TimeoutException after timeoutSeconds.
        return provider.send(AionBlockNumber.INSTANCE, AionBlockNumber.Response.class)
                .thenApply(obj -> ((AionBlockNumber.Response) obj).getNumber())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Return the transaction hash of sending a transaction
     * @param from address sent by
     * @param to address going to (can be null if contract creation)
     * @param data byte code or method signature if contract call
     * @param nonce current nonce of the from address
     * @param value amount in nAmp
     * @param gas max gas used when executing this transaction
     * @param gasPrice how much for each nAmp per energy
     * @return transaction hash as Word32
     */
    public CompletableFuture<Word32> aion_sendTransaction(
            @Nonnull Word32 from, Word32 to, @Nonnull ImmutableBytes data,
            @Nonnull NumericalValue nonce, @Nonnull NumericalValue value,
            @Nonnull NumericalValue gas, @Nonnull NumericalValue gasPrice) {

        AionSendTransaction.Request request = new AionSendTransaction.Request(
                from, to, data, nonce, value, gas, gasPrice);

        // The cast in thenApply relies on the provider returning an instance of the class passed
        // as responseType.
        return provider.send(request, AionSendTransaction.Response.class)
                .thenApply(obj -> ((AionSendTransaction.Response) obj).getTransactionHash())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Same as the ImmutableBytes overload, but the data is handed to the request as a string.
     */
    public CompletableFuture<Word32> aion_sendTransaction(
            @Nonnull Word32 from, Word32 to, @Nonnull String data,
            @Nonnull NumericalValue nonce, @Nonnull NumericalValue value,
            @Nonnull NumericalValue gas, @Nonnull NumericalValue gasPrice) {

        AionSendTransaction.Request request = new AionSendTransaction.Request(
                from, to, data, nonce, value, gas, gasPrice);

        return provider.send(request, AionSendTransaction.Response.class)
                .thenApply(obj -> ((AionSendTransaction.Response) obj).getTransactionHash())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Return the transaction hash of sending a signed transaction
     * @param to address going to (can be null if contract creation)
     * @param data byte code or method signature if contract call
     * @param nonce current nonce of the from address
     * @param value amount in nAmp
     * @param gas max gas used when executing this transaction
     * @param gasPrice how much for each nAmp per energy
     * @param key secret key to sign this transaction
     * @return transaction hash as Word32
     */
    public CompletableFuture<Word32> aion_sendSignedTransaction(
            @Nonnull Word32 to, @Nonnull ImmutableBytes data,
            @Nonnull NumericalValue nonce, @Nonnull NumericalValue value,
            @Nonnull NumericalValue gas, @Nonnull NumericalValue gasPrice,
            @Nonnull SecretKey key) {

        // Timestamp goes into the signed payload in microseconds, e.g. 1700000000000 ms becomes
        // 1700000000000000.
        long ts = System.currentTimeMillis() * 1000; // convert milli to micro sec

        // longValueExact throws ArithmeticException before anything is sent if gas or gasPrice
        // exceeds the long range.
        byte[] signedTx = TransactionEncoder.encodeSign(to, value.toBigInteger(), data,
                nonce.toBigInteger(), BigInteger.valueOf(ts),
                gas.toBigInteger().longValueExact(), gasPrice.toBigInteger().longValueExact(), key);

        AionSendRawTransaction.Request request = new AionSendRawTransaction.Request(new ImmutableBytes(signedTx));

        return provider.send(request, AionSendRawTransaction.Response.class)
                .thenApply(obj -> ((AionSendRawTransaction.Response) obj).getTransactionHash())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Returns the transaction hash
     * @param signedTx RLP encoded TX
     * @return tx hash
     */
    public CompletableFuture<Word32> aion_sendSignedTransaction(byte[] signedTx) {
        // The bytes are sent as given, so the caller must have encoded and signed them already.
        AionSendRawTransaction.Request request = new AionSendRawTransaction.Request(new ImmutableBytes(signedTx));
        return provider.send(request, AionSendRawTransaction.Response.class)
                .thenApply(obj -> ((AionSendRawTransaction.Response) obj).getTransactionHash())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Get the balance associated with an address
     * @param address Word32 address
     * @return balance in nAmps
     */
    public CompletableFuture<BigInteger> aion_getBalance(@Nonnull Word32 address) {
        // The address is sent as a prefixed string here, while other requests take the Word32
        // itself.
        AionGetBalance.Request request = new AionGetBalance.Request(address.toStringWithPrefix());
        return provider.send(request, AionGetBalance.Response.class)
                .thenApply(obj -> ((AionGetBalance.Response) obj).getBalance())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Return the block data given number
     * @param number block number
     * @return AionBlockJson
     */
    public CompletableFuture<AionGetBlockByNumber.AionBlockJson> aion_getBlockByNumber(@Nonnull BigInteger number) {
        // The block number is passed as a BigInteger, so values beyond the long range are accepted
        // here.
        AionGetBlockByNumber.Request request = new AionGetBlockByNumber.Request(number);
        return provider.send(request, AionGetBlockByNumber.Response.class)
                .thenApply(obj -> ((AionGetBlockByNumber.Response) obj).getResult())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Get the transaction count (i.e. nonce) for address
     * @param address Word32 address
     * @return nonce
     */
    public CompletableFuture<BigInteger> aion_getTransactionCount(@Nonnull Word32 address) {
        // The count is always queried against the "latest" block, so pending transactions from the
        // same sender are not reflected.
        AionGetTransactionCount.Request request = new AionGetTransactionCount.Request(address, "latest");
        return provider.send(request, AionGetTransactionCount.Response.class)
                .thenApply(obj -> ((AionGetTransactionCount.Response) obj).getNumericalValue().toBigInteger())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Get the transaction given a tx hash
     * @param hash Word32 hash of tx to retrieve
     * @return AionTransactionJson
     */
    public CompletableFuture<AionGetTransactionByHash.AionTransactionJson> aion_getTransactionByHash(@Nonnull Word32 hash) {
        // The hash identifies the transaction to look up.
        AionGetTransactionByHash.Request request = new AionGetTransactionByHash.Request(hash);
        return provider.send(request, AionGetTransactionByHash.Response.class)
                .thenApply(obj -> ((AionGetTransactionByHash.Response) obj).getTransaction())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Get the transaction receipt given a tx hash
     * @param hash Word32 hash of tx to retrieve
     * @return AionTransactionReceiptJson
     */
    public CompletableFuture<AionGetTransactionReceipt.AionTransactionReceiptJson> aion_getTransactionReceipt(@Nonnull Word32 hash) {
        // The receipt is looked up by the same transaction hash.
        AionGetTransactionReceipt.Request request = new AionGetTransactionReceipt.Request(hash);
        return provider.send(request, AionGetTransactionReceipt.Response.class)
                .thenApply(obj -> ((AionGetTransactionReceipt.Response) obj).getTransactionReceipt())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Get the code associated with the address
     * @param address Word32 address
     * @return Byte code
     */
    public CompletableFuture<ImmutableBytes> aion_getCode(@Nonnull Word32 address) {
        // Returns the byte code stored at the address.
        AionGetCode.Request request = new AionGetCode.Request(address);
        return provider.send(request, AionGetCode.Response.class)
                .thenApply(obj -> ((AionGetCode.Response) obj).getCode())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Unlock an account for a given duration
     * @param address Word32 address
     * @param password String password
     * @param duration unlock duration, non-positive values unlock nothing
     * @return If account unlocked
     */
    public CompletableFuture<Boolean> personal_unlockAccount(
            @Nonnull Word32 address, @Nonnull String password, @Nonnull Long duration) {

        // Zero or negative durations complete immediately with false and never reach the provider.
        if (duration <= 0) {
            return CompletableFuture.completedFuture(false);
        }

        AionUnlockAccount.Request request = new AionUnlockAccount.Request(address, password, duration);
        return provider.send(request, AionUnlockAccount.Response.class)
                .thenApply(obj -> ((AionUnlockAccount.Response) obj).getResult())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * List of peers currently connected
     * @return AionPeer list
     */
    public CompletableFuture<List<PrivPeers.AionPeer>> priv_peers() {
        // The request carries no parameters.
        PrivPeers.Request request = new PrivPeers.Request();
        return provider.send(request, PrivPeers.Response.class)
                .thenApply(obj -> ((PrivPeers.Response) obj).getPeers())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Short stats (e.g. syncing, blockNumber, block timestamp etc.)
     * @return AionShortStats
     */
    public CompletableFuture<PrivShortStats.AionShortStats> priv_shortStats() {
        // The request carries no parameters.
        PrivShortStats.Request request = new PrivShortStats.Request();
        return provider.send(request, PrivShortStats.Response.class)
                .thenApply(obj -> ((PrivShortStats.Response) obj).getResult())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Fetch gas price
     * @return gas price
     */
    public CompletableFuture<BigInteger> aion_gasPrice() {
        // The request carries no parameters.
        AionGasPrice.Request request = new AionGasPrice.Request();
        return provider.send(request, AionGasPrice.Response.class)
                .thenApply(obj -> ((AionGasPrice.Response) obj).getGasPrice())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }

    /**
     * Gas estimate for transaction
     * @param data transaction data
     * @param address Word32 address the transaction is sent to
     * @return estimated gas
     */
    public CompletableFuture<BigInteger> aion_estimateGas(
            @Nonnull String data, @Nonnull Word32 address) {

        // The target address is passed as a prefixed string, matching the balance request.
        AionEstimateGas.Request request = new AionEstimateGas.Request(data, address.toStringWithPrefix());
        return provider.send(request, AionEstimateGas.Response.class)
                .thenApply(obj -> ((AionEstimateGas.Response) obj).getGasEstimate())
                .orTimeout(timeoutSeconds, TimeUnit.SECONDS);
    }
}
