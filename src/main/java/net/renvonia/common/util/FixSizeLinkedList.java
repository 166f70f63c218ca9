package net.renvonia.common.util;

import java.util.LinkedList;

/** A list that drops its oldest (first) entries when an add takes it over its capacity. */
public class FixSizeLinkedList<T> extends LinkedList<T> {
    private final int mCapacity;

    public FixSizeLinkedList(int capacity) {
        mCapacity = capacity;
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        while (size() > mCapacity) {
            removeFirst();
        }
        return true;
    }
}
