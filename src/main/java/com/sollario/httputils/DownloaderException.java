/*
 * An exception that names its failure kind, which also becomes its message, and carries the HTTP
 * status of the response, or 0 when there was none.
 */
package com.sollario.httputils;

public class DownloaderException extends Exception {

	public enum ERROR { EXCEPTION, IOEXCEPTION, REQUEST_CANCELLED, REQUEST_TOO_SLOW, FILE_NO_STORAGE, BADDOWNLOAD_NOCACHE, NO_NETWORK_WITHCACHE }

	private final ERROR mError;
	public final int httpStatus;

	public DownloaderException(ERROR error) {
		this(error, null, 0);
	}

	public DownloaderException(ERROR error, Exception cause, int httpStatus) {
		super(error.name(), cause);
		this.mError = error;
		this.httpStatus = httpStatus;
	}

	public ERROR error() {
		return mError;
	}
}
