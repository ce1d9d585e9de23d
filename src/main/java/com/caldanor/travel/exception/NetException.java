/*
 * Checked exception that keeps its text in a protected field, which getMessage returns. super()
 * never receives the text, so subclasses assign the field directly.
 */
package com.caldanor.travel.exception;

public class NetException extends Exception {

	private static final long serialVersionUID = 8718479860032388691L;
	protected String message;

	public NetException() {
		super();
		message = "网络异常，无法连接钱宝网";
	}

	public NetException(String message) {
		super();
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
