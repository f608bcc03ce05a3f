package variable;

import container.ContainerHandler;

/**
 * What Rox.register accepts: a container of remotely controlled flags.
 */
public interface RoxVariable extends ContainerHandler {
}
