package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import functions.Function1;
import runtime.LambdaBase;
import runtime.NullChecks;

/**
 * Sort key that puts selected people first, since false orders before true.
 */
final class IsNotSelectedSelector extends LambdaBase<Comparable<?>> implements Function1<Person, Comparable<?>> {
    public static final IsNotSelectedSelector instance = new IsNotSelectedSelector();

    IsNotSelectedSelector() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(Person it) {
        NullChecks.checkParameter(it, "it");
        return !it.isSelected();
    }
}
