/*
 * Wraps an array of enum constants in an EnumEntriesList, typed as EnumEntries.
 */
package entries;

import app.enums.EnumEntries;
import app.enums.EnumEntriesList;

public final class EnumEntriesFactory {

    private EnumEntriesFactory() {
    }

    public static EnumEntries create(Enum[] entries) {
        return new EnumEntriesList(entries);
    }
}
