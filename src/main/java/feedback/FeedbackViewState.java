/*
 * Closed set of states the feedback form renders: the spinner's type list, the input state,
 * success or an error. The base constructor is private, so only the nested classes can extend it.
 * The data-carrying states define value equality, so two states with the same contents compare
 * equal. SuccessState has no fields and is one shared instance.
 */
package feedback;

import com.zendesk.service.ErrorResponse;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * States the feedback form renders.
 */
public abstract class FeedbackViewState {

    /**
     * Private, so the four nested classes are the only possible states.
     */
    private FeedbackViewState() {
    }

    /**
     * The feedback types to offer in the spinner.
     */
    public static final class TypesLoaded extends FeedbackViewState {
        private final List<FeedbackType> types;

        public TypesLoaded(List<FeedbackType> types) {
            // Fails at construction on a null list, naming the parameter, so getTypes and hashCode
            // never see null.
            Intrinsics.checkNotNullParameter(types, "types");
            this.types = types;
        }

        public final List<FeedbackType> getTypes() {
            return this.types;
        }

        @Override
        public boolean equals(Object other) {
            // Intrinsics.areEqual is a null-tolerant equals; two TypesLoaded are equal when their
            // lists are equal element by element.
            return this == other || (other instanceof TypesLoaded && Intrinsics.areEqual(this.types, ((TypesLoaded) other).types));
        }

        @Override
        public int hashCode() {
            // Uses the list's hash, which matches equals; no null guard is needed because the
            // constructor rejects null.
            return this.types.hashCode();
        }

        @Override
        public String toString() {
            return "TypesLoaded(types=" + this.types + ')';
        }
    }

    /**
     * The form's input state: the rating to describe, whether submit may be pressed, and whether
     * a submission is in flight.
     */
    public static final class SubmittingState extends FeedbackViewState {
        private final int rating;
        private final boolean showSubmit;
        /**
         * True while a submission is in flight, separate from showSubmit, which only decides
         * whether the submit control is offered.
         */
        private final boolean submit;

        public SubmittingState(int rating, boolean showSubmit, boolean submit) {
            this.rating = rating;
            this.showSubmit = showSubmit;
            this.submit = submit;
        }

        public final int getRating() {
            return this.rating;
        }

        public final boolean getShowSubmit() {
            return this.showSubmit;
        }

        public final boolean getSubmit() {
            return this.submit;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof SubmittingState))
                return false;
            SubmittingState that = (SubmittingState) other;
            // Every field is a primitive, so == compares them all, and all three must match.
            return this.rating == that.rating && this.showSubmit == that.showSubmit && this.submit == that.submit;
        }

        @Override
        public int hashCode() {
            // Combines the fields with the 31 multiplier, consistent with equals. Example: rating
            // 4, showSubmit true (1231), submit false (1237) gives (4*31+1231)*31+1237 = 43242.
            int result = Integer.hashCode(this.rating);
            result = result * 31 + Boolean.hashCode(this.showSubmit);
            result = result * 31 + Boolean.hashCode(this.submit);
            return result;
        }

        @Override
        public String toString() {
            return "SubmittingState(rating=" + this.rating + ", showSubmit=" + this.showSubmit + ", submit=" + this.submit + ')';
        }
    }

    /**
     * The feedback request was created.
     */
    public static final class SuccessState extends FeedbackViewState {
        /**
         * No equals override, so comparisons use identity. That holds because the private
         * constructor allows only this one instance.
         */
        public static final SuccessState INSTANCE = new SuccessState();

        private SuccessState() {
        }

        @Override
        public String toString() {
            return "SuccessState";
        }
    }

    /**
     * Submitting failed; error is null when there was no request provider to send with.
     */
    public static final class ErrorState extends FeedbackViewState {
        private final ErrorResponse error;

        public ErrorState(ErrorResponse error) {
            // error may be null, as the class comment says.
            this.error = error;
        }

        /**
         * Default-argument form: bit 0 of mask set means error takes its default, null.
         */
        public ErrorState(ErrorResponse error, int mask, DefaultConstructorMarker marker) {
            // Kotlin default-argument form. With mask 1 the result is ErrorState(null) whatever
            // error is passed; with mask 0 the given error is kept. The marker only sets the
            // signature apart.
            this((mask & 1) != 0 ? null : error);
        }

        public final ErrorResponse getError() {
            return this.error;
        }

        @Override
        public boolean equals(Object other) {
            return this == other || (other instanceof ErrorState && Intrinsics.areEqual(this.error, ((ErrorState) other).error));
        }

        @Override
        public int hashCode() {
            // A null error hashes to 0, matching the null-tolerant equals above.
            return this.error == null ? 0 : this.error.hashCode();
        }

        @Override
        public String toString() {
            return "ErrorState(error=" + this.error + ')';
        }
    }
}
