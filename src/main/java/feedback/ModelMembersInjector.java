/*
 * Field-injection helper that writes the view model into the fragment's viewModel field.
 */
package feedback;


public final class ModelMembersInjector {
  public static void injectViewModel(FeedbackFragment instance, FeedbackViewModelContract viewModel) {
    instance.viewModel = viewModel;
  }
}
