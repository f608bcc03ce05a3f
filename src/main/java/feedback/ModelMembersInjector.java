package feedback;

import injection.MembersInjector;

public final class ModelMembersInjector implements MembersInjector<FeedbackTarget> {
  /**
   * Writes the field directly; it must be reachable from this package.
   */
  public static void injectService(FeedbackTarget instance, FeedbackViewModelContract service) {
    instance.viewModel = service;
  }
}
