package io.rollout.security;

/**
 * Checks the signature the server put on a configuration.
 */
public interface ISignatureVerifier {
    /**
     * @param data            the signed text
     * @param signatureBase64 the signature, base64 encoded
     */
    boolean verify(String data, String signatureBase64);
}
