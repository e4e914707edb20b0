/*
 * Mutable key/value pair that Gson maps under key and value, with setters that return this for
 * chaining. Its equals also accepts an android.util.Pair whose first and second match. create
 * builds an android.util.Pair, not an instance of this class.
 */
package com.smart.app.jijia.xin.RewardShortVideo.entity;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

@Keep
public class Pair<K, V> {
    @Expose
    @SerializedName("key")
    public K key;
    @Expose
    @SerializedName("value")
    public V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <A, B> android.util.Pair<A, B> create(A a, B b) {
        return new android.util.Pair<>(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Pair) {
            Pair<?, ?> other = (Pair<?, ?>) o;
            return Objects.equals(other.key, key) && Objects.equals(other.value, value);
        }
        if (!(o instanceof android.util.Pair)) {
            return false;
        }
        android.util.Pair<?, ?> p = (android.util.Pair<?, ?>) o;
        return Objects.equals(p.first, key) && Objects.equals(p.second, value);
    }

    @Override
    public int hashCode() {
        // XOR of both hashes, with null counting as 0. Key "a" with a null value hashes like "a"
        // alone, and a key and value with equal hashes give 0.
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    public Pair<K, V> setKey(K key) {
        this.key = key;
        return this;
    }

    public Pair<K, V> setValue(V value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        return "Pair{" +
                key +
                " " +
                value +
                '}';
    }
}
