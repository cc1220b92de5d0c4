package app.http;

/**
 * Checked exception for every client failure. Every constructor takes an ErrorCode2, which getType
 * returns as the category.
 */
public class HttpException extends Exception {

	private final ErrorCode2 type;

	public HttpException(ErrorCode2 type) {
		this.type = type;
	}
	
	public HttpException(ErrorCode2 type, String detailMessage) {
		super(detailMessage);
		this.type = type;
	}

	public HttpException(ErrorCode2 type, String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		this.type = type;
	}

	public HttpException(ErrorCode2 type, Throwable throwable) {
		super(throwable);
		this.type = type;
	}

	public ErrorCode2 getType() {
		return type;
	}

}
