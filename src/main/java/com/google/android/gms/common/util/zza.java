/*
 * Implements a Set backed by an ArrayMap whose keys are the elements, each mapped to itself;
 * membership, removal, size and iteration all use the map's keys. Adding from another instance
 * copies its backing map with a single putAll.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class zza<E> extends AbstractSet<E> {
    private final ArrayMap<E, E> map;

    public zza() {
        this.map = new ArrayMap<>();
    }

    public zza(int capacity) {
        this.map = new ArrayMap<>(capacity);
    }

    public zza(Collection<E> collection) {
        this(collection.size());
        addAll(collection);
    }

    @Override
    public boolean add(E e) {
        // Checking first keeps an equal element that is already present, so the stored instance is
        // not replaced and false is reported.
        if (this.map.containsKey(e)) {
            return false;
        }
        this.map.put(e, e);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        // Another instance of this class goes through zza(other); any other collection is added
        // element by element.
        return collection instanceof zza ? zza((zza) collection) : super.addAll(collection);
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public boolean contains(Object object) {
        return this.map.containsKey(object);
    }

    @Override
    public Iterator<E> iterator() {
        return this.map.keySet().iterator();
    }

    @Override
    public boolean remove(Object object) {
        if (!this.map.containsKey(object)) {
            return false;
        }
        this.map.remove(object);
        return true;
    }

    @Override
    public int size() {
        return this.map.size();
    }

    /**
     * Returns true only if putAll added new keys; for example {a, b} merged with {b, c} grows from
     * 2 to 3 and returns true.
     */
    public boolean zza(zza<? extends E> other) {
        int oldSize = size();
        this.map.putAll((SimpleArrayMap<? extends E, ? extends E>) other.map);
        return size() > oldSize;
    }
}
