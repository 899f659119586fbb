/*
 * One class implements many callback interfaces from event storage, ad mediation, consent,
 * Firebase components and messaging code. It holds a kind selector and two untyped slots, target
 * and argument, whose expected types differ from one method to the next. Each callback casts
 * target and argument to the types its branch needs and passes them on, so an instance built with
 * a wrong pairing fails only when that callback fires. apply runs against an open SQLiteDatabase:
 * it loads a batch of stored events for one backend, tops it up from other priorities and then
 * attaches metadata rows. execute either deletes events by id or records drop counts, depending on
 * kind.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Trace

import androidx.collection.ArrayMap
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.FragmentActivity
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt

import com.applovin.mediation.adapter.listeners.MaxSignalCollectionListener
import com.applovin.mediation.adapters.GoogleMediationAdapter
import com.applovin.mediation.adapters.UnityAdsMediationAdapter
import com.facebook.appevents.y_2
import com.facebook.internal.e0_2
import com.facebook.t_2
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.ump.ConsentInformation
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.messaging.EnhancedIntentService
import com.google.firebase.messaging.u_2
import com.sellevan.common.GoogleMobileAdsConsentManager
import com.unity3d.ads.IUnityAdsTokenListener

import io.didomi.sdk.Didomi
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.didomi.sdk.functionalinterfaces.DidomiCallable
import io.didomi.sdk.lifecycle.`DidomiLifecycleHandler$createLifecycleObserver$lifecycleObserver$1`

import java.io.File

import callbacks.FileCallback
import components.InstanceProvider
import components.Registration
import coroutines.DeferredResult
import files.FileSlave
import files.FileSource
import logging.DropReason
import runtime.EventContext
import shield.CrashGuard
import startup.AppEventsStarter
import sync.GuardedSection
import transport.EventPriority
import upload.Uploader
import versions.VersionEntry

/** Shared callback whose behaviour depends on [kind], [target] and [argument]. */
class TaskDispatcher(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
) : StoreFunction,
    CallbackToFutureAdapter.Resolver<Any?>,
    OnUserEarnedRewardListener,
    IUnityAdsTokenListener,
    OnCompleteListener<Any?>,
    Continuation<Any?, Any?>,
    ConsentInformation.OnConsentInfoUpdateSuccessListener,
    InstanceProvider,
    DidomiCallable,
    FileCallback,
    GuardedSection {
    /**
     * The source and file are set on the FileSlave before its onReady task runs, so that task sees
     * both fields filled. If onReady is null, only the two assignments happen.
     */
    override fun onFileReady(file: File) {
        val module = target as FileSlave
        val observer = argument as FileSource
        module.source = observer
        module.file = file
        val cooldownTask = module.onReady
        if (cooldownTask != null) {
            cooldownTask.run()
        }
    }

    /**
     * p0 must be an open SQLiteDatabase. The result is the mutable list from loadEvents, filled
     * first for the incoming event's priority and then from other priorities until loadBatchSize
     * is reached.
     */
    override fun apply(p0: Any?): Any? {
        val store = target as EventStore
        val incomingEvent = argument as EventContext
        val db = p0 as SQLiteDatabase

        val config = store.config
        val events = store.loadEvents(db, incomingEvent, config.loadBatchSize)
        // Other priorities are visited in enum declaration order, and the incoming priority is
        // skipped because its events were loaded first. For example, with loadBatchSize 100 and 70
        // events already loaded, the next priority is asked for 30, and the loop stops once the
        // list holds 100.
        for (priority in EventPriority.values()) {
            if (priority == incomingEvent.priority) {
                continue
            }
            val limit = config.loadBatchSize - events.size
            if (limit <= 0) {
                break
            }

            // These null checks sit inside the loop, so they only run when another priority is
            // actually queried.
            val backendName = incomingEvent.backendName ?: throw NullPointerException("Null backendName")
            if (priority == null) {
                throw NullPointerException("Null priority")
            }
            val payload = incomingEvent.extras
            val unfilleeEvent = EventContext(backendName, payload, priority)
            events.addAll(store.loadEvents(db, unfilleeEvent, limit))
        }
        // Metadata rows are grouped by event id so that each event's entries can be applied in a
        // single pass further down.
        val eventIdsToMetadata = HashMap<Long, MutableSet<EventMetadata>>()
        // Ids are written straight into an IN list, so events with ids 4, 9 and 12 give "event_id
        // IN (4,9,12)".
        val where = StringBuilder()
        where.append("event_id IN (")
        for (i in events.indices) {
            val event = events[i]
            where.append(event.id)
            if (i < events.size - 1) {
                where.append(',')
            }
        }
        where.append(')')

        // use closes the cursor even if reading a row throws.
        db.query("event_metadata", arrayOf("event_id", "name", "value"), where.toString(), null, null, null, null)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    val id: Long = cursor.getLong(0)
                    val metadata = eventIdsToMetadata.getOrPut(id) { HashSet() }
                    metadata.add(EventMetadata(cursor.getString(1), cursor.getString(2)))
                }
            }

        // A ListIterator lets each event be replaced in place with set, keeping its position in
        // the returned list. Events with no metadata stay as they were loaded.
        val result = events.listIterator()
        while (result.hasNext()) {
            val next = result.next()
            if (!eventIdsToMetadata.containsKey(next.id)) {
                continue
            }

            // Each metadata name and value is added to a builder made from the event, and the
            // rebuilt event takes the old entry's place with the same id and context.
            val operation = next.event.toBuilder()
            for (metadata in eventIdsToMetadata[next.id]!!) {
                operation.a(metadata.name, metadata.value)
            }
            result.set(StoredEvent(next.id, next.context, operation.b()))
        }
        return events
    }

    /**
     * Passes target as a DeferredResult, argument untyped and the completer to
     * CoroutineAdapterKt.a, and returns whatever that helper returns.
     */
    override fun attachCompleter(p0: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return CoroutineAdapterKt.a(target as DeferredResult, argument, p0)
    }

    /**
     * The settings may be null, and argument supplies the app id. Because CrashGuard blocks are
     * nested, a failure in the h0_2 step is reported against h0_2 and leaves enableAEM false,
     * while any other failure is reported against AppEventsStarter.
     */
    fun initAppEvents() {
        val fetchedAppSettings = target as e0_2?
        val appId = argument as String
        if (!CrashGuard.isBlocked(AppEventsStarter::class.java)) {
            try {
                var enableAEM = false
                // Null settings or a false h field keep enableAAM false, which stops the start
                // below.
                val enableAAM = fetchedAppSettings != null && fetchedAppSettings.h
                val t = t_2.a
                val h0 = com.facebook.h0_2.a
                if (!CrashGuard.isBlocked(com.facebook.h0_2::class.java)) {
                    try {
                        com.facebook.h0_2.a.e()
                        enableAEM = com.facebook.h0_2.g.a()
                    } catch (e: Throwable) {
                        CrashGuard.report(com.facebook.h0_2::class.java, e)
                    }
                }
                if (enableAAM && enableAEM) {
                    val starter = AppEventsStarter.instance
                    if (!CrashGuard.isBlocked(starter)) {
                        try {
                            // The started flag means this path submits the task at most once. It
                            // is set before execute is called, so it stays true even if execute
                            // throws.
                            if (!AppEventsStarter.started) {
                                AppEventsStarter.started = true
                                t_2.d().execute(y_2(appId, 1))
                            }
                        } catch (e: Throwable) {
                            CrashGuard.report(starter, e)
                        }
                    }
                }
            } catch (th: Throwable) {
                CrashGuard.report(AppEventsStarter::class.java, th)
            }
        }
    }

    @Throws(DidomiNotReadyException::class)
    override fun call() {
        // Kind 10 passes the app id to Didomi.a. Every other kind treats argument as a
        // FragmentActivity that may be null and passes it to the lifecycle observer helper.
        when (kind) {
            10 -> {
                val didomi = target as Didomi
                val appId = argument as String
                Didomi.a(didomi, appId)
            }
            else -> {
                val didomi = target as Didomi
                val activity = argument as FragmentActivity?
                `DidomiLifecycleHandler$createLifecycleObserver$lifecycleObserver$1`.b(didomi, activity)
            }
        }
    }

    override fun execute(): Any? {
        // Kind 14 deletes events by id, and every other kind records drop counts per key. Both
        // branches return null.
        when (kind) {
            14 -> {
                val uploader = target as Uploader
                val ids = argument as Iterable<*>
                val store = uploader.eventStore as EventStore
                // An empty id collection skips opening the database altogether.
                if (ids.iterator().hasNext()) {
                    // The id list built by EventStore.toIdList is joined directly into the SQL
                    // text, with no bound parameters.
                    val statement = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids)
                    store.openDatabase().compileStatement(statement).execute()
                }
                return null
            }
            else -> {
                val uploader = target as Uploader
                // Each map entry must hold a String key and an Int count. The count is widened to
                // Long and recorded with the INVALID_PAYLOD reason. metricsCounter is cast to
                // EventStore, so it has to be one.
                for (entry in (argument as HashMap<*, *>).entries) {
                    val counter: DropCounter = uploader.metricsCounter
                    val count = (entry.value as Int).toLong()
                    val key = entry.key as String
                    (counter as EventStore).recordDrop(count, DropReason.INVALID_PAYLOD, key)
                }
                return null
            }
        }
    }

    override fun provide(p0: u_2): Any? {
        // Kind 8 builds a VersionEntry from target's name and a value chosen by the extractor's a
        // field. Every other kind calls the registration's factory inside a trace section named
        // after target.
        when (kind) {
            8 -> {
                val name = target as String
                val extractor = argument as com.unity3d.services.core.webview.bridge.a_2
                val context = p0.a(Context::class.java) as Context
                val value: String
                // Selector 5 gives targetSdkVersion, 6 gives minSdkVersion (only from API 24,
                // where ApplicationInfo has that field), 7 gives a device form factor, and any
                // other value gives the installer name passed through FirebaseCommonRegistrar.a.
                // Missing data gives an empty string, never null.
                when (extractor.a) {
                    5 -> {
                        val applicationInfo = context.applicationInfo
                        value = if (applicationInfo != null) {
                            applicationInfo.targetSdkVersion.toString()
                        } else {
                            ""
                        }
                    }
                    6 -> {
                        val applicationInfo = context.applicationInfo
                        value = if (applicationInfo != null && Build.VERSION.SDK_INT >= 24) {
                            applicationInfo.minSdkVersion.toString()
                        } else {
                            ""
                        }
                    }
                    7 -> {
                        val sdkInt = Build.VERSION.SDK_INT
                        // The feature checks run in order, so a device that reports several
                        // features gets the first match. The embedded check only runs on API 26
                        // and above.
                        value = if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                            "tv"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                            "watch"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                            "auto"
                        } else if (sdkInt >= 26 && context.packageManager
                                .hasSystemFeature("android.hardware.type.embedded")) {
                            "embedded"
                        } else {
                            ""
                        }
                    }
                    else -> {
                        val installerPackageName = context.packageManager
                            .getInstallerPackageName(context.packageName)
                        // When no installer is recorded for the package, the name is null and the
                        // value becomes an empty string.
                        value = if (installerPackageName != null) {
                            FirebaseCommonRegistrar.a(installerPackageName)
                        } else {
                            ""
                        }
                    }
                }
                return VersionEntry(name, value)
            }
            else -> {
                val name = target as String
                val registration = argument as Registration
                try {
                    Trace.beginSection(name)
                    return registration.factory.provide(p0)
                } finally {
                    // Calling endSection in finally keeps each beginSection paired with an end,
                    // even when the factory throws.
                    Trace.endSection()
                }
            }
        }
    }

    override fun onConsentInfoUpdateSuccess() {
        val activity = target as Activity
        val listener = argument as GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener
        // Runs once consent info has updated, handing the activity and listener on to the consent
        // manager.
        GoogleMobileAdsConsentManager.onConsentInfoUpdated(activity, listener)
    }

    override fun onUnityAdsTokenReady(s: String?) {
        val adapter = target as UnityAdsMediationAdapter
        val callback = argument as MaxSignalCollectionListener
        // The token may be null and is passed on unchanged along with the adapter and the signal
        // listener.
        UnityAdsMediationAdapter.a(adapter, callback, s)
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        val adapter = target as GoogleMediationAdapter
        val placementId = argument as String
        // Hands the reward item to the adapter together with the placement id held in argument.
        GoogleMediationAdapter.a(adapter, placementId, rewardItem)
    }

    override fun onComplete(task: Task<Any?>) {
        val service = target as EnhancedIntentService
        val intent = argument as Intent
        val TAG = EnhancedIntentService.a
        // The task's outcome is not looked at: the intent goes back to the service in every case.
        service.a(intent)
    }

    override fun then(task: Task<Any?>): Any? {
        val file = target as com.google.firebase.messaging.h_2
        val token = argument as String
        // The token's entry is removed from b while holding the monitor of the h_2 instance. The
        // continuation then returns the same task it was given, so whatever follows in the chain
        // sees the original task.
        synchronized(file) {
            @Suppress("UNCHECKED_CAST")
            (file.b as ArrayMap<String, Any?>).remove(token)
            return task
        }
    }
}
