package ru.pelraro.mrgservice.internal;

import java.io.IOException;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUtils;
import ru.pelraro.mrgservice.utils.NameValuePair;

/**
 * Sends one item of the transfer queue on the calling thread: the GET values in the query, the
 * POST values as JSON in the form field "data". A reply takes the item off the queue and goes to
 * the queue's listener; a failure goes to the failure listener, which queues the item again.
 * Either way the queue on disk is brought up to date.
 */
final class RequestSender extends MRGSTransferManager.SendRequest {
    static final String URL = "https://service.example/pub/transfer.php";

    RequestSender(MRGSMap params, MRGSMap request, MRGSTransferManager.SendFailureListener listener) {
        super(params, request, listener);
    }

    @Override
    public void result(String openUDID) {
        MRGSMap post = (MRGSMap) params.get("POST", new MRGSMap());
        if (openUDID != null) {
            post.put("openUDID", openUDID);
        }
        MRGSRestClient client = new MRGSRestClient(URL + "?" + MRGSUtils.toQueryString((MRGSMap) params.get("GET"), null));
        client.formParams.add(new NameValuePair<>("data", post.asJsonString()));
        String failure;
        try {
            client.sendRequest(MRGSRestClient.RequestMethod.POST);
            failure = client.responseCode == 200 && client.responseBody != null ? null
                    : client.responseCode == 0 ? "server not reached" : "status code: " + client.responseCode;
        } catch (IOException e) {
            failure = String.valueOf(e.getMessage());
        }
        if (failure == null) {
            MRGSTransferManager.sendingQueue.remove(request);
            MRGSTransferManager.listener.onSuccess(client.responseBody, params);
        } else {
            listener.onFailure(request, new MRGSTransferManager.MRGSTransferException(failure));
        }
        MRGSTransferManager.keepQueue();
    }
}
