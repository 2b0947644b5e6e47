/*
 * Maps one row's name, dw_column_name and dtype columns into a new CRPTMetric; getCrptMetricsList
 * in CRPTMetricHelper uses it for each row.
 */
package com.wellato.metrics.schema;

import com.wellato.metrics.framework.db.schema.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CRPTMetricMapper implements RowMapper<CRPTMetric> {

	@Override
	public CRPTMetric mapRow(ResultSet rs, int rowNum) throws SQLException {
		CRPTMetric metric = new CRPTMetric();
		metric.setName(rs.getString("name"));
		metric.setDwColumnName(rs.getString("dw_column_name"));
		metric.setDataType(rs.getString("dtype"));
		return metric; // NOPMD
	}
}
