package jp.co.zenvanex.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs the push API requests one at a time, in order, on a background thread.
 */
class RequestQueue {
	private ExecutorService executor;

	public synchronized void start() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/** Hands the answer's body to the listener (which may be null); a failed request is tried again up to retries times. */
	public synchronized void enqueue(final HttpUriRequest request, final ResponseListener listener, final int retries) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i <= retries; i++) {
					try {
						String body = new HttpRequester().executeRequest(PushManager.getInstance().getTracker(), request);
						if (listener != null) {
							listener.onResponse(body);
						}
						return;
					} catch (HttpException e) {
						SdkLog.logException(e);
					}
				}
			}
		});
	}
}
