/*
 * An immutable signup request. It combines account, owner, address and product details with a
 * marketing opt-in flag. SignupPayload and each nested class define value equality: two objects
 * are equal when all their fields are equal, and hashCode is built from the same fields so equal
 * objects hash alike. Because of that, the payloads can be compared or stored in hash-based
 * collections.
 */
package com.zendesk.api2.model.signup;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class SignupPayload {

    private final Account account;
    private final Owner owner;
    private final Address address;
    private final List<Product> products;
    /**
     * Written to JSON as optInMarketing, not under the field's own name.
     */
    @SerializedName("optInMarketing") private final boolean marketingConsent;

    /**
     * Constructor.
     *
     * @param account          The payload account details.
     * @param owner            The payload owner details.
     * @param address          The payload address details.
     * @param products         The payload products details.
     * @param isMarketingOptIn The user opts in to receive marketing information.
     */
    public SignupPayload(Account account, Owner owner, Address address, List<Product> products,
                         boolean isMarketingOptIn) {
        // References are stored as given. The products list is not copied.
        this.account = account;
        this.owner = owner;
        this.address = address;
        this.products = products;
        this.marketingConsent = isMarketingOptIn;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means a subclass instance is never equal to a SignupPayload.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SignupPayload that = (SignupPayload) obj;

        // Calls equals directly on this object's fields, so account, owner, address and products
        // must be non-null here, or a NullPointerException is thrown. List equality is
        // order-sensitive, so the same products in a different order do not match.
        return account.equals(that.account)
                && owner.equals(that.owner)
                && address.equals(that.address)
                && products.equals(that.products)
                && marketingConsent == that.marketingConsent;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields and uses the same five values as equals. This keeps
        // equal payloads on equal hash codes.
        return Objects.hash(account, owner, address, products, marketingConsent);
    }

    /**
     * The account's name and subdomain. Equality requires both to match, and neither may be null
     * when equals runs.
     */
    public static class Account {
        private final String name;
        private final String subdomain;

        public Account(String name, String subdomain) {
            this.name = name;
            this.subdomain = subdomain;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Account account = (Account) obj;

            return name.equals(account.name) && subdomain.equals(account.subdomain);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, subdomain);
        }
    }

    public static class Owner {
        private final String name;
        private final String email;
        private final String password;

        public Owner(String name, String email, String password) {
            this.name = name;
            this.email = email;
            this.password = password;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Owner owner = (Owner) obj;

            // All three fields count, password included. Two owners that differ only in password
            // are not equal.
            return name.equals(owner.name) && email.equals(owner.email) && password.equals(owner.password);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, email, password);
        }
    }

    /**
     * Only the phone number is carried, and it alone decides equality.
     */
    public static class Address {
        private final String phone;

        public Address(String phone) {
            this.phone = phone;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Address address = (Address) obj;

            return phone.equals(address.phone);
        }

        @Override
        public int hashCode() {
            return Objects.hash(phone);
        }
    }

    /**
     * Identified only by its name. Two products with the same name are equal.
     */
    public static class Product {
        private final String name;

        public Product(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Product product = (Product) obj;

            return name.equals(product.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }
}
