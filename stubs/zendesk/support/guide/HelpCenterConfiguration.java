/* Stand-in for the maker's support SDK help-center UI (zendesk.support.guide), which no registry
 * here serves: the builder keeps the section ids, and show() opens the stand-in's help-center
 * screen (HelpCenterActivity) for those sections. */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class HelpCenterConfiguration {

    private HelpCenterConfiguration() {
    }

    public static final class Builder {
        private long[] sectionIds = new long[0];

        public Builder withArticlesForSectionIds(Long... sectionIds) {
            if (sectionIds == null) {
                this.sectionIds = new long[0];
                return this;
            }
            this.sectionIds = new long[sectionIds.length];
            for (int i = 0; i < sectionIds.length; i++) {
                this.sectionIds[i] = sectionIds[i];
            }
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            intent.putExtra(HelpCenterActivity.EXTRA_SECTION_IDS, sectionIds);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
