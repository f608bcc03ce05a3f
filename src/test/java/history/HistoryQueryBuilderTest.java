/*
 * Checks HistoryQueryBuilder.buildQuery(text, agent, tags, from, to). Blank or null parts are left
 * out and the rest are joined with AND. Text is trimmed and put in parentheses, agent and tags are
 * quoted with inner quotes and backslashes escaped, and a timestamp range uses * for a missing
 * end.
 */
package history;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** The q of history.search_v2: which parts go in, how they are quoted and joined. */
public class HistoryQueryBuilderTest {

    private final HistoryQueryBuilder builder = new HistoryQueryBuilder();

    @Test
    public void partsAreTrimmedQuotedAndJoinedBlankOnesLeftOut() {
        assertEquals("", builder.buildQuery(null, null, null, null, null));
        assertEquals("", builder.buildQuery("  ", " ", Arrays.asList("", " ", null), null, null));
        assertEquals("(refund now)", builder.buildQuery(" refund now ", null, Collections.<String>emptyList(), null, null));
        // The tag say "hi" \o/ comes out with each quote as \" and the backslash doubled, inside
        // outer quotes.
        assertEquals("(refund) AND agent_names:\"Bob B\" AND tags:\"vip\" AND tags:\"say \\\"hi\\\" \\\\o/\""
                        + " AND ts:[1700000000000 TO 1700300000000]",
                builder.buildQuery("refund", " Bob B ", Arrays.asList("vip", "say \"hi\" \\o/"), 1700000000000L, 1700300000000L));
        // With only a start, the range's upper end is *.
        assertEquals("ts:[1700000000000 TO *]", builder.buildQuery(null, null, null, 1700000000000L, null));
        assertEquals("ts:[* TO 1700300000000]", builder.buildQuery(null, null, null, null, 1700300000000L));
    }
}
