package container;

/**
 * An object whose RoxFlag fields are registered under a namespace (see
 * io.rollout.configuration.Register, which reads the fields by reflection).
 */
public interface Container {
}
