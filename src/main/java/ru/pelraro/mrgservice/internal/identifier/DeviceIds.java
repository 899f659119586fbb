package ru.pelraro.mrgservice.internal.identifier;

/** The device's advertising and vendor ids as requests carry them. */
public final class DeviceIds {

    /** The advertising id, or "" when there is none yet. */
    public static String advertisingId() {
        String id = IdentifierManager.getInstance().getId();
        return id != null ? id : "";
    }

    /** The vendor id, or "" when there is none yet. */
    public static String vendorId() {
        String id = VendorIdentifierManager.getInstance().getId();
        return id != null ? id : "";
    }

    /** Whether an advertising id is at hand. */
    public static boolean hasAdvertisingId() {
        return IdentifierManager.getInstance().isAvailable();
    }

    /** Whether a vendor id is at hand. */
    public static boolean hasVendorId() {
        return VendorIdentifierManager.getInstance().isAvailable();
    }
}
