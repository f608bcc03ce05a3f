/*
 * The base for search filters. A subclass turns its state into query text through toFilterSyntax
 * and clears it with reset. The helpers build that text: formatElement writes one key, operator
 * and value, toElements repeats it over a list of values, and joinElements merges the pieces with
 * single spaces.
 */
package com.zendesk.api2.model.search.filter;

import com.zendesk.util.CollectionUtils;
import com.zendesk.util.StringUtils;

import java.util.List;

public abstract class Filter {

    public static final String FILTER_SEPARATOR = " ";

    protected enum Operation {
        /**
         * Each operation supplies the text placed between key and value. NONE makes toElements
         * return an empty string.
         */
        NONE("-"), BEFORE("<"), AFTER(">"), BETWEEN("><"), IS(":");

        private final String operator;

        Operation(String operator) {
            this.operator = operator;
        }

        public String operator() {
            return operator;
        }
    }

    public abstract void reset();
    public abstract String toFilterSyntax();

    /**
     * No spaces are added. For example, ("priority", ">", "low") gives priority>low.
     */
    protected String formatElement(String key, String operator, String value) {
        return String.format("%s%s%s", key, operator, value);
    }

    protected String joinElements(String... filters) {
        StringBuilder sb = new StringBuilder();
        for (String filter : filters) {
            if (!StringUtils.isEmpty(filter)) {
                sb.append(String.format("%s%s", filter, FILTER_SEPARATOR));
            }
        }

        // Pieces that StringUtils reports as empty are skipped, and trim removes the final
        // separator. For example, ("a", "", "b") gives "a b".
        return sb.toString().trim();
    }

    protected String toElements(String key, Operation operation, List<String> args) {
        // An empty string is returned here, so joinElements leaves this part out of the query.
        if (CollectionUtils.isEmpty(args) || operation.equals(Operation.NONE)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Each value gets its own key and operator. For example, key status with IS and [open,
        // pending] gives "status:open status:pending".
        for (String arg : args) {
            sb.append(String.format("%s%s", formatElement(key, operation.operator(), arg), FILTER_SEPARATOR));
        }

        return sb.toString().trim();
    }
}
