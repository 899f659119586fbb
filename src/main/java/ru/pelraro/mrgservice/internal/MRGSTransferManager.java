/*
 * Queues analytics requests, stamps them with device, app and session fields, and sends them from
 * one low-priority background thread. Requests enter through enqueueRequest: metric actions
 * collect in metricsBuffer and leave as one batched addMetric request, and other requests go
 * straight to prepareAndQueue. prepareAndQueue fills in the fields once the open UDID arrives and
 * adds a status wrapper to sendingBuffer. sendPending moves sendingBuffer into sendingQueue and
 * hands each item to a RequestSender; failed items go back into the buffer with fresh request ids.
 * start must run first because it creates the handler and lock, and saveQueue writes both
 * collections encrypted so the next start can restore them.
 */
package ru.pelraro.mrgservice.internal;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mrgservice.MRGSConfig;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUsers;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.CrashReporter;
import ru.pelraro.mrgservice.internal.identifier.DeviceIds;
import ru.pelraro.mrgservice.utils.AsyncExecutor;
import ru.pelraro.mrgservice.utils.optional.Optional;
import ru.pelraro.mrgservice.utils.optional.UserIdOptional;

public final class MRGSTransferManager {

    /**
     * Worker thread; while it is null, a call to start builds everything, and any later call only
     * updates the listener and the referrer flag.
     */
    public static Thread thread;
    /**
     * Guards the worker loop; the worker releases it while it waits on condition.
     */
    public static ReentrantLock lock;
    /**
     * The worker waits on this for up to 5 seconds; signalling it wakes the worker early.
     */
    public static Condition condition;
    /**
     * Receives a failure report for each item that fails in sendPending.
     */
    public static ResultListener listener;
    /**
     * Seconds timestamp that scheduleSend compares against its 15-second window while in the
     * foreground.
     */
    public static long lastSendTime;
    public static volatile boolean inForeground;
    /**
     * Seconds timestamp of the last metrics flush; the worker flushes again once 300 seconds have
     * passed.
     */
    public static int lastMetricsTime;
    /**
     * Loaded from stored preferences in start and forced to false on test devices; while false,
     * scheduleSend posts a handler message.
     */
    public static volatile boolean isReferrerChecked;
    /**
     * Lock object for syncState only.
     */
    public static SendMonitor monitor = new SendMonitor();
    /**
     * Pending wrappers, each holding a status and params; it is also the lock for every change to
     * itself and for the move into sendingQueue.
     */
    public static final ArrayList sendingBuffer = new ArrayList();
    /**
     * Items taken out of sendingBuffer and in flight; the failure listener removes an item here
     * before it goes back into the buffer.
     */
    public static final LinkedBlockingQueue<MRGSMap> sendingQueue = new LinkedBlockingQueue<MRGSMap>();
    /**
     * Raw metric requests waiting to be batched; buildMetricsRequest replaces the list under the
     * class lock instead of clearing it.
     */
    public static ArrayList metricsBuffer = new ArrayList();
    /**
     * Created in start on the calling thread's Looper, so it stays null until start runs.
     */
    public static Handler handler = null;
    /**
     * Seconds timestamp of the last send pass; 0 means no pass yet, and then no online ping is
     * generated.
     */
    public static long lastOnlineTime = 0;

    /**
     * Base for send callbacks: it carries the params to send, the queued item they came from, and
     * the listener to call on failure.
     */
    public abstract static class SendRequest implements MRGSDevice.CallbackOpenUDID {
        public final MRGSMap params;
        public final MRGSMap request;
        public final SendFailureListener listener;

        public SendRequest(final MRGSMap params, final MRGSMap request,
                           final SendFailureListener listener) {
            this.params = params;
            this.request = request;
            this.listener = listener;
        }
    }

    public interface SendFailureListener {
        void onFailure(final MRGSMap item, final Exception exception);
    }

    public static class MRGSTransferException extends Exception {
        public MRGSTransferException(final String message) {
            super(message);
        }
    }

    public interface ResultListener {
        void onSuccess(String response, MRGSMap params);

        void onFailure(MRGSMap item, String response, MRGSMap params);
    }

    /**
     * Reads sendControl while holding monitor; a null sendControl would throw here, on the worker
     * thread.
     */
    public static void syncState() {
        synchronized (monitor) {
            // only checks that the send control is present
            TransferState.getInstance().sendControl.getClass();
        }
    }

    public static void scheduleSend() {
        // Goes on when the app is in the background, or in the foreground within 15 seconds of
        // lastSendTime; for example, 10 seconds after the last send it sends, and 20 seconds after
        // it skips.
        if (!inForeground || (inForeground && ((MRGSUtils.currentTimeSeconds() - lastSendTime) < 15))) {
            if (!isReferrerChecked) {
                // A message with arg1 1000 goes to HandlerCallback on every pass until the
                // referrer flag becomes true; handler is only set by start.
                Message msg = new Message();
                msg.arg1 = 1000;
                handler.sendMessage(msg);
            }
            sendPending();
        }

    }

    public static void enqueueRequest(final MRGSMap request) {
        MRGSMap get = (MRGSMap) request.get("GET");
        // Only a GET map with action exactly addMetric counts as a metric; a request without GET
        // takes the non-metric path.
        boolean isMetric = get != null && !TextUtils.isEmpty((String) get.get("action"))
                && ((String) get.get("action")).equals("addMetric");
        if (isMetric) {
            // Under the lock that buildMetricsRequest takes, so no add lands in a swapped-out list.
            synchronized (MRGSTransferManager.class) {
                metricsBuffer.add(request);
            }
            // Metrics go out in batches of five; for example, the fifth add reaches size 5 and
            // triggers a batch right away, while smaller counts wait for the worker's 300-second
            // flush.
            if (metricsBuffer != null && metricsBuffer.size() >= 5) {
                prepareAndQueue(buildMetricsRequest());
            }
        } else {
            prepareAndQueue(request);
        }
    }

    /**
     * The request must already carry a GET map, because the callback writes into it directly,
     * while POST is created if it is absent; all the work happens in the UDID callback, so the
     * item may reach sendingBuffer after this method returns.
     */
    public static void prepareAndQueue(final MRGSMap request) {
        MRGSDevice.CallbackOpenUDID callback = new MRGSDevice.CallbackOpenUDID() {
            @Override
            public void result(String uuid) {
                MRGSMap requestInfo = new MRGSMap();
                // Status 1 marks a newly prepared item; sendPending only logs when it sees a
                // status above 1.
                requestInfo.put("status", 1);
                MRGSMap get = (MRGSMap) request.get("GET");
                MRGSMap post = (MRGSMap) request.get("POST", new MRGSMap());
                Object sendNow = request.getFromPath("SENDING_PARAMS",
                        "SEND_NOW");
                boolean isSendNow = sendNow != null ? (boolean) sendNow : false;

                Optional<String> hash = MRGSHashProvider.getGdprHash();
                if (hash.isPresent()) {
                    get.put("gdprHash", hash.get());
                }
                get.put("sessionId",
                        ((MRGSConfigImpl) MRGSConfig.getInstance()).sessionId);
                post.put("openUDID", uuid);
                post.put("udid", MRGSDevice.getInstance().getAndroidId());
                get.put("deviceName", MRGSDevice.getInstance().getName());
                post.put("localizedModel", MRGSDevice.getInstance().getModel());
                get.put("platform", MRGSDevice.getInstance().getPlatform());
                get.put("currentTime", MRGSUtils.currentTimeSeconds());
                get.put("libVersion", "5.1.0:11350");
                get.put("protocol", "5.0");
                get.put("appId", MRGSConfig.getInstance().getAppId());

                if (DeviceIds.hasAdvertisingId()) {
                    post.put("idfa", DeviceIds.advertisingId());
                }
                if (DeviceIds.hasVendorId()) {
                    post.put("idfv", DeviceIds.vendorId());
                }
                get.put("appVersion", MRGSConfig.getInstance().getAppVersion());
                get.put("appBuild", MRGSConfig.getInstance().getAppBuild());
                get.put("systemVersion", MRGSDevice.getInstance().getSystemVersion());
                get.put("country", MRGSDevice.getInstance().getCountry());
                get.put("language", MRGSDevice.getInstance().getLanguage());

                // add userId
                if (post.objectForKey("userId") == null) {
                    UserIdOptional userId = MRGSUsers.getInstance().getCurrentUserIdOptional();
                    if (userId.isPresent()) {
                        post.put("userId", userId.get());
                    }
                }

                post.put("memoryMax", MRGSDevice.getInstance().getHwMemoryMax());
                post.put("memoryUse", MRGSDevice.getInstance().getHwMemoryUse());
                if (MRGService.getInstance().isTestDevice()) {
                    post.put("testDevice", 1);
                }

                post.put("reachability", MRGSDevice.getInstance().getReachability());
                post.put("requestUniqueId", createRequestId());
                // These start empty for a new request; the failure listener fills them in on a
                // retry.
                post.put("previousRequestIdentifier", "");
                post.put("previousRequestFailReason", "");
                String utmSource = MRGSUtils.getString("MRGSUtmSource", "");
                if (utmSource.length() > 0) {
                    MRGSMap tracking = new MRGSMap("utm_source", utmSource);
                    post.put("tracking", tracking);
                }

                request.put("POST", post);
                request.put("GET", get);
                requestInfo.put("params", request);
                synchronized (sendingBuffer) {
                    // SEND_NOW items jump to the front of the buffer and start a send at once
                    // instead of waiting for the worker loop.
                    if (isSendNow) {
                        sendingBuffer.add(0, requestInfo);
                    } else {
                        sendingBuffer.add(requestInfo);
                    }
                    MRGSLog.d("addToSendingBufferReadyObject: " + sendingBuffer.size());
                }
                if (isSendNow) {
                    AsyncExecutor.execute(new SendNowTask());
                }
            }
        };

        MRGSDevice.getInstance().getOpenUDID(callback);
    }

    /**
     * Synchronized on the class, the same lock enqueueRequest takes to add, so a metric lands
     * either in the batch being built or in the new list. An empty buffer gives an empty map,
     * which the worker skips by checking its size.
     */
    public static synchronized MRGSMap buildMetricsRequest() {
        ArrayList metrics = metricsBuffer;
        MRGSTransferManager.metricsBuffer = new ArrayList();
        MRGSMap metricsRequest = new MRGSMap();
        if (metrics.size() > 0) {
            MRGSMap postParamsMetrics = new MRGSMap();
            MRGSList multimetric = new MRGSList();
            MRGSMap metricGetParams;
            // Each metric's GET map, without its action key, becomes one entry of the metrics
            // list; null requests and requests without GET are dropped.
            for (MRGSMap request : (ArrayList<MRGSMap>) metrics) {
                if (request == null) {
                    continue;
                }
                metricGetParams = (MRGSMap) request.get("GET");
                if (metricGetParams == null) {
                    continue;
                }
                metricGetParams.remove("action");
                multimetric.add(metricGetParams);
            }
            // Example: three queued metrics produce GET {action: addMetric, multimetrics: 1} and
            // POST {metrics: [three GET maps]}.
            postParamsMetrics.addObject("metrics", multimetric);
            MRGSMap batchGetParams = new MRGSMap();
            batchGetParams.put("action", "addMetric");
            batchGetParams.put("multimetrics", 1);
            metricsRequest.put("GET", batchGetParams);
            metricsRequest.put("POST", postParamsMetrics);
        }
        return metricsRequest;
    }

    public static synchronized void start(final ResultListener listener) {
        MRGSTransferManager.listener = listener;
        MRGSTransferManager.isReferrerChecked = MRGSUtils.getBoolean("MRGSIsRefferChecked");
        if (MRGService.getInstance().isTestDevice()) {
            MRGSTransferManager.isReferrerChecked = false;
        }
        if (MRGSTransferManager.thread == null) {
            MRGSTransferManager.handler = new Handler( new HandlerCallback());
            final Runnable task = new Runnable() {

                @Override
                public void run() {
                    // restore the encrypted send buffer saved earlier
                    final String path = SdkFiles.folder() + "sendBuf.buf";
                    final byte[] data = SdkFiles.read(path);
                    if (data != null) {
                        final byte[] decryptedData = MRGSUtils.decrypt(data, com.facebook.appevents.suggestedevents.a.F(com.facebook.appevents.suggestedevents.a.i).getBytes());
                        if (decryptedData != null) {
                            List entities = null;
                            try {
                                final ByteArrayInputStream bas = new ByteArrayInputStream(decryptedData);
                                final ObjectInputStream ois = new ObjectInputStream(bas);
                                entities = (List) ois.readObject();
                            } catch (Exception e) {
                                Log.e("MRGService", e.getMessage(), e);
                            }
                            if (entities != null) {
                                synchronized (sendingBuffer) {
                                    sendingBuffer.addAll(0, entities);
                                }
                            }
                        }
                    }
                    // Waits at most five one-second sleeps for the advertising id, so early
                    // requests can pick it up; it continues without the id after that.
                    for (int startI = 0;
                         startI < 5 && !MRGSDevice.getInstance().isAdvertisingIdSet();
                         ++startI) {
                        try {
                            Thread.sleep(1000);
                        } catch (final InterruptedException e) {
                        }
                    }
                    while (true) {
                        lock.lock();
                        try {
                            // Example: with lastMetricsTime at 1000, a pass at 1250 does nothing,
                            // and a pass at 1300 flushes the batch and resets the timestamp.
                            if ((MRGSUtils.currentTimeSeconds() - lastMetricsTime) >= 300) {
                                lastMetricsTime = MRGSUtils.currentTimeSeconds();
                                MRGSMap metricsRequest = buildMetricsRequest();
                                if (metricsRequest.size() > 0) {
                                    prepareAndQueue(metricsRequest);
                                }
                            }
                            syncState();
                            scheduleSend();
                            // Wakes after 5 seconds or when signalled; an interrupt leads to a
                            // direct sendPending.
                            condition.await(5, TimeUnit.SECONDS);
                        } catch (final InterruptedException ie) {
                            sendPending();
                        } finally {
                            lock.unlock();
                        }
                    }
                }
            };
            // The lock and condition are assigned before start() is called on the thread, so the
            // worker never sees them as null.
            MRGSTransferManager.thread = new Thread(task, "MRGSTransferManagerThread");
            MRGSTransferManager.lock = new ReentrantLock();
            MRGSTransferManager.condition = MRGSTransferManager.lock.newCondition();
            // Priority 1 is Thread.MIN_PRIORITY.
            MRGSTransferManager.thread.setPriority(1);
            MRGSTransferManager.thread.start();
            if (MRGService.getInstance().isCrashReportEnabled()) {
                CrashReporter.registerThread(MRGSTransferManager.thread);
            }
        }
    }

    /**
     * saveQueue that logs a failure instead of throwing it.
     */
    public static void keepQueue() {
        try {
            saveQueue();
        } catch (IOException e) {
            MRGSLog.error("MRGSTransferManager could not keep the queue", e);
        }
    }

    /**
     * Writes sendingQueue items first and then sendingBuffer items, skipping any whose
     * SENDING_PARAMS has NOT_STORE. The list is serialized under the sendingBuffer lock, then
     * encrypted and written to the file that start reads back.
     */
    public static void saveQueue() throws IOException {
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(bas);
        synchronized (sendingBuffer) {
            List<MRGSMap> objectsToSave = new ArrayList<MRGSMap>(sendingBuffer.size() + sendingQueue.size());
            objectsToSave.addAll(sendingQueue);
            objectsToSave.addAll(sendingBuffer);
            List<MRGSMap> objectsToSaveFiltered = new ArrayList<MRGSMap>(objectsToSave.size());
            for (MRGSMap object : objectsToSave) {
                MRGSMap params = (MRGSMap) object.get("params");
                boolean ifNotStore = false;
                if (params != null) {
                    MRGSMap sendingParams = ((MRGSMap) params.get("SENDING_PARAMS"));
                    if (sendingParams != null && sendingParams.containsKey("NOT_STORE")) {
                        ifNotStore = true;
                    }
                }
                if (!ifNotStore) {
                    objectsToSaveFiltered.add(object);
                }
            }
            oos.writeObject(objectsToSaveFiltered);
        }
        final byte[] encData = MRGSUtils.encrypt(bas.toByteArray(), com.facebook.appevents.suggestedevents.a.F(com.facebook.appevents.suggestedevents.a.i).getBytes());
        SdkFiles.write(encData, SdkFiles.folder() + "sendBuf.buf");
    }

    /**
     * Refreshes the session, then sends everything in the buffer if the device is reachable, and
     * finally starts a ForegroundTask whenever the app is in the foreground.
     */
    public static void sendPending() {
        // update session
        MRGSConfig config = MRGSConfig.getInstance();
        ((MRGSConfigImpl) config).refreshSession();

        boolean isEmpty;
        synchronized (sendingBuffer) {
            isEmpty = sendingBuffer.isEmpty();
            // When there is nothing to send for more than 180 seconds since the last pass, an
            // online action is queued. For example, a lastOnlineTime of 1000 and a time of 1200
            // give 200, which is above 180. The action reaches the buffer through the UDID
            // callback.
            if (isEmpty && lastOnlineTime > 0) {
                // если не отправляется более 3 минут, запилим онлайн метрику
                final long interval = MRGSUtils.currentTimeSeconds() - lastOnlineTime;
                if (interval > (60 * 3)) {
                    final MRGSMap buf = new MRGSMap();
                    final MRGSMap params = new MRGSMap("action", "online");
                    buf.put("GET", params);
                    enqueueRequest(buf);
                    isEmpty = false;
                }
            }
        }
        if (!isEmpty) {
            if (MRGSDevice.getInstance().getReachability() > 0) {
                final SendFailureListener failureListener = new SendFailureListener() {
                    public void onFailure(final MRGSMap item, final Exception exception) {
                        // Takes the item out of the in-flight queue first; the loop below peeks at
                        // the head and only moves past an item once it leaves sendingQueue.
                        sendingQueue.remove(item);
                        listener.onFailure(item, exception.getMessage(), (MRGSMap) item.get("params"));
                        MRGSLog.d("exception = " + exception.getLocalizedMessage());
                        synchronized (sendingBuffer) {
                            boolean isSendNow = false;
                            boolean dontResend = false;
                            MRGSMap params = (MRGSMap) item.get("params");
                            if (params != null) {
                                MRGSMap sendingParams = ((MRGSMap) params.get("SENDING_PARAMS"));
                                if (sendingParams != null) {
                                    isSendNow = sendingParams.get("SEND_NOW") != null ? (boolean) sendingParams.get("SEND_NOW") : false;
                                    dontResend = sendingParams.get("DONT_RESEND") != null ? (boolean) sendingParams.get("DONT_RESEND") : false;
                                }
                            }
                            // A DONT_RESEND item is dropped after the report. Any other item is
                            // queued again with its POST ids chained: the old requestUniqueId
                            // becomes previousRequestIdentifier, the error message becomes the
                            // fail reason, and a new id is made.
                            if (!dontResend) {
                                if (params != null) {
                                    MRGSMap post = (MRGSMap) params.get("POST");
                                    if (post != null) {
                                        post.addObject("previousRequestIdentifier", (String) post.get("requestUniqueId", ""));
                                        post.addObject("previousRequestFailReason", exception.getMessage());
                                        post.addObject("requestUniqueId", createRequestId());
                                    }
                                }

                                if (isSendNow) {
                                    sendingBuffer.add(0, item);
                                } else {
                                    sendingBuffer.add(item);
                                }
                            }
                        }
                    }
                };
                // Moves the whole buffer into the queue in one step under its lock, so items added
                // later wait for the next pass.
                synchronized (sendingBuffer) {
                    sendingQueue.addAll(sendingBuffer);
                    sendingBuffer.clear();
                }
                MRGSMap item;
                while ((item = sendingQueue.peek()) != null) {
                    // Status and params are read from a copy; failures report the original item so
                    // it can be removed from sendingQueue.
                    final MRGSMap sendItem = (MRGSMap) item.clone();
                    if (Integer.parseInt(sendItem.get("status").toString()) > 1) {
                        MRGSLog.d("status > 1");
                    }
                    MRGSMap params = (MRGSMap) sendItem.get("params");
                    // An item without params or without GET fails at once, which takes it off the
                    // queue head.
                    if (params == null) {
                        sendItem.put("status", 3);
                        failureListener.onFailure(item, new MRGSTransferException("Send object hasn't params"));
                        continue;
                    }
                    final MRGSMap get = (MRGSMap) params.get("GET");
                    if (get == null) {
                        sendItem.put("status", 3);
                        failureListener.onFailure(item, new MRGSTransferException("Send object hasn't in params GET"));
                        continue;
                    }
                    final RequestSender callback = new RequestSender(params, item, failureListener);
                    // Items whose POST lacks openUDID (it was not known when they were prepared)
                    // fetch it first; others are sent directly.
                    if (((MRGSMap) params.get("POST", new MRGSMap())).valueForKey("openUDID") == null) {
                        MRGSDevice.getInstance().getOpenUDID(callback);
                    } else {
                        callback.result(null);
                    }
                }
                // Set only after a reachable send pass; it is the starting point for the
                // 180-second online ping.
                MRGSTransferManager.lastOnlineTime = MRGSUtils.currentTimeSeconds();
            } else {
                MRGSLog.function();
                MRGSLog.d("can`t send, no internet connection");
            }
        }
        if (MRGSTransferManager.inForeground) {
            AsyncExecutor.execute(new ForegroundTask());
        }
    }

    /**
     * The configured prefix followed by the current time in milliseconds; for example, prefix "ab"
     * at 12345 ms gives "ab12345", so two ids made in the same millisecond are equal.
     */
    public static String createRequestId() {
        String prefix = MRGSUtils.getRequestPrefix();
        return prefix + System.currentTimeMillis();
    }
}
