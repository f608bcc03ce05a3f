package com.zopim.model.dto;

/**
 * <p>
 * Class interface describing object which is transport between layers.
 * </p>
 *
 * <p>Transport objects represents one layer structures copied (deep copy) to other
 * layers to be able work with unmodifiable data.
 * </p>
 *
 * <p>Any implementation of this interface have to return new instance of the object with
 * equivalent values to the object from which method {@link Dto#copy()} was called.
 *
 */
public interface Dto<T> {

    /**
     * Must return a new instance with equal values, so callers can change the copy without
     * touching the source object.
     */
    T copy();
}
