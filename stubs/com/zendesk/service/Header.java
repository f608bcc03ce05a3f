/* Stand-in for the maker's java-common library (com.zendesk.service), which no registry here
 * serves: one HTTP response header (name and value) as listed by ErrorResponse. */
package com.zendesk.service;

public class Header {

    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
