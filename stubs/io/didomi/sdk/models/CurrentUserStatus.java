// Stand-in for the Didomi SDK's CurrentUserStatus (consent service, not rebuilt): the user's
// choice per purpose and per vendor, and the regulation.
package io.didomi.sdk.models;

import io.didomi.sdk.Regulation;

import java.util.Map;

/**
 * Holds whatever purpose map, vendor map and regulation the constructor receives, unchecked and
 * uncopied, and returns them through getters; each nested status holds one enabled flag.
 */
public class CurrentUserStatus {
    private final Map<String, PurposeStatus> purposes;
    private final Map<String, VendorStatus> vendors;
    private final Regulation regulation;

    public CurrentUserStatus(Map<String, PurposeStatus> purposes, Map<String, VendorStatus> vendors, Regulation regulation) {
        this.purposes = purposes;
        this.vendors = vendors;
        this.regulation = regulation;
    }

    public Map<String, PurposeStatus> getPurposes() {
        return purposes;
    }

    public Map<String, VendorStatus> getVendors() {
        return vendors;
    }

    public Regulation getRegulation() {
        return regulation;
    }

    public static class PurposeStatus {
        private final boolean enabled;

        public PurposeStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }

    public static class VendorStatus {
        private final boolean enabled;

        public VendorStatus(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
}
