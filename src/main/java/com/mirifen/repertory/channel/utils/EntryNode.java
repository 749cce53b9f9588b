/*
 * Keeps a key and a mutable value; setValue hands back the value it replaced. equals and hashCode
 * follow the Map.Entry rules, so an EntryNode equals any other entry, such as a HashMap entry,
 * holding the same pair.
 */
package com.mirifen.repertory.channel.utils;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * 键值对: a plain Map.Entry that can be built on its own and handed around as a pair of results.
 */
public class EntryNode<K, V> implements Map.Entry<K, V>, Serializable {
    private K key;
    private V value;

    public EntryNode(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public K getKey() {
        return key;
    }

    @Override
    public V getValue() {
        return value;
    }

    @Override
    public V setValue(V value) {
        V old = this.value;
        this.value = value;
        return old;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Map.Entry)) return false;
        Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
        // Objects.equals lets null keys and values compare equal to null.
        return Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue());
    }

    @Override
    public int hashCode() {
        // The XOR of the two hashes, as Map.Entry defines it, so the pair (null, null) hashes to
        // 0.
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
