package init;

import android.content.Context;

import java.util.List;

/**
 * Creates an instance of {@code T} from a context and lists the providers it depends on.
 *
 * @param <T> type of the created instance
 */
public interface ServiceProvider<T> {

  /**
   * Builds the instance; dependencies lists the providers that create may rely on.
   */
  T create(Context context);

  List<Class<? extends ServiceProvider<?>>> dependencies();
}
