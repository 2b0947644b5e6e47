/*
 * Declares a parameter whose value is read back from a call and never supplied as input.
 */
package com.wellato.metrics.framework.db.schema;

public class SqlOutParameter extends SqlParameter {

	public SqlOutParameter(String name, int sqlType) {
		super(name, sqlType);
	}

	@Override
	public boolean isInputValueProvided() {
		return false;
	}

}
