/*
 * A plain stand-in for the blockchain node's JSON-RPC endpoint, which can't be had here; it is not
 * the node. It keeps accounts, a chain that seals one block per accepted transaction, and the
 * transactions and receipts in memory, and computes every answer from them and its start-up settings.
 *
 * Start: NodeStub <port> <gasPrice> [<address>:<balance>:<password> ...] [<peer URL> ...]
 */
package org.tormerio.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.web3j.rlp.RlpDecoder;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;

public class NodeStub {
    private static final String VERSION = "node-stand-in/1.0";
    private static final HexFormat HEX = HexFormat.of();

    private static class Account {
        BigInteger balance = BigInteger.ZERO;
        BigInteger nonce = BigInteger.ZERO;
        byte[] code = new byte[0];
        String password;
        long unlockedUntil;
    }

    /** A refused request, answered with a JSON-RPC error reply. */
    private static class RpcError extends RuntimeException {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpClient http = HttpClient.newHttpClient();
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<Map<String, Object>> blocks = new ArrayList<>();
    private final Map<String, Map<String, Object>> transactions = new HashMap<>();
    private final Map<String, Map<String, Object>> receipts = new HashMap<>();
    private final BigInteger gasPrice;
    private final List<String> peers;
    private final HttpServer server;

    /**
     * Starts the stand-in on localhost; port 0 takes a free one.
     */
    public NodeStub(int port, BigInteger gasPrice, List<String> peers) throws IOException {
        this.gasPrice = gasPrice;
        this.peers = peers;
        seal(null);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        List<String> settings = Arrays.asList(args).subList(2, args.length);
        NodeStub node = new NodeStub(Integer.parseInt(args[0]), new BigInteger(args[1]),
                settings.stream().filter(setting -> setting.startsWith("http")).toList());
        for (String setting : settings) {
            if (!setting.startsWith("http")) {
                String[] account = setting.split(":");
                node.account(account[0], new BigInteger(account[1]), account[2]);
            }
        }
        System.out.println("node stand-in at " + node.url() + ", peers " + node.peers);
    }

    public synchronized NodeStub account(String address, BigInteger balance, String password) {
        Account account = get(address);
        account.balance = balance;
        account.password = password;
        return this;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * @return 0xa0 then the last 31 bytes of the Blake2b-256 hash of key, e.g. a public key
     */
    public static String address(byte[] key) {
        byte[] hash = blake2b(key);
        hash[0] = (byte) 0xa0;
        return hex(hash);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("jsonrpc", "2.0");
        reply.put("id", null);
        try {
            Map<?, ?> request = mapper.readValue(exchange.getRequestBody(), Map.class);
            reply.put("id", request.get("id"));
            if (!"2.0".equals(request.get("jsonrpc"))) {
                throw new RpcError(-32600, "jsonrpc must be \"2.0\"");
            }
            // A JSON-RPC batch (an array) can't be read as a Map, fails as a parse error, and is
            // not answered item by item as JSON-RPC 2.0 describes.
            reply.put("result", call(String.valueOf(request.get("method")), (List<?>) request.get("params")));
        } catch (RpcError e) {
            reply.put("error", Map.of("code", e.code, "message", e.getMessage()));
        } catch (JsonProcessingException e) {
            reply.put("error", Map.of("code", -32700, "message", "parse error"));
        } catch (Exception e) {
            // Every other failure, internal ones included, is reported as -32602; JSON-RPC 2.0
            // keeps -32603 for internal errors.
            reply.put("error", Map.of("code", -32602, "message", "invalid params: " + e));
        }
        byte[] body = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object call(String method, List<?> params) throws Exception {
        switch (method) {
            case "eth_blockNumber":
                return quantity(BigInteger.valueOf(blocks.size() - 1));
            case "eth_gasPrice":
                return quantity(gasPrice);
            case "eth_getBalance":
                // The block argument is ignored, so this always gives the current balance, unlike
                // Ethereum-style nodes, which answer for the block asked.
                return quantity(get(params.get(0)).balance);
            case "eth_getTransactionCount":
                return quantity(get(params.get(0)).nonce);
            case "eth_getCode":
                return hex(get(params.get(0)).code);
            case "eth_getBlockByNumber":
                // Only 0x numbers are read, so tags such as "latest" fail as invalid params,
                // though Ethereum-style nodes accept them. The full-transactions flag is ignored
                // and blocks always list hashes.
                BigInteger number = number(params.get(0));
                return number.compareTo(BigInteger.valueOf(blocks.size())) < 0 ? blocks.get(number.intValueExact()) : null;
            case "eth_getTransactionByHash":
                return transactions.get(word(params.get(0)));
            case "eth_getTransactionReceipt":
                return receipts.get(word(params.get(0)));
            case "eth_estimateGas":
                Map<?, ?> call = (Map<?, ?>) params.get(0);
                // Gives only the intrinsic gas of the data and runs no code, unlike a real node's
                // estimate.
                return quantity(intrinsicGas(bytes(call.get("data")), call.get("to") == null));
            case "eth_sendTransaction":
                return sendTransaction((Map<?, ?>) params.get(0));
            case "eth_sendRawTransaction":
                return sendRawTransaction(bytes(params.get(0)));
            case "personal_unlockAccount":
                Account account = get(params.get(0));
                boolean unlocked = account.password != null && account.password.equals(params.get(1));
                if (unlocked) {
                    account.unlockedUntil = System.currentTimeMillis() + 1000 * Long.parseLong((String) params.get(2));
                }
                return unlocked;
            case "priv_shortStats":
                return shortStats();
            case "priv_peers":
                return peerEntries();
            default:
                throw new RpcError(-32601, "method not found: " + method);
        }
    }

    /** Builds the same eight items as a signed transaction, for an account the node unlocked. */
    private String sendTransaction(Map<?, ?> tx) {
        String from = word(tx.get("from"));
        if (get(from).unlockedUntil < System.currentTimeMillis()) {
            throw new RpcError(-32000, "account is locked: " + from);
        }
        List<RlpType> items = List.of(
                RlpString.create(number(tx.get("nonce"))),
                RlpString.create(tx.get("to") == null ? new byte[0] : bytes(word(tx.get("to")))),
                RlpString.create(number(tx.get("value"))),
                RlpString.create(bytes(tx.get("data"))),
                RlpString.create(System.currentTimeMillis() * 1000),
                RlpString.create(number(tx.get("gas"))),
                RlpString.create(number(tx.get("gasPrice"))),
                RlpString.create((byte) 1));
        return apply(from, items, RlpEncoder.encode(new RlpList(items)));
    }

    /** Checks the Ed25519 signature over the Blake2b-256 hash of the first eight items. */
    private String sendRawTransaction(byte[] raw) {
        List<RlpType> items = ((RlpList) RlpDecoder.decode(raw).getValues().get(0)).getValues();
        byte[] signed = ((RlpString) items.get(8)).getBytes();
        if (signed.length != 96) {
            throw new RpcError(-32000, "public key and signature must be 96 bytes");
        }
        byte[] message = blake2b(RlpEncoder.encode(new RlpList(items.subList(0, 8))));
        Ed25519Signer verifier = new Ed25519Signer();
        verifier.init(false, new Ed25519PublicKeyParameters(signed, 0));
        verifier.update(message, 0, message.length);
        if (!verifier.verifySignature(Arrays.copyOfRange(signed, 32, 96))) {
            throw new RpcError(-32000, "bad signature");
        }
        return apply(address(Arrays.copyOf(signed, 32)), items.subList(0, 8), raw);
    }

    /** Runs a transaction of items nonce, to, value, data, timestamp, gas, gasPrice, type. */
    private String apply(String from, List<RlpType> items, byte[] sent) {
        BigInteger nonce = big(items.get(0));
        byte[] to = ((RlpString) items.get(1)).getBytes();
        BigInteger value = big(items.get(2));
        byte[] data = ((RlpString) items.get(3)).getBytes();
        BigInteger gas = big(items.get(5));
        BigInteger price = big(items.get(6));
        Account sender = get(from);
        if (!nonce.equals(sender.nonce)) {
            throw new RpcError(-32000, "nonce must be " + sender.nonce + ", not " + nonce);
        }
        if (sender.balance.compareTo(value.add(gas.multiply(price))) < 0) {
            throw new RpcError(-32000, "balance below value + gas x gasPrice");
        }
        // Only intrinsic gas is charged; no code runs at the receiver, so calls to contracts cost
        // and do nothing more.
        BigInteger used = intrinsicGas(data, to.length == 0);
        if (gas.compareTo(used) < 0) {
            throw new RpcError(-32000, "gas below the intrinsic gas " + used);
        }
        boolean create = to.length == 0;
        String target = create
                ? address(RlpEncoder.encode(new RlpList(RlpString.create(bytes(from)), RlpString.create(nonce))))
                : word(hex(to));
        sender.balance = sender.balance.subtract(value.add(used.multiply(price)));
        sender.nonce = sender.nonce.add(BigInteger.ONE);
        Account receiver = get(target);
        receiver.balance = receiver.balance.add(value);
        if (create) {
            // The data itself is stored as the code, whereas an EVM-style node runs it as init
            // code and stores what it returns.
            receiver.code = data;
        }

        String hash = hex(blake2b(sent));
        Map<String, Object> block = seal(hash);
        Map<String, Object> tx = new LinkedHashMap<>();
        tx.put("blockHash", block.get("hash"));
        tx.put("blockNumber", block.get("number"));
        tx.put("from", from);
        tx.put("to", create ? null : target);
        Map<String, Object> receipt = new LinkedHashMap<>(tx);
        tx.put("hash", hash);
        tx.put("value", quantity(value));
        tx.put("nonce", quantity(nonce));
        tx.put("gas", quantity(gas));
        tx.put("gasPrice", quantity(price));
        tx.put("input", hex(data));
        tx.put("timestamp", quantity(big(items.get(4))));
        transactions.put(hash, tx);
        receipt.put("transactionHash", hash);
        receipt.put("contractAddress", create ? target : null);
        receipt.put("gasUsed", quantity(used));
        // Every receipt reports success, since nothing can fail after the checks above.
        receipt.put("status", "0x1");
        receipts.put(hash, receipt);
        return hash;
    }

    /** Appends a block holding the transaction of txHash, or the genesis block for null. */
    private Map<String, Object> seal(String txHash) {
        byte[] parent = blocks.isEmpty() ? new byte[32] : bytes(blocks.get(blocks.size() - 1).get("hash"));
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("number", quantity(BigInteger.valueOf(blocks.size())));
        block.put("hash", hex(blake2b(txHash == null ? parent : org.bouncycastle.util.Arrays.concatenate(parent, bytes(txHash)))));
        block.put("parentHash", hex(parent));
        block.put("timestamp", quantity(BigInteger.valueOf(System.currentTimeMillis() / 1000)));
        block.put("totalDifficulty", quantity(BigInteger.valueOf(blocks.size() + 1))); // difficulty 1 a block
        block.put("transactions", txHash == null ? List.of() : List.of(txHash));
        blocks.add(block);
        return block;
    }

    private Map<String, Object> shortStats() {
        Map<String, Object> best = blocks.get(blocks.size() - 1);
        long timestamp = number(best.get("timestamp")).longValueExact();
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("bootBlock", "0");
        stats.put("genesisHash", blocks.get(0).get("hash"));
        stats.put("id", hex(blake2b(url().getBytes(StandardCharsets.UTF_8))));
        stats.put("timestampUTC", Instant.ofEpochSecond(timestamp).toString());
        stats.put("version", VERSION);
        stats.put("local", Map.of(
                "totalDifficulty", number(best.get("totalDifficulty")).toString(),
                "bestNumber", blocks.size() - 1,
                "bestBlockHash", best.get("hash")));
        stats.put("timestamp", timestamp);
        stats.put("network", Map.of("peerCount", String.valueOf(peers.size())));
        return stats;
    }

    /** Asks each peer for its short stats; one that can't be reached is not connected. */
    private List<Map<String, Object>> peerEntries() throws InterruptedException {
        List<Map<String, Object>> entries = new ArrayList<>();
        for (String peer : peers) {
            Map<?, ?> stats;
            try {
                HttpRequest post = HttpRequest.newBuilder(URI.create(peer)).POST(HttpRequest.BodyPublishers.ofString(
                        "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"priv_shortStats\"}")).build();
                String reply = http.send(post, HttpResponse.BodyHandlers.ofString()).body();
                stats = (Map<?, ?>) mapper.readValue(reply, Map.class).get("result");
            } catch (IOException e) {
                continue;
            }
            Map<?, ?> local = (Map<?, ?>) stats.get("local");
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("totalDifficulty", Long.parseLong((String) local.get("totalDifficulty")));
            entry.put("latestTimestamp", stats.get("timestamp"));
            entry.put("idShort", ((String) stats.get("id")).substring(0, 8));
            entry.put("latestTimestampUTC", stats.get("timestampUTC"));
            entry.put("blockNumber", local.get("bestNumber"));
            entry.put("version", stats.get("version"));
            entry.put("network", Map.of("remoteAddress", peer));
            entries.add(entry);
        }
        return entries;
    }

    /** The account of an address, made empty on first sight. */
    private Account get(Object address) {
        return accounts.computeIfAbsent(word(address), key -> new Account());
    }

    private static BigInteger intrinsicGas(byte[] data, boolean create) {
        long gas = create ? 221000 : 21000;
        for (byte b : data) {
            gas += b == 0 ? 4 : 64;
        }
        return BigInteger.valueOf(gas);
    }

    private static String word(Object hex) {
        String word = (String) hex;
        if (!word.matches("0x[0-9a-fA-F]{64}")) {
            throw new IllegalArgumentException("not a 32-byte word: " + word);
        }
        return word.toLowerCase();
    }

    private static String digits(Object hex) {
        String prefixed = (String) hex;
        if (!prefixed.startsWith("0x")) {
            throw new IllegalArgumentException("not 0x-prefixed: " + prefixed);
        }
        return prefixed.substring(2);
    }

    private static byte[] bytes(Object hex) {
        return HEX.parseHex(digits(hex));
    }

    private static BigInteger number(Object hex) {
        return new BigInteger(digits(hex), 16);
    }

    private static BigInteger big(RlpType item) {
        return ((RlpString) item).asPositiveBigInteger();
    }

    private static String quantity(BigInteger number) {
        return "0x" + number.toString(16);
    }

    private static String hex(byte[] bytes) {
        return "0x" + HEX.formatHex(bytes);
    }

    private static byte[] blake2b(byte[] input) {
        Blake2bDigest digest = new Blake2bDigest(256);
        digest.update(input, 0, input.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return hash;
    }
}
