/*
 * Null-aware checks for emptiness, character-by-character equality of CharSequences, and object
 * equality.
 */
package app.support;

public final class Comparisons {

    public static boolean isNullOrEmpty(CharSequence chars) {
        return chars == null || chars.length() == 0;
    }

    public static boolean contentEquals(CharSequence charSequence1, CharSequence charSequence2) {
        // The same reference, including both arguments being null, counts as equal.
        if (charSequence1 == charSequence2) {
            return true;
        } else if (charSequence1 != null && charSequence2 != null) {
            if (charSequence1.length() != charSequence2.length()) {
                return false;
            } else {
                for (int i = 0; i < charSequence1.length(); i++) {
                    if (charSequence1.charAt(i) != charSequence2.charAt(i)) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Convenience method for doing a null safe equality check
     */
    public static boolean equalsNullSafe(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        } else if (o2 == null) {
            return false;
        } else {
            // Relies on o1's equals, so an asymmetric equals can give a different answer with the
            // arguments swapped.
            return o1.equals(o2);
        }
    }
}
