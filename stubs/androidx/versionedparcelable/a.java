// Stand-in for an obfuscated helper class the SDK calls under this name: device id shortcuts, and
// the load of the persisted remote config (its instance is RemoteConfigProvider's lock).
package androidx.versionedparcelable;

import android.util.Base64;

import org.json.JSONObject;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.internal.config.RemoteConfig;
import ru.pelraro.mrgservice.internal.identifier.IdentifierManager;
import ru.pelraro.mrgservice.internal.identifier.VendorIdentifierManager;

public final class a {

    /** The advertising id, or "" when there is none yet. */
    public static String n() {
        String id = IdentifierManager.getInstance().getId();
        return id != null ? id : "";
    }

    /** The vendor id, or "" when there is none yet. */
    public static String o() {
        String id = VendorIdentifierManager.getInstance().getId();
        return id != null ? id : "";
    }

    /** Whether an advertising id is at hand. */
    public static boolean p() {
        return IdentifierManager.getInstance().isAvailable();
    }

    /** Whether a vendor id is at hand. */
    public static boolean q() {
        return VendorIdentifierManager.getInstance().isAvailable();
    }

    public static boolean u() {
        return MRGService.getInstance().isTestDevice();
    }

    /**
     * The remote config that RemoteConfigProvider.persistConfig wrote, or null when there is none
     * or it can't be read.
     */
    public RemoteConfig v() {
        synchronized (this) {
            byte[] data = com.facebook.internal.logging.monitor.a.o(
                    com.facebook.internal.logging.monitor.a.k() + "mrgs.remote_config.ini");
            if (data == null) {
                return null;
            }
            try {
                byte[] json = MRGSUtils.decrypt(Base64.decode(data, Base64.DEFAULT),
                        com.facebook.appevents.suggestedevents.a.F(com.facebook.appevents.suggestedevents.a.j_3).getBytes());
                return json == null ? null : new RemoteConfig(new JSONObject(new String(json, "UTF-8")));
            } catch (Exception e) {
                MRGSLog.error("RemoteConfig load failed", e);
                return null;
            }
        }
    }
}
