package configstore;

import java.io.Serializable;
import java.util.List;

/**
 * Identifies objects that are "configurations" for use by the rest of the SDK.
 */
public interface Configuration extends Serializable {
	/**
	 * Each configuration can carry nested configurations; callers should not assume the list is
	 * non-null.
	 */
	List<Configuration> getConfigurations();
}
