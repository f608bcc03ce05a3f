package com.zendesk.toolkit.android.signin.flow.signup;

import java.util.concurrent.TimeUnit;

import n3.g_2;
import n3.l_2;

import v3.f_2;

public final class SubdomainValidator {

    private static final Companion Companion = new Companion(null);
    @Deprecated
    private static final f_2 SUBDOMAIN_REGEX = new f_2("[a-z0-9][a-z0-9\\-]+[a-z0-9]");

    private final SignupApiClient apiClient;

    public SubdomainValidator(SignupApiClient apiClient) {
        l_2.f(apiClient, "apiClient");
        this.apiClient = apiClient;
    }

    /**
     * Maps the API's boolean answer to AVAILABLE or TAKEN; only called once the local pattern
     * check has passed, so malformed input never reaches the server.
     */
    private rx.f_2<ValidationResult> isAvailable(final String domain, final String subdomain) {
        rx.f_2<ValidationResult> availability = this.apiClient.isSubdomainAvailable(domain, subdomain).x(isAvailable -> {
            l_2.e(isAvailable, "isAvailable");
            return isAvailable.booleanValue() ? ValidationResult.AVAILABLE : ValidationResult.TAKEN;
        });
        l_2.e(availability, "apiClient\n          .isS\u2026e) AVAILABLE else TAKEN }");
        return availability;
    }

    private boolean isValid(String subdomain) {
        return SUBDOMAIN_REGEX.a(subdomain);
    }

    public final rx.f_2<ValidationResult> isValid(rx.f_2<String> subdomainChanges) {
        l_2.f(subdomainChanges, "subdomainChanges");
        // Each new stream of text changes replaces the previous one, and any error anywhere in the
        // chain ends the stream with a single ERROR result.
        rx.f_2<ValidationResult> validationResults = subdomainChanges.H(changes -> {
            // Clears the shown result at once, then validates the input once it settles.
            rx.f_2<ValidationResult> clearedResults = changes.x((n4.f_2<String, ValidationResult>) s -> ValidationResult.CLEAR_VALIDATION);
            // Waits for 500 ms without typing before parsing, so a burst of keystrokes triggers at
            // most one check.
            rx.f_2<SignupUrlParts> urlParts = changes.k(500L, TimeUnit.MILLISECONDS).x(text -> {
                SignupUrlParts.Companion companion = SignupUrlParts.Companion;
                l_2.e(text, "it");
                return companion.parse(text);
            });
            return clearedResults.B(com.zendesk.toolkit.android.signin.R(parts -> {
                ValidationResult validationResult;
                // An empty subdomain reports EMPTY rather than INVALID, without a network call.
                if (parts.getSubdomain().length() == 0) {
                    validationResult = ValidationResult.EMPTY;
                } else {
                    if (isValid(parts.getSubdomain())) {
                        return isAvailable(parts.getDomain(), parts.getSubdomain());
                    }
                    validationResult = ValidationResult.INVALID;
                }
                return rx.f_2.u(validationResult);
            }));
        }).G(e -> ValidationResult.ERROR);
        l_2.e(validationResults, "subdomainChanges\n       \u2026 .onErrorReturn { ERROR }");
        return validationResults;
    }

    private static final class Companion {

        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final f_2 getSUBDOMAIN_REGEX() {
            return SubdomainValidator.SUBDOMAIN_REGEX;
        }
    }
}
