package app.http;

/**
 * Checked exception for every client failure. Every constructor takes an ErrorCode, which getType
 * returns as the category.
 */
public class HttpException extends Exception {

	private final ErrorCode type;

	public HttpException(ErrorCode type) {
		this.type = type;
	}
	
	public HttpException(ErrorCode type, String detailMessage) {
		super(detailMessage);
		this.type = type;
	}

	public HttpException(ErrorCode type, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.type = type;
	}

	public HttpException(ErrorCode type, Throwable throwable) {
		super(throwable);
		this.type = type;
	}

	public ErrorCode getType() {
		return type;
	}

}
