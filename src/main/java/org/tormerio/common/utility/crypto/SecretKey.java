package org.tormerio.common.utility.crypto;

import javax.annotation.Nonnull;

import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/**
 * An Ed25519 private key, which signs transactions locally.
 */
public class SecretKey {
    private final Ed25519PrivateKeyParameters key;

    /**
     * @param privateKey the 32-byte Ed25519 private key
     * @throws IllegalArgumentException if privateKey is not 32 long
     */
    public SecretKey(@Nonnull byte[] privateKey) {
        this.key = new Ed25519PrivateKeyParameters(privateKey);
    }

    /**
     * @return the 32-byte public key that verifies this key's signatures
     */
    public byte[] getPublicKey() {
        // The public key is derived again from the private key on each call.
        return key.generatePublicKey().getEncoded();
    }

    /**
     * @return the 64-byte Ed25519 signature of message
     */
    public byte[] sign(@Nonnull byte[] message) {
        // Each call gets its own signer, so signing keeps no state between calls or threads.
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, key);
        signer.update(message, 0, message.length);
        // Ed25519 is deterministic: the same key and message always give the same signature.
        return signer.generateSignature();
    }
}
