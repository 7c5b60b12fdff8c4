/*
 * Holds four final, nullable values (two raw lists, a Boolean flag and a title) and can be
 * serialized and compared by value. equals and hashCode treat null fields as equal to null and
 * hash them as 0, so two quads built from equal arguments are equal and hash alike.
 */
package app.data;

import java.io.Serializable;
import java.util.List;

public final class ValueQuad implements Serializable {

    public final List items;
    public final Boolean enabled;
    public final String title;
    public final List tags;

    public ValueQuad(List items, Boolean enabled, String title, List tags) {
        this.items = items;
        this.enabled = enabled;
        this.title = title;
        this.tags = tags;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so only exact ValueQuad instances can
        // match.
        if (o == null || getClass() != o.getClass()) return false;
        ValueQuad quad = (ValueQuad) o;
        if (items != null ? !items.equals(quad.items) : quad.items != null) return false;
        if (enabled != null ? !enabled.equals(quad.enabled) : quad.enabled != null) return false;
        if (title != null ? !title.equals(quad.title) : quad.title != null) return false;
        return tags != null ? tags.equals(quad.tags) : quad.tags == null;
    }

    @Override
    public int hashCode() {
        int result = items != null ? items.hashCode() : 0;
        result = 31 * result + (enabled != null ? enabled.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (tags != null ? tags.hashCode() : 0);
        return result;
    }
}
