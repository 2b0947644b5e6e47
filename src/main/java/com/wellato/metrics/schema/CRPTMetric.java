package com.wellato.metrics.schema;

/**
 * One configured custom metric: its name in messages, its custom_metrics_master column and its
 * data type.
 */
public class CRPTMetric {

	private String name;
	private String dwColumnName;
	private String dataType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDwColumnName() {
		return dwColumnName;
	}

	public void setDwColumnName(String dwColumnName) {
		this.dwColumnName = dwColumnName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
