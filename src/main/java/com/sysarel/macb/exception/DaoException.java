/*
 * Unchecked exception for data-access failures, such as a failed package scan. The given text is
 * kept both as the exception message and as messageKey.
 */
package com.sysarel.macb.exception;

/**
 * 
 * @title:DaoException
 * @descr:数据访问异常，messageKey 为异常信息
 *
 */
public class DaoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String messageKey;

	public DaoException(String messageKey) {
		super(messageKey);
		this.messageKey = messageKey;
	}

	public DaoException(String messageKey, Throwable cause) {
		super(messageKey, cause);
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
		return messageKey;
	}

}
