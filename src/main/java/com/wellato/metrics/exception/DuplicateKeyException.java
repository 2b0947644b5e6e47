package com.wellato.metrics.exception;

import com.wellato.metrics.utils.GeneralUtils;

import java.sql.SQLException;

/**
 * Thrown when an insert hits an existing unique key. Unchecked, like
 * SQLIntegrityViolationException; the original exception is kept as the cause.
 */
public class DuplicateKeyException extends RuntimeException {

	private static final long serialVersionUID = 2817442405614734791L;

	public DuplicateKeyException(String msg, SQLException cause) {
		super(msg, cause);
	}

	public DuplicateKeyException(String task, String sql, SQLException cause) {
		super(GeneralUtils.buildSQLMessage(task, sql, cause), cause);
	}
}
