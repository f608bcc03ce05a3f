/*
 * Adapts the feature flags in a repository into a ListView, where each namespace is a separator
 * row followed by its flag rows, and a search string can narrow the flags shown.
 * groupFlagsByNamespace rebuilds the namespace-to-names map on construction and on each
 * filterAdapter call. getCount, getItem and getItemViewType all walk that map in the same
 * iteration order, so positions agree among them. getView binds each flag row to its current or
 * overridden value. The row's button opens a menu of variations plus Reset, which writes to or
 * clears Rox overrides and then refreshes the list.
 */
package io.rollout.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import io.rollout.android.R;
import io.rollout.android.Rox;
import io.rollout.flags.ClientFlag;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.RoxStringBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class FlagsAdapter extends BaseAdapter {
    private final FeatureFlagsRepository flagsRepository;
    /**
     * Current search text, where an empty string means no filtering. Grouping calls isEmpty on it,
     * so it must never be null.
     */
    private String filterText;
    /**
     * Maps each namespace label to the flag names shown under it, which are full names sorted
     * ignoring case. Its iteration order decides row positions, and each regroup replaces the
     * whole map.
     */
    private Map<String, List<String>> flagsByNamespace;
    private final FlagsListActivity activity;
    private static LayoutInflater layoutInflater = null;

    /**
     * Only namespaces with at least one matching flag get a list, so the result holds no empty
     * groups. The namespace keys come out in HashMap order, not sorted.
     */
    private Map<String, List<String>> groupFlagsByNamespace() {
        Map<String, List<String>> namespaceMap = new HashMap<>();
        Object[] sortedKeys = flagsRepository.getAllFlags().keySet().toArray();
        Arrays.sort(sortedKeys, (first, second) -> String.CASE_INSENSITIVE_ORDER.compare((String) first, (String) second));

        for (Object key : sortedKeys) {
            String flagName = (String) key;
            // Split by . and use last component as name. Anything before that is used as the namespace.
            String[] flagNamespaceAndName = flagName.split("\\.");
            // A name with no dot goes to "Default Namespace". So does a name like "a.", because
            // split drops trailing empty parts.
            if (flagNamespaceAndName.length <= 1) {
                // For undotted names the filter is a case-insensitive substring match on the whole
                // name.
                if (filterText.isEmpty() || flagName.toLowerCase().contains(filterText.toLowerCase())) {
                    if (!namespaceMap.containsKey("Default Namespace")) {
                        namespaceMap.put("Default Namespace", new ArrayList<>());
                    }
                    namespaceMap.get("Default Namespace").add(flagName);
                }
                continue;
            }
            // Joins everything before the last dot back into the namespace, so "ui.button.color"
            // lands under "ui.button".
            String namespaceName = TextUtils.join(".", Arrays.copyOfRange(flagNamespaceAndName, 0, flagNamespaceAndName.length - 1));
            if (!filterText.isEmpty()) {
                // Only the last component is matched, so in the example above the query "button"
                // would not show "ui.button.color".
                if (!flagNamespaceAndName[flagNamespaceAndName.length - 1].toLowerCase().contains(filterText.toLowerCase())) continue;
            }
            if (!namespaceMap.containsKey(namespaceName)) {
                namespaceMap.put(namespaceName, new ArrayList<>());
            }
            namespaceMap.get(namespaceName).add(flagName);
        }

        return namespaceMap;
    }

    /**
     * Keeps the full name for repository lookups and overrides, and the short name for the menu
     * title.
     */
    final class FlagClickListener implements View.OnClickListener {
        private String flagName;
        private String flagShortName;

        FlagClickListener(String flagName, String flagShortName) {
            this.flagName = flagName;
            this.flagShortName = flagShortName;
        }

        public final void onClick(View view) {
            RoxStringBase flag = flagsRepository.getFeatureFlagByName(flagName);
            if (!(flag instanceof ClientFlag)) {
                return;
            }
            String[] options = ((ClientFlag) flag).getVariations();
            // Adds one extra slot for Reset, so the last index always means clear. For example,
            // variations ["on","off"] become ["on","off","Reset"], and index 2 clears the
            // override.
            final String[] items = Arrays.copyOf(options, options.length + 1);
            items[items.length - 1] = "Reset";
            AlertDialog.Builder menuBuilder = new AlertDialog.Builder(activity);
            menuBuilder.setTitle("Override value for: " + flagShortName);
            menuBuilder.setItems(items, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int idx) {
                    if (idx < items.length - 1) {
                        String item = items[idx];
                        Rox.getOverrides().setOverride(flagName, item);
                    } else {
                        Rox.getOverrides().clearOverride(flagName);
                    }

                    // Rebinding rows makes getView reread the override state and update the button
                    // text.
                    notifyDataSetChanged();

                }
            });
            AlertDialog menu = menuBuilder.create();
            menu.show();

        }
    }

    public FlagsAdapter(FlagsListActivity activity, FeatureFlagsRepository flagsRepository) {
        this.activity = activity;
        this.flagsRepository = flagsRepository;
        filterText = "";
        // filterText must be assigned first, since grouping reads it.
        flagsByNamespace = groupFlagsByNamespace();
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void filterAdapter(String filterText) {
        this.filterText = filterText;
        flagsByNamespace = groupFlagsByNamespace();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts one separator row per namespace plus its flags. For example, {"ui":[a,b],
        // "Default Namespace":[c]} gives 3 + 2 = 5.
        int sum = 0;
        for (List<String> flags : flagsByNamespace.values()) {
            sum += 1 + flags.size();
        }
        return sum;
    }

    @Override
    public Object getItem(int pos) {
        // Rebuilds the flat row list on every call: each namespace string followed by its flag
        // names. A position past the end throws IndexOutOfBoundsException.
        List<Object> items = new ArrayList<Object>();
        for (String namespace : flagsByNamespace.keySet()) {
            items.add(namespace);
            items.addAll(flagsByNamespace.get(namespace));
        }
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 when the position is the start of a namespace block. With "ui" iterated first
        // in the example above, positions 0 and 3 are separators.
        boolean isSeparatorRow = false;
        int index = 0;
        loop: for (List<String> flagNames : flagsByNamespace.values()) {
            if (position == index) {
                isSeparatorRow = true;
                break loop;
            }
            index += 1 + flagNames.size();
        }
        return isSeparatorRow ? 1 : 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        int type = getItemViewType(pos);
        BaseViewHolder holder = null;
        // A recycled view is reused only when its holder tag fits the row type. Otherwise a new
        // layout for that type is inflated.
        if (convertView == null || type == 0 && (convertView.getTag() != null && !(convertView.getTag() instanceof FlagViewHolder)) || type == 1 && (convertView.getTag() != null && !(convertView.getTag() instanceof SeparatorViewHolder))) {
            switch (type) {
                case 0:
                    holder = new FlagViewHolder();
                    convertView = layoutInflater.inflate(R.layout.flag_row_layout, null);
                    holder.text = (TextView) convertView.findViewById(R.id.flagListText);
                    ((FlagViewHolder) holder).subtext = (TextView) convertView.findViewById(R.id.flagListSubtext);
                    ((FlagViewHolder) holder).button = (Button) convertView.findViewById(R.id.flagValueButton);
                    break;
                case 1:
                    holder = new SeparatorViewHolder();
                    convertView = layoutInflater.inflate(R.layout.flag_separator_layout, null);
                    holder.text = (TextView) convertView.findViewById(R.id.textSeparator);
                    break;
            }
            // The holder is stored on the view so a later reuse can skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        if (type == 0) {
            final String key = (String) getItem(pos);
            // Assumes every listed flag is a ClientFlag. Any other type would make this cast
            // throw.
            ClientFlag roxFlag = (ClientFlag) flagsRepository.getFeatureFlagByName(key);
            String name = roxFlag.getName();
            String value = roxFlag.peekCurrentValue();
            String subtext;
            // An override wins for the displayed value, and the subtext then shows the original
            // value.
            if (Rox.getOverrides().hasOverride(name)) {
                subtext = String.format("Overriding original value: %s", roxFlag.peekOriginalValue());
                value = Rox.getOverrides().getOverride(name);
            } else {
                subtext = "Original value";
            }

            String[] flagNameSplit = name.split("\\.");
            String shortFlagName = (flagNameSplit.length <= 1) ? name : flagNameSplit[flagNameSplit.length - 1];
            FlagViewHolder fHolder = (FlagViewHolder) holder;
            TextView titleView = fHolder.text;
            StringBuffer titleBuffer = new StringBuffer();
            // Splits camelCase with EDGE_PATTERN. For example, "parseHTMLData" splits before H and
            // before D into "parse", "HTML" and "Data", giving the title "parse HTML Data ". Each
            // word adds a trailing space, so the title is never empty and substring(0, 1) cannot
            // throw.
            String[] words = EDGE_PATTERN.split(shortFlagName);
            int wordCount = words.length;
            for (int wordIndex = 0; wordIndex < wordCount; ++wordIndex) {
                String s = words[wordIndex];
                titleBuffer.append(s).append(' ');
            }

            String title = titleBuffer.toString();
            String firstLetter = title.substring(0, 1);
            firstLetter = firstLetter.toUpperCase(Locale.getDefault());
            titleView.setText(firstLetter + title.substring(1));

            fHolder.subtext.setText(subtext);
            fHolder.button.setText(value);
            // A new listener is attached on every bind, so a reused button always acts on this
            // row's flag.
            fHolder.button.setOnClickListener(new FlagClickListener(name, shortFlagName));
        } else {
            // Separator rows show the namespace label itself.
            holder.text.setText((String) getItem(pos));
        }
        return convertView;
    }

    // Regex split matching for camelCase
    private static final Pattern EDGE_PATTERN = Pattern.compile("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])");

    public static class BaseViewHolder {
        public TextView text;
    }

    /**
     * The distinct holder subclass lets getView tell a recycled separator row apart from a flag
     * row.
     */
    public static class SeparatorViewHolder extends BaseViewHolder {}

    public static class FlagViewHolder extends BaseViewHolder {
        public TextView subtext;
        public Button button;
    }
}
