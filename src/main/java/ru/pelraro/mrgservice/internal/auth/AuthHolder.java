package ru.pelraro.mrgservice.internal.auth;

/**
 * Marker interface for objects that hold authorization state
 */
public interface AuthHolder {
}
