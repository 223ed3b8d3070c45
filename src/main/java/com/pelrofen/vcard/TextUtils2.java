package com.pelrofen.vcard;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One parsed vCard property as VCardEntry.parseProperty takes it: the name as written, the
 * parameters by upper-case name (a bare v2.1 parameter such as WORK counts as a TYPE value), the
 * values (the components of a structured value, else the one value) and the decoded bytes of an
 * inline binary value. Also the null-safe text checks of the vCard code.
 */
public class TextUtils2 {
    public final String name;
    public final Map<String, Collection<String>> params;
    public final List<String> values;
    public final byte[] bytes;

    public TextUtils2(String name, Map<String, Collection<String>> params, List<String> values, byte[] bytes) {
        this.name = name;
        this.params = params;
        this.values = values;
        this.bytes = bytes;
    }

    /** True for null and for "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** True when both are null or both hold the same characters. */
    public static boolean isEqual(CharSequence str1, CharSequence str2) {
        if (str1 == null || str2 == null) {
            return str1 == str2;
        }
        return str1.toString().contentEquals(str2);
    }
}
