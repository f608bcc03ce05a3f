/*
 * Chooses a Gson converter for each Retrofit body. Request bodies whose parameter carries
 * GsonSerializeNulls are written by a Gson that keeps null fields. All other request bodies and
 * every response use the default Gson.
 */
package com.zendesk.api2.adapter;

import com.google.gson.Gson;

import retrofit2.converter.gson.GsonConverterFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

class GsonConverterFactoryRouter extends Converter.Factory {

    private final Converter.Factory defaultFactory;
    private final Converter.Factory serializeNullsFactory;

    public GsonConverterFactoryRouter(Gson gson) {
        defaultFactory = GsonConverterFactory.create(gson);
        // newBuilder starts from the base Gson's configuration, so both converters share its type
        // adapters and naming strategy and differ only in writing nulls.
        serializeNullsFactory = GsonConverterFactory.create(gson.newBuilder().serializeNulls().create());
    }

    private boolean isSerializeNullsAnnotationPresent(Annotation[] parameterAnnotations) {
        for (Annotation annotation : parameterAnnotations) {
            if (annotation instanceof GsonSerializeNulls) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only parameter annotations are checked; a GsonSerializeNulls on the method itself does
        // not switch converters.
        if (isSerializeNullsAnnotationPresent(parameterAnnotations)) {
            return serializeNullsFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        } else {
            return defaultFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
        }
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // serializeNulls only changes how JSON is written, so responses never need the
        // null-writing variant.
        return defaultFactory.responseBodyConverter(type, annotations, retrofit);
    }

}
