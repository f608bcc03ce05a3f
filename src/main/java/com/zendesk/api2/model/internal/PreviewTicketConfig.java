/*
 * Builds the request body for a ticket preview. Builder collects one or more filters and optional
 * output settings, and build() packs them into a ViewConfig, which is wrapped in the returned
 * PreviewTicketConfig. The filters are serialized under the key all, and columns, grouping and
 * sorting go into a map of output settings. Filter's constructor is private, so filters are
 * normally created through Builder.withFilter.
 */
package com.zendesk.api2.model.internal;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewTicketConfig {

    /**
     * Set once by the constructor. No method shown here changes it.
     */
    private ViewConfig view;

    public PreviewTicketConfig(ViewConfig view) {
        this.view = view;
    }

    public ViewConfig getViewConfig() {
        return view;
    }

    @SuppressWarnings("unused")
    public static class Filter {

        private String field;
        private String operator;
        private Object value;

        /**
         * Private, but the enclosing class can still call it, which is how Builder.withFilter
         * creates filters. value is an Object, so its JSON form depends on its runtime type.
         */
        private Filter(String field,
                       String operator,
                       Object value
        ) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }

        public String getField() {
            return field;
        }

        public Filter getFilters() {
            return this;
        }

        public String getOperator() {
            return operator;
        }

        public Object getValue() {
            return value;
        }
    }

    @SuppressWarnings("unused")
    public static class ViewConfig {

        /**
         * Serialized under all, so every filter in the list goes into that one group.
         */
        @SerializedName("all")
        private List<Filter> filters;
        /**
         * Fixed keys columns, group_by, group_order, sort_by and sort_order. The constructor fills
         * all five, including any null values passed in.
         */
        private Map<String, Object> output = new HashMap<>();

        public ViewConfig(
                List<Filter> filters,
                String[] columns,
                String groupBy,
                String groupOrder,
                String sortBy,
                String sortOrder) {
            this.filters = filters;
            // The array is stored as given, not copied.
            this.output.put("columns", columns);
            this.output.put("group_by", groupBy);
            this.output.put("group_order", groupOrder);
            this.output.put("sort_by", sortBy);
            this.output.put("sort_order", sortOrder);
        }
    }

    /**
     * Builds the view configuration used to preview tickets.
     */
    public static class Builder {

        /**
         * Used when withColumns is never called: eight columns, from requester through
         * sla_next_breach_at.
         */
        private static final String[] DEFAULT_PREVIEW_COLUMNS = new String[]{
                "requester", "assignee", "group", "subject",
                "priority", "created", "updated", "sla_next_breach_at"
        };
        /**
         * Both grouping and sorting fall back to this field, in descending order. A Builder with
         * only withFilter("status", "is", "open") therefore groups and sorts by updated, desc.
         */
        private static final String DEFAULT_FIELD = "updated";

        public static final String ORDER_ASCENDING = "asc";
        public static final String ORDER_DESCENDING = "desc";

        /**
         * build() hands this list to ViewConfig without copying it. Filters added to the same
         * Builder after build() also appear in the config already built.
         */
        private List<Filter> filters = new ArrayList<>();

        private String[] columns = DEFAULT_PREVIEW_COLUMNS;
        private String groupBy = DEFAULT_FIELD;
        private String groupOrder = ORDER_DESCENDING;

        private String sortBy = DEFAULT_FIELD;
        private String sortOrder = ORDER_DESCENDING;

        public Builder withColumns(String[] columns) {
            this.columns = columns;
            return this;
        }

        public Builder withFilter(String field, String operator, Object value) {
            // Each call appends one filter. Repeating a call adds a duplicate rather than
            // replacing the earlier filter.
            filters.add(new Filter(field, operator, value));
            return this;
        }

        public Builder withGrouping(String groupBy, String groupOrder) {
            this.groupBy = groupBy;
            this.groupOrder = groupOrder;
            return this;
        }

        public Builder withSorting(String sortBy, String sortOrder) {
            this.sortBy = sortBy;
            this.sortOrder = sortOrder;
            return this;
        }

        public PreviewTicketConfig build() {
            // An empty filter list is rejected before anything is built, so every
            // PreviewTicketConfig has at least one filter.
            if (filters.isEmpty()) {
                throw new IllegalArgumentException("Need to specify as least one filter inside the body.");
            }

            ViewConfig viewConfig = new ViewConfig(filters, columns, groupBy, groupOrder, sortBy, sortOrder);

            return new PreviewTicketConfig(viewConfig);
        }
    }
}
