/*
 * Turns vCard text into a parsed contact and then into the JSON handed to JavaScript. Both public
 * constructors pass their vCard to Builder.appendVcf, which unfolds lines and turns each into a
 * VCardProperty; the private constructor replays those properties into a new VCardEntry under the
 * options a VERSION line chose. The engine constructor then adds the rotation, the JSON
 * constructor the person id, feature and rotation, and the image URLs come later through their
 * setters. toJSONObject reads all of it back out, the raw vCard text included.
 */
package com.pelrofen.sdk;

import android.text.TextUtils;
import android.util.Base64;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.vcard.VCardConfig;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardProperty;
import com.pelrofen.vcard.VCardUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The contact read from a card: the vCard it came as, parsed into a VCardEntry, with the card's
 * rotation, its images and, for the card-update service, its person id and image feature.
 */
public class ContactInfo {
    /** Properties whose value has components separated by ';'. */
    private static final List<String> STRUCTURED = Arrays.asList("N", "ADR", "ORG", "X-IS-PY-NAME",
            "X-IS-SOURCE-ID", "X-IS-GPS-CREATE");

    private final VCardEntry mEntry;
    /**
     * The default type with a version flag OR'd in by a VERSION line; passed to VCardEntry and to
     * every VCardUtils call.
     */
    private final int mOptions;
    /**
     * The appended text unchanged, fold breaks included; "" when nothing was appended.
     */
    private final String mVcf;
    /**
     * Trimmed value of the last FN line, or null when the card has none.
     */
    private final String mFullName;
    private int mRotation;
    private String mPersonId;
    private byte[] mFeature;
    private String mOriImageUrl;
    private String mTrimImageUrl;

    /** What the engine read: the card's vCard (none when it read nothing) and the card's rotation. */
    public ContactInfo(BCREngine.Result result) {
        // A null vCard appends nothing, so the entry gets no properties and vcf is "".
        this(new Builder().appendVcf(result.getVCard()));
        mRotation = result.getRotateAngle();
    }

    /**
     * One card of the card-update service: person_id, image_eigenvalue (Base64) and vcf_info, the
     * contact as toJSONObject writes it.
     */
    public ContactInfo(JSONObject o) {
        // A missing vcf_info appends nothing; a missing vcf inside it gives "", which parses to no
        // property.
        this(new Builder().appendVcf(o.optJSONObject("vcf_info") != null ? o.optJSONObject("vcf_info").optString("vcf") : null));
        mPersonId = o.has("person_id") ? o.optString("person_id") : null;
        // An invalid Base64 string makes decode throw IllegalArgumentException.
        mFeature = o.has("image_eigenvalue") ? Base64.decode(o.optString("image_eigenvalue"), Base64.NO_WRAP) : null;
        // 0 when rotation is missing or not numeric.
        mRotation = o.optInt("rotation");
    }

    private ContactInfo(Builder builder) {
        mOptions = builder.mOptions;
        mVcf = builder.mVcf.toString();
        mFullName = builder.mFullName;
        mEntry = new VCardEntry(mOptions);
        // Properties are parsed in the order their lines appeared, and buildDisplayName runs only
        // once all of them are in.
        for (VCardProperty property : builder.mProperties) {
            mEntry.parseProperty(property);
        }
        mEntry.buildDisplayName();
    }

    public void setOriImageUrl(String url) {
        mOriImageUrl = url;
    }

    public void setTrimImageUrl(String url) {
        mTrimImageUrl = url;
    }

    /** The angle, clockwise, by which the card lies turned on its image. */
    public int getRotation() {
        return mRotation;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public boolean hasFeature() {
        // An empty array counts as none, so getFeatureBase64 gives null rather than "".
        return mFeature != null && mFeature.length > 0;
    }

    public String getFeatureBase64() {
        return hasFeature() ? Base64.encodeToString(mFeature, Base64.NO_WRAP) : null;
    }

    /** The FN of the card, else its N in the entry's name order, else "". */
    private String getName() {
        // A blank FN was trimmed to "", which also falls through to N.
        if (!TextUtils.isEmpty(mFullName)) {
            return mFullName;
        }
        VCardEntry.StructuredName n = mEntry.getStructuredName();
        return VCardUtils.formatName(mOptions, n.family, n.additional, n.given, n.prefix, n.suffix);
    }

    /**
     * The contact as JavaScript gets it: name, phones and emails (type, label, value),
     * organizations (company, department, title), addresses (formatted), websites, rotation, the
     * images when set, and the vCard itself (vcf).
     */
    public JSONObject toJSONObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("name", getName());
            JSONArray phones = new JSONArray();
            // A null list gives an empty array, so all five list keys are always present.
            if (mEntry.getPhones() != null) {
                for (VCardEntry.Phone phone : mEntry.getPhones()) {
                    // put with a null value removes the key, so a phone with no label simply lacks
                    // "label".
                    phones.put(new JSONObject().put("type", phone.type).put("label", phone.label).put("value", phone.data));
                }
            }
            o.put("phones", phones);
            JSONArray emails = new JSONArray();
            if (mEntry.getEmails() != null) {
                for (VCardEntry.Email email : mEntry.getEmails()) {
                    emails.put(new JSONObject().put("type", email.type).put("label", email.label).put("value", email.data));
                }
            }
            o.put("emails", emails);
            JSONArray organizations = new JSONArray();
            if (mEntry.getOrganizations() != null) {
                for (VCardEntry.Organization org : mEntry.getOrganizations()) {
                    organizations.put(new JSONObject().put("company", org.company).put("department", org.department).put("title", org.title));
                }
            }
            o.put("organizations", organizations);
            JSONArray addresses = new JSONArray();
            if (mEntry.getAddresses() != null) {
                for (VCardEntry.Address address : mEntry.getAddresses()) {
                    // Each address is one string formatted under mOptions, not split into parts.
                    addresses.put(address.format(mOptions));
                }
            }
            o.put("addresses", addresses);
            JSONArray websites = new JSONArray();
            if (mEntry.getWebsites() != null) {
                for (VCardEntry.Website website : mEntry.getWebsites()) {
                    websites.put(website.url);
                }
            }
            o.put("websites", websites);
            o.put("rotation", mRotation);
            // Unset URLs are null, so these keys are left out.
            o.put("oriImage", mOriImageUrl);
            o.put("trimImage", mTrimImageUrl);
            o.put("vcf", mVcf);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /**
     * Builds a contact from vCard text. Folded lines (a leading space or tab) and quoted-printable
     * soft line breaks ('=' at the end) are joined; each line "[group.]NAME;PARAMS:VALUE" becomes
     * a property: the name as written, the parameters by upper-case name with comma-separated
     * values (quotes removed), the value decoded (QUOTED-PRINTABLE in its CHARSET, default UTF-8;
     * BASE64 into the bytes) and unescaped, split into components for structured properties.
     * VERSION sets the entry's vCard version; BEGIN and END lines are skipped.
     */
    public static class Builder {
        private final StringBuilder mVcf = new StringBuilder();
        private final List<VCardProperty> mProperties = new ArrayList<VCardProperty>();
        /**
         * A VERSION line replaces this, and only lines after it are split and unescaped under the
         * new flags.
         */
        private int mOptions = VCardConfig.defaultType;
        private String mFullName;

        public Builder appendVcf(String text) {
            if (text == null) {
                return this;
            }
            // Each call parses its own text alone: a line folded across two calls is not joined.
            mVcf.append(text);
            String line = null;
            // Splits on CRLF, CR or LF; line holds the logical line being joined, parsed once a
            // line that is not a continuation starts.
            for (String next : text.split("\r\n|\r|\n")) {
                // Exactly one leading space or tab is dropped, e.g. "NOTE:ab" then " cd" gives
                // "NOTE:abcd".
                if (line != null && (next.startsWith(" ") || next.startsWith("\t"))) {
                    line += next.substring(1);
                } else if (line != null && line.endsWith("=") && line.toUpperCase(Locale.US).contains("QUOTED-PRINTABLE")) {
                    line = line.substring(0, line.length() - 1) + next;
                } else {
                    parseLine(line);
                    line = next;
                }
            }
            // The last pending line, which the loop never parses.
            parseLine(line);
            return this;
        }

        public ContactInfo create() {
            return new ContactInfo(this);
        }

        private void parseLine(String line) {
            // First unquoted colon; none, or one at index 0 leaving no name, drops the line.
            int colon = line == null ? -1 : indexOutsideQuotes(line, ':', 0);
            if (colon <= 0) {
                return;
            }
            // Only unquoted ';' splits parameters, so TYPE="a;b" stays one.
            List<String> head = splitOutsideQuotes(line.substring(0, colon), ';');
            String name = head.get(0).trim();
            // Strips a group prefix, "item1.TEL" becoming "TEL"; without '.', indexOf gives -1 and
            // the name is kept whole.
            name = name.substring(name.indexOf('.') + 1);
            if (name.equalsIgnoreCase("BEGIN") || name.equalsIgnoreCase("END")) {
                return;
            }
            Map<String, Collection<String>> params = new HashMap<String, Collection<String>>();
            for (String param : head.subList(1, head.size())) {
                int eq = param.indexOf('=');
                // A bare parameter counts as TYPE, e.g. "TEL;WORK;VOICE" gives TYPE [WORK, VOICE];
                // repeated keys add to one list.
                String key = eq < 0 ? "TYPE" : param.substring(0, eq).trim().toUpperCase(Locale.US);
                Collection<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(key, values);
                }
                for (String value : splitOutsideQuotes(param.substring(eq + 1), ',')) {
                    // Quotes are removed anywhere in the value, not only at its ends.
                    values.add(value.trim().replace("\"", ""));
                }
            }
            // Colons after the first stay in the value, e.g. "NOTE:a:b" gives "a:b".
            String value = line.substring(colon + 1);
            String encoding = first(params, "ENCODING");
            byte[] bytes = null;
            // Only the first ENCODING value counts, compared ignoring case.
            if ("QUOTED-PRINTABLE".equalsIgnoreCase(encoding)) {
                value = decodeQuotedPrintable(value, first(params, "CHARSET"));
            } else if ("BASE64".equalsIgnoreCase(encoding) || "B".equalsIgnoreCase(encoding)) {
                // value keeps the Base64 text; invalid input throws IllegalArgumentException out
                // of appendVcf.
                bytes = Base64.decode(value, Base64.DEFAULT);
            }
            // Names are compared case-sensitively from here, unlike BEGIN and END; "3.0" sets
            // FLAG_V30, "4.0" FLAG_V40, anything else FLAG_V21.
            if (name.equals("VERSION")) {
                String version = value.trim();
                mOptions = VCardConfig.defaultType | (version.startsWith("4") ? VCardConfig.FLAG_V40
                        : version.startsWith("3") ? VCardConfig.FLAG_V30 : VCardConfig.FLAG_V21);
            }
            // Structured properties are split at their ';' separators by VCardUtils; any other
            // value stays one unescaped string.
            List<String> values = STRUCTURED.contains(name) ? VCardUtils.splitValues(value, mOptions)
                    : Collections.singletonList(VCardUtils.unescapeValue(value, mOptions));
            if (name.equals("FN")) {
                // A later FN line replaces an earlier one.
                mFullName = values.get(0).trim();
            }
            // VERSION and FN lines are kept as properties too, for VCardEntry to read.
            mProperties.add(new VCardProperty(name, params, values, bytes));
        }

        private static String first(Map<String, Collection<String>> params, String key) {
            Collection<String> values = params.get(key);
            return values == null || values.isEmpty() ? null : values.iterator().next();
        }

        private static int indexOutsideQuotes(String s, char ch, int from) {
            boolean quoted = false;
            for (int i = from; i < s.length(); i++) {
                char c = s.charAt(i);
                // Each '"' toggles quoting, so an unmatched quote hides every later separator.
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == ch && !quoted) {
                    return i;
                }
            }
            return -1;
        }

        private static List<String> splitOutsideQuotes(String s, char separator) {
            List<String> pieces = new ArrayList<String>();
            int start = 0;
            // The search resumes after each separator, so "a;;b" gives a, "", b.
            for (int end; (end = indexOutsideQuotes(s, separator, start)) >= 0; start = end + 1) {
                pieces.add(s.substring(start, end));
            }
            // The tail is always added, so "" yields one empty piece.
            pieces.add(s.substring(start));
            return pieces;
        }

        private static String decodeQuotedPrintable(String value, String charset) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                // hi and lo are read only when both characters after i exist.
                int hi = i + 2 < value.length() ? Character.digit(value.charAt(i + 1), 16) : -1;
                int lo = i + 2 < value.length() ? Character.digit(value.charAt(i + 2), 16) : -1;
                // e.g. "=41" writes byte 0x41 and skips two characters; an '=' without two hex
                // digits is kept as is.
                if (c == '=' && hi >= 0 && lo >= 0) {
                    out.write(hi * 16 + lo);
                    i += 2;
                } else {
                    // Other characters go out as UTF-8 whatever the charset, so only the =XX bytes
                    // follow CHARSET.
                    byte[] b = String.valueOf(c).getBytes(Charset.forName("UTF-8"));
                    out.write(b, 0, b.length);
                }
            }
            Charset cs;
            try {
                // Unknown or malformed names throw IllegalArgumentException subclasses, answered
                // here with UTF-8.
                cs = Charset.forName(charset == null ? "UTF-8" : charset);
            } catch (IllegalArgumentException e) {
                cs = Charset.forName("UTF-8");
            }
            return new String(out.toByteArray(), cs);
        }
    }
}
