/*
 * Receives named analytics events with varargs arguments, and string-valued properties.
 */
package app.support;

public interface Analytics {

    /**
     * Arguments are passed as a flat varargs list, for example key then value.
     */
    void logEvent(String event, Object...objects);

    void setProperty(String property, String valueAsString);
}
