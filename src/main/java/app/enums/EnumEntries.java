package app.enums;

import java.util.List;

/**
 * The constants of one enum class as a read-only list, in ordinal order.
 */
public interface EnumEntries<E extends Enum<E>> extends List<E> {
}
