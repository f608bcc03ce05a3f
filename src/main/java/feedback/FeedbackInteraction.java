/*
 * Models the three inputs the feedback form sends to its view model as immutable value objects.
 * The private constructor lets only the nested classes extend FeedbackInteraction, so a receiver
 * can branch over TypesRequested, RatingInput and SubmitInput alone. The two classes that carry
 * data compare, hash and print by all their fields, so two inputs with the same values are equal.
 */
package feedback;

import kotlin.jvm.internal.Intrinsics;

/**
 * User interactions of the feedback form.
 */
public abstract class FeedbackInteraction {

    private FeedbackInteraction() {
    }

    /**
     * The form wants the list of feedback types.
     */
    public static final class TypesRequested extends FeedbackInteraction {
        /**
         * TypesRequested has no fields and a private constructor, so this instance is the only one
         * and can be compared by identity.
         */
        public static final TypesRequested INSTANCE = new TypesRequested();

        private TypesRequested() {
        }

        @Override
        public String toString() {
            return "TypesRequested";
        }
    }

    /**
     * The rating or the comment changed.
     */
    public static final class RatingInput extends FeedbackInteraction {
        private final String description;
        private final int rating;

        public RatingInput(String description, int rating) {
            // A null description is rejected here with an exception naming the parameter, so
            // getDescription never returns null.
            Intrinsics.checkNotNullParameter(description, "description");
            this.description = description;
            this.rating = rating;
        }

        public final String getDescription() {
            return this.description;
        }

        public final int getRating() {
            return this.rating;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof RatingInput))
                return false;
            RatingInput that = (RatingInput) other;
            return Intrinsics.areEqual(this.description, that.description) && this.rating == that.rating;
        }

        @Override
        public int hashCode() {
            // For description "a" (hash 97) and rating 3 this gives 97*31+3 = 3010.
            return this.description.hashCode() * 31 + Integer.hashCode(this.rating);
        }

        @Override
        public String toString() {
            return "RatingInput(description=" + this.description + ", rating=" + this.rating + ')';
        }
    }

    /**
     * The user pressed submit; typeIndex is the position picked in the type spinner.
     */
    public static final class SubmitInput extends FeedbackInteraction {
        private final int typeIndex;
        private final String description;
        private final int rating;

        /**
         * typeIndex and rating are stored as given, so a -1 position or a rating of 0 reaches the
         * receiver unchanged.
         */
        public SubmitInput(int typeIndex, String description, int rating) {
            Intrinsics.checkNotNullParameter(description, "description");
            this.typeIndex = typeIndex;
            this.description = description;
            this.rating = rating;
        }

        public final int getTypeIndex() {
            return this.typeIndex;
        }

        public final String getDescription() {
            return this.description;
        }

        public final int getRating() {
            return this.rating;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof SubmitInput))
                return false;
            SubmitInput that = (SubmitInput) other;
            return this.typeIndex == that.typeIndex && Intrinsics.areEqual(this.description, that.description)
                    && this.rating == that.rating;
        }

        @Override
        public int hashCode() {
            // For typeIndex 1, description "a" and rating 5: 1*31+97 = 128, then 128*31+5 = 3973.
            int result = Integer.hashCode(this.typeIndex);
            result = result * 31 + this.description.hashCode();
            result = result * 31 + Integer.hashCode(this.rating);
            return result;
        }

        @Override
        public String toString() {
            return "SubmitInput(typeIndex=" + this.typeIndex + ", description=" + this.description + ", rating=" + this.rating + ')';
        }
    }
}
