/*
 * Remote configuration holding a Double variant, tagged with the DOUBLE type for its base classes.
 */
package io.rollout.remoteconfiguration.types;

import io.rollout.remoteconfiguration.RemoteConfiguration;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;

public class RoxConfigurationDouble extends RemoteConfiguration<Double> {

    /**
     * The variant goes to the superclass as given, with no null check here.
     */
    public RoxConfigurationDouble(Double variant) {
        super(variant, RemoteConfigurationBase.Type.DOUBLE);
    }
}
