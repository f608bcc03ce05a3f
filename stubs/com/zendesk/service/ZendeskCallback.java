/* Stand-in for the maker's java-common library (com.zendesk.service), which no registry here
 * serves: the callback type the app's api2 task code and the feedback screen answer through. */
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
