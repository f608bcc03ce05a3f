/*
 * Pairs an object of type T with two values of type E, its previous state and its new state, for
 * one change. No field is checked for null, and each can be replaced after construction through
 * its setter.
 */
package com.zopim.model.dto;

public class ListUpdate<T, E> {

    private T mObject;
    private E mPreviousState;
    private E mNewState;

    public ListUpdate(T object, E previousState, E newState) {
        this.mObject = object;
        this.mPreviousState = previousState;
        this.mNewState = newState;
    }

    public E getNewState() {
        return this.mNewState;
    }

    public T getObject() {
        return this.mObject;
    }

    public E getPreviousState() {
        return this.mPreviousState;
    }

    public void setNewState(E newState) {
        this.mNewState = newState;
    }

    public void setObject(T object) {
        this.mObject = object;
    }

    public void setPreviousState(E previousState) {
        this.mPreviousState = previousState;
    }
}
