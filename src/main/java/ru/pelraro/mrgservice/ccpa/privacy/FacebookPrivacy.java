/*
 * Passes the allow or prevent decision to FacebookSdk.n with different arguments and logs the
 * outcome. To allow, it passes an empty option array with 0 and 0; to prevent, it passes {"LDU"}
 * with 1 and 1000.
 */
package ru.pelraro.mrgservice.ccpa.privacy;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.n0.h.a_2;

import java.util.HashSet;

public class FacebookPrivacy extends BasePrivacy {
    private static final String LIBRARY_CLASS = "com.facebook.FacebookSdk";

    public FacebookPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            String[] option = new String[0];
            // Reading a static field initializes FacebookSdk before the crash-shield check
            HashSet<LoggingBehavior> loggingBehaviors = FacebookSdk.a;
            // The allow call runs only when a_2.b returns false for FacebookSdk. Any throwable
            // from it goes to a_2.a instead of the outer catch, so success is logged even when n
            // fails or is skipped.
            if (!a_2.b(FacebookSdk.class)) {
                try {
                    FacebookSdk.n(option, 0, 0);
                } catch (Throwable e) {
                    a_2.a(e, FacebookSdk.class);
                }
            }

            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // This call has no a_2 guard, so its failures reach the outer catch and are logged as
            // failed.
            String[] option = new String[] { "LDU" };
            FacebookSdk.n(option, 1, 1000);

            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
