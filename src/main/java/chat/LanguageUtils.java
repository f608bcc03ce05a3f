/*
 * Links language codes to Android string resources that hold each language's display name. A
 * static table, filled once when the class loads, backs every lookup. normalizeLanguage rewrites a
 * locale language code into the table's key form. translationResId turns a key into a resource id,
 * findCode maps a displayed name back to its key, and sortedLanguages orders every entry by its
 * name as resolved in the given context. A code has to be in key form to be found, because keys
 * such as "he", "no", "id" and "zh-CN" differ from the codes normalizeLanguage rewrites.
 */
package chat;

import android.content.Context;

import com.zopim.android.R;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utilities for Languages
 */
public class LanguageUtils {

    /**
     * The key is a language code and the value is a string resource id. Most keys have two
     * letters; a few have three, such as "ceb", "haw" and "hmn", and the Chinese keys carry a
     * region. In a HashMap the iteration order is unspecified, which matters for ties in findCode
     * and sortedLanguages.
     */
    private static final Map<String, Integer> translationResIds = new HashMap<>();
    /**
     * Declared as CharSequence so it can go straight into String.contains, and it is also
     * concatenated into the "zh-" result in normalizeLanguage.
     */
    private static final CharSequence taiwanRegion = "TW";
    private static final CharSequence chinaRegion = "CN";

    static {
        // Only this static block writes to the map. Every method below only reads it.
        translationResIds.put("af", R.string.zopim_android_zendesk_translation_af);
        translationResIds.put("am", R.string.zopim_android_zendesk_translation_am);
        translationResIds.put("ar", R.string.zopim_android_zendesk_translation_ar);
        translationResIds.put("az", R.string.zopim_android_zendesk_translation_az);
        translationResIds.put("be", R.string.zopim_android_zendesk_translation_be);
        translationResIds.put("bg", R.string.zopim_android_zendesk_translation_bg);
        translationResIds.put("bn", R.string.zopim_android_zendesk_translation_bn);
        translationResIds.put("bs", R.string.zopim_android_zendesk_translation_bs);
        translationResIds.put("ca", R.string.zopim_android_zendesk_translation_ca);
        translationResIds.put("cs", R.string.zopim_android_zendesk_translation_cs);
        translationResIds.put("cy", R.string.zopim_android_zendesk_translation_cy);
        translationResIds.put("da", R.string.zopim_android_zendesk_translation_da);
        translationResIds.put("de", R.string.zopim_android_zendesk_translation_de);
        translationResIds.put("el", R.string.zopim_android_zendesk_translation_el);
        translationResIds.put("en", R.string.zopim_android_zendesk_translation_en);
        translationResIds.put("es", R.string.zopim_android_zendesk_translation_es);
        translationResIds.put("et", R.string.zopim_android_zendesk_translation_et);
        translationResIds.put("eu", R.string.zopim_android_zendesk_translation_eu);
        translationResIds.put("fa", R.string.zopim_android_zendesk_translation_fa);
        translationResIds.put("fi", R.string.zopim_android_zendesk_translation_fi);
        translationResIds.put("fr", R.string.zopim_android_zendesk_translation_fr);
        translationResIds.put("ga", R.string.zopim_android_zendesk_translation_ga);
        translationResIds.put("gl", R.string.zopim_android_zendesk_translation_gl);
        translationResIds.put("hi", R.string.zopim_android_zendesk_translation_hi);
        translationResIds.put("hr", R.string.zopim_android_zendesk_translation_hr);
        translationResIds.put("ht", R.string.zopim_android_zendesk_translation_ht);
        translationResIds.put("hu", R.string.zopim_android_zendesk_translation_hu);
        translationResIds.put("hy", R.string.zopim_android_zendesk_translation_hy);
        // "id" is the key that normalizeLanguage produces from the older code "in"; "in" itself
        // has no entry.
        translationResIds.put("id", R.string.zopim_android_zendesk_translation_id);
        translationResIds.put("is", R.string.zopim_android_zendesk_translation_is);
        translationResIds.put("it", R.string.zopim_android_zendesk_translation_it);
        translationResIds.put("ja", R.string.zopim_android_zendesk_translation_ja);
        // Keys are matched exactly, so this entry is found only for the code "jw" as written.
        translationResIds.put("jw", R.string.zopim_android_zendesk_translation_jw);
        translationResIds.put("ka", R.string.zopim_android_zendesk_translation_ka);
        translationResIds.put("kk", R.string.zopim_android_zendesk_translation_kk);
        translationResIds.put("km", R.string.zopim_android_zendesk_translation_km);
        translationResIds.put("ko", R.string.zopim_android_zendesk_translation_ko);
        translationResIds.put("ku", R.string.zopim_android_zendesk_translation_ku);
        translationResIds.put("la", R.string.zopim_android_zendesk_translation_la);
        translationResIds.put("lo", R.string.zopim_android_zendesk_translation_lo);
        translationResIds.put("lt", R.string.zopim_android_zendesk_translation_lt);
        translationResIds.put("lv", R.string.zopim_android_zendesk_translation_lv);
        translationResIds.put("mg", R.string.zopim_android_zendesk_translation_mg);
        translationResIds.put("mk", R.string.zopim_android_zendesk_translation_mk);
        translationResIds.put("ml", R.string.zopim_android_zendesk_translation_ml);
        translationResIds.put("ms", R.string.zopim_android_zendesk_translation_ms);
        translationResIds.put("mt", R.string.zopim_android_zendesk_translation_mt);
        translationResIds.put("my", R.string.zopim_android_zendesk_translation_my);
        translationResIds.put("ne", R.string.zopim_android_zendesk_translation_ne);
        translationResIds.put("nl", R.string.zopim_android_zendesk_translation_nl);
        // "no" is the key that normalizeLanguage produces for "nb"; "nb" has no entry of its own.
        translationResIds.put("no", R.string.zopim_android_zendesk_translation_no);
        translationResIds.put("pl", R.string.zopim_android_zendesk_translation_pl);
        translationResIds.put("pt", R.string.zopim_android_zendesk_translation_pt);
        translationResIds.put("ro", R.string.zopim_android_zendesk_translation_ro);
        translationResIds.put("ru", R.string.zopim_android_zendesk_translation_ru);
        translationResIds.put("sk", R.string.zopim_android_zendesk_translation_sk);
        translationResIds.put("sl", R.string.zopim_android_zendesk_translation_sl);
        translationResIds.put("sm", R.string.zopim_android_zendesk_translation_sm);
        translationResIds.put("so", R.string.zopim_android_zendesk_translation_so);
        translationResIds.put("sq", R.string.zopim_android_zendesk_translation_sq);
        translationResIds.put("sr", R.string.zopim_android_zendesk_translation_sr);
        translationResIds.put("su", R.string.zopim_android_zendesk_translation_su);
        translationResIds.put("sv", R.string.zopim_android_zendesk_translation_sv);
        translationResIds.put("sw", R.string.zopim_android_zendesk_translation_sw);
        translationResIds.put("ta", R.string.zopim_android_zendesk_translation_ta);
        translationResIds.put("te", R.string.zopim_android_zendesk_translation_te);
        translationResIds.put("th", R.string.zopim_android_zendesk_translation_th);
        translationResIds.put("tl", R.string.zopim_android_zendesk_translation_tl);
        translationResIds.put("tr", R.string.zopim_android_zendesk_translation_tr);
        translationResIds.put("uk", R.string.zopim_android_zendesk_translation_uk);
        translationResIds.put("ur", R.string.zopim_android_zendesk_translation_ur);
        translationResIds.put("vi", R.string.zopim_android_zendesk_translation_vi);
        // Chinese has two entries, one per region. A plain "zh" has no entry and is found only
        // after normalizeLanguage appends a region.
        translationResIds.put("zh-CN", R.string.zopim_android_zendesk_translation_zh_cn);
        translationResIds.put("zh-TW", R.string.zopim_android_zendesk_translation_zh_tw);
        // "he" is the key produced from the older code "iw", which has no entry of its own.
        translationResIds.put("he", R.string.zopim_android_zendesk_translation_he);
        // Three-letter keys such as this one pass through normalizeLanguage unchanged and must
        // arrive in exactly this form.
        translationResIds.put("ceb", R.string.zopim_android_zendesk_translation_ceb);
        translationResIds.put("ny", R.string.zopim_android_zendesk_translation_ny);
        translationResIds.put("co", R.string.zopim_android_zendesk_translation_co);
        translationResIds.put("eo", R.string.zopim_android_zendesk_translation_eo);
        translationResIds.put("fy", R.string.zopim_android_zendesk_translation_fy);
        translationResIds.put("gu", R.string.zopim_android_zendesk_translation_gu);
        translationResIds.put("ha", R.string.zopim_android_zendesk_translation_ha);
        translationResIds.put("haw", R.string.zopim_android_zendesk_translation_haw);
        translationResIds.put("hmn", R.string.zopim_android_zendesk_translation_hmn);
        translationResIds.put("ig", R.string.zopim_android_zendesk_translation_ig);
        translationResIds.put("kn", R.string.zopim_android_zendesk_translation_kn);
        translationResIds.put("ky", R.string.zopim_android_zendesk_translation_ky);
        translationResIds.put("lb", R.string.zopim_android_zendesk_translation_lb);
        translationResIds.put("mi", R.string.zopim_android_zendesk_translation_mi);
        translationResIds.put("mr", R.string.zopim_android_zendesk_translation_mr);
        translationResIds.put("mn", R.string.zopim_android_zendesk_translation_mn);
        translationResIds.put("ps", R.string.zopim_android_zendesk_translation_ps);
        translationResIds.put("pa", R.string.zopim_android_zendesk_translation_pa);
        translationResIds.put("gd", R.string.zopim_android_zendesk_translation_gd);
        translationResIds.put("st", R.string.zopim_android_zendesk_translation_st);
        translationResIds.put("sn", R.string.zopim_android_zendesk_translation_sn);
        translationResIds.put("sd", R.string.zopim_android_zendesk_translation_sd);
        translationResIds.put("si", R.string.zopim_android_zendesk_translation_si);
        translationResIds.put("tg", R.string.zopim_android_zendesk_translation_tg);
        translationResIds.put("uz", R.string.zopim_android_zendesk_translation_uz);
        translationResIds.put("xh", R.string.zopim_android_zendesk_translation_xh);
        translationResIds.put("yi", R.string.zopim_android_zendesk_translation_yi);
        translationResIds.put("yo", R.string.zopim_android_zendesk_translation_yo);
    }

    /**
     * Rewrites a language code into the key form used by translationResIds. Any code it does not
     * rewrite is returned unchanged, even when the table has no entry for it. language must not be
     * null, because a switch on a null String throws NullPointerException.
     */
    public static String normalizeLanguage(String language) {

        switch (language) {
            case "iw":
                //Hebrew converted an older iso code.
                return "he";
            case "nb":
                //Norwegian Bokmal should be normalized to "no" for our supported languages.
                return "no";
            case "in":
                //Indonesian converted from an older iso code.
                return "id";
            case "zh":
                //Chinese becomes "zh-CN" when the default locale contains CN, "zh-TW" otherwise
                String locale = Locale.getDefault().toString();
                if (locale.contains(chinaRegion)) {
                    return language + "-" + chinaRegion;
                } else {
                    return language + "-" + taiwanRegion;
                }
            default:
                // Case is not changed, so "EN" stays "EN" and translationResId then returns -1 for
                // it.
                return language;
        }
    }

    /**
     * Returns -1 for a code with no entry, including null, because HashMap.get accepts a null key.
     */
    public static int translationResId(String languageCode) {
        Integer value = translationResIds.get(languageCode);
        return value != null ? value : -1;
    }

    /**
     * Resolves each entry's resource in the given context and returns the first key whose text
     * exactly equals languageName, case included. If two resources resolved to the same text,
     * HashMap order would decide the winner. Returns null for a null name or when nothing matches,
     * and every call resolves strings one by one until a match.
     */
    public static String findCode(Context context, String languageName) {
        if(languageName != null) {
            for (Map.Entry<String, Integer> entry : translationResIds.entrySet()) {
                if (languageName.equals(context.getString(entry.getValue()))) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public static Map<String, Integer> sortedLanguages(final Context context) {
        // The entries are copied into a list because a HashMap cannot be sorted. Sorting the list
        // leaves the static map untouched.
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(translationResIds.entrySet());

        // PRIMARY strength ignores case and accents, so names that differ only in those compare as
        // equal. Collections.sort is stable, so such ties keep the HashMap's iteration order.
        final Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);

        // Sort the list
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            // Both names are resolved from resources again on every comparison; nothing is cached
            // between comparisons.
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                String key1 = context.getString(o1.getValue());
                String key2 = context.getString(o2.getValue());

                return collator.compare(key1, key2);
            }
        });

        // Maintain the sorted order
        Map<String, Integer> result = new LinkedHashMap<String, Integer>();
        // A LinkedHashMap keeps insertion order, so iterating the result gives keys in the order
        // of their sorted display names.
        for (Map.Entry<String, Integer> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        // A new map is built on every call, so changes a caller makes to it do not reach
        // translationResIds.
        return result;
    }
}
