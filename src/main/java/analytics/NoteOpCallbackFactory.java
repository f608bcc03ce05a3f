package analytics;

import dagger.internal.Preconditions;
import operatinghours.NoteOpCallback;

public final class NoteOpCallbackFactory {
  public static NoteOpCallback provideNoteOpCallback(AnalyticsModule instance) {
    return Preconditions.checkNotNull(instance.provideNoteOpCallback());
  }
}
