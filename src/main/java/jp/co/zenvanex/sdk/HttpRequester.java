/*
 * Runs one blocking HTTP request on a new client and returns the response body as UTF-8 text. The
 * request is registered with the given RequestTracker for as long as it runs. Statuses outside 2xx
 * and I/O failures both reach the caller as HttpException.
 */
package jp.co.zenvanex.sdk;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class HttpRequester {
	String logTag;

	public HttpRequester() {
		this.logTag = "HttpClient";
	}

	public String executeRequest(RequestTracker pRequestTracker, HttpUriRequest request) throws HttpException {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		pRequestTracker.track(request);

		try {
			HttpParams params = httpClient.getParams();
			// Connecting and waiting for data are each capped at 5000 ms.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);
			
			return httpClient.execute(request, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					int code = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();
					String responseBody = (entity != null) ? EntityUtils.toString(entity, "UTF-8") : "";
					// Any status outside 200–299, such as 404 or 500, becomes an HttpException
					// that carries the code and the body already read.
					if ((code < 200) || (code >= 300)) {
						throw new HttpException("failed to request", code, responseBody);
					}
					return responseBody;
				}
			});
		} catch (HttpException e) {
			throw e;
		} catch (IOException e2) {
			// Transport failures have no HTTP status, so code -1 and an empty body mark them apart
			// from server errors.
			throw new HttpException("failed to request", -1, "");
		} finally {
			// Runs after success and after failure, so the client's connections are released and
			// the tracker drops the request either way.
			httpClient.getConnectionManager().shutdown();
			pRequestTracker.untrack(request);
		}
	}
}
