package ru.pelraro.mrgservice.utils;

/**
 * A name and its value, such as a header or a form field.
 */
public final class NameValuePair<K, V> {
    public final K name;
    public final V value;

    public NameValuePair(K name, V value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
