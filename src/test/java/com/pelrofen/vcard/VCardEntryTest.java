/*
 * Robolectric tests for how `VCardEntry` turns parsed properties into names, typed contact data
 * and raw property text. The helpers build `VCardProperty` objects from a compact form, feed them
 * to `parseProperty` one by one, call `buildDisplayName` last, and read private fields by
 * reflection. The tests check results as strings, joining list items with a "|" after each.
 */
package com.pelrofen.vcard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VCardEntryTest {

    /** NAME;TYPE=t1,t2:v1;v2 as a parsed property. */
    static VCardProperty p(String name, String value, String... types) {
        Map<String, Collection<String>> params = types.length == 0 ? Collections.<String, Collection<String>>emptyMap()
                : Collections.<String, Collection<String>>singletonMap("TYPE", Arrays.asList(types));
        // A split limit of -1 keeps trailing empty fields, so ";;" gives three empty values rather
        // than none.
        return new VCardProperty(name, params, Arrays.asList(value.split(";", -1)), null);
    }

    static VCardEntry entry(int options, VCardProperty... properties) {
        VCardEntry entry = new VCardEntry(options);
        for (VCardProperty property : properties) entry.parseProperty(property);
        // The display name is built only after all properties are parsed, so it can draw on any of
        // them.
        entry.buildDisplayName();
        return entry;
    }

    static Object field(VCardEntry entry, String name) throws Exception {
        Field f = VCardEntry.class.getDeclaredField(name);
        f.setAccessible(true);
        // The field's `toString()` is compared, or null when the field is unset.
        return f.get(entry) == null ? null : f.get(entry).toString();
    }

    @Test
    public void namesAndDisplayNameOrder() throws Exception {
        int v21 = VCardConfig.defaultType;
        // FN wins over NAME.
        assertEquals("Ann Lee", field(entry(v21, p("FN", "Ann Lee"), p("NAME", "Nick")), "displayName"));
        // The five N parts (family, given, middle, prefix, suffix) are shown as prefix, given,
        // middle, family, suffix.
        assertEquals("Dr Ann M Lee Jr", field(entry(v21, p("N", "Lee;Ann;M;Dr;Jr")), "displayName"));
        // SOUND X-IRMC-N fills the phonetic names only while none is set.
        VCardEntry sound = entry(v21, p("SOUND", "Li Ming Hua", "X-IRMC-N"), p("SOUND", "Wu Bo", "X-IRMC-N"));
        // Only the first SOUND is used; "Wu Bo" leaves no trace in the display name.
        assertEquals("Hua Ming Li", field(sound, "displayName"));
        // SORT-AS overwrites earlier phonetic names, except in vCard 4.0.
        Map<String, Collection<String>> sortAs = Collections.<String, Collection<String>>singletonMap("SORT-AS", Arrays.asList("Smith"));
        VCardProperty sorted = new VCardProperty("N", sortAs, Arrays.asList("", ""), null);
        // Under the default config the later SORT-AS value replaces the "Doe" set before it; under
        // FLAG_V40 "Doe" stays.
        assertEquals("Smith", field(entry(v21, p("X-PHONETIC-LAST-NAME", "Doe"), sorted), "familyName"));
        assertEquals("Doe", field(entry(VCardConfig.FLAG_V40, p("X-PHONETIC-LAST-NAME", "Doe"), sorted), "familyName"));
        // Without names: email, then phone, then address, then organization.
        assertEquals("a@b.example", field(entry(v21, p("ORG", "Acme"), p("TEL", "123"), p("EMAIL", "a@b.example")), "displayName"));
        assertEquals("123", field(entry(v21, p("ORG", "Acme"), p("ADR", ";;Main St"), p("TEL", "123")), "displayName"));
        // Address fields are joined with spaces; the two leading empty fields are skipped.
        assertEquals("Main St Town", field(entry(v21, p("ORG", "Acme"), p("ADR", ";;Main St;Town")), "displayName"));
        // Company and title are joined with ", ", and the empty department is dropped.
        assertEquals("Acme, CEO", field(entry(v21, p("ORG", "Acme;;CEO")), "displayName"));
        // With no properties the display name is an empty string, not null.
        assertEquals("", field(entry(v21), "displayName"));
    }

    static <T> String join(List<T> list, Function<T, Object> f) {
        StringBuilder b = new StringBuilder();
        for (T t : list) b.append(f.apply(t)).append('|');
        return b.toString();
    }

    @Test
    public void typesAndLabels() {
        VCardEntry e = entry(VCardConfig.defaultType,
                p("TEL", " 123 ", "CELL", "PREF"), p("TEL", "456", "X-Assistant"), p("TEL", "789", "HOME", "FAX"), p("X-SKYPE-PSTNNUMBER", "000"),
                p("EMAIL", "a@b", "X-FOO"), p("EMAIL", "c@d"), p("EMAIL", "e@f", "HOME", "X-BAR"),
                p("ADR", ";;Main St;Town;;100;CN", "X-FOO", "HOME"), p("ADR", ";;", "WORK"), p("ADR", "x", "HOME", "X-FOO"),
                p("URL", "u1", "X-Shop"), p("URL", "u2"), p("URL", "u3", "BLOG"),
                p("X-QQ", "10001", "work", "PREF"), p("X-IS-IM", "line1", "X-LINE", "HOME"), p("X-IS-IM", "msn1", "MSN", "HOME"),
                p("X-IS-SNS", "@ann", "WEIBO"), p("X-IS-SNS", "@bo", "X-MASTODON"), p("ORG", "Sub", "X-Sub"), p("ORG", "Main;Dept;CEO", "PREF"));
        // The " 123 " number is trimmed. "X-Assistant" becomes type 0 with the label "Assistant".
        // X-SKYPE-PSTNNUMBER needs no TYPE to be kept as a phone.
        assertEquals("2 null 123|0 Assistant 456|5 null 789|7 null 000|", join(e.getPhones(), t -> t.type + " " + t.label + " " + t.data));
        // A lone "X-FOO" loses its prefix in the label, while "X-BAR" after HOME keeps it.
        assertEquals("0 FOO|3 null|0 X-BAR|", join(e.getEmails(), t -> t.type + " " + t.label));
        // ";;" with WORK has no content and is dropped. "X-FOO" before HOME gives type 1, while
        // HOME before "X-FOO" gives type 0 labelled "X-FOO".
        assertEquals("1  Main St Town 100 CN|0 X-FOO null null null null|", join(e.getAddresses(),
                t -> t.type + " " + t.label + " " + t.street + " " + t.locality + " " + t.postalCode + " " + t.country));
        // A URL without a type still gets type 7; "X-Shop" becomes label "Shop".
        assertEquals("0 Shop|7 null|2 null|", join(e.getWebsites(), t -> t.type + " " + t.label));
        assertEquals("type: 2, protocol: 5, custom_protcol: null, data: 10001, isPrimary: true|type: 1, protocol: 0, custom_protcol: X-LINE, data: line1, "
                + "isPrimary: false|type: 2, protocol: 2, custom_protcol: null, data: msn1, isPrimary: false|",
                join(e.getImAddresses(), t -> t.toString().replaceAll("\\[.*", "")));
        // A known network name leaves the label null; "X-MASTODON" becomes type 0 with label
        // "MASTODON".
        assertEquals("15 @ann null|0 @bo MASTODON|", join(e.getSocialProfiles(), t -> t.type + " " + t.data + " " + t.label));
        assertEquals("type: 0, label:Sub company: Sub, department: null, title: null, isPrimary: false|"
                + "type: 1, label:null company: Main, department: Dept, title: CEO, isPrimary: true|",
                join(e.getOrganizations(), t -> t.toString().replaceAll("\\[.*", "")));
    }

    @Test
    public void rawPropertiesEscapeOrUseQuotedPrintableAndIgnoredOnesStayOut() throws Exception {
        char[] e12 = new char[12];
        Arrays.fill(e12, '\u00e9');
        VCardEntry e = entry(VCardConfig.defaultType, new VCardProperty("X-FOO", Collections.<String, Collection<String>>emptyMap(), Arrays.asList("a;b\r\nc"), null),
                p("X-BAR", "\u00e9", "HOME"), p("X-LONG", new String(e12)), p("TITLE", "CTO"), p("ROLE", "Boss"),
                p("X-IS-LARGE-AVATAR", ""), p("X-TWO", "a;b"));
        StringBuilder qp = new StringBuilder();
        for (int i = 0; i < 11; i++) qp.append("=C3=A9");
        // The CR LF is escaped as "\n" and ";" as "\;". Non-ASCII values are written as UTF-8
        // quoted-printable, and the long one is folded with a soft break inside the twelfth
        // character's bytes. "a;b" split into two values by `p()` comes out the same as the single
        // value "a;b". TITLE, ROLE and X-IS-LARGE-AVATAR are absent.
        assertEquals("X-FOO:a\\;b\\nc\r\nX-BAR;HOME;CHARSET=utf-8;ENCODING=QUOTED-PRINTABLE:=C3=A9\r\n"
                + "X-LONG;CHARSET=utf-8;ENCODING=QUOTED-PRINTABLE:" + qp + "=C3=\r\n=A9\r\nX-TWO:a\\;b\r\n", field(e, "rawProperties"));
    }
}
