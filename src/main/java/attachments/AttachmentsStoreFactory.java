/*
 * Dagger factory for AttachmentsStore. It keeps one provider per constructor argument, and on each
 * get it pulls a context, the dispatchers and a file-name resolver from them and builds a store.
 * create wraps the providers into a factory; newInstance builds a store directly from ready
 * values.
 */
package attachments;

import android.content.Context;

import coroutines.Dispatchers;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AttachmentsStoreFactory implements Factory<AttachmentsStore> {
  private final Provider<Context> contextProvider;
  private final Provider<Dispatchers> dispatchersProvider;
  private final Provider<FileNameResolver> fileNameResolverProvider;

  public AttachmentsStoreFactory(Provider<Context> contextProvider,
      Provider<Dispatchers> dispatchersProvider,
      Provider<FileNameResolver> fileNameResolverProvider) {
    this.contextProvider = contextProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.fileNameResolverProvider = fileNameResolverProvider;
  }

  public static AttachmentsStoreFactory create(Provider<Context> contextProvider,
      Provider<Dispatchers> dispatchersProvider,
      Provider<FileNameResolver> fileNameResolverProvider) {
    return new AttachmentsStoreFactory(contextProvider, dispatchersProvider, fileNameResolverProvider);
  }

  public static AttachmentsStore newInstance(Context context, Dispatchers dispatchers,
      FileNameResolver fileNameResolver) {
    return new AttachmentsStore(context, dispatchers, fileNameResolver);
  }

  @Override
  public AttachmentsStore get() {
    // Nothing is cached: every get makes a new store and calls each provider again, so keeping a
    // single instance is up to whatever wraps this factory.
    return newInstance(contextProvider.get(), dispatchersProvider.get(), fileNameResolverProvider.get());
  }
}
