package com.zendesk.toolkit.android.uisharedcomponents.tag;

import c3.Unit;

import m3.Function2;

import n3.Lambda;

/**
 * No-op default, so a close click works without a listener being set.
 */
final class DefaultOnCloseItemClickListener extends Lambda implements Function2<String, Integer, Unit> {

    public static final DefaultOnCloseItemClickListener INSTANCE = new DefaultOnCloseItemClickListener();

    DefaultOnCloseItemClickListener() {
        super(2);
    }

    @Override
    public Unit invoke(String tag, Integer position) {
        return Unit.INSTANCE;
    }
}
