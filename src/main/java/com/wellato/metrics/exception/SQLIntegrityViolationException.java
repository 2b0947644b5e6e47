/*
 * Unchecked exception for failed SQL work. The three-argument form builds its message with
 * GeneralUtils.buildSQLMessage and keeps the SQLException as its cause.
 */
package com.wellato.metrics.exception;

import com.wellato.metrics.utils.GeneralUtils;

import java.sql.SQLException;

public class SQLIntegrityViolationException extends RuntimeException {
	
	private static final long serialVersionUID = -4220237006600545769L;
	
	public SQLIntegrityViolationException(String msg) {
		super(msg);
	}
	
	public SQLIntegrityViolationException(String task, String sql, SQLException cause) {
		super(GeneralUtils.buildSQLMessage(task, sql, cause), cause);
	}
}
