/*
 * Runs the flag SDK's evaluation in isolation. A parser is built over custom properties and fed
 * roxx expressions, and the results are read as strings, booleans or undefined. The same parser
 * drives FeatureFlagsSetter, which sets registered flags from experiments' conditions or falls
 * back to their defaults. ConfigurationFactory is checked to refuse a response for another
 * application key or one without a signed date.
 */
package io.rollout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.rollout.android.AndroidLogger;
import io.rollout.android.client.RoxOptions;
import io.rollout.configuration.ConfigurationFactory;
import io.rollout.events.Pubsub;
import io.rollout.exceptions.UserSpaceUnhandledErrorInvokerImpl;
import io.rollout.flags.FeatureFlagsRepositoryImpl;
import io.rollout.flags.FeatureFlagsSetter;
import io.rollout.flags.RoxFlag;
import io.rollout.flags.RoxStringBase;
import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.ExperimentModelBuilder;
import io.rollout.logging.Logging;
import io.rollout.networking.Response;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.properties.roxx.PropertiesExtensions;
import io.rollout.roxx.Parser;
import io.rollout.roxx.ParserImpl;
import io.rollout.security.SignatureVerifierFake;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** The flag SDK's own evaluation: its roxx parser over custom properties, experiments on flags, config checks. */
@RunWith(RobolectricTestRunner.class)
public class FlagEvaluationTest {

    /**
     * Each call builds a new property repository and parser, so tests share no property values;
     * logging is set to silent first.
     */
    private static Parser parser(String version, String staging) {
        Logging.setLogger(new AndroidLogger(RoxOptions.VerboseLevel.VERBOSE_LEVEL_SILENT));
        CustomPropertiesRepository properties = new CustomPropertiesRepository();
        properties.addCustomProperty(new CustomProperty<>("version", CustomProperty.Type.SEMVER, version));
        properties.addCustomProperty(new CustomProperty<>("staging", CustomProperty.Type.STRING, staging));
        properties.addCustomProperty(new CustomProperty<>("android_sdk_version", CustomProperty.Type.INT, 35));
        Parser parser = new ParserImpl(new UserSpaceUnhandledErrorInvokerImpl());
        // The repository is attached to the parser here; the property(...) calls in the
        // expressions below read these three values.
        new PropertiesExtensions(parser, properties, null).extend();
        return parser;
    }

    private static String eval(Parser parser, String expression) {
        // The expression is evaluated with a null context and its result read as a string.
        return parser.evaluateExpression(expression, null).stringValue();
    }

    @Test
    public void conditionsReadPropertiesAndCompareVersionsPartByPart() {
        Parser parser = parser("1.26.0", "false");
        // Versions compare part by part as numbers: 1.26.0 against 1.9.0 compares 26 with 9, so it
        // is greater, where a plain string comparison would put 1.2 before 1.9.
        assertEquals("true", eval(parser, "ifThen(semverGte(property(\"version\"), \"1.9.0\"), \"true\", \"false\")"));
        // 1.26.0 < 1.3 is false because 26 > 3; the two-part 1.3 still compares.
        assertEquals("false", eval(parser, "ifThen(semverLt(property(\"version\"), \"1.3\"), \"true\", \"false\")"));
        assertEquals("true", eval(parser, "ifThen(and(eq(property(\"staging\"), \"false\"), gte(property(\"android_sdk_version\"), 21)), \"true\", \"false\")"));
        // not(true) is false and staging "false" is not in the array, so the or is false and the
        // result is "no".
        assertEquals("no", eval(parser, "ifThen(or(not(true), inArray(property(\"staging\"), [\"true\", \"yes\"])), \"yes\", \"no\")"));
        // subdomain was never registered, so property() yields undefined.
        assertTrue(parser.evaluateExpression("isUndefined(property(\"subdomain\"))", null).boolValue());
        assertTrue("unknown operator", parser.evaluateExpression("shout(\"x\")", null).isUndefined());
        // An unknown operator and an unclosed string both give an undefined result instead of
        // throwing.
        assertTrue("malformed", parser.evaluateExpression("eq(\"x", null).isUndefined());
    }

    /**
     * Builds the smallest experiment JSON: an id of "e-" plus the flag name, a condition, and one
     * feature flag of that name.
     */
    private static ExperimentModel experiment(String flag, String condition) throws Exception {
        return new ExperimentModelBuilder().withJsonObject(new JSONObject()
                .put("_id", "e-" + flag).put("name", flag)
                .put("deploymentConfiguration", new JSONObject().put("condition", condition))
                .put("featureFlags", new org.json.JSONArray().put(new JSONObject().put("name", flag)))).build();
    }

    @Test
    public void flagsTakeTheirExperimentValueAndOtherwiseTheirDefault() throws Exception {
        Pubsub<RoxStringBase> flagEvents = new Pubsub<>();
        FeatureFlagsRepositoryImpl flags = new FeatureFlagsRepositoryImpl(flagEvents);
        // Conditions here see staging "true" and version 1.26.0.
        FeatureFlagsSetter setter = new FeatureFlagsSetter(flags, parser("1.26.0", "true"), flagEvents, null);
        RoxFlag update = new RoxFlag(false);
        RoxFlag force = new RoxFlag(true);
        RoxFlag untouched = new RoxFlag(true);
        flags.addFeatureFlag(update, "appUpdateAvailable");
        flags.addFeatureFlag(untouched, "other");

        // The first condition is true. The second is false, since 1.26.0 is not below 1.10.0 (26 >
        // 10).
        setter.setForExperiments(List.of(
                experiment("appUpdateAvailable", "ifThen(eq(property(\"staging\"), \"true\"), \"true\", \"false\")"),
                experiment("forceUpgradeApp", "ifThen(semverLt(property(\"version\"), \"1.10.0\"), \"true\", \"false\")")));
        assertTrue(update.isEnabled());
        assertTrue("no experiment: default", untouched.isEnabled());
        // forceUpgradeApp defaults to true, yet reads false: a flag registered after the
        // experiments were set still takes its experiment's value.
        flags.addFeatureFlag(force, "forceUpgradeApp");
        assertFalse("registered after the configuration came", force.isEnabled());

        // With no experiments, every flag goes back to its default: update to false, force to
        // true.
        setter.setForExperiments(Collections.emptyList());
        assertFalse("experiment gone: default", update.isEnabled());
        assertTrue(force.isEnabled());
    }

    @Test
    public void configurationOfAnotherAppOrWithoutDateIsRefused() throws Exception {
        // The settings carry the key "my-key", which the configuration's application field must
        // match.
        io.rollout.client.Settings settings = new io.rollout.android.AndroidSettings(
                org.robolectric.RuntimeEnvironment.getApplication(), "my-key", null);
        ConfigurationFactory factory = new ConfigurationFactory(new SignatureVerifierFake(), settings);
        String data = "{\"application\":\"my-key\",\"experiments\":[],\"targetGroups\":[]}";
        // Accepted: the application matches the key and a signed_date is present.
        factory.build(response(new JSONObject().put("data", data).put("signed_date", "2026-12-14T10:00:00.000Z")));
        try {
            factory.build(response(new JSONObject().put("data", data.replace("my-key", "other-key"))
                    .put("signed_date", "2026-12-14T10:00:00.000Z")));
            fail("another app's configuration");
        } catch (SecurityException expected) {
        }
        try {
            // Without signed_date the build throws JSONException.
            factory.build(response(new JSONObject().put("data", data)));
            fail("no signed date");
        } catch (org.json.JSONException expected) {
        }
    }

    private static Response response(JSONObject body) {
        // A 200 response with no headers and the JSON body as UTF-8 bytes.
        return new Response(200, Collections.emptyMap(), body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
