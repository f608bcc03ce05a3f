/*
 * Dagger factory for FileNameResolver: get reads the context provider and builds a new resolver on
 * every call, while newInstance skips the provider.
 */
package attachments;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class FileNameResolverFactory implements Factory<FileNameResolver> {
  private final Provider<Context> contextProvider;

  public FileNameResolverFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static FileNameResolverFactory create(Provider<Context> contextProvider) {
    return new FileNameResolverFactory(contextProvider);
  }

  public static FileNameResolver newInstance(Context context) {
    return new FileNameResolver(context);
  }

  @Override
  public FileNameResolver get() {
    return newInstance(contextProvider.get());
  }
}
