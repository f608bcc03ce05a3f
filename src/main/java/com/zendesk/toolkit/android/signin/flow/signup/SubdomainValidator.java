/*
 * Turns a stream of typed signup address text into a stream of validation states for the subdomain
 * field. isValid shares the input between two branches. One emits CLEAR_VALIDATION on every
 * change. The other waits for 500 ms of quiet, parses the text into SignupUrlParts, checks the
 * subdomain against SUBDOMAIN_REGEX and only then asks SignupApiClient whether it is free. Any
 * error ends the stream with a single ERROR.
 */
package com.zendesk.toolkit.android.signin.flow.signup;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;

public final class SubdomainValidator {

    private static final Companion Companion = new Companion(null);
    @Deprecated
    private static final Regex SUBDOMAIN_REGEX = new Regex("[a-z0-9][a-z0-9\\-]+[a-z0-9]");

    private final SignupApiClient apiClient;

    public SubdomainValidator(SignupApiClient apiClient) {
        Intrinsics.checkNotNullParameter(apiClient, "apiClient");
        this.apiClient = apiClient;
    }

    private rx.Observable<ValidationResult> isAvailable(final String domain, final String subdomain) {
        // Maps the client's Boolean answer to AVAILABLE when true and TAKEN when false.
        rx.Observable<ValidationResult> availability = this.apiClient.isSubdomainAvailable(domain, subdomain).map(isAvailable -> {
            Intrinsics.checkNotNullExpressionValue(isAvailable, "isAvailable");
            return isAvailable.booleanValue() ? ValidationResult.AVAILABLE : ValidationResult.TAKEN;
        });
        Intrinsics.checkNotNullExpressionValue(availability, "apiClient\n          .isS\u2026e) AVAILABLE else TAKEN }");
        return availability;
    }

    private boolean isValid(String subdomain) {
        return SUBDOMAIN_REGEX.matches(subdomain);
    }

    public final rx.Observable<ValidationResult> isValid(rx.Observable<String> subdomainChanges) {
        Intrinsics.checkNotNullParameter(subdomainChanges, "subdomainChanges");
        // publish lets both branches below share one subscription to subdomainChanges instead of
        // subscribing to the source twice.
        rx.Observable<ValidationResult> validationResults = subdomainChanges.publish(changes -> {
            // Clears the shown result at once, then validates the input once it settles.
            rx.Observable<ValidationResult> clearedResults = changes.map((rx.functions.Func1<String, ValidationResult>) s -> ValidationResult.CLEAR_VALIDATION);
            // debounce emits only after 500 ms without new text, so typing "acme" quickly yields
            // four CLEAR_VALIDATION values but only one parse and one lookup.
            rx.Observable<SignupUrlParts> urlParts = changes.debounce(500L, TimeUnit.MILLISECONDS).map(text -> {
                Intrinsics.checkNotNullExpressionValue(text, "it");
                return SignupUrlParts.Companion.parse(text);
            });
            // switchMap drops a pending availability lookup as soon as newer settled text arrives,
            // so a late answer for old text cannot replace the current state.
            return clearedResults.mergeWith(urlParts.switchMap(parts -> {
                ValidationResult validationResult;
                // An empty subdomain gives EMPTY, a regex match goes to the server, and anything
                // else is INVALID without a network call.
                if (parts.getSubdomain().length() == 0) {
                    validationResult = ValidationResult.EMPTY;
                } else {
                    if (isValid(parts.getSubdomain())) {
                        return isAvailable(parts.getDomain(), parts.getSubdomain());
                    }
                    validationResult = ValidationResult.INVALID;
                }
                return rx.Observable.just(validationResult);
            }));
        }).onErrorReturn(e -> ValidationResult.ERROR);
        Intrinsics.checkNotNullExpressionValue(validationResults, "subdomainChanges\n       \u2026 .onErrorReturn { ERROR }");
        return validationResults;
    }

    private static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Regex getSUBDOMAIN_REGEX() {
            return SubdomainValidator.SUBDOMAIN_REGEX;
        }
    }
}
