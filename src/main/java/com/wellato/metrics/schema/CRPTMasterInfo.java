package com.wellato.metrics.schema;

import com.google.gson.JsonElement;

/**
 * One received custom metric matched to its configured column: colPrefix is the column, key the
 * message key.
 */
public class CRPTMasterInfo {

	private String colPrefix;
	private String dataType;
	private JsonElement value;
	private String key;

	public String getColPrefix() {
		return colPrefix;
	}

	public void setColPrefix(String colPrefix) {
		this.colPrefix = colPrefix;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public JsonElement getValue() {
		return value;
	}

	public void setValue(JsonElement value) {
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
