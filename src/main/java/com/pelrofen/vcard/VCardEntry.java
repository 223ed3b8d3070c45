/*
 * Collects the properties of one parsed vCard into typed lists (phones, emails, addresses,
 * organizations, IM handles, social profiles, events, websites, notes, photos, nicknames) and into
 * name fields. A caller passes each VCardProperty to parseProperty. That method dispatches on the
 * property name, turns the TYPE parameters into a type code, a label and a primary flag, and
 * appends a value object. It then usually copies the X-POS, X-ID, X-EDIT, X-HASH and X-LOCATION
 * parameters onto that object through applyExtraParams. Names it does not recognise are written
 * back out as raw vCard lines, escaped with backslashes or encoded as quoted-printable. Once every
 * property has been fed in, buildDisplayName picks a display name from the first non-empty source
 * in a fixed priority order.
 */
package com.pelrofen.vcard;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class VCardEntry {
    /**
     * Maps property names to IM protocol codes. parseProperty tests membership with containsKey,
     * so any name registered here becomes an Im entry instead of falling through to the
     * raw-property buffer.
     */
    private static final Map<String, Integer> imTypes = new HashMap<String, Integer>();

    /**
     * Each collection below stays null until its first item arrives, so the getters can return
     * null for an entry that lacked that property.
     */
    private List<Nickname> nicknames;

    private List<Phone> phones;
    private List<Email> emails;
    private List<Event> events;
    private List<Address> addresses;
    private List<Organization> organizations;
    private List<Im> imAddresses;
    private List<SocialProfile> socialProfiles;
    private List<Photo> photos;
    private List<Website> websites;
    /**
     * Each element holds the split value list of one X-ANDROID-CUSTOM property, in arrival order.
     */
    private List<List<String>> customFields;
    /**
     * Option bit flags that are fixed at construction. They are passed to VCardConfig and
     * VCardUtils to control normalisation, name order, SORT-AS handling and value splitting.
     */
    private final int options;
    /**
     * Holds CRLF-terminated vCard lines for every property that parseProperty does not map to a
     * field. It is null until the first such property.
     */
    private StringBuilder rawProperties;
    private List<Note> notes;
    /**
     * Filled from the elements of the N property. It is created eagerly, so buildDisplayName can
     * read its fields without a null check.
     */
    private StructuredName structuredName = new StructuredName();
    /**
     * Set by SORT-STRING, or by parseName when a single name element cannot be split into two or
     * three words. buildDisplayName trims it.
     */
    private String sortString;
    /**
     * Set by FN. A NAME property only fills it while it is still null, so NAME never replaces FN,
     * but a later FN replaces an earlier NAME.
     */
    private String fullName;
    private String displayName;
    /**
     * givenName, middleName and familyName hold phonetic name parts. They come from X-PHONETIC-*
     * properties, from the SORT-AS parameter of N, or from SOUND;TYPE=X-IRMC-N. buildDisplayName
     * falls back to them.
     */
    private String givenName;
    private String middleName;
    private String familyName;

    static {
        // Registers the property names that parseProperty treats as instant-messaging handles,
        // each mapped to its Im protocol constant.
        imTypes.put("X-AIM", Im.PROTOCOL_AIM);
        imTypes.put("X-MSN", Im.PROTOCOL_MSN);
        imTypes.put("X-YAHOO", Im.PROTOCOL_YAHOO);
        imTypes.put("X-ICQ", Im.PROTOCOL_ICQ);
        imTypes.put("X-JABBER", Im.PROTOCOL_JABBER);
        imTypes.put("X-SKYPE-USERNAME", Im.PROTOCOL_SKYPE);
        imTypes.put("X-GOOGLE-TALK", Im.PROTOCOL_GOOGLE_TALK);
        imTypes.put("X-GOOGLE-TALK", Im.PROTOCOL_GOOGLE_TALK);
        imTypes.put("X-QQ", Im.PROTOCOL_QQ);
        Collections.unmodifiableList(new ArrayList<String>(0));
    }

    /**
     * Uses VCardConfig.defaultType as the option flags.
     */
    public VCardEntry() {
        this(VCardConfig.defaultType);
    }

    public VCardEntry(int options) {
        this.options = options;
    }

    /**
     * Creates the list on first use and appends the entry. It returns the new Im so a caller can
     * attach extra parameters to it.
     */
    private Im addImAddress(int protocol, String customProtocol, int type,
            String data, boolean isPrimary) {
        if (imAddresses == null) {
            imAddresses = new ArrayList<Im>();
        }
        Im entry = new Im(protocol, customProtocol, type, data, isPrimary);
        imAddresses.add(entry);
        return entry;
    }

    /**
     * Data must be non-null and is always stored trimmed. Pager numbers
     * (VCardUtils.PHONE_TYPE_PAGER) and normalised options skip the formatting step.
     */
    private Phone addPhone(int type, String data, String label, boolean isPrimary) {
        if (phones == null) {
            phones = new ArrayList<Phone>();
        }
        StringBuilder builder = new StringBuilder();
        // Trimming before storage means Phone.equals compares numbers without surrounding
        // whitespace. A null data value throws here.
        data = data.trim();
        if (type != VCardUtils.PHONE_TYPE_PAGER && !VCardConfig.isNormalized(options)) {
            builder.append(data);
            VCardUtils.getPhoneNumberFormat(options);
            data = builder.toString();
        }
        Phone phone = new Phone(type, data, label, isPrimary);
        phones.add(phone);
        return phone;
    }

    /**
     * Encodes every UTF-8 byte as "=XX", ASCII bytes included. After 23 bytes (69 output
     * characters, because 22×3 = 66 is still below 67) it inserts the soft line break "=\r\n" and
     * restarts the count. An empty or null input returns "".
     */
    private static String toQuotedPrintable(String rawValue) {
        if (TextUtils.isEmpty(rawValue)) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int lineCount = 0;
        byte[] bytes;
        try {
            // Falls back to the platform default charset only if UTF-8 is reported unsupported.
            bytes = rawValue.getBytes("utf-8");
        } catch (UnsupportedEncodingException e1) {
            VCardLogger.error("VCardEntry", "Charset utf-8 cannot be used. " +
                    "Try default charset");
            bytes = rawValue.getBytes();
        }
        for (byte b : bytes) {
            // Formatter treats a negative Byte as unsigned 8-bit, so each byte always yields
            // exactly two hex digits. For example, the byte -61 prints as "C3".
            result.append(String.format("=%02X", b));
            lineCount += 3;
            if (lineCount >= 67) {
                result.append("=\r\n");
                lineCount = 0;
            }
        }
        return result.toString();
    }

    /**
     * Returns null when there is no parameter map or no SORT-AS value. Otherwise it splits the
     * first SORT-AS value with VCardUtils.splitValues and concatenates the pieces with no
     * separator, so a split into [a, b] yields "ab".
     */
    private String getSortAs(Map<String, Collection<String>> paramMap) {
        if (paramMap == null) {
            return null;
        }

        Collection<String> sortAsList = paramMap.get("SORT-AS");

        if (sortAsList == null || sortAsList.size() == 0) {
            return null;
        }
        // If SORT-AS appears more than once, only the first value in iteration order is used after
        // the warning.
        if (sortAsList.size() > 1) {
            VCardLogger.warn(
                    "VCardEntry",
                    "Incorrect multiple SORT_AS parameters detected: " +
                            Arrays.toString(sortAsList.toArray()));
        }
        List<String> sortAsValue = VCardUtils.splitValues(
                sortAsList.iterator().next(), options);
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = sortAsValue.iterator();
        while(iterator.hasNext()) {
            String s = iterator.next();
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * Returns the first value of the named parameter in the collection's iteration order. It
     * returns null when the parameter is missing or has no values. params itself must be non-null.
     */
    private static String getFirstParam(Map<String, Collection<String>> params, String name) {
        Collection<String> values = params.get(name);
        if (values != null) {
            Iterator<String> i = values.iterator();
            if (i.hasNext()) {
                return i.next();
            }
        }
        return null;
    }

    /**
     * Copies five X- parameters onto the value object. A parameter that is absent sets its field
     * to null, so a second call overwrites the results of the first.
     */
    private void applyExtraParams(ExtraParams dest, Map<String, Collection<String>> params) {
        String position = getFirstParam(params, "X-POS");
        String uid = getFirstParam(params, "X-ID");
        String edit = getFirstParam(params, "X-EDIT");
        String hash = getFirstParam(params, "X-HASH");
        String location = getFirstParam(params, "X-LOCATION");
        String isAutho = getFirstParam(params, "X-AUTHORISED");
        dest.edit = edit;
        dest.hash = hash;
        dest.uid = uid;
        dest.location = location;
        dest.position = position;
        "YES".equals(isAutho);
    }

    /**
     * Fills the phonetic names from the SOUND;TYPE=X-IRMC-N value, but only while all three are
     * still empty. Only the first three elements are considered.
     */
    private void parseName(List<String> elems) {
        int i;
        if (TextUtils.isEmpty(familyName) && TextUtils.isEmpty(middleName) && TextUtils.isEmpty(givenName)
                && elems != null) {
            i = elems.size();
            if (i > 0) {
                if (i > 3) {
                    i = 3;
                }
                // Handles the case where only the first element is non-empty. "Smith John" gives
                // family "Smith" and given "John". "A B C" gives family "A", middle "B" and given
                // "C". Any other word count, including a single word, goes to sortString and
                // leaves the names empty. A double space creates an empty middle word.
                if (elems.get(0).length() > 0) {
                    boolean flag = true;
                    for (int j = 1; j < i; j++) {
                        if (elems.get(j).length() > 0) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        // only the first element is set: split it on spaces
                    	String[] name = elems.get(0).split(" ");
                    	if (name.length == 3) {
                        	familyName = name[0];
                        	middleName = name[1];
                        	givenName = name[2];
                        	return;
                    	}
                    	if (name.length == 2) {
                    		familyName = name[0];
                        	givenName = name[1];
                        	return;
                    	}
                    	sortString = elems.get(0);
                    	return;
                    }
                }
                // Fall-through is intended here: three elements set middle and given, two set only
                // given. The family name then always comes from element 0, even when that element
                // is empty.
                switch (i) {
                case 3:
                    middleName = elems.get(2);
                case 2:
                    givenName = elems.get(1);
                    break;
                default:
                    break;
                }
                familyName = elems.get(0);
            }
        }
    }

    /**
     * Chooses the display name from the first available source, in this order: full name,
     * structured N name, phonetic names, first email, first phone, first address, first
     * organization. Call it after every property has been parsed, because each source is read only
     * once at that point.
     */
    public final void buildDisplayName() {
        // Try to build the display name from other fields
        String candidateDisplayName = null;
        if (!TextUtils.isEmpty(fullName)) {
            candidateDisplayName = fullName;
        } else if (!TextUtils.isEmpty(structuredName.family) ||
                !TextUtils.isEmpty(structuredName.given)) {
            candidateDisplayName = VCardUtils.formatName(options,
                    structuredName.family,
                    structuredName.additional,
                    structuredName.given,
                    structuredName.prefix,
                    structuredName.suffix);
        } else if (!TextUtils.isEmpty(familyName) ||
                !TextUtils.isEmpty(givenName)) {
            candidateDisplayName = VCardUtils.formatName(options, familyName, middleName, givenName);
        } else if (emails != null && emails.size() > 0) {
            // Only the first stored email is used, whatever its type or primary flag. The same
            // applies to phones and addresses below.
            candidateDisplayName = emails.get(0).data;
        } else if (phones != null && phones.size() > 0) {
            candidateDisplayName = phones.get(0).data;
        } else if (addresses != null && addresses.size() > 0) {
            // Address.format orders the parts according to the name-order flag in options.
            candidateDisplayName = addresses.get(0).format(options);
        } else if (organizations != null && organizations.size() > 0) {
            // Joins the non-empty company, department and title with ", ". For example, company
            // "Acme", an empty department and title "CEO" give "Acme, CEO".
            Organization org  =organizations.get(0);
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(org.company)) {
                builder.append(org.company);
            }
            if (!TextUtils.isEmpty(org.department)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(org.department);
            }
            if (!TextUtils.isEmpty(org.title)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(org.title);
            }
            candidateDisplayName = builder.toString();
        } else {
            // nothing to build from: keep the current display name
            candidateDisplayName = displayName;
        }
        displayName = candidateDisplayName;
        // After this method runs, displayName is never null; an entry with no usable source gets
        // "".
        if (displayName == null) {
            displayName = "";
        }
        
        if (sortString != null)
        	sortString = sortString.trim();
    }

    /**
     * Dispatches on the exact, case-sensitive property name. Every branch returns, and only names
     * with no branch fall through to the raw-property buffer at the end.
     */
    public final void parseProperty(VCardProperty property) {
        String name = property.name;
		Map<String, Collection<String>> params = property.params;
		List<String> elems = property.values;
		byte[] bytes = property.bytes;
        // A property with no values is dropped before any name check, so it reaches neither a
        // field nor the raw buffer.
        if (elems.size() == 0) {
            return;
        }
        String str = "";
        int numElem = elems.size();
        // Several values are joined with ';' and then trimmed, so [a, b, c] becomes "a;b;c". N,
        // ADR and ORG read the separate elements instead of this joined string.
        if (numElem > 1) {
            StringBuilder builder = new StringBuilder();
            Iterator<String> iterator = elems.iterator();
            while(iterator.hasNext()) {
                String s1 = iterator.next();
                builder.append(s1);
                if (iterator.hasNext())
                    builder.append(";");
            }
            str = builder.toString();
        } else if (numElem == 1) {
            str = elems.get(0);
        }
        String value = str.trim();
        if (name.equals("VERSION")) {
            return;
        }
        if (name.equals("FN")) {
        	fullName = value;
        	return;
        }
        // Fills the full name only when FN has not already been seen.
        if (name.equals("NAME") && fullName == null) {
        	fullName = value;
        	return;
        }
        if (name.equals("N")) {
        	boolean flag = false;
            // SORT-AS is applied only when the flag stays false. That happens either when the
            // options disallow SORT-AS, or when no phonetic name has been set yet.
            if (VCardConfig.isSortAsAllowed(options) && (!TextUtils.isEmpty(familyName) || !TextUtils.isEmpty(middleName) || !TextUtils.isEmpty(givenName))) {
                flag = true;
            }
            if (!flag) {
                Collection<String> sortAsList = params.get("SORT-AS");
                if (sortAsList != null && sortAsList.size() != 0) {
                    if (sortAsList.size() > 1) {
                        VCardLogger.warn(
                        		"VCardEntry",
                        		"Incorrect multiple SORT_AS parameters detected: " + Arrays.toString(sortAsList.toArray()));
                    }
                    // Uses the same positional scheme as parseName. Three or more values set
                    // middle, given and family; two values set given and family; one value sets
                    // family only. For example, [Doe, Jane] gives family "Doe" and given "Jane".
                    List<String> sortNames = VCardUtils.splitValues(sortAsList.iterator().next(), options);
                    switch (sortNames.size() <= 3 ? sortNames.size() : 3) {
                    case 3:
                        middleName = sortNames.get(2);
                    case 2:
                        givenName = sortNames.get(1);
                    }
                    familyName = sortNames.get(0);
                }
            }
            if (elems != null) {
                int nameNum = elems.size();
                if (nameNum > 0) {
                    // Only the first five elements are used, in the order family, given,
                    // additional, prefix, suffix.
                    int fieldNo = nameNum <= 5 ? nameNum : 5;
                    // Extra parameters on N go onto structuredName and replace any set by an
                    // earlier N property.
                    applyExtraParams(structuredName, params);
                    // Fall-through is intended here: each case also sets every lower-numbered
                    // component. With three elements, additional, given and family are set, while
                    // prefix and suffix keep any earlier values.
                    switch (fieldNo) {
                    case 5:
                        structuredName.suffix = elems.get(4);
                    case 4:
                        structuredName.prefix = elems.get(3);
                    case 3:
                        structuredName.additional = elems.get(2);
                    case 2:
                        structuredName.given = elems.get(1);
                    case 1:
                        structuredName.family = elems.get(0);
                    }
                }
            }
            return;
        }
        // A later SORT-STRING replaces the value parseName may have stored.
        if (name.equals("SORT-STRING")) {
        	sortString = value;
        	return;
        }
        if (name.equals("NICKNAME") || name.equals("X-NICKNAME")) {
            if (nicknames == null) {
            	nicknames = new ArrayList<Nickname>();
            }
            Nickname newData = new Nickname(value);
            nicknames.add(newData);
            applyExtraParams(newData, params);
            return;
        }
        
        // Only SOUND with a TYPE of X-IRMC-N is used; its value is split and handed to parseName.
        // Any other SOUND is dropped and does not reach the raw buffer.
        if (name.equals("SOUND")) {
            Collection<String> typeCollection = params.get("TYPE");
            if (typeCollection != null && typeCollection.contains("X-IRMC-N")) {
                parseName(VCardUtils.splitValues(value, options));
            }
            return;
        }
        // -1 means no address type has been chosen yet. The X- prefix stripping and the HOME
        // default below test for this value.
        int addressType = -1;
        if (name.equals("ADR")) {
            // An address whose elements are all empty is skipped entirely.
            boolean valuesEmpty = true;
            Iterator<String> iterator = elems.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                String value1 = iterator.next();
                if (value1.length() > 0) {
                    valuesEmpty = false;
                    break;
                }
            } while (true);
            if (valuesEmpty) {
                return;
            } else {
                String labelStr = "";
                Collection<String> typeCollection = params.get("TYPE");
                boolean isPrimary;
                // Walks the TYPE values in order, and a later value replaces an earlier one. PREF
                // sets primary. HOME, WORK, COMPANY (any case) and OTHER choose a type and clear
                // the label. PARCEL, DOM and INTL are ignored. Any other value makes the address
                // custom with that value as its label.
                if (typeCollection != null) {
                    isPrimary = false;
                    Iterator<String> typeIterator = typeCollection.iterator();
                    do {
                        if (!typeIterator.hasNext())
                            break;
                        String pattern = typeIterator.next();
                        if (pattern.equals("PREF")) {
                            isPrimary = true;
                            continue;
                        }
                        if (pattern.equals("HOME")) {
                        	addressType = Address.TYPE_HOME;
                            labelStr = "";
                            continue;
                        }
                        if (pattern.equals("WORK")  || pattern.equalsIgnoreCase("COMPANY")) {
                        	addressType = Address.TYPE_WORK;
                            labelStr = "";
                            continue;
                        }
                        if (pattern.equals("OTHER")) {
                        	addressType = Address.TYPE_OTHER;
                            labelStr = "";
                            continue;
                        }
                        if (pattern.equals("PARCEL")
                                || pattern.equals("DOM")
                                || pattern.equals("INTL")) {
                            continue;
                        }
                        // The X- prefix is stripped only when no type has been chosen yet.
                        // TYPE=[X-FOO] gives the label "FOO", but TYPE=[WORK, X-FOO] gives the
                        // label "X-FOO".
                        if (pattern.startsWith("X-") && addressType < 0) {
                            pattern = pattern.substring(2);
                        }
                        addressType = Address.TYPE_CUSTOM;
                        labelStr = pattern;
                    } while (true);
                } else {
                    isPrimary = false;
                }
                // Defaults to HOME when TYPE is missing or contains only PREF, PARCEL, DOM or
                // INTL.
                if (addressType < 0) {
                	addressType = Address.TYPE_HOME;
                }
                if (addresses == null) {
                	addresses = new ArrayList<Address>(0);
                }
                // Address copies at most seven elements into its own array.
                Address newData = new Address(addressType, elems, labelStr, isPrimary);
                addresses.add(newData);
                applyExtraParams(newData, params);
            }
            return;
        }
        
        if (name.equals("EMAIL")) {
            Collection<String> typeCollection = params.get("TYPE");
            String labelStr = null;
            int type = -1;
            boolean isPrimary = false;
	        // PREF sets primary. HOME, WORK, CELL (stored as mobile) and OTHER set the type. Any
	        // other value sets type 0 with that value as the label, and X- is stripped only if no
	        // type was chosen earlier. A known type that comes after a custom one replaces the
	        // type but keeps the label.
	        if (typeCollection != null) {
	            for (final String pattern : typeCollection) {
	                if (pattern.equals("PREF")) {
	                    isPrimary = true;
	                } else if (pattern.equals("HOME")) {
	                	type = Email.TYPE_HOME;
	                } else if (pattern.equals("WORK")) {
	                	type = Email.TYPE_WORK;
	                } else if (pattern.equals("CELL")) {
	                	type = Email.TYPE_MOBILE;
	                } else if (pattern.equals("OTHER")) {
	                	type = Email.TYPE_OTHER;
	                } else {
	                    if (pattern.startsWith("X-") && type < 0) {
	                    	labelStr = pattern.substring(2);
	                    } else {
	                    	labelStr = pattern;
	                    }
	                    type = 0;
	                }
	            }
	        }
	        // Without a recognised TYPE, the email is stored as OTHER.
	        if (type < 0) {
	        	type = Email.TYPE_OTHER;
	        }
            // The stored address is the joined and trimmed value, not the separate elements.
            Email newData = new Email(type, value, labelStr, isPrimary);
	        if (emails == null) {
	        	emails = new ArrayList<Email>();
	        }
            emails.add(newData);
            applyExtraParams(newData, params);
            return;
        }
        
        if (name.equals("ORG")) {
            Collection<String> typeCollection = params.get("TYPE");
            String labelStr = null;
            int type = -1;
            boolean isPrimary = false;
            // PREF, OTHER and WORK are recognised. Any other value becomes a custom label with
            // type 0, with X- stripped only when it comes before any recognised type.
            if (typeCollection != null) {
                for (final String pattern : typeCollection) {
                    if (pattern.equals("PREF")) {
                        isPrimary = true;
                    } else if (pattern.equals("OTHER")) {
                    	type = Organization.TYPE_OTHER;
                    } else if (pattern.equals("WORK")) {
                    	type = Organization.TYPE_WORK;
                    } else {
                        if (pattern.startsWith("X-") && type < 0) {
                        	labelStr = pattern.substring(2);
                        } else {
                        	labelStr = pattern;
                        }
                        type = 0;
                    }
                }
            }
            // Organizations with no type default to WORK, unlike email and web addresses, which
            // default to OTHER.
            if (type < 0) {
            	type = Organization.TYPE_WORK;
            }
            if (organizations == null) {
            	organizations = new ArrayList<Organization>();
            }

			String sortAs = getSortAs(params);
			// Elements map by position: [Acme, Sales] gives company "Acme", department "Sales" and
			// title null.
			String company = elems.size() > 0 ? elems.get(0) : null;
			String department = elems.size() > 1 ? elems.get(1) : null;
			String title = elems.size() > 2 ? elems.get(2) : null;
			Organization newData = new Organization(type, labelStr, company,
					department, title, sortAs, isPrimary);
            organizations.add(newData);
            applyExtraParams(newData, params);
            return;
        }
        
        // TITLE and ROLE are consumed here, so they never reach the raw buffer.
        if (name.equals("TITLE") || name.equals("ROLE")) {
        	return;
        }
        else if (name.equals("PHOTO") || name.equals("LOGO")) {
            // Photos given by URL are skipped. Otherwise the decoded bytes from the property, not
            // its text value, are stored, and any PREF in TYPE sets primary.
            Collection<String> valueCollection = params.get("VALUE");
            if (valueCollection != null && valueCollection.contains("URL")) {
            	return;
            }
            Collection<String> typeCollection = params.get("TYPE");
            boolean isPrimary = false;
	        if (typeCollection != null) {
	            for (final String pattern : typeCollection) {
	        		if ("PREF".equals(pattern)) {
	        			isPrimary = true;
	        		}
	            }
	        }
	        if (photos == null) {
	            photos = new ArrayList<Photo>(1);
	        }
			Photo newData = new Photo(0,null,bytes,isPrimary);
            photos.add(newData);
            return;
        }
        
        if (name.equals("TEL")) {
            Collection<String> paramMapValue = params.get("TYPE");
            // getPhoneType returns an Integer for a recognised type. Any other result is used
            // through toString as the label of a custom phone.
            Object typeObject = VCardUtils.getPhoneType(paramMapValue, value);
            int type;
            String label;
	    	if (typeObject instanceof Integer) {
	    		type = (Integer) typeObject;
	    		label = null;
	    	} else {
	    		type = Phone.TYPE_CUSTOM;
	    		label = typeObject.toString();
	    	}
	    	boolean isPrimary = false;
	    	if (paramMapValue != null && paramMapValue.contains("PREF")) {
	    		isPrimary = true;
	    	}
    		// addPhone returns the stored Phone, so the extra parameters end up on the same object
    		// that sits in the list.
    		applyExtraParams(addPhone(type, value, label, isPrimary), params);
    		return;
    	}
    	
    	// A Skype PSTN number is stored as an ordinary phone with the Skype phone type and no
    	// label; only PREF in TYPE is examined.
    	if (name.equals("X-SKYPE-PSTNNUMBER")) {
            Collection<String> typeCollection = params.get("TYPE");
            boolean isPrimary = false;
            if (typeCollection != null && typeCollection.contains("PREF")) {
            	isPrimary = true;
            }
    		applyExtraParams(addPhone(Phone.TYPE_PHONE_SKYPE, value, null, isPrimary), params);
    		return;
    	}
    	
        // The protocol comes from the property name itself. TYPE supplies only PREF and the first
        // HOME or WORK seen, matched in any case; later ones are ignored because type is then no
        // longer negative.
        if (imTypes.containsKey(name)) {
        	int protocol = imTypes.get(name);
			Collection<String> typeCollection = params.get("TYPE");

            boolean isPrimary = false;
            int type = -1;

	        if (typeCollection != null) {
	            for (final String pattern : typeCollection) {
	        		if (pattern.equals("PREF")) {
	        			isPrimary = true;
	        			continue;
	        		}
		            if (type < 0) {
			            if (pattern.equalsIgnoreCase("HOME")) {
			            	type = Im.TYPE_HOME;
			            } else if (pattern.equalsIgnoreCase("WORK")) {
			            	type = Im.TYPE_WORK;
			            }
		            }
	            }
	        }
            // An IM handle with no HOME or WORK type is stored as HOME.
            addImAddress(protocol, null,
                    (type < 0)? Im.TYPE_HOME:type, value, isPrimary);
    		return;
    	}
    	
    	if (name.equals("X-IS-IM")) {
            Collection<String> typeCollection = params.get("TYPE");
            
			// Here the protocol comes from the TYPE values through VCardUtils.getImType. The
			// handle type defaults to WORK.
			int protocol = VCardUtils.getImType(typeCollection);
	    	String customProtocol = null;
	    	int type = Im.TYPE_WORK;
	    	// For a custom protocol, HOME, WORK and OTHER set the handle type and also set
	    	// customProtocol to that word. The first other TYPE value then overrides
	    	// customProtocol, so [HOME, ABC] gives type HOME with customProtocol "ABC".
	    	if (protocol == Im.PROTOCOL_CUSTOM && typeCollection != null) {
	    		String customLabel = null;
	    		for (final String pattern : typeCollection) {
	    			if (pattern.equals("HOME")) {
	    				customProtocol = pattern;
	    				type = Im.TYPE_HOME;
	    			} else if (pattern.equals("WORK")) {
	    				customProtocol = pattern;
	    				type = Im.TYPE_WORK;
	    			} else if (pattern.equals("OTHER")) {
	    				customProtocol = pattern;
	    				type = Im.TYPE_OTHER;
	    			} else if (customLabel == null) {
	    				customLabel = pattern;
	    			}
	    		}
	    		// the first unrecognised type, if any, becomes the label
	    		if (customLabel != null) {
	    			customProtocol = customLabel;
	    		}
	    	}
			ExtraParams data = addImAddress(protocol, customProtocol,
					type, value, false);
    		applyExtraParams(data, params);
    		return;
    	}

        // Each NOTE adds a separate entry, and repeated notes are not merged.
        if (name.equals("NOTE")) {
        	if (notes == null) {
        		notes = new ArrayList<Note>(1);
        	}
            Note newData = new Note(value);
            notes.add(newData);
            applyExtraParams(newData, params);
            return;
        }
        
        if (name.equals("URL")) {
            Collection<String> typeCollection = params.get("TYPE");
            int type = -1;
            String labelStr  = null;
	        // Maps each TYPE value to a website constant. Any other value sets type 0 with the
	        // value as label, stripping X- only before a recognised type. Without a usable TYPE,
	        // the site is stored as OTHER.
	        if (typeCollection != null) {
	            for (final String pattern : typeCollection) {
	                if (pattern.equals("OTHER")) {
	                	type = Website.TYPE_OTHER;
	                } else if (pattern.equals("HOME")) {
	                	type = Website.TYPE_HOME;
	                } else if (pattern.equals("WORK")) {
	                	type = Website.TYPE_WORK;
	                } else if (pattern.equals("BLOG")) {
	                	type = Website.TYPE_BLOG;
	                } else if (pattern.equals("PROFILE")) {
	                	type = Website.TYPE_PROFILE;
	                } else if (pattern.equals("HOMEPAGE")) {
	                	type = Website.TYPE_HOMEPAGE;
	                } else if (pattern.equals("OTHER")) {
	                	type = Website.TYPE_OTHER;
	                } else if (pattern.equals("FTP")) {
	                	type = Website.TYPE_FTP;
	                } else {
	                    if (pattern.startsWith("X-") && type < 0) {
	                    	labelStr = pattern.substring(2);
	                    } else {
	                    	labelStr = pattern;
	                    }
	                    type = 0;
	                }
	            }
	        }
	        if (type < 0) {
	        	type = Website.TYPE_OTHER;
	        }
	        if (websites == null) {
	        	websites = new ArrayList<Website>();
	        }
            Website newData = new Website(type, value, labelStr);
            websites.add(newData);
            applyExtraParams(newData, params);
            return;
        }
        
        // A birthday is always stored as a primary event and ignores TYPE.
        if (name.equals("BDAY")) {
        	applyExtraParams(addEvent(Event.TYPE_BIRTHDAY, value, null, true), params);
    		return;
    	}
    	
    	// ANNIVERSARY is stored as a non-primary anniversary event; its TYPE parameters are not
    	// examined.
    	if (name.equals("ANNIVERSARY")) {
	        if (events == null) {
	        	events = new ArrayList<Event>();
	        }
    		applyExtraParams(addEvent(Event.TYPE_ANNIVERSARY, value, null, false), params);
    		return;
    	}
    	
        // The X-PHONETIC-* properties overwrite whatever SORT-AS or parseName set earlier. If they
        // arrive before N and the options allow SORT-AS, they also stop N from applying its
        // SORT-AS.
        if (name.equals("X-PHONETIC-FIRST-NAME")) {
        	givenName = value;
        	return;
        }
        
        if (name.equals("X-PHONETIC-MIDDLE-NAME")) {
        	middleName = value;
        	return;
        }
        
        if (name.equals("X-PHONETIC-LAST-NAME")) {
        	familyName = value;
        	return;
        }
        
        // The joined value is split again with the entry's options, and the resulting list is
        // stored as one custom field.
        if (name.equals("X-ANDROID-CUSTOM")) {
            List<String> customPropertyList = VCardUtils.splitValues(value, options);
	        if (customFields == null) {
	        	customFields = new ArrayList<List<String>>();
	        }
            customFields.add(customPropertyList);
            return;
        }
        
        // These names are consumed without storing anything, which keeps them out of the raw
        // buffer. The same holds for every branch from here down to NOTE2.
        if (name.equals("X-IS-CID") || name.equals("X-IS-PID") || name.equals("X-IS-GID") || name.equals("X-IS-CARD-PHOTO") || name.equals("X-IS-BACK-PHOTO")
        		|| name.equals("X-IS-PY-CORP")) {
            return;
        }
        
    	if (name.equals("X-IS-PY-NAME")) {
    		if (elems.size() > 0)
    			elems.get(0);
    		if (elems.size() > 1)
    			elems.get(1);
        	return;
        }
        
        if (name.equals("X-IS-INFO"))
        	return;
        
        // A non-numeric value only prints a stack trace; the property is still consumed.
        if (name.equals("X-IS-ANGLE")) {
        	try {
        		if (!TextUtils.isEmpty(value))
        			Integer.parseInt(value);
        	} catch(NumberFormatException e) {
        		e.printStackTrace();
        	}
        	return;
        }
        
        if (name.equals("X-IS-BACK-ANGLE")) {
        	try {
        		if (!TextUtils.isEmpty(value))
        			Integer.parseInt(value);
        	} catch(NumberFormatException e) {
        		e.printStackTrace();
        	}
        	return;
        }
        
        if (name.equals("X-IS-CORP-SORT") || name.equals("X-IS-MYCARD-INDEX") ||
            	name.equals("X-IS-TIME-CREATE") || name.equals("X-IS-CARD-STATE")
            	|| name.equals("X-IS-CARD-URL") ||  name.equals("X-IS-UID") ||  name.equals("X-IS-EXID")
            	|| name.equals("X-IS-CLOUD-CHECK-OWNER") || name.equals("X-IS-CARD-TEMPLATE"))
        	return;
        
        // PREF sets primary. Each known network name sets its constant, and a later one replaces
        // an earlier one. Any other value becomes a custom label with type 0, with X- stripped
        // only before a recognised type.
        if (name.equals("X-IS-SNS")) {
            Collection<String> typeCollection = params.get("TYPE");
            
            int type = -1;
            boolean isPrimary = false;
            String labelStr = null;
	        if (typeCollection != null) {
	            for (final String pattern : typeCollection) {
	        		if (pattern.equals("PREF")) {
	        			isPrimary = true;
	        			continue;
	        		}
		        	if (pattern.equals("BADOO")) {
		        		type = SocialProfile.TYPE_SNS_BADOO;
		        	} else if (pattern.equals("BEBO")) {
		        		type = SocialProfile.TYPE_SNS_BEBO;
		        	} else if (pattern.equals("CYWORLD")) {
		        		type = SocialProfile.TYPE_SNS_CYWORLD;
		        	} else if (pattern.equals("FACEBOOK")) {
		        		type = SocialProfile.TYPE_SNS_FACEBOOK;
		        	} else if (pattern.equals("FLICKR")) {
		        		type = SocialProfile.TYPE_SNS_FLICKR;
		        	} else if (pattern.equals("GREE")) {
		        		type = SocialProfile.TYPE_SNS_GREE;
		        	} else if (pattern.equals("KAIXIN")) {
		        		type = SocialProfile.TYPE_SNS_KAIXIN;
		        	} else if (pattern.equals("LINKEDIN")) {
		        		type = SocialProfile.TYPE_SNS_LINKEDIN;
		        	} else if (pattern.equals("ME2DAY")) {
		        		type = SocialProfile.TYPE_SNS_ME2DAY;
		        	} else if (pattern.equals("MIXI")) {
		        		type = SocialProfile.TYPE_SNS_MIXI;
		        	} else if (pattern.equals("MYSPACE")) {
		        		type = SocialProfile.TYPE_SNS_MYSPACE;
		        	} else if (pattern.equals("NETLOG")) {
		        		type = SocialProfile.TYPE_SNS_NETLOG;
		        	} else if (pattern.equals("ORKUT")) {
		        		type = SocialProfile.TYPE_SNS_ORKUT;
		        	} else if (pattern.equals("RENREN")) {
		        		type = SocialProfile.TYPE_SNS_RENREN;
		        	} else if (pattern.equals("SKYROCK")) {
		        		type = SocialProfile.TYPE_SNS_SKYROCK;
		        	} else if (pattern.equals("STUDIVZ")) {
		        		type = SocialProfile.TYPE_SNS_STUDIVZ;
		        	} else if (pattern.equals("TUENTI")) {
		        		type = SocialProfile.TYPE_SNS_TUENTI;
		        	} else if (pattern.equals("TWITTER")) {
		        		type = SocialProfile.TYPE_SNS_TWITTER;
		        	} else if (pattern.equals("WEIBO")) {
		        		type = SocialProfile.TYPE_SNS_WEIBO;
		        	} else if (pattern.equals("WRETCH")) {
		        		type = SocialProfile.TYPE_SNS_WRETCH;
		        	} else if (pattern.equals("XING")) {
		        		type = SocialProfile.TYPE_SNS_XING;
		        	} else if (pattern.equals("OTHER")) {
		        		type = SocialProfile.TYPE_SNS_OTHER;
		        	} else if (pattern.equals("GOOGLE+")) {
		        		type = SocialProfile.TYPE_SNS_GOOGLE_PLUS;
		        	} else if (pattern.equals("WECHAT")) {
		        		type = SocialProfile.TYPE_SNS_WECHAT;
		        	} else if (pattern.equals("WHATSAPP")) {
		        		type = SocialProfile.TYPE_SNS_WHATSAPP;
		        	} else {
		                if (pattern.startsWith("X-") && type < 0) {
		                	labelStr = pattern.substring(2);
		                } else {
		                	labelStr = pattern;
		                }
		                type = 0;
		        	}
		        }
	        }
	        // Without a recognised network, the profile is stored with the catch-all OTHER code.
	        if (type < 0) {
	        	type = SocialProfile.TYPE_SNS_OTHER;
	        }
	        if (socialProfiles == null) {
	        	socialProfiles = new ArrayList<SocialProfile>();
	        }
            SocialProfile newData = new SocialProfile(type, value, labelStr, isPrimary);
            socialProfiles.add(newData);
            applyExtraParams(newData, params);
    		return;
    	}
        
        // WEDDING maps to an anniversary, BIRTHDAY to a birthday and OTHER to other. Unknown
        // values give a custom label with type 0, and no usable TYPE falls back to OTHER.
        if (name.equals("X-ANNIVERSARY")) {
            Collection<String> typeCollection = params.get("TYPE");
            boolean isPrimary = false;
            int type = -1;
            String labelStr = null;
	        if (typeCollection != null) {
	            for (final String pattern : typeCollection) {
	        		if (pattern.equals("PREF")) {
	        			isPrimary = true;
	        			continue;
	        		}
		        	if (pattern.equals("WEDDING")) {
		        		type = Event.TYPE_ANNIVERSARY;
		        	} else if (pattern.equals("BIRTHDAY")) {
		        		type = Event.TYPE_BIRTHDAY;
		        	} else if (pattern.equals("OTHER")) {
		        		type = Event.TYPE_OTHER;
		        	} else {
		                if (pattern.startsWith("X-") && type < 0) {
		                	labelStr = pattern.substring(2);
		                } else {
		                	labelStr = pattern;
		                }
		                type = 0;
		        	}
		        }
	        }
    		applyExtraParams(addEvent(type >= 0 ? type : Event.TYPE_OTHER, value, labelStr, isPrimary), params);
    		return;
    	}
        
    	// value has already been trimmed, so trimming again changes nothing. A parse failure only
    	// prints a stack trace.
    	if (name.equals("X-IS-CLOUD-CHECK")) {
        	try {
    			Integer.valueOf(value.trim()).intValue();
        	} catch(NumberFormatException e) {
        		e.printStackTrace();
        	}
    		return;
    	}
    	
    	if (name.equals("X-IS-SOURCE")) {
        	try {
    			Integer.valueOf(value.trim()).intValue();
        	} catch(NumberFormatException e) {
        		e.printStackTrace();
        	}
    		return;
    	}
    	
    	if (name.equals("X-IS-SOURCE-ID")) {
    		if (elems.size() == 2) {
    			elems.get(0);
    			elems.get(1);
    		}
    		return;
    	}
    	
    	if (name.equals("X-IS-GPS-CREATE")) {
    		// Only a property with exactly three elements is parsed; any failure is caught and
    		// printed. In every case the property is consumed.
    		if (elems.size() == 3) {
    			try {
    				Double.valueOf(elems.get(0)).doubleValue();
    				Double.valueOf(elems.get(1)).doubleValue();
    				Float.valueOf(elems.get(2)).floatValue();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		return;
    	}
    	
    	if (name.equals("AUTHOR"))
    		return;
    	
    	if (name.equals("X-IS-5D-CID"))
    		return;
    	
    	if (name.equals("X-IS-Task-State"))
    		return;
    	
    	if (name.equals("X-IS-LARGE-AVATAR")) {
    		try {
    			Integer.valueOf(value.trim()).intValue();
    		} catch (NumberFormatException e) {
    			e.printStackTrace();
    		}
    		return;
    	}
    	
    	if (name.equals("X-IS-PROFILE-KEY"))
    		return;
    	
    	if (name.equals("EXCHANGEDATE"))
    		return;
    	
    	if (name.equals("NOTE2"))
    		return;

        // any other property is kept as a raw vCard line
        if (rawProperties == null) {
        	// Everything from here on serialises an unhandled property as one vCard line. The name
        	// is followed by ";" and each TYPE value, while every other parameter is dropped.
        	rawProperties = new StringBuilder();
        }
        rawProperties.append(name);
        Collection<String> typeCollection = params.get("TYPE");
        if (typeCollection != null) {
            for (final String pattern : typeCollection) {
            	rawProperties.append(";" + pattern);
            }
        }
        // Both flags are true exactly when the value contains non-ASCII text. In that case the
        // line gets CHARSET=utf-8 and ENCODING=QUOTED-PRINTABLE. For example, X-FOO with "café"
        // becomes "X-FOO;CHARSET=utf-8;ENCODING=QUOTED-PRINTABLE:=63=61=66=C3=A9".
        final boolean needCharset =
            (!VCardUtils.isAsciiArray(new String[]{value})) ;
        final boolean reallyUseQuotedPrintable = !VCardUtils.isAscii(value);
        if (needCharset) {
        	rawProperties.append(";");
        	rawProperties.append("CHARSET=utf-8");
        }
        if (reallyUseQuotedPrintable) {
            rawProperties.append(";");
            rawProperties.append("ENCODING=QUOTED-PRINTABLE");
            value = toQuotedPrintable(value);
        } else {
        	// ASCII values are backslash-escaped instead, so a ';' inside the value cannot be read
        	// back as a value separator.
        	value = escapeText(value);
        }
        rawProperties.append(":");
        rawProperties.append(value);
        // Each raw line ends in CRLF, so the buffer can be appended straight into vCard output.
        rawProperties.append("\r\n");
    }

    /**
     * Escapes text for a raw property line. The rule comes from VCardConfig.defaultType, not from
     * this entry's options. For example, "a;b\r\nc" becomes "a\;b\nc". Null or empty input returns
     * "".
     */
    private static String escapeText(final String value) {
    	if (TextUtils.isEmpty(value)) {
    		return "";
    	}
        final boolean reallyUseBackSlash = VCardConfig.needsBackslashEscape(VCardConfig.defaultType);
        final StringBuilder tmpBuilder = new StringBuilder();
        final int length = value.length();
        for (int i = 0; i < length; i++) {
            final char ch = value.charAt(i);
            // Skipping the CR of a CR LF pair makes the LF produce the single "\n" escape. A lone
            // CR or a lone LF also becomes "\n".
            if (ch == '\r' && i + 1 < length && value.charAt(i + 1) == '\n') {
                // a CR LF pair becomes a single escaped newline
                continue;
            }
            if (ch == '\n' || ch == '\r') {
                tmpBuilder.append("\\n");
            } else if (ch == ';') {
                tmpBuilder.append('\\');
                tmpBuilder.append(ch);
            } else if (ch == '<' || ch == '>' || ch == '\\') {
                // Angle brackets and backslashes get a backslash only when the default options
                // call for one; ';' is escaped in all cases.
                if (reallyUseBackSlash) {
                    tmpBuilder.append('\\');
                }
                tmpBuilder.append(ch);
            } else {
            	tmpBuilder.append(ch);
            }
        }
        return tmpBuilder.toString();
    }
    
    /**
     * Creates the list on first use and returns the new Event so the caller can attach extra
     * parameters.
     */
    private Event addEvent(int type, String data, String label, boolean isPrimary) {
        if (events == null) {
            events = new ArrayList<Event>();
        }
        Event entry = new Event(type, data, label, isPrimary);
        events.add(entry);
        return entry;
    }

    /**
     * Holds the five N components, each null until N supplies it. toString joins them with ':' in
     * the order prefix, family, given, additional, suffix, then appends the extra parameters.
     */
    public static final class StructuredName extends ExtraParams {
        public String family;
        public String given;
        public String additional;
        public String prefix;
        public String suffix;

        public final String toString() {
            return new StringBuilder()
	            .append(prefix).append(":")
	            .append(family).append(":")
	            .append(given).append(":")
	            .append(additional).append(":")
	            .append(suffix)
	            .append(super.toString()).toString();
        }
    }

    /**
     * equals compares type, number, label and primary flag, and ignores the extra parameters. It
     * calls data.equals, so data must be non-null. Numbers from addPhone are trimmed and non-null.
     */
    public static final class Phone extends ExtraParams {
    	public final static int TYPE_PHONE_SKYPE = 7;
    	public final static int TYPE_CUSTOM = 0;
        public final int type;
        public final String data;
        public final String label;
        private boolean primary;

        public Phone(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            primary = isPrimary;
        }

        public final boolean equals(Object obj) {
        	if (!(obj instanceof Phone))
        		return false;
        	Phone phone = (Phone)obj;
	        // Labels are compared null-safely; two null labels count as equal.
	        if (type != phone.type || !data.equals(phone.data) || (label != null ? !label.equals(phone.label) : phone.label != null) || primary != phone.primary)
	            return false;
	        else
	            return true;
        }

        public final String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", new Object[] {
            	type, data, label, Boolean.valueOf(primary)
            	}) + super.toString();
        }
    }

    /**
     * An email with an unrecognised TYPE has type 0 and a label. equals compares type, address,
     * label and primary, and needs data to be non-null.
     */
    public static final class Email extends ExtraParams {
    	public final static int TYPE_HOME = 1;
    	public final static int TYPE_WORK = 2;
    	public final static int TYPE_OTHER = 3;
    	public final static int TYPE_MOBILE = 4;
        public final int type;
        public final String data;
        public final String label;
        private boolean primary;

        public Email(int type, String data, String label, boolean isPrimary) {
            this.type = type;
            this.data = data;
            this.label = label;
            primary = isPrimary;
        }

        public final boolean equals(Object obj) {
        	if (!(obj instanceof Email)) {
        		return false;
        	}
        	final Email email = (Email)obj;
	        if (type != email.type || !data.equals(email.data) || (label != null ? !label.equals(email.label) : email.label != null) || primary != email.primary)
	            return false;
	        else
	            return true;
        }

        public final String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", new Object[] {
            	type, data, label, Boolean.valueOf(primary)
            	}) + super.toString();
        }
    }

	/**
	 * Two nicknames are equal when their names match, whatever their extra parameters.
	 */
	public static final class Nickname extends ExtraParams {
		public String name;
	
		public Nickname(String newname) {
			super();
			name = newname;
		}
	
		public final boolean equals(Object obj) {
			if (obj instanceof Nickname) {
				Nickname nick = (Nickname)obj;
				return name.equals(nick.name);
			} else {
				return false;
			}
		}
	
		public final String toString() {
	        return new StringBuilder().append(name).append(super.toString()).toString();
	    }
	}

    /**
     * date keeps the property text exactly as received; it is never parsed here. equals needs date
     * to be non-null.
     */
    public static final class Event extends ExtraParams {
    	public final static int TYPE_ANNIVERSARY = 1;
    	public final static int TYPE_OTHER = 2;
    	public final static int TYPE_BIRTHDAY = 3;
        public final int type;
        public final String date;
        public final String label;
        private boolean primary;

        public Event(int type, String date, String label, boolean isPrimary) {
            this.type = type;
            this.date = date;
            this.label = label;
            primary = isPrimary;
        }

        public final boolean equals(Object obj) {
        	if (!(obj instanceof Event)) {
        		return false;
        	}
        	final Event event = (Event)obj;
	        if (type != event.type || !date.equals(event.date) || (label != null ? !label.equals(event.label) : event.label != null) || primary != event.primary) 
	            return false;
	        else
	            return true;
        }

        public final String toString() {
            return String.format("type: %d, data: %s, label: %s, isPrimary: %s", new Object[] {
            	type, date, label, Boolean.valueOf(primary)
            	}) + super.toString();
        }
    }

	/**
	 * The url comparison uses isEqualOrBothEmpty, so a null url and an empty url count as equal.
	 * The label comparison does not.
	 */
	public static final class Website extends ExtraParams {
		public final static int TYPE_HOMEPAGE = 1;
		public final static int TYPE_BLOG = 2;
		public final static int TYPE_PROFILE = 3;
		public final static int TYPE_HOME = 4;
		public final static int TYPE_WORK = 5;
		public final static int TYPE_FTP = 6;
		public final static int TYPE_OTHER = 7;
		public final int type;
		public final String url;
		public final String label;
	
		public Website(int type, String url, String label) {
			this.type = type;
			this.url = url;
			this.label = label;
		}
	
		public final boolean equals(Object obj) {
			if (!(obj instanceof Website)) {
				return false;
			}
			final Website web = (Website)obj;
			if (type != web.type || !isEqualOrBothEmpty(web.url, url) || (label != null ? !label.equals(web.label) : web.label != null)) {
				return false;
			} else {
				return true;
			}
		}
	
		public final String toString() {
			return String.format("type: %d, data: %s, label: %s", new Object[] {
				type, url, label
				}) + super.toString();
		}
	}

	/**
	 * Keeps up to seven ADR components by position. Components 0 and 1 have no named field but
	 * still take part in format and equals.
	 */
	public static final class Address extends ExtraParams {
		public final static int TYPE_HOME = 1;
		public final static int TYPE_WORK = 2;
		public final static int TYPE_OTHER = 3;
		public final static int TYPE_CUSTOM = 0;
		public final int type;
		private final String parts[];
		public final String street;
		public final String locality;
		public final String region;
		public final String postalCode;
		public final String country;
		public final String label;
		private boolean primary;
	
		public Address(final int type, final List<String> elemList, final String label, final boolean isPrimary) {
			parts = new String[7];
			this.type = type;
			final int size = elemList.size();
			// Elements beyond the seventh are ignored. With three elements, slots 0 to 2 are
			// filled and the loop below sets slots 3 to 6 to null, so locality, region, postal
			// code and country are null.
			final int newSize = size <= parts.length ? size : parts.length;
			int i = 0;
			Iterator<String> iterator = elemList.iterator();
			do {
				if (!iterator.hasNext())
					break;
				String elem = iterator.next();
				parts[i] = elem;
				i++;
				if (i >= newSize)
					break;
			} while(true);
			for (; i < parts.length; i++) {
				parts[i] = null;
			}
			street = parts[2];
			locality = parts[3];
			region = parts[4];
			postalCode = parts[5];
			country = parts[6];
			this.label = label;
			primary = isPrimary;
		}

		/**
		 * Joins the non-empty parts with single spaces. The order is reversed when the options
		 * select Japanese name order. For example, parts [null, null, "1 Main St", "Springfield",
		 * null, "12345", "US"] give "1 Main St Springfield 12345 US" in normal order.
		 */
		public final String format(int vcardType) {
			StringBuilder builder = new StringBuilder();
			boolean first = true;
			if (VCardConfig.isJapaneseNameOrder(vcardType)) {
				for (int i = parts.length - 1; i >= 0; i--) {
					String part = parts[i];
					if (!TextUtils.isEmpty(part)) {
						if (first) {
							first = false;
						} else {
							builder.append(' ');
						}
						builder.append(part);
					}
				}
			} else {
				int length = parts.length;
				for (int i = 0; i < length; i++) {
					String part = parts[i];
					if (!TextUtils.isEmpty(part)) {
						if (first) {
							first = false;
						} else {
							builder.append(' ');
						}
						builder.append(part);
					}
				}
			}
			return builder.toString().trim();
		}


		public final boolean equals(Object obj) {
			if (!(obj instanceof Address)) {
				return false;
			}
			final Address addr = (Address)obj;
			// All seven parts, the type and the primary flag must match. The label is compared
			// only when the type is TYPE_CUSTOM, so a HOME address with a different label still
			// counts as equal.
			if (!Arrays.equals(parts, addr.parts) || type != addr.type || type == TYPE_CUSTOM && !TextUtils.equals(label, addr.label) || primary != addr.primary)
            {
				return false;
            }
			else
				return true;
		}
	
	    public final String toString() {
	        return String.format("type: %d, label: %s, isPrimary: %s", new Object[] {
	        	type, label, Boolean.valueOf(primary)
	        	}) + super.toString();
	    }
	}

	private static boolean enabled = false;

    /**
     * Null and "" count as equal. Otherwise the values are compared through TextUtils.equals.
     */
    public static boolean isEqualOrBothEmpty(CharSequence str1, CharSequence str2) {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        } else {
            return TextUtils.equals(str1, str2);
        }
    }

    /**
     * protocol is either one of the PROTOCOL_ constants or PROTOCOL_CUSTOM; customProtocol carries
     * the name in the custom case. The TYPE_ constants describe the handle (home, work, other),
     * not the protocol.
     */
    public static final class Im extends ExtraParams {
        public final static int PROTOCOL_CUSTOM = 0;
        public final static int PROTOCOL_AIM = 1;
        public final static int PROTOCOL_MSN = 2;
        public final static int PROTOCOL_YAHOO = 3;
        public final static int PROTOCOL_ICQ = 7;
        public final static int PROTOCOL_JABBER = 8;
        public final static int PROTOCOL_SKYPE = 4;
        public final static int PROTOCOL_GOOGLE_TALK = 6;
        public final static int PROTOCOL_QQ = 5;
        public final static int TYPE_HOME = 1;
        public final static int TYPE_WORK = 2;
        public final static int TYPE_OTHER = 3;
        private int protocol;
        public final String customProtocol;
        public final int type;
        public final String data;
        private boolean primary;

        public Im(int protocol, String customProtocol, int type, String data, boolean isPrimary) {
            this.protocol = protocol;
            this.customProtocol = customProtocol;
            this.type = type;
            this.data = data;
            primary = isPrimary;
        }

        public final boolean equals(Object obj) {
        	if (!(obj instanceof Im)) {
        		return false;
        	}
        	final Im im = (Im) obj;
	        // Every field is compared null-safely except the numeric ones, so two handles with
	        // null data can be equal.
	        if (type != im.type || protocol != im.protocol || (customProtocol != null ? !customProtocol.equals(im.customProtocol) : im.customProtocol != null) || (data != null ? !data.equals(im.data) : im.data != null) ||  primary != im.primary) {
	            return false;
	        } else {
	            return true;
	        }
        }

        public final String toString() {
            return String.format("type: %d, protocol: %d, custom_protcol: %s, data: %s, isPrimary: %s", new Object[] {
            	type, protocol, customProtocol, data, Boolean.valueOf(primary)
            	}) + super.toString();
        }
    }

    /**
     * company, department and title come from the first three ORG elements. equals compares those,
     * the type and the primary flag, but not the label.
     */
    public static final class Organization extends ExtraParams {
    	public final static int TYPE_WORK = 1;
    	public final static int TYPE_OTHER = 2;
    	private int type;
    	private String label;
    	public String company;
    	public String department;
    	public String title;
        private boolean primary;

        public Organization(int type, String label, String company, String department, String title, String sortAs, boolean isPrimary) {
        	this.type = type;
        	this.label = label;
        	this.company = company;
        	this.department = department;
        	this.title = title;
			primary = isPrimary;
        }

        public final boolean equals(Object obj) {
            if (!(obj instanceof Organization)) {
                return false;
            }
	        final Organization org = (Organization) obj;
            return (
	           	 type == org.type &&
	        		 TextUtils.equals(company, org.company) &&
	        		 TextUtils.equals(department, org.department) &&
	        		 TextUtils.equals(title, org.title) &&
	        		 primary == org.primary);
        }

        public final String toString() {
            return String.format(
            		"type: %d, label:%s company: %s, department: %s, title: %s, isPrimary: %s",
            		new Object[] {type, label, company, department, title, Boolean.valueOf(primary)}
            		) + super.toString();
        }
    }

    /**
     * Holds the raw image bytes taken from a PHOTO or LOGO property. This class has no extra
     * parameters, so toString appends Object's default string.
     */
    public static final class Photo {
        private int type = 0;
        private String format = null;
        private byte[] bytes;
        private boolean primary;

        public Photo(int type, String format, byte[] bytes, boolean isPrimary) {
            this.bytes = bytes;
            primary = isPrimary;
        }

        public final boolean equals(Object obj) {
        	if (!(obj instanceof Photo)) {
        		return false;
        	}
        	final Photo photo = (Photo)obj;
	        // The byte arrays are compared by content with Arrays.equals.
	        if (type != photo.type || 
	        		 (format == null ? photo.format != null : !format.equals(photo.format)) || 
	        		 !Arrays.equals(bytes, photo.bytes) || 
	        		 primary != photo.primary) {
	            return false;
	        } else {
	            return true;
	        }
        }

        public final String toString() {
            return String.format("type: %d, format: %s: size: %d, isPrimary: %s", new Object[] {
            	type, format, bytes != null ? bytes.length : 0, Boolean.valueOf(primary)
            	}) + super.toString();
        }
    }

    /**
     * Holds the trimmed text of one NOTE property together with its extra parameters.
     */
    public static final class Note extends ExtraParams {
        private String text;

        public Note(String text) {
            this.text = text;
        }

        public final String toString() {
            return text + super.toString();
        }
    }
    
    /**
     * Base class for stored values. applyExtraParams fills these fields from X-POS, X-EDIT,
     * X-LOCATION, X-HASH and X-ID, and each field stays null when its parameter is absent.
     */
    public static abstract class ExtraParams {
        public String position;
        public String edit;
        public String location;
        public String hash;
        public String uid;
    	
    	public String toString() {
    		return "[Extra param: id:"+uid+", pos:"+position+", edit:"+edit+", hash:"+hash+", location:"+location+"]";
    	}
    }

	/**
	 * X-IS-SNS stores one of the named constants, 0 for a custom label, or TYPE_SNS_OTHER when
	 * TYPE gives nothing usable.
	 */
	public static final class SocialProfile extends ExtraParams {
		public final static int TYPE_SNS_BADOO = 13;
		public final static int TYPE_SNS_BEBO = 6;
		public final static int TYPE_SNS_CYWORLD = 20;
		public final static int TYPE_SNS_FACEBOOK = 1;
		public final static int TYPE_SNS_FLICKR = 5;
		public final static int TYPE_SNS_GREE = 19;
		public final static int TYPE_SNS_KAIXIN = 16;
		public final static int TYPE_SNS_LINKEDIN = 3;
		public final static int TYPE_SNS_ME2DAY = 21;
		public final static int TYPE_SNS_MIXI = 18;
		public final static int TYPE_SNS_MYSPACE = 4;
		public final static int TYPE_SNS_NETLOG = 12;
		public final static int TYPE_SNS_ORKUT = 7;
		public final static int TYPE_SNS_RENREN = 14;
		public final static int TYPE_SNS_SKYROCK = 10;
		public final static int TYPE_SNS_STUDIVZ = 8;
		public final static int TYPE_SNS_TUENTI = 11;
		public final static int TYPE_SNS_TWITTER = 2;
		public final static int TYPE_SNS_WEIBO = 15;
		public final static int TYPE_SNS_WRETCH = 17;
		public final static int TYPE_SNS_XING = 9;
		public final static int TYPE_SNS_OTHER = 999;
		public final static int TYPE_SNS_GOOGLE_PLUS = 22;
		public final static int TYPE_SNS_WECHAT = 23;
		public final static int TYPE_SNS_WHATSAPP = 24;
		public final int type;
		public final String data;
		public final String label;
		private boolean primary;
	
		public SocialProfile(int type, String data, String label, boolean isPrimary) {
			this.type = type;
			this.data = data;
			this.label = label;
			primary = isPrimary;
		}
	
		public final boolean equals(Object obj) {
			if (!(obj instanceof SocialProfile)) {
				return false;
			}
			final SocialProfile sns = (SocialProfile)obj;
			// The label is compared with TextUtils.equals and the data null-safely, so null fields
			// on both sides match.
			if (type != sns.type || !TextUtils.equals(label, sns.label) || (data != null ? !data.equals(sns.data) : sns.data != null) || primary != sns.primary) {
				return false;
			} else {
				return true;
			}
		}
	
		public final String toString() {
			return String.format("type: %d, data: %s, label: %s, isPrimary: %s", new Object[] {
				type, data, label, Boolean.valueOf(primary)
				}) + super.toString();
		}
	}

	/**
	 * The getters below return the internal lists themselves, so a caller's changes affect this
	 * entry. They return null when no property of that kind was parsed.
	 */
	public VCardEntry.StructuredName getStructuredName() {
		return structuredName;
	}
	/**
	 * Builds a fresh list of the nickname strings, one per NICKNAME or X-NICKNAME property, or
	 * returns null when there were none.
	 */
	public List<String> getNicknames() {
		List<String> list = null;
		if (nicknames != null) {
			list = new ArrayList<String>(nicknames.size());
			for (final Nickname nickname : nicknames) {
				list.add(nickname.name);
			}
		}
		return list;
	}
	public List<VCardEntry.Phone> getPhones() {
		return phones;
	}
	public List<VCardEntry.Email> getEmails() {
		return emails;
	}
	public List<VCardEntry.Address> getAddresses() {
		return addresses;
	}
	/**
	 * Sorts the stored list in place with OrganizationComparator on every call, so the order of
	 * organizations changes for all later readers.
	 */
	public List<VCardEntry.Organization> getOrganizations() {
		if (organizations != null) {
            Collections.sort(organizations, new OrganizationComparator(this));
		}
		return organizations;
	}
	public List<VCardEntry.Im> getImAddresses() {
		return imAddresses;
	}
	public List<VCardEntry.Website> getWebsites() {
		return websites;
	}
	public List<VCardEntry.Event> getEvents() {
		return events;
	}
	public List<VCardEntry.SocialProfile> getSocialProfiles() {
		return socialProfiles;
	}
}
