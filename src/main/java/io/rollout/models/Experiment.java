/*
 * Holds an experiment's key, name, active flag and tags. toString appends " - " and the key to
 * Object's default class@hash string.
 */
package io.rollout.models;

import java.util.Set;

public class Experiment {

    private final String key;
    private String       name;
    private Boolean      active;
    private Set<String>  tags;

    public Experiment(String key, String name, Boolean active, Set<String> tags) {
        this.key = key;
        this.name = name;
        this.active = active;
        this.tags = tags;
    }

    @Override
    public String toString() {
        return String.format("%s - %s", super.toString(), key);
    }
}
