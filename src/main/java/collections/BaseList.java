package collections;

import java.util.AbstractList;

/**
 * Base of read-only lists: the size comes from getSize(), and every write is refused with
 * UnsupportedOperationException.
 */
public abstract class BaseList<E> extends AbstractList<E> {

    protected BaseList(int modCount) {
        this.modCount = modCount;
    }

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}
