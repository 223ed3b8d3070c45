package com.pelrofen.vcard;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the vCard code: value splitting, name formatting, and the TEL and IM types.
 */
public final class VCardUtils {
    public static final int PHONE_TYPE_HOME = 1;
    public static final int PHONE_TYPE_MOBILE = 2;
    public static final int PHONE_TYPE_WORK = 3;
    public static final int PHONE_TYPE_FAX_WORK = 4;
    public static final int PHONE_TYPE_FAX_HOME = 5;
    /** Pager numbers are kept as written (VCardEntry skips formatting for type 6). */
    public static final int PHONE_TYPE_PAGER = 6;
    public static final int PHONE_TYPE_OTHER = 8;

    public static final int PHONE_FORMAT_NANP = 1;
    public static final int PHONE_FORMAT_JAPAN = 2;

    private VCardUtils() {
    }

    /** Japanese numbers for the Japanese name order, else the North American plan. */
    public static int getPhoneNumberFormat(int options) {
        return VCardConfig.isJapaneseNameOrder(options) ? PHONE_FORMAT_JAPAN : PHONE_FORMAT_NANP;
    }

    /**
     * Splits a structured value at each unescaped ';'. "\;" stays as ';' inside its piece; from
     * vCard 3.0 on "\\", "\," and "\n" are unescaped too. Null gives an empty list, "" one empty
     * piece.
     */
    public static List<String> splitValues(String value, int options) {
        return unescape(value, options, true);
    }

    /** The value unescaped as splitValues does, but in one piece. */
    public static String unescapeValue(String value, int options) {
        return value == null ? null : unescape(value, options, false).get(0);
    }

    private static List<String> unescape(String value, int options, boolean split) {
        List<String> list = new ArrayList<String>();
        if (value == null) {
            return list;
        }
        boolean backslash = VCardConfig.needsBackslashEscape(options);
        StringBuilder piece = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            char next = i + 1 < value.length() ? value.charAt(i + 1) : 0;
            if (ch == '\\' && (next == ';' || backslash && (next == '\\' || next == ','))) {
                piece.append(next);
                i++;
            } else if (ch == '\\' && backslash && (next == 'n' || next == 'N')) {
                piece.append('\n');
                i++;
            } else if (ch == ';' && split) {
                list.add(piece.toString());
                piece.setLength(0);
            } else {
                piece.append(ch);
            }
        }
        list.add(piece.toString());
        return list;
    }

    /**
     * Joins the non-empty parts with single spaces: prefix given middle family suffix, or in the
     * Japanese name order prefix family middle given suffix.
     */
    public static String formatName(int options, String family, String middle, String given, String prefix, String suffix) {
        String[] parts = VCardConfig.isJapaneseNameOrder(options)
                ? new String[]{prefix, family, middle, given, suffix}
                : new String[]{prefix, given, middle, family, suffix};
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    public static String formatName(int options, String family, String middle, String given) {
        return formatName(options, family, middle, given, null, null);
    }

    /**
     * The phone type of the TEL TYPE values (any case): FAX gives the home fax with HOME, else the
     * work fax; CELL, PAGER and OTHER win over HOME and WORK; PREF and VOICE say nothing. Without
     * any of these the first other value is returned as the label of a custom phone ("X-"
     * removed), and with no value at all the type is OTHER. The number does not change the type.
     */
    public static Object getPhoneType(Collection<String> types, String number) {
        boolean fax = false;
        boolean home = false;
        boolean work = false;
        int type = -1;
        String label = null;
        if (types != null) {
            for (String t : types) {
                String upper = t.toUpperCase(Locale.US);
                if (upper.equals("FAX")) {
                    fax = true;
                } else if (upper.equals("HOME")) {
                    home = true;
                } else if (upper.equals("WORK")) {
                    work = true;
                } else if (upper.equals("CELL")) {
                    type = PHONE_TYPE_MOBILE;
                } else if (upper.equals("PAGER")) {
                    type = PHONE_TYPE_PAGER;
                } else if (upper.equals("OTHER")) {
                    type = PHONE_TYPE_OTHER;
                } else if (!upper.equals("PREF") && !upper.equals("VOICE") && label == null) {
                    label = upper.startsWith("X-") ? t.substring(2) : t;
                }
            }
        }
        if (fax) {
            return home ? PHONE_TYPE_FAX_HOME : PHONE_TYPE_FAX_WORK;
        }
        if (type < 0 && (home || work)) {
            type = home ? PHONE_TYPE_HOME : PHONE_TYPE_WORK;
        }
        if (type < 0 && label != null) {
            return label;
        }
        return type < 0 ? PHONE_TYPE_OTHER : type;
    }

    /** The IM protocol named among the TYPE values (any case), else PROTOCOL_CUSTOM. */
    public static int getImType(Collection<String> types) {
        if (types != null) {
            for (String t : types) {
                String upper = t.toUpperCase(Locale.US);
                if (upper.equals("AIM")) return VCardEntry.Im.PROTOCOL_AIM;
                if (upper.equals("MSN")) return VCardEntry.Im.PROTOCOL_MSN;
                if (upper.equals("YAHOO")) return VCardEntry.Im.PROTOCOL_YAHOO;
                if (upper.equals("SKYPE")) return VCardEntry.Im.PROTOCOL_SKYPE;
                if (upper.equals("QQ")) return VCardEntry.Im.PROTOCOL_QQ;
                if (upper.equals("GOOGLE-TALK") || upper.equals("GTALK")) return VCardEntry.Im.PROTOCOL_GOOGLE_TALK;
                if (upper.equals("ICQ")) return VCardEntry.Im.PROTOCOL_ICQ;
                if (upper.equals("JABBER") || upper.equals("XMPP")) return VCardEntry.Im.PROTOCOL_JABBER;
            }
        }
        return VCardEntry.Im.PROTOCOL_CUSTOM;
    }

    /** True when every character is 7-bit ASCII (null counts as ASCII). */
    public static boolean isAscii(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                if (value.charAt(i) >= 0x80) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isAsciiArray(String[] values) {
        for (String value : values) {
            if (!isAscii(value)) {
                return false;
            }
        }
        return true;
    }
}
