/*
 * Decodes the server's integration-check response map into one field per reported problem. Integer
 * entries count as true when nonzero, and the payments entry is kept as text.
 */
package ru.pelraro.mrgservice.internal.integration;

import ru.pelraro.mrgservice.MRGSMap;

public final class IntegrationSettings {

    public final boolean hasInvalidMytrackerAppId;
    public final boolean hasInvalidPlatform;
    public final boolean hasEmptyMytrackerAppId;
    public final boolean hasEmptyPaymentsSecret;
    public final boolean hasEmptyNotificationsCertificate;
    public final String  invalidPaymentsSettings;
    public final boolean hasInvalidMygamesClientId;

    public IntegrationSettings(MRGSMap response) {
        // Each flag is read with 0 as the fallback, so an absent key gives false; a value that is
        // not an Integer fails the cast with ClassCastException.
        this.hasInvalidMytrackerAppId = ((Integer) response.get("ivalid_mytracker_app_id", 0)) != 0;
        this.hasInvalidPlatform = ((Integer) response.get("ivalid_platform", 0)) != 0;
        this.hasEmptyMytrackerAppId = ((Integer) response.get("empty_mytracker_app_id", 0)) != 0;
        this.hasEmptyPaymentsSecret = ((Integer) response.get("empty_payments_secret", 0)) != 0;
        this.hasEmptyNotificationsCertificate = ((Integer) response.get("empty_notifications_certificate", 0)) != 0;
        // Kept as text with an empty string as the fallback, not turned into a flag.
        this.invalidPaymentsSettings = (String) response.get("invalid_payments_settings", "");

        // Accepts either type: Boolean true gives true, an Integer such as 1 gives true and 0
        // gives false, and anything else, including absence or a string, gives false.
        Object value = response.get("invalid_mygames_client_id", null);
        if (value instanceof Boolean) {
            this.hasInvalidMygamesClientId = (Boolean) value;
        } else {
            if (value instanceof Integer) {
                this.hasInvalidMygamesClientId = ((Integer) response.get("invalid_mygames_client_id", 0)) != 0;
            } else {
                this.hasInvalidMygamesClientId = false;
            }
        }
    }
}
