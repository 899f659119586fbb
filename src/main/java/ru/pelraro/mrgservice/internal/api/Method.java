package ru.pelraro.mrgservice.internal.api;

/**
 * HTTP methods the stack sends. RequestStore keeps the ordinal, so the order stays.
 */
public enum Method {
    GET,
    POST,
    HEAD
}
