// Stand-in for the afinal library (net.tsz.afinal), which no registry serves: only the members this app calls.
package net.tsz.afinal;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

/**
 * Asynchronous HTTP POST: the request runs on a background thread, the callback on the main thread.
 * Headers added with addHeader go on every later request of this instance.
 */
public class FinalHttp {
	// A connection manager of our own: the default one loads httpclient's SSLConnectionSocketFactory, whose
	// static init fails where Android's own org.apache.http.conn.ssl classes come first on the class path.
	private static final CloseableHttpClient CLIENT;
	static {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.INSTANCE)
						.register("https", new TlsSocketFactory()).build());
		manager.setDefaultConnectionConfig(ConnectionConfig.custom().setCharset(StandardCharsets.UTF_8).build());
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		// a new connection each request: a kept one may have been closed by the server in the meantime
		CLIENT = HttpClientBuilder.create().setConnectionManager(manager).disableCookieManagement()
				.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE).build();
	}
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private final List<Header> headers = new ArrayList<Header>();

	public void addHeader(String name, String value) {
		synchronized (headers) {
			headers.add(new BasicHeader(name, value));
		}
	}

	public <T> void post(String url, AjaxCallBack<T> callBack) {
		post(url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final Header[] sent;
		synchronized (headers) {
			sent = headers.toArray(new Header[0]);
		}
		EXECUTOR.execute(() -> {
			int status = 0;
			try {
				HttpPost post = new HttpPost(url);
				post.setHeaders(sent);
				if (params != null) {
					post.setEntity(params.getEntity());
				}
				// Each request is sent once, with no timeout set. afinal's FinalHttp sets a
				// timeout and retries a request that fails.
				try (CloseableHttpResponse response = CLIENT.execute(post)) {
					status = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					final String body = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
					if (status < 200 || status >= 300) {
						final int code = status;
						final String reason = response.getStatusLine().getReasonPhrase();
						main.post(() -> callBack.onFailure(new HttpResponseException(code, reason), code, reason));
					} else {
						main.post(() -> callBack.onSuccess((T) body));
					}
				}
			} catch (final Exception e) {
				final int code = status;
				main.post(() -> callBack.onFailure(e, code, e.getMessage()));
			}
		});
	}

	/** TLS with the platform's default trust and host name check (and SNI). */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			if (local != null) {
				sock.bind(local);
			}
			sock.connect(remote, timeout);
			return createLayeredSocket(sock, host.getHostName(), remote.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target,
					port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			ssl.startHandshake();
			return ssl;
		}
	}
}
