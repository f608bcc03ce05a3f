package feedback;

/**
 * Fills a FeedbackTarget's fields from the component graph.
 */
public interface FeedbackInjector {
  void inject(FeedbackTarget target);
}
