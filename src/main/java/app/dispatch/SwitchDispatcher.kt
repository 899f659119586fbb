/*
 * One class implements several single-method callback interfaces and picks the behaviour of each
 * by the integer kind given at construction, so one type can serve for many small callbacks. For
 * kind 0, apply turns a query cursor into a list of EventContext objects; for other kinds it
 * passes an f5_2 to one of several static helpers chosen by kind. getInterpolation and the boolean
 * a(z) also switch on kind, while a(p0) and provide ignore it. Each branch casts its argument, so
 * a kind used with the wrong argument type throws ClassCastException when the callback runs.
 */
package app.dispatch

import android.database.Cursor
import android.util.Base64

import androidx.arch.core.util.Function
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition

import com.applovin.impl.f5_2
import com.applovin.impl.h3_2
import com.applovin.impl.p3_2
import com.applovin.impl.r3_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.impl.v2_2
import com.facebook.h0_2
import com.facebook.internal.a0_2
import com.facebook.internal.x_2
import com.facebook.internal.y_2
import com.facebook.t_2
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.messaging.u_2

import components.InstanceProvider
import mapping.PriorityMapping
import runtime.EventContext
import shield.CrashGuard

/** Shared callback whose behaviour depends on [kind]. */
class SwitchDispatcher(@JvmField val kind: Int) :
    StoreFunction, InstanceProvider, Interpolator,
    Function<Any?, Any?>, p3_2.b_2, x_2 {

    /**
     * Requires a Long argument, so a null or any other type throws on the cast before r3_2.c is
     * reached.
     */
    override fun a(p0: Any?): Any? {
        return r3_2.c(p0 as Long)
    }

    /**
     * Kind 0 reads a cursor, and kinds 9 and 11 through 22 go to their own helpers. Every other
     * kind, 1 and 10 included, falls through to v2_2.t, so an unmatched kind takes that path and
     * does not fail.
     */
    override fun apply(p0: Any?): Any? = when (kind) {
        0 -> run {
            val cursor = p0 as Cursor
            val events = mutableListOf<EventContext>()
            // Columns are read by position: 1 is the backend name, 2 the integer priority and 3
            // the Base64 payload, and column 0 is never read. Reading starts from the cursor's
            // current position, and an empty cursor gives an empty list.
            while (cursor.moveToNext()) {
                // A null backend name aborts the whole conversion, and the rows already read are
                // lost with the list.
                val backendName = cursor.getString(1) ?: throw NullPointerException("Null backendName")
                val priority = PriorityMapping.fromInt(cursor.getInt(2))
                val encodedPayload = cursor.getString(3)
                // Flag 0 is Base64.DEFAULT. A null column gives null bytes rather than an empty
                // array, so EventContext gets null for a stored event that has no payload.
                val bytes = if (encodedPayload == null) null else Base64.decode(encodedPayload, 0)
                events.add(EventContext(backendName, bytes, priority))
            }
            events
        }
        9 -> h3_2.h(p0 as f5_2)
        11 -> com.applovin.impl.sdk.ad.b_2.G(p0 as f5_2)
        12 -> com.applovin.impl.sdk.ad.b_2.L(p0 as f5_2)
        13 -> com.applovin.impl.sdk.ad.b_2.A(p0 as f5_2)
        14 -> com.applovin.impl.sdk.ad.b_2.O(p0 as f5_2)
        15 -> com.applovin.impl.sdk.ad.b_2.u(p0 as f5_2)
        16 -> com.applovin.impl.sdk.ad.b_2.K(p0 as f5_2)
        17 -> com.applovin.impl.sdk.ad.b_2.E(p0 as f5_2)
        18 -> AppLovinNativeAdImpl.u(p0 as f5_2)
        19 -> v2_2.w(p0 as f5_2)
        20 -> v2_2.x(p0 as f5_2)
        21 -> v2_2.v(p0 as f5_2)
        22 -> v2_2.u(p0 as f5_2)
        else -> v2_2.t(p0 as f5_2)
    }

    override fun provide(p0: u_2): Any? {
        return FirebaseInstallationsRegistrar.a(p0)
    }

    /**
     * Kinds 2 to 7 each select their own Transition curve, and any other kind, 0 included, uses
     * Transition.b.
     */
    override fun getInterpolation(p0: Float): Float {
        return when (kind) {
            2 -> Transition.a(p0)
            3 -> Transition.h(p0)
            4 -> Transition.f(p0)
            5 -> Transition.e(p0)
            6 -> Transition.c(p0)
            7 -> Transition.g(p0)
            else -> Transition.b(p0)
        }
    }

    /**
     * Kinds 25 and 26 act only when z is true. Kind 27, kind 28 and every other kind each set a
     * different t_2 flag to true when z is true and only read t_2.a when z is false, so this
     * method never sets these flags back to false.
     */
    override fun a(z: Boolean) {
        when (kind) {
            25 -> {
                val settings = t_2.a
                // The three registrations run in a fixed order, pairing tags 1, 2 and 3 with the
                // crash, error and ANR report types.
                if (z && h0_2.c()) {
                    val crashReport = y_2.CrashReport
                    a0_2.a(com.unity3d.services.core.webview.bridge.a_2(1), crashReport)

                    val errorReport = y_2.ErrorReport
                    a0_2.a(com.unity3d.services.core.webview.bridge.a_2(2), errorReport)

                    val anrReport = y_2.AnrReport
                    a0_2.a(com.unity3d.services.core.webview.bridge.a_2(3), anrReport)
                }
            }
            26 -> {
                val settings = t_2.a
                // With the CrashGuard check and the try/catch, a failure during registration is
                // reported against n_2 and is not thrown to the caller.
                if (z && !CrashGuard.isBlocked(com.facebook.appevents.n_2::class.java)) {
                    try {
                        val m = com.facebook.appevents.m()
                        val d0 = com.facebook.internal.h0_2.a
                        // The element is added to e before d() runs, so d() already sees the new
                        // entry.
                        com.facebook.internal.h0_2.e.add(m)
                        com.facebook.internal.h0_2.d()
                    } catch (th: Throwable) {
                        CrashGuard.report(com.facebook.appevents.n_2::class.java, th)
                    }
                }
            }
            27 -> {
                if (z) {
                    t_2.l_2 = true
                } else {
                    t_2.a
                }
            }
            28 -> {
                if (z) {
                    t_2.m = true
                } else {
                    t_2.a
                }
            }
            else -> {
                if (z) {
                    t_2.n = true
                } else {
                    t_2.a
                }
            }
        }
    }
}
