/*
 * Nine constants, each built through the private constructor, which stores its text in the final
 * public message field; callers read that field directly, since there is no getter.
 */
package app.http;

/**
 * Failure categories carried by HttpException. Each has a fixed human-readable message.
 */
public enum ErrorCode {
	
	UNKNOWN_ERROR("unknown error"), 
	NETWORK_ERROR("network error"), 
	NO_CONNECTION_ERROR("no network connection error"), 
	PARSE_ERROR("parse response data error"), 
	SERVER_ERROR("server error"), 
	TIMEOUT_ERROR("timeout error"), 
	AUTH_FAILURE_ERROR("auth failure error"), 
	INTERRUPTED_ERROR("Interrupted error"), 
	BAD_REQUEST_ERROR("bad request error");
	
	public final String message;
	
	private ErrorCode(String message) {
		this.message = message;
	}
	
}
