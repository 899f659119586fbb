package ru.pelraro.mrgservice.internal.api;

/**
 * Content types of request bodies. RequestStore keeps the ordinal, so the order stays.
 */
public enum MediaType {
    TEXT_PLAIN("text/plain"),
    APPLICATION_FORM("application/x-www-form-urlencoded"),
    APPLICATION_JSON("application/json"),
    MULTIPART_FORM("multipart/form-data");

    public final String contentType;

    MediaType(String contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return contentType;
    }
}
