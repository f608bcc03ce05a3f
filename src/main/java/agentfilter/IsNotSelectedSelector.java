/*
 * Sort key that puts the selected person first. It returns false for the selected person and true
 * for others, and false orders before true, so an ascending sort lists the selected person first.
 */
package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class IsNotSelectedSelector extends Lambda<Comparable<?>> implements Function1<Person, Comparable<?>> {
    public static final IsNotSelectedSelector instance = new IsNotSelectedSelector();

    IsNotSelectedSelector() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(Person it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return !it.isSelected();
    }
}
