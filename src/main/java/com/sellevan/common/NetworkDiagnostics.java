/*
 * Extends the OkHttp-based network layer so that POST requests made while diagnostics are active
 * log their connection steps. The constructor rebuilds the client with this object as its
 * event-listener factory. httpPOST returns a tagged POSTDiagnosticsRequest when m_active is set.
 * create gives the logging listener only to calls carrying that tag and gives EventListener.NONE
 * to all others. setActive affects only requests built after it is called.
 */
package com.sellevan.common;

import com.DRATATIA.Log;
import com.DRATATIA.net.NetworkOkHttp;
import com.DRATATIA.net.NetworkRequest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

class NetworkDiagnostics extends NetworkOkHttp implements EventListener.Factory
{
	/**
	 * Read in httpPOST when each request is built, so whether a request is diagnosed is fixed at
	 * that moment.
	 */
	private boolean m_active = false;
	/**
	 * A single listener instance serves every diagnosed call because it keeps no state and only
	 * logs.
	 */
	private final EventListener DIAGNOSTICS_LISTENER = new DiagnosticsEventsListener();

	public class POSTDiagnosticsRequest extends NetworkOkHttp.POSTRequest
	{
		public POSTDiagnosticsRequest(String url, long result, byte[] data)
		{
			super(url, result, data);
			// Tags the request under its class key, which create looks up later.
			m_request_builder.tag(POSTDiagnosticsRequest.class, this);
		}
	}

	public NetworkDiagnostics()
	{
		super();
		// m_client уже создан в конструкторе базового класса,
		// поэтому пересоздаем его здесь с фабрикой слушателей событий
		OkHttpClient.Builder builder = m_client.newBuilder();
		// newBuilder keeps the base client's settings, connection pool and dispatcher, adding only
		// this listener factory.
		builder.eventListenerFactory(NetworkDiagnostics.this);
		m_client = new OkHttpClient(builder);
	}

	@Override
	public NetworkRequest httpPOST(String url, long result, byte[] data) {
		// Only POST is routed to the diagnostic path in this class.
		return m_active ? new POSTDiagnosticsRequest(url, result, data) : super.httpPOST(url, result, data);
	}

	public void setActive(boolean active) {
		m_active = active;
	}

	/**
	 * The six overridden callbacks log; every other event keeps EventListener's no-op default.
	 */
	public class DiagnosticsEventsListener extends EventListener
	{
		@Override
		public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
			logEvent(call, "connectFailed " + inetSocketAddress + " " + proxy + " " + protocol + " " + ioe);
		}

		@Override
		public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
			logEvent(call, "connectStart " + inetSocketAddress + " proxy: " + proxy);
		}
		@Override
		public void dnsStart(Call call, String s) {
			logEvent(call, "dnsStart " + s);
		}
		@Override
		public void dnsEnd(Call call, String s, List<InetAddress> list) {
			logEvent(call, "dnsEnd " + s + " -> " + list.toString());
		}
		@Override
		public void secureConnectStart(Call call) {
			logEvent(call, "secureConnectStart");
		}
		@Override
		public void secureConnectEnd(Call call, Handshake handshake) {
			logEvent(call, "secureConnectEnd " + handshake.toString());
		}

		private void logEvent(Call call, String msg)
		{
			// Every event goes to tag "net" with a "***" prefix, and the Call argument is not used
			// in the message.
			Log.i("net", "*** " + msg);
		}
	}

	@Override
	public EventListener create(Call call) {
		// OkHttp calls create once per call, before any events fire; untagged requests get NONE
		// and log nothing.
		if (call.request().tag(POSTDiagnosticsRequest.class) != null)
			return DIAGNOSTICS_LISTENER;
		return EventListener.NONE;
	}
}
