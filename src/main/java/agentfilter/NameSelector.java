/*
 * Secondary sort key returning the person's name. People with the same selection flag are ordered
 * by the natural String order of their names, which is case-sensitive.
 */
package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

final class NameSelector extends Lambda<Comparable<?>> implements Function1<Person, Comparable<?>> {
    public static final NameSelector instance = new NameSelector();

    NameSelector() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(Person it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getName();
    }
}
