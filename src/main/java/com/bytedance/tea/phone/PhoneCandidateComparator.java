/*
 * Orders PhoneCandidate objects by comparing their number strings lexicographically, placing a
 * null candidate after a non-null one.
 */
package com.bytedance.tea.phone;

import com.bytedance.tea.phone.PhoneNumberHelper.PhoneCandidate;

import java.util.Comparator;

final class PhoneCandidateComparator implements Comparator<PhoneCandidate> {
    @Override
    public int compare(PhoneCandidate c1, PhoneCandidate c2) {
        return compareCandidates(c1, c2);
    }

    /**
     * Two non-null candidates both need a non-null number, since compareTo is called on c1.number
     * with c2.number as its argument.
     */
    public int compareCandidates(PhoneCandidate c1, PhoneCandidate c2) {
        if (c1 == null) {
            return 1;
        } else if (c2 == null) {
            return -1;
        } else
            return c1.number.compareTo(c2.number);
    }
}
