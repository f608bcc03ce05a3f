package feedback;

/**
 * Fills a FeedbackFragment's fields from the component graph.
 */
public interface FeedbackInjector {
  void inject(FeedbackFragment target);
}
