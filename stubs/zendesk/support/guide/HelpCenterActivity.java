/* Stand-in for the maker's support SDK help-center screen (zendesk.support.guide), which no
 * registry here serves: there is no help center to load articles from, so this plain screen lists
 * the sections it was opened for (one line per section id). The app's manifest declares it, as
 * the SDK's merged manifest would. */
package zendesk.support.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HelpCenterActivity extends Activity {

    static final String EXTRA_SECTION_IDS = "zendesk.support.guide.SECTION_IDS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Help Center");
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        TextView heading = new TextView(this);
        heading.setText("Help Center");
        heading.setTextSize(20);
        list.addView(heading);
        long[] sectionIds = getIntent().getLongArrayExtra(EXTRA_SECTION_IDS);
        if (sectionIds == null || sectionIds.length == 0) {
            TextView none = new TextView(this);
            none.setText("All sections");
            list.addView(none);
        } else {
            for (long sectionId : sectionIds) {
                TextView section = new TextView(this);
                section.setText("Section " + sectionId);
                list.addView(section);
            }
        }
        setContentView(list);
    }
}
