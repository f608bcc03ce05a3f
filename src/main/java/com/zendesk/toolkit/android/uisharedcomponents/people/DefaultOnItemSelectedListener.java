package com.zendesk.toolkit.android.uisharedcomponents.people;

import c3.Unit;

import m3.Function1;

import n3.Lambda;

/**
 * No-op default, so the adapter can invoke the listener without a null check.
 */
final class DefaultOnItemSelectedListener extends Lambda implements Function1<Person, Unit> {

    public static final DefaultOnItemSelectedListener INSTANCE = new DefaultOnItemSelectedListener();

    DefaultOnItemSelectedListener() {
        super(1);
    }

    @Override
    public Unit invoke(Person person) {
        return Unit.INSTANCE;
    }
}
