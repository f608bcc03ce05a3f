/*
 * Sets the support SDK's process-wide identity to an anonymous identity that carries the profile's
 * name and, for staff addresses only, its email.
 */
package feedback;

import com.zopim.model.dto.Profile;

import kotlin.text.StringsKt;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;

public final class IdentityManager {
    private IdentityManager() {
    }

    public static final IdentityManager INSTANCE = new IdentityManager();

    public static final void configureIdentity(Profile profile) {
        AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();

        // A null profile, or null fields within it, leave the identity without a name or email.
        if (profile != null) {
            String name = profile.getName();

            if (name != null) {
                builder.withNameIdentifier(name);
            }
        }

        if (profile != null) {
            String email = profile.getEmail();

            // Only addresses of the staff domain are passed on, with the domain shortened.
            if (email != null && StringsKt.endsWith(email, "@vendor.example", false)) {
                // Both the suffix test and the replacement are case-sensitive, so an address whose
                // domain is in upper case is not passed on.
                builder.withEmailIdentifier(StringsKt.replace(email, "@vendor.example", "@vendor-short.example", false));
            }
        }

        Identity identity = builder.build();

        Zendesk.INSTANCE.setIdentity(identity);
    }
}
