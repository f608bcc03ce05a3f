/*
 * Assembles a sign-up request from form fields and orders one product, whose id comes from the app
 * configuration the factory holds. The static getInstance does not build a factory itself: it
 * returns the one supplied by the main dependency provider of ZendeskAuth.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.signup.SignupPayload;

import kotlin.collections.CollectionsKt;

public final class SignupPayloadFactory {
    public static final Companion Companion = new Companion();
    private final AppConfiguration app;

    public SignupPayloadFactory(AppConfiguration app) {
        super();
        this.app = app;
    }

    /**
     * The companion's factory, callable as a static method (the form the sign-up screen calls).
     */
    public static SignupPayloadFactory getInstance() {
        return Companion.getInstance();
    }

    public final SignupPayload create(String subdomain, String name, String email, String password, String phone, boolean marketingConsent) {
        // The subdomain fills both Account arguments, and the product list has exactly one entry,
        // built from app.getId().
        return new SignupPayload(new SignupPayload.Account(subdomain, subdomain), new SignupPayload.Owner(name, email, password), new SignupPayload.Address(phone), CollectionsKt.listOf(new SignupPayload.Product(this.app.getId())), marketingConsent);
    }

    public static final class Companion {
        private Companion() {
        }

        public final SignupPayloadFactory getInstance() {
            return ZendeskAuth.getInstance().getMainDependencyProvider().provideSignupPayloadFactory();
        }
    }

}
