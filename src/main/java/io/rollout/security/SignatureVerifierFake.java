/*
 * Returns true for every input, nulls included, so no configuration is ever rejected for its
 * signature.
 */
package io.rollout.security;

/**
 * Accepts every configuration: used when signature checking is off (roxy, platform keys, or the
 * option to disable it).
 */
public class SignatureVerifierFake implements ISignatureVerifier {
    public SignatureVerifierFake() {
    }

    @Override
    public boolean verify(String data, String signatureBase64) {
        return true;
    }
}
