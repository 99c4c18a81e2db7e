package org.tormerio;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.bouncycastle.crypto.digests.Blake2bDigest;
import org.bouncycastle.util.Arrays;
import org.tormerio.base.util.ByteUtil;
import org.tormerio.common.types.ImmutableBytes;
import org.tormerio.common.types.Word32;
import org.tormerio.common.utility.crypto.SecretKey;
import org.web3j.rlp.RlpEncoder;
import org.web3j.rlp.RlpList;
import org.web3j.rlp.RlpString;
import org.web3j.rlp.RlpType;

/**
 * Encodes a transaction as the node takes it and signs it with a SecretKey.
 */
public class TransactionEncoder {
    /**
     * The type is the eighth and last of the signed fields.
     */
    private static final byte TRANSACTION_TYPE = 0x01;

    /**
     * RLP list of nonce, to, value, data, timestamp, gas, gasPrice and type, then the public key
     * and the Ed25519 signature of the Blake2b-256 hash of those eight.
     * @param to address going to, null for a contract creation
     * @param timestamp in microseconds
     * @return the bytes to send with aion_sendSignedTransaction
     */
    public static byte[] encodeSign(Word32 to, @Nonnull BigInteger value, @Nonnull ImmutableBytes data,
            @Nonnull BigInteger nonce, @Nonnull BigInteger timestamp, long gas, long gasPrice,
            @Nonnull SecretKey key) {
        // The list has to be mutable, because the signature item is appended after hashing.
        List<RlpType> items = new ArrayList<>(List.of(
                RlpString.create(nonce),
                RlpString.create(to == null ? ByteUtil.EMPTY_BYTE_ARRAY : to.toBytes()),
                RlpString.create(value),
                RlpString.create(data.toBytes()),
                RlpString.create(timestamp),
                RlpString.create(gas),
                RlpString.create(gasPrice),
                RlpString.create(TRANSACTION_TYPE)));

        // Only the eight fields are hashed. Items added after this line do not change the message.
        byte[] message = RlpEncoder.encode(new RlpList(items));
        // The digest size is in bits: 256 bits fill the 32-byte hash below.
        Blake2bDigest digest = new Blake2bDigest(256);
        digest.update(message, 0, message.length);
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);

        // The key and signature go in as one RLP string of 32 + 64 = 96 bytes, placed after the
        // eight fields.
        items.add(RlpString.create(Arrays.concatenate(key.getPublicKey(), key.sign(hash))));
        return RlpEncoder.encode(new RlpList(items));
    }
}
