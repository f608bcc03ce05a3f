package container;

/**
 * What Core.register accepts: a container whose flags are registered by Register.
 */
public interface ContainerHandler extends Container {
}
