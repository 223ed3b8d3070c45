package com.pelrofen.vcard;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One parsed vCard property as VCardEntry.parseProperty takes it: the name as written, the
 * parameters by upper-case name (a bare v2.1 parameter such as WORK counts as a TYPE value), the
 * values (the components of a structured value, else the one value) and the decoded bytes of an
 * inline binary value.
 */
public class VCardProperty {
    public final String name;
    public final Map<String, Collection<String>> params;
    public final List<String> values;
    public final byte[] bytes;

    public VCardProperty(String name, Map<String, Collection<String>> params, List<String> values, byte[] bytes) {
        this.name = name;
        this.params = params;
        this.values = values;
        this.bytes = bytes;
    }
}
