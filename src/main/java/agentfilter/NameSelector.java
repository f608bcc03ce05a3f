package agentfilter;

import com.zendesk.toolkit.android.uisharedcomponents.people.Person;

import functions.Function1;
import runtime.LambdaBase;
import runtime.NullChecks;

/**
 * Secondary sort key: the person's name in natural string order.
 */
final class NameSelector extends LambdaBase<Comparable<?>> implements Function1<Person, Comparable<?>> {
    public static final NameSelector instance = new NameSelector();

    NameSelector() {
        super(1);
    }

    @Override
    public final Comparable<?> invoke(Person it) {
        NullChecks.checkParameter(it, "it");
        return it.getName();
    }
}
