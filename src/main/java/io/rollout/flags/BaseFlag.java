/*
 * Boolean flag built on the string variant: its options are fixed to "false" and "true", and it
 * counts as enabled only when the evaluated string is exactly "true".
 */
package io.rollout.flags;

public class BaseFlag extends BaseVariant {

    protected BaseFlag(boolean defaultValue) {
        super(defaultValue ? "true" : "false", new String[]{"false", "true"});
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return this.isEnabledFromString(this.value());
    }

    protected boolean isEnabledFromString(String name) {
        return name.equals("true");
    }

    public String toString() {
        // peek() evaluates without publishing an impression, so printing a flag does not count as
        // a use.
        String peekedValue = this.peek();
        return String.format("%s - %s (%s)", super.toString(), this.name, (this.isEnabledFromString(peekedValue) ? "enabled" : "disabled"));
    }
}
