/*
 * Runs one of many unrelated deferred jobs as a single Runnable, picking the job by the integer in
 * a and acting on the object held in b. The general constructor takes any payload with any code,
 * and the two typed constructors fix codes 9 and 13. Each branch of run() casts b to the type that
 * branch expects, so a code paired with the wrong payload fails with a ClassCastException only
 * when the job runs. The jobs include rebuilding a media view, finishing a bottom-sheet settle,
 * syncing app shortcuts, handling the app moving to the background, and wiring up the upload
 * components in order. The static helper at the end logs and reports an activity launch before
 * starting it.
 */
package com.facebook.ads;

import app.dispatch.DispatchContinuation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zact;
import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity;
import com.google.android.gms.games.internal.v2.appshortcuts.zzg;
import com.google.android.gms.games.internal.v2.appshortcuts.zzr;
import com.google.android.gms.games.internal.v2.appshortcuts.zzt;
import com.google.android.gms.games.zzd;
import com.google.android.gms.internal.games_v2.zzhd;
import com.google.android.gms.internal.games_v2.zzio;
import com.google.android.gms.measurement.internal.zzal;
import com.google.android.gms.measurement.internal.zzfx;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzhe;
import com.google.android.gms.measurement.internal.zzhk;
import com.google.android.gms.measurement.internal.zzht;
import com.google.android.gms.measurement.internal.zzhz;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zznf;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zznn;
import com.google.android.gms.measurement.internal.zzoc;
import com.google.android.gms.measurement.internal.zzok;
import com.google.android.gms.measurement.internal.zzpg;
import com.google.android.gms.measurement.internal.zzph;
import com.google.android.gms.measurement.internal.zzpp;
import com.google.android.gms.measurement.internal.zzw;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import measurement.BackgroundEvent;
import measurement.MeasurementPrefs;
import measurement.ServiceCallRunnable;
import measurement.ServiceTaskRunnable;
import measurement.SessionTimer;
import measurement.TriggerRunnable;
import measurement.UploadMonitor;
import measurement.UploadScheduler;

// Runs one of several deferred tasks, chosen by the type code in a.
public final class f implements Runnable {
    /**
     * Branch selector for run(): codes 0 through 14 each have their own case, and any other value
     * falls to the default branch, which treats b as a zzic.
     */
    public final int a;
    /**
     * Payload for the chosen job, cast in each branch to the type that job needs.
     */
    public final Object b;

    public f(Object payload, int type) {
        super();
        this.a = type;
        this.b = payload;
    }

    /**
     * Always selects code 9; the boolean is not stored, so running this calls M() on the
     * scheduler's controller.
     */
    public f(UploadScheduler payload, boolean flag) {
        super();
        this.a = 9;
        this.b = payload;
    }

    /**
     * Always selects code 13, the upload-component setup; the source argument is not kept.
     */
    public f(zzpg payload, zzph source) {
        super();
        this.a = 13;
        this.b = payload;
    }

    @Override  // java.lang.Runnable
    public final void run() {
        switch(this.a) {
            case 0: {
                // Rebuilds the view's delegate. Children and the old component API are cleared
                // first, then a fresh API is loaded and attached before it is initialized with the
                // saved constructor params.
                MediaView mediaView = (MediaView)this.b;
                mediaView.removeAllViews();
                mediaView.mAdComponentViewApi = null;
                mediaView.mMediaViewApi = DynamicLoaderFactory.makeLoader(mediaView.mConstructorParams.getContext()).createMediaViewApi();
                mediaView.attachAdComponentViewApi(mediaView.mMediaViewApi);
                mediaView.mMediaViewApi.initialize(mediaView.mConstructorParams, mediaView);
                return;
            }
            case 1: {
                ((zabq)this.b).e();
                return;
            }
            case 2: {
                zact connection = (zact)this.b;
                // Hands a new ConnectionResult built with code 4 to the b callback of the
                // connection's g.
                connection.g.b(new ConnectionResult(4));
                return;
            }
            case 3: {
                sheet.SettleTracker tracker = (sheet.SettleTracker)this.b;
                // Cleared first so a later call to settleTo can post this tracker again.
                tracker.posted = false;
                ViewDragHelper dragHelper = ((BottomSheetBehavior)tracker.behavior).O;
                // While continueSettling(true) still reports motion, the tracker is passed back to
                // settleTo with the same target. Once motion stops, or no drag helper exists, the
                // target state is committed only if N is still 2. A state changed in the meantime
                // is therefore left alone.
                if(dragHelper == null || !dragHelper.continueSettling(true)) {
                    BottomSheetBehavior behavior = (BottomSheetBehavior)tracker.behavior;
                    if(behavior.N == 2) {
                        behavior.r(tracker.targetState);
                    }
                }
                else {
                    tracker.settleTo(tracker.targetState);
                }
                return;
            }
            case 4: {
                ((async.ResultTask)this.b).complete(null);
                return;
            }
            case 5: {
                ((work.WorkItem)this.b).finish(null);
                return;
            }
            case 6: {
                Context context = ((shortcuts.ShortcutSync)this.b).context;
                ShortcutManager shortcutManager = (ShortcutManager)context.getSystemService(ShortcutManager.class);
                // Without a ShortcutManager the job does nothing.
                if(shortcutManager != null) {
                    zzr serviceInfo = zzt.a(context);
                    zzhd dynamicShortcuts = shortcuts.ShortcutSync.wrap(shortcutManager.getDynamicShortcuts());
                    zzhd pinnedShortcuts = shortcuts.ShortcutSync.wrap(shortcutManager.getPinnedShortcuts());
                    Task task;
                    // With no service info, or a c that is zero or negative, the result is built
                    // locally from the filtered dynamic and pinned lists, each paired with an
                    // empty list. Otherwise a read call goes through a client, and the
                    // continuation receives the same two unfiltered lists.
                    if(serviceInfo == null || serviceInfo.c <= 0) {
                        task = Tasks.forResult(new zzg(shortcuts.ShortcutSync.filter(dynamicShortcuts), zzhd.zzi(), shortcuts.ShortcutSync.filter(pinnedShortcuts), zzhd.zzi()));
                    }
                    else {
                        shortcuts.ShortcutsClient client = new shortcuts.ShortcutsClient(context, null, shortcuts.ShortcutsClient.API, Api.ApiOptions.z8, GoogleApi.Settings.c);
                        TaskApiCall.Builder builder = TaskApiCall.a();
                        builder.d = 6744;
                        builder.c = new Feature[]{zzd.b};
                        builder.b = false;
                        builder.a = new com.facebook.login.k_2(client, serviceInfo, dynamicShortcuts, pinnedShortcuts);
                        task = client.doRead(builder.a()).continueWith(zzio.zza(), new DispatchContinuation(14, dynamicShortcuts, pinnedShortcuts));
                    }
                    // Both paths end in the same success listener, which gets the shortcut manager
                    // and runs on the zzio.zza() executor.
                    task.addOnSuccessListener(zzio.zza(), new listeners.SuccessListener(shortcutManager, 17));
                }
                return;
            }
            case 7: {
                PlayGamesAppShortcutsActivity activity = (PlayGamesAppShortcutsActivity)this.b;
                // Starts the activity's stored intent through the logging wrapper, then finishes
                // the activity and ends the process with System.exit(0).
                f.safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, activity.a, 1005000001);
                activity.finish();
                System.exit(0);
                return;
            }
            case 8: {
                View iconView = ((TextInputLayout)this.b).c_3.g;
                // Sends a click to the icon view g, then jumps its drawables to their current
                // state so the press animation is not shown.
                iconView.performClick();
                iconView.jumpDrawablesToCurrentState();
                return;
            }
            case 9: {
                ((UploadScheduler)this.b).controller.M();
                return;
            }
            case 10: {
                zznl serviceClient = ((zznf)this.b).c;
                Context context = ((zzic)serviceClient.a).a;
                // Passes t a ComponentName for the measurement service class in the app's own
                // package.
                serviceClient.t(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            }
            case 11: {
                // Here the payload is a TaskContext whose target holds the zznf. The work is
                // posted to worker r rather than run inline.
                zznl serviceClient = ((zznf)((holders.TaskContext)this.b).target).c;
                zzhz worker = ((zzic)serviceClient.a).g;
                zzic.k(worker);
                worker.r(new ServiceTaskRunnable(serviceClient, 0));
                return;
            }
            case 12: {
                // Marks the app as backgrounded. The steps are: log, store true in the prefs flag,
                // set d, and record the session time when w() is false. Then log the timestamp,
                // notify the service, and possibly schedule a batch upload.
                BackgroundEvent event = (BackgroundEvent)this.b;
                zzoc sessionManager = (zzoc)event.source.c;
                sessionManager.i();
                zzic scion = (zzic)sessionManager.a;
                zzgu log = scion.f_2;
                Context context = scion.a;
                zzic.k(log);
                log.m.a("Application going to the background");
                MeasurementPrefs prefs = scion.e;
                zzic.i(prefs);
                prefs.backgrounded.b(true);
                sessionManager.i();
                sessionManager.d = true;
                zzal config = scion.d;
                // Timer bookkeeping happens only when config.w() returns false. Its delayed task
                // is then told c() after elapsedMillis is recorded.
                if(!config.w()) {
                    long elapsed = event.elapsedMillis;
                    SessionTimer timer = sessionManager.f;
                    timer.record(elapsed, false, false);
                    timer.delayedTask.c();
                }
                long timestamp = event.timestampMillis;
                zzic.k(log);
                log.l.b(timestamp, "Application backgrounded at: timestamp_millis");
                zzlj triggers = scion.m;
                zzic.j(triggers);
                triggers.i();
                zzic triggerScion = (zzic)triggers.a;
                triggers.j();
                zznl serviceClient = triggerScion.n();
                serviceClient.i();
                serviceClient.j();
                // Skipped when the service is present but its version is below 242600.
                notifyService: {
                    if(serviceClient.p()) {
                        zzpp utils = ((zzic)serviceClient.a).i;
                        zzic.i(utils);
                        if(utils.O() < 242600) {
                            break notifyService;
                        }
                    }
                    // Reached when the service client reports p() false, or when the version check
                    // passes. It sends a ServiceCallRunnable with code 2 carrying app info from
                    // y(true).
                    zznl remoteClient = triggerScion.n();
                    remoteClient.i();
                    remoteClient.j();
                    com.google.android.gms.measurement.internal.zzr appInfo = remoteClient.y(true);
                    remoteClient.w(new ServiceCallRunnable(remoteClient, appInfo, 2));
                }
                if(config.s(null, zzfy.O0)) {
                    zzpp utils = scion.i;
                    zzic.i(utils);
                    long latency;
                    // When utils.I matches the package and config.c, the upload waits a fixed 1000
                    // ms. Otherwise the latency comes from the E setting for this package, so an E
                    // of 5000 gives a 5000 ms minimum.
                    if(utils.I(context.getPackageName(), config.c)) {
                        latency = 1000L;
                    }
                    else {
                        latency = config.p(context.getPackageName(), zzfy.E);
                    }
                    zzic.k(log);
                    log.n.b(latency, "[sgtm] Scheduling batch upload with minimum latency in millis");
                    zzic.h(scion.u);
                    scion.u.m(latency);
                }
                return;
            }
            case 13: {
                zzpg uploader = (zzpg)this.b;
                // Sets up the upload components in a fixed order, calling k() on each before
                // storing it. config.d receives the config source before the session store is
                // built. The other components are wired in afterwards.
                uploader.b().i();
                uploader.k = new zzhk(uploader);
                measurement.MeasurementStore store = new measurement.MeasurementStore(uploader);
                store.k();
                uploader.c_3 = store;
                zzht configSource = uploader.a;
                zzal config = uploader.c0();
                com.google.android.gms.common.internal.Preconditions.h(configSource);
                config.d = configSource;
                zznn sessionStore = new zznn(uploader);
                sessionStore.k();
                uploader.i = sessionStore;
                measurement.UploadHelper helper = new measurement.UploadHelper(uploader);
                helper.k();
                uploader.f = helper;
                UploadMonitor monitor = new UploadMonitor(uploader);
                monitor.k();
                uploader.h = monitor;
                zzok uploadState = new zzok(uploader);
                uploadState.k();
                uploader.e_2 = uploadState;
                uploader.d = new UploadScheduler(uploader);
                // Counters r and s are compared only for logging, so a mismatch does not stop
                // setup.
                if(uploader.r != uploader.s) {
                    uploader.a().f.c("Not all upload components initialized", uploader.r, uploader.s);
                }
                // Marks setup as complete before the store is prepared and the maintenance below
                // runs.
                uploader.m.set(true);
                uploader.a().n.a("UploadController is now fully initialized");
                uploader.b().i();
                measurement.MeasurementStore initialStore = uploader.c_3;
                zzpg.S(initialStore);
                initialStore.prepare();
                measurement.MeasurementStore currentStore = uploader.c_3;
                zzpg.S(currentStore);
                currentStore.i();
                currentStore.j();
                if(currentStore.isDatabaseAvailable()) {
                    zzfx maxAge = zzfy.w0;
                    // A w0 value of zero turns off stale-row cleanup.
                    if(((long)(((Long)maxAge.a(null)))) != 0L) {
                        zzic scion = (zzic)currentStore.a;
                        SQLiteDatabase database = currentStore.getDatabase();
                        scion.k.getClass();
                        // Deletes trigger rows whose timestamp differs from now by more than w0 in
                        // either direction. For example, with w0 = 1000 and now = 5000, rows at
                        // 3500 and 6200 are removed, while a row at 4200 stays.
                        int deleted = database.delete("trigger_uris", "abs(timestamp_millis - ?) > cast(? as integer)", new String[]{String.valueOf(System.currentTimeMillis()), String.valueOf(((long)(((Long)maxAge.a(null)))))});
                        if(deleted > 0) {
                            zzgu log = scion.f_2;
                            zzic.k(log);
                            log.n.b(deleted, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // A zero h means no first-open time has been stored yet, so the current time is
                // recorded once.
                if(uploader.i.h.a() == 0L) {
                    zzhe firstOpenTime = uploader.i.h;
                    uploader.d().getClass();
                    firstOpenTime.b(System.currentTimeMillis());
                }
                uploader.M();
                return;
            }
            case 14: {
                zzic scion = ((zzw)this.b).a;
                zzic.h(scion.u);
                // Asks u.m to schedule work with the latency taken from the D setting.
                scion.u.m(((long)(((Long)zzfy.D.a(null)))));
                return;
            }
            default: {
                zzic scion = (zzic)this.b;
                zzpp utils = scion.i;
                zzlj triggers = scion.m;
                zzic.i(utils);
                utils.i();
                // Only a D() result of exactly 1 allows trigger registration; any other value just
                // logs a warning.
                if(utils.D() == 1L) {
                    zzic.j(triggers);
                    triggers.i();
                    measurement.TriggerObserver observer = triggers.l;
                    if(observer != null) {
                        // Any existing observer is cancelled before a new registration thread
                        // starts, so the old and new observers do not run at once.
                        observer.cancel();
                    }
                    zzic.j(triggers);
                    TriggerRunnable registration = new TriggerRunnable(triggers, 3);
                    new Thread(registration).start();
                }
                else {
                    zzgu log = scion.f_2;
                    zzic.k(log);
                    log.i.a("registerTrigger called but app not eligible");
                }
            }
        }
    }

    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent makes the launch a silent no-op after the log line.
        if(intent == null) {
            return;
        }
        // The intent is reported under this package name before the activity is started with the
        // caller's requestCode.
        BrandSafetyUtils.detectAdClick(intent, "com.facebook.ads");
        activity.startActivityForResult(intent, requestCode);
    }
}
