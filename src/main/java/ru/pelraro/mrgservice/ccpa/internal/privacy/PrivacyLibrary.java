/*
 * Contract for one vendor's data-sharing consent switch and its presence check.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

public interface PrivacyLibrary {
    void allowShareData();
    void preventShareData();
    boolean isLibraryExists();
}
