/*
 * A no-op Kotlin function of a tag string and a position that returns Unit, so a tag list has a
 * close-click listener before any other is set.
 */
package com.zendesk.toolkit.android.uisharedcomponents.tag;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

final class DefaultOnCloseItemClickListener extends Lambda<Unit> implements Function2<String, Integer, Unit> {

    public static final DefaultOnCloseItemClickListener INSTANCE = new DefaultOnCloseItemClickListener();

    DefaultOnCloseItemClickListener() {
        super(2);
    }

    @Override
    public Unit invoke(String tag, Integer position) {
        return Unit.INSTANCE;
    }
}
