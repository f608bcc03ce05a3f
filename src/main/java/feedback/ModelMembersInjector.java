package feedback;


public final class ModelMembersInjector {
  /**
   * Writes the field directly; it must be reachable from this package.
   */
  public static void injectService(FeedbackTarget instance, FeedbackViewModelContract service) {
    instance.feedbackScreenState = service;
  }
}
