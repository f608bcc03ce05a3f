/*
 * Stateless. Each part is trimmed and added only when non-blank, and the parts always come in the
 * same order: text, agent, tags, time range.
 */
package history;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the "q" of a chat history search (Lucene/Solr query syntax, fields as in the history
 * results): the free text in parentheses, the agent as agent_names:"name", each tag as
 * tags:"tag", and the date range as ts:[from TO to] in epoch ms with * for an open end. The parts
 * are joined with " AND "; with no filter at all the query is empty.
 * Example: (refund) AND agent_names:"Alice A" AND tags:"vip" AND ts:[1700000000000 TO *]
 */
public class HistoryQueryBuilder {

    public String buildQuery(String q, String sender, List<String> tags, Long dateFrom, Long dateTo) {
        List<String> parts = new ArrayList<>();
        if (q != null && !q.trim().isEmpty()) {
            // The parentheses keep an OR inside the free text from binding with the AND clauses
            // that follow.
            parts.add("(" + q.trim() + ")");
        }
        if (sender != null && !sender.trim().isEmpty()) {
            parts.add("agent_names:" + quote(sender.trim()));
        }
        // Null or blank tags are skipped one at a time, so ["vip", " "] adds only tags:"vip".
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && !tag.trim().isEmpty()) {
                    parts.add("tags:" + quote(tag.trim()));
                }
            }
        }
        if (dateFrom != null || dateTo != null) {
            // Example: dateFrom 1700000000000 and dateTo null give ts:[1700000000000 TO *]. When
            // both are null, nothing is added.
            parts.add("ts:[" + (dateFrom == null ? "*" : dateFrom.toString())
                    + " TO " + (dateTo == null ? "*" : dateTo.toString()) + "]");
        }
        StringBuilder query = new StringBuilder();
        for (String part : parts) {
            if (query.length() > 0) {
                query.append(" AND ");
            }
            query.append(part);
        }
        return query.toString();
    }

    private static String quote(String value) {
        // Backslashes are escaped before quotes; in the other order, the backslash added before a
        // quote would be doubled too. Example: Al"x becomes "Al\"x".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
