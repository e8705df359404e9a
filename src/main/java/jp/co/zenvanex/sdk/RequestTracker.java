package jp.co.zenvanex.sdk;

import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Keeps the requests in flight, so that stop() can abort them.
 */
class RequestTracker {
	private final Set<HttpUriRequest> requests = new HashSet<HttpUriRequest>();
	private boolean started = false;

	public synchronized void start() {
		started = true;
	}

	public synchronized void stop() {
		started = false;
		for (HttpUriRequest request : requests) {
			request.abort();
		}
		requests.clear();
	}

	/** A request tracked while stopped is aborted at once. */
	public synchronized void track(HttpUriRequest request) {
		if (started) {
			requests.add(request);
		} else {
			request.abort();
		}
	}

	public synchronized void untrack(HttpUriRequest request) {
		requests.remove(request);
	}
}
