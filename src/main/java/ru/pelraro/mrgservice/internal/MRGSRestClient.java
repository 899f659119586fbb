/*
 * Sends one HTTP request built from public fields and stores the outcome back into public fields.
 * Before calling sendRequest, the caller fills in the url, headers, form and file params, and
 * optionally the timeouts, sslFactory and responseSink. sendRequest opens a connection through
 * createConnection and sets the verb. executeRequest then adds the headers, writes the body
 * through writeRequestBody and its form or multipart writer, and records the status, the body or
 * sink output, and the response headers. Most failures are logged or swallowed rather than thrown,
 * so callers should inspect responseCode afterwards.
 */
package ru.pelraro.mrgservice.internal;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.integration.IntegrationCheck;
import ru.pelraro.mrgservice.utils.NameValuePair;
import ru.pelraro.mrgservice.utils.StreamUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

public final class MRGSRestClient {

    public final String url;

    /**
     * Built once from the current time in milliseconds. The same value must appear both in the
     * Content-Type header and in every part delimiter.
     */
    public final String boundary;

    /**
     * Written by writeFormBody exactly as stored, or as one multipart part per pair.
     */
    public final ArrayList<NameValuePair<String, String>> formParams;
    public final ArrayList<NameValuePair<String, String>> headers;
    /**
     * Each name is the form field, and each value is a file path that is opened only while the
     * body is being written.
     */
    public final ArrayList<NameValuePair<String, String>> fileParams;

    /**
     * Holds its previous value (0 on a fresh client) if the request fails before a status is read.
     */
    public int responseCode;
    public String responseMessage;
    /**
     * Set only for a 200 response when no sink is present.
     */
    public String responseBody;
    /**
     * When present, a 200 body is copied here instead of into responseBody, and this method does
     * not close the sink.
     */
    public Optional<OutputStream> responseSink = (Optional<OutputStream>) Optional.EMPTY;
    /**
     * Keeps only the first value of each named header and is set to null when an unexpected
     * Throwable occurs.
     */
    public ArrayList<NameValuePair<String, String>> responseHeaders = new ArrayList<>();

    /**
     * Both values are in milliseconds: 30000 for connecting and 35000 for reading.
     */
    public int connectTimeout = 30 * 1000;
    public int readTimeout = 1000 * 35;

    /**
     * Applied only when the URL scheme is https.
     */
    public Optional<SSLSocketFactory> sslFactory = (Optional<SSLSocketFactory>) Optional.EMPTY;

    /**
     * Joins lines with no separator and trims the result, so "a\nb \n" becomes "ab". The stream is
     * closed in every case, and read errors are rethrown.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("MRGService", e.getMessage(), e);
            throw e;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("MRGService", e.getMessage(), e);
            }
        }
        // A read error is thrown, so a body cut short is never returned.
        return sb.toString().trim();
    }

    /**
     * Each toString gives a Content-Type value, and MULTIPART also gets the boundary appended in
     * writeRequestBody.
     */
    public enum POSTType {
        PLAIN {
            public String toString() {
                return "text/plain";
            }
        },
        FORM {
            public String toString() {
                return "application/x-www-form-urlencoded";
            }
        },
        MULTIPART {
            public String toString() {
                return "multipart/form-data; charset=utf-8";
            }
        }
    }

    /**
     * Each toString gives the verb passed to setRequestMethod.
     */
    public enum RequestMethod {
        GET {
            public String toString() {
                return "GET";
            }
        },
        POST {
            public String toString() {
                return "POST";
            }
        },
        DELETE {
            public String toString() {
                return "DELETE";
            }
        }
    }

    public MRGSRestClient(String url) {
        this.formParams = new ArrayList<>();
        this.headers = new ArrayList<>();
        this.fileParams = new ArrayList<>();
        this.boundary = "mrgsclient-" + System.currentTimeMillis();
        this.url = url;
    }

    /**
     * POST always sends multipart, while GET and DELETE use PLAIN, which has no body writer in
     * writeRequestBody. FORM is never chosen here. A malformed url throws from here, but errors
     * after that point are handled inside executeRequest.
     */
    public void sendRequest(RequestMethod method) throws IOException {
        POSTType postType;

        switch (method) {
            case POST:
                postType = POSTType.MULTIPART;

                HttpURLConnection conn = createConnection(new URL(this.url));
                conn.setRequestMethod(method.toString());
                executeRequest(conn, postType);
                break;
            case GET:
                postType = POSTType.PLAIN;
                HttpURLConnection conn1 = createConnection(new URL(this.url));
                conn1.setRequestMethod(method.toString());
                executeRequest(conn1, postType);
                break;
            case DELETE:
                postType = POSTType.PLAIN;
                HttpURLConnection conn2 = createConnection(new URL(this.url));
                conn2.setRequestMethod(method.toString());
                executeRequest(conn2, postType);
                break;
        }
    }

    /**
     * When both lists are empty, the method returns before setting doOutput or Content-Type, so no
     * body is written at all. For MULTIPART the header becomes "multipart/form-data;
     * charset=utf-8;boundary=" followed by the boundary.
     */
    public void writeRequestBody(HttpURLConnection conn, POSTType postType) throws IOException {
        // Write body content if needed

        if (this.formParams.size() <= 0 && this.fileParams.size() <= 0) {
            return;
        }

        conn.setDoOutput(true);
        String contentType = postType.toString();
        if (postType == POSTType.MULTIPART) {
            contentType += ";boundary=" + this.boundary;
        }
        conn.addRequestProperty("Content-Type", contentType);

        DataOutputStream output = null;

        try {
            output = new DataOutputStream(conn.getOutputStream());

            switch (postType) {

                case FORM:
                    writeFormBody(output);
                    break;
                case MULTIPART:
                    writeMultipartBody(output);
                    break;
            }

        } catch (IOException e) {
            // Thrown on, so a body cut short is not sent as a whole request.
            MRGSLog.error("Error adding POST body", e);
            throw e;
        } finally {

            // Flushing and closing happen even after a failure, and any error they raise is only
            // logged so that it does not hide the original one.
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    MRGSLog.error(e);
                }

            }
        }
    }

    /**
     * Only the first pair is written without a leading "&", so [(a,1),(b,2)] becomes "a=1&b=2".
     * writeBytes keeps only the low byte of each char.
     */
    public void writeFormBody(DataOutputStream output) throws IOException {
        Iterator<NameValuePair<String, String>> i = this.formParams.iterator();

        if (!i.hasNext()) {
            return;
        }

        NameValuePair<String, String> paramPair = i.next();

        output.writeBytes(paramPair.name);
        output.writeBytes("=");
        output.writeBytes(paramPair.value);

        while (i.hasNext()) {
            paramPair = i.next();

            output.writeBytes("&");
            output.writeBytes(paramPair.name);
            output.writeBytes("=");
            output.writeBytes(paramPair.value);
        }
    }

    /**
     * Writes one part per form param, then one octet-stream part per file, and finally the closing
     * delimiter. Part names go through writeBytes, which keeps only the low byte of each char.
     */
    public void writeMultipartBody(DataOutputStream output) throws IOException {

        for (NameValuePair<String, String> paramPair : this.formParams) {
            output.writeBytes("--" + this.boundary + "\r\n");
            output.writeBytes("Content-Disposition: form-data; name=\"" + paramPair.name + "\"\r\n");
            output.writeBytes("\r\n");
            // The value is written as UTF-8, the charset the content type declares.
            output.write((paramPair.value + "\r\n").getBytes(StandardCharsets.UTF_8));
        }

        for (NameValuePair<String, String> paramPair : this.fileParams) {
            String fileName = paramPair.name;
            File file = new File(paramPair.value);
            // The file is opened before its part headers are written, so a missing file throws
            // before any of that part is sent.
            InputStream fileInputStream = new BufferedInputStream(new FileInputStream(file));

            output.writeBytes("--" + this.boundary + "\r\n");
            output.writeBytes("Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\""
                    + file.getName() + "\"\r\n");
            output.writeBytes("Content-Type: application/octet-stream\r\n");
            output.writeBytes("\r\n");

            try {
                StreamUtils.copy(fileInputStream, output);

                output.writeBytes("\r\n");
            } finally {
                // Also reached when the copy throws, so the stream is closed either way.
                fileInputStream.close();
            }
        }

        // The trailing "--" marks the end of the multipart body.
        output.writeBytes("--" + this.boundary + "--" + "\r\n");
    }

    /**
     * Uses the global redirect default, disables caching and enables input.
     */
    public HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        conn.setConnectTimeout(this.connectTimeout);
        conn.setReadTimeout(this.readTimeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);

        // The cast holds because an https URL opens an HttpsURLConnection.
        if ("https".equals(url.getProtocol()) && sslFactory.isPresent()) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslFactory.get());
        }

        return conn;
    }

    /**
     * Headers must be added before the body is written, because headers cannot be changed after
     * the output stream is opened. IOExceptions, including timeouts, are swallowed and leave
     * responseBody and responseHeaders as they were.
     */
    public void executeRequest(HttpURLConnection conn, POSTType postType) {
        MRGSLog.vp("MRGSRestClient performRequest: " + conn.getURL());

        //Add headers if needed
        for (NameValuePair<String, String> pair : this.headers) {
            conn.addRequestProperty(pair.name, pair.value);
        }

        InputStream is = null;

        try {
            writeRequestBody(conn, postType);

            this.responseCode = conn.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP.
            if (this.responseCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            this.responseMessage = conn.getResponseMessage();

            // Only a 200 response has its body read. Any other code leaves the input stream null
            // and responseBody unchanged.
            if (this.responseCode == 200) {
                IntegrationCheck.getInstance().atLeastOneNetworkRequestCompleted = true;
                is = conn.getInputStream();
            }

            if (is != null) {
                if (this.responseSink.isPresent()) {
                    StreamUtils.copy(is, this.responseSink.get());
                } else {
                    this.responseBody = readStream(is);
                }
            }
            // Headers are collected for any status code. The null key is the status line, and it
            // is skipped.
            for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                NameValuePair<String, String> pair = new NameValuePair<>(entry.getKey(), entry.getValue().get(0));
                this.responseHeaders.add(pair);
            }
        } catch (SocketTimeoutException e) {
            //No additional action needed
        } catch (IOException e) {
            //No additional action needed
        } catch (Throwable t) {
            MRGSLog.error(t.getMessage(), t);
            this.responseBody = null;
            this.responseHeaders = null;
        } finally {
            // Runs on every path, closing the body stream if it was opened and then disconnecting.
            try {
                if (is != null) {
                    is.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                MRGSLog.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Appended to the list and applied later with addRequestProperty, so adding the same key twice
     * sends both values.
     */
    public void addHeader(String key, String value) {
        this.headers.add(new NameValuePair<>(key, value));
    }
}
