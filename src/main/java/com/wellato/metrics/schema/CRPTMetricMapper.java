package com.wellato.metrics.schema;

import com.wellato.metrics.framework.db.schema.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CRPTMetricMapper implements RowMapper<CRPTMetric> {

	@Override
	public CRPTMetric mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Reads columns name, dw_column_name and dtype; rowNum is not used.
		CRPTMetric metricsMapper = new CRPTMetric();
		metricsMapper.setName(rs.getString("name"));
		metricsMapper.setDwColumnName(rs.getString("dw_column_name"));
		metricsMapper.setDataType(rs.getString("dtype"));
		return metricsMapper; // NOPMD
	}
}
