package jp.co.zenvanex.sdk;

import java.io.IOException;

/**
 * A failed request: the HTTP status code (-1 for an I/O error) and the answer's body.
 */
class HttpException extends IOException {
	final int statusCode;
	final String responseBody;

	public HttpException(String message, int statusCode, String responseBody) {
		super(message + " (" + statusCode + ")");
		this.statusCode = statusCode;
		this.responseBody = responseBody;
	}
}
