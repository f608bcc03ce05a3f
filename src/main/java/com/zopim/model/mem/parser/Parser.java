/*
 * Base class whose instance methods forward unchanged to the static JsonParserUtil helpers, so
 * subclasses can call jsonString and the other helpers without a class prefix. Each method keeps
 * its helper's contract: a missing node or key gives the default, and an explicit JSON null gives
 * null.
 */
package com.zopim.model.mem.parser;

import org.json.JSONObject;

/**
 * Superclass for parsers.
 */

public class Parser {

    public boolean explicitlyNull(JSONObject node, String name) {
        return JsonParserUtil.explicitlyNull(node,name);
    }

    public Boolean jsonBool(JSONObject node, String name, Boolean defaultValue) {
        return JsonParserUtil.jsonBool(node, name, defaultValue);
    }

    public Double jsonDouble(JSONObject node, String name, Double defaultValue) {
        return JsonParserUtil.jsonDouble(node, name, defaultValue);
    }

    public Integer jsonInt(JSONObject node, String name, Integer defaultValue) {
        return JsonParserUtil.jsonInt(node, name, defaultValue);
    }

    public Long jsonLong(JSONObject node, String name, Long defaultValue) {
        return JsonParserUtil.jsonLong(node, name, defaultValue);
    }

    public String jsonString(JSONObject node, String name, String defaultValue) {
        return JsonParserUtil.jsonString(node, name, defaultValue);
    }

    public Long jsonTimestamp(JSONObject node, String name, Long defaultValue) {
        return JsonParserUtil.jsonTimestamp(node, name, defaultValue);
    }

}
