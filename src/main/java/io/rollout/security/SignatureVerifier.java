/*
 * Loads an X.509 certificate's public key once from the class path and checks SHA256withRSA
 * signatures over the UTF-8 bytes of the signed text. A missing or unreadable certificate leaves
 * the key null. After that, verify logs an error and returns false on every call.
 */
package io.rollout.security;

import io.rollout.logging.Logging;
import io.rollout.utils.Base64;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;

/**
 * Verifies a configuration's SHA256withRSA signature against the feature-flag service's
 * certificate, read from the class path resource {@value #CERTIFICATE_RESOURCE} (PEM or DER).
 * Without that certificate no signature can be checked, so every signed configuration is
 * rejected.
 */
public class SignatureVerifier implements ISignatureVerifier {
    static final String CERTIFICATE_RESOURCE = "io/rollout/security/rox-certificate.pem";

    private final PublicKey publicKey;

    public SignatureVerifier() {
        this.publicKey = loadPublicKey();
    }

    private static PublicKey loadPublicKey() {
        ClassLoader loader = SignatureVerifier.class.getClassLoader();
        // getClassLoader may return null for the bootstrap loader; as with a missing resource, no
        // key is loaded then. try-with-resources accepts the null stream.
        try (InputStream in = loader != null ? loader.getResourceAsStream(CERTIFICATE_RESOURCE) : null) {
            if (in == null) {
                return null;
            }
            return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        } catch (Exception e) {
            Logging.getLogger().error("Failed to load the configuration signing certificate", e);
            return null;
        }
    }

    @Override
    public boolean verify(String data, String signatureBase64) {
        if (publicKey == null) {
            Logging.getLogger().error("No signing certificate: configuration signature can't be verified");
            return false;
        }
        if (data == null || signatureBase64 == null) {
            return false;
        }
        try {
            // A new Signature is made on each call, since a Signature object carries state from
            // initVerify through update to verify.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(publicKey);
            signature.update(data.getBytes(Charset.forName("UTF-8")));
            // Exceptions from decoding or verifying end in false below rather than propagating.
            return signature.verify(Base64.decode(signatureBase64, 0));
        } catch (Exception e) {
            Logging.getLogger().error("Failed to verify configuration signature", e);
            return false;
        }
    }
}
