package com.pelrofen.vcard;

/**
 * The option bits of a vCard entry: the vCard version, the name order and how phone numbers arrive.
 */
public final class VCardConfig {
    public static final int FLAG_V21 = 0;
    public static final int FLAG_V30 = 1;
    public static final int FLAG_V40 = 2;
    private static final int VERSION_MASK = 3;
    public static final int NAME_ORDER_JAPANESE = 0x8;
    private static final int NAME_ORDER_MASK = 0xC;
    /** Phone numbers arrive normalised and are kept as they are. */
    public static final int FLAG_NORMALIZED_PHONE = 0x02000000;
    /** vCard 2.1 in the western name order, with the de-facto (0x40000000) and Android (0x80000000) properties. */
    public static final int defaultType = 0xC0000000 | FLAG_V21;

    private VCardConfig() {
    }

    public static boolean isNormalized(int options) {
        return (options & FLAG_NORMALIZED_PHONE) != 0;
    }

    /** SORT-AS is a vCard 4.0 parameter. */
    public static boolean isSortAsAllowed(int options) {
        return (options & VERSION_MASK) == FLAG_V40;
    }

    public static boolean isJapaneseNameOrder(int options) {
        return (options & NAME_ORDER_MASK) == NAME_ORDER_JAPANESE;
    }

    /** From vCard 3.0 on a backslash escapes; in 2.1 it only escapes a semicolon. */
    public static boolean needsBackslashEscape(int options) {
        return (options & VERSION_MASK) != FLAG_V21;
    }
}
