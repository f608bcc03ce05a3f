/*
 * A no-op one-argument Kotlin function that takes a Person and returns Unit, so a people list has
 * a listener before any other is set.
 */
package com.zendesk.toolkit.android.uisharedcomponents.people;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class DefaultOnItemSelectedListener extends Lambda<Unit> implements Function1<Person, Unit> {

    public static final DefaultOnItemSelectedListener INSTANCE = new DefaultOnItemSelectedListener();

    DefaultOnItemSelectedListener() {
        super(1);
    }

    @Override
    public Unit invoke(Person person) {
        return Unit.INSTANCE;
    }
}
