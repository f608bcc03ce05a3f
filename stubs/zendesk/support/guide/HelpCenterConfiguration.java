/* Stand-in for the maker's support SDK help-center UI (zendesk.support.guide), which no registry
 * here serves and which is not rebuilt: the builder keeps the section ids, and show() opens
 * nothing (no screen, no intent). */
package zendesk.support.guide;

import android.content.Context;

public final class HelpCenterConfiguration {

    private HelpCenterConfiguration() {
    }

    public static final class Builder {
        private Long[] sectionIds = new Long[0];

        public Builder withArticlesForSectionIds(Long... sectionIds) {
            this.sectionIds = sectionIds == null ? new Long[0] : sectionIds.clone();
            return this;
        }

        /** Does nothing: the help-center screens are not part of this build. */
        public void show(Context context) {
        }
    }
}
