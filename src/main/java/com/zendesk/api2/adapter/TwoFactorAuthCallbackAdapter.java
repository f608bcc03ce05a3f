package com.zendesk.api2.adapter;

import com.zendesk.api2.SecondFactorErrorResponse;
import com.zendesk.service.RetrofitErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapts an {@link retrofit2.Callback} to a {@link ZendeskCallback} converting errors as it goes
 *
 * @param <E> retrofit return type
 * @param <F> the return type we're interested in
 * @see {@link #DEFAULT_EXTRACTOR} and {@link RequestExtractor}
 */
public class TwoFactorAuthCallbackAdapter<E, F> implements Callback<E> {

    /**
     * Held weakly so a pending call does not keep the caller alive; if it has been collected,
     * results are dropped silently.
     */
    private final WeakReference<ZendeskCallback<F>> callback;

    private final RequestExtractor<E, F> extractor;

    public TwoFactorAuthCallbackAdapter(ZendeskCallback<F> callback, RequestExtractor<E, F> extractor) {
        this.callback = new WeakReference<>(callback);
        this.extractor = extractor;
    }

    public TwoFactorAuthCallbackAdapter(ZendeskCallback<F> callback) {
        // The unchecked cast is only sound when E and F are the same type, as the default
        // extractor returns its input.
        this(callback, (RequestExtractor<E, F>) DEFAULT_EXTRACTOR);
    }

    @Override
    public void onFailure(Call<E> call, Throwable t) {
        ZendeskCallback<F> tzendeskCallback = callback.get();
        if (tzendeskCallback != null) {
            tzendeskCallback.onError(RetrofitErrorResponse.throwable(t));
        }
    }

    @Override
    public void onResponse(Call<E> call, Response<E> response){
        ZendeskCallback<F> tzendeskCallback = callback.get();
        if (tzendeskCallback != null) {
            // A 202 means a second factor is required, so it is reported through onError before
            // the body is extracted.
            if (response.code() == 202) {
                tzendeskCallback.onError(new SecondFactorErrorResponse(response));
            } else if (response.isSuccessful()) {
                // Any other 2xx code reaches onSuccess; the body is passed to the extractor as is.
                tzendeskCallback.onSuccess(extractor.extract(response.body()));
            } else {
                tzendeskCallback.onError(RetrofitErrorResponse.response(response));
            }
        }
    }

    protected static final RequestExtractor DEFAULT_EXTRACTOR = new DefaultExtractor();

    static final class DefaultExtractor<E> implements RequestExtractor<E, E> {
        @Override
        public E extract(E input) {
            return input;
        }
    }

    /**
     * Implement this to define how the response data is extracted.
     *
     * @param <E> the response data from Retrofit
     * @param <F> the data type that will be returned
     */
    public interface RequestExtractor<E, F> {
        public F extract(E input);
    }
}
