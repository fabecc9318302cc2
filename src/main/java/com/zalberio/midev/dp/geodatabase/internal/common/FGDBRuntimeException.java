/*
 * A runtime exception that carries a numeric error code and turns it into a message through
 * ErrorCode.getError.
 */
package com.zalberio.midev.dp.geodatabase.internal.common;

public class FGDBRuntimeException extends RuntimeException {

	private final int errorCode;
	
	public FGDBRuntimeException(final long code) {
		this.errorCode = (int)code;
	}
	
	@Override
	public String getMessage() {
		return ErrorCode.getError(errorCode);
	}

}
