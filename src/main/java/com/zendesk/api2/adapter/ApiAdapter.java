package com.zendesk.api2.adapter;

/**
 * Creates the Retrofit services of one API host.
 */
public interface ApiAdapter {
    <T> T create(Class<T> tClass);
}
