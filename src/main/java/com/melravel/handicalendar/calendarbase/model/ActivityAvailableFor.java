/*
 * Describes who may see an activity: a secret flag plus a list of exempted ids. The constructor
 * derives the visibility type once. A non-secret activity is EVERYONE, a secret one with no
 * exemptions is ONLY_ME, and a secret one with exemptions is SELECTED_SUPPORT_PERSONS. Exemptions
 * convert to and from a comma-separated string for storage.
 */
package com.melravel.handicalendar.calendarbase.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ActivityAvailableFor implements Serializable {
    private AvailableForType type;
    private boolean secret;
    private List<Integer> secretExemptions;
    private static final String DELIMITER = ",";

    public ActivityAvailableFor(boolean isSecret, List<Integer> secretExemptions) {
        this.secret = isSecret;
        this.secretExemptions = secretExemptions;

        // The list is read only when isSecret is true, so a secret activity needs a non-null list,
        // while a non-secret one passes construction even with null.
        if (isSecret && secretExemptions.isEmpty()) {
            this.type = AvailableForType.ONLY_ME;
        } else if (isSecret) {
            this.type = AvailableForType.SELECTED_SUPPORT_PERSONS;
        } else {
            this.type = AvailableForType.EVERYONE;
        }
    }

    public AvailableForType getType() {
        return type;
    }

    public boolean isSecret() {
        return secret;
    }

    public List<Integer> getSecretExemptionsAsList() {
        // Returns the held list itself, so changes made through it show up in this object.
        return secretExemptions;
    }

    public String getSecretExemptionsAsCommaSeparated() {
        // For example, [3, 7] becomes "3,7", and an empty list gives "".
        return secretExemptions.stream().map(String::valueOf).collect(Collectors.joining(DELIMITER));
    }

    public static List<Integer> transformSecretExemptions(String secretExemptions) {
        // For example, "3,7" gives [3, 7], while null or "" gives an immutable empty list. A
        // segment with spaces, such as " 7", makes parseInt throw NumberFormatException.
        return secretExemptions == null || secretExemptions.isEmpty()
                ? Collections.emptyList()
                : Arrays.stream(secretExemptions.split(DELIMITER)).mapToInt(Integer::parseInt).boxed().collect(Collectors.toList());
    }
}
