/*
 * A null name never matches and a null namespace matches everything. The empty namespace matches
 * only names without a dot. Otherwise the name must start with the namespace plus a dot, so app
 * matches app.flag but not application.flag.
 */
package io.rollout.utils;

/**
 * Tells whether a registered name ("namespace.name", or a bare name for the "" namespace) belongs
 * to a namespace.
 */
public class NamespaceFilter {
    public boolean isEntityInNamespace(String namespace, String name) {
        if (name == null) {
            return false;
        }
        if (namespace == null) {
            return true;
        }
        if (namespace.isEmpty()) {
            return name.indexOf('.') < 0;
        }
        return name.startsWith(namespace + ".");
    }
}
