package com.pelrofen.vcard;

import java.util.Comparator;

/**
 * Orders the organizations of an entry by their place on the card (the X-POS parameter, lowest
 * first); organizations without a readable X-POS come after those with one, in their own order.
 */
public class OrganizationComparator implements Comparator<VCardEntry.Organization> {
    public OrganizationComparator(VCardEntry entry) {
    }

    @Override
    public int compare(VCardEntry.Organization org1, VCardEntry.Organization org2) {
        return Integer.compare(position(org1), position(org2));
    }

    private static int position(VCardEntry.Organization org) {
        try {
            return org.position == null ? Integer.MAX_VALUE : Integer.parseInt(org.position.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
