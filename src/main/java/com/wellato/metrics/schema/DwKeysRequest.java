/*
 * Bean holding one dw_keys_request row: the request key alongside the rid, eid and ts columns.
 */
package com.wellato.metrics.schema;

import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * Row holder filled by DwKeysRequestMapper from dw_keys_request.
 */
public class DwKeysRequest {

	/**
	 * Held as a BigInteger so a key from any integer column width fits without overflow;
	 * JdbcUtils.toBigInteger can produce one from whatever Number the driver returns.
	 */
	private BigInteger requestKey;
	private String rid;
	private String eid;
	private Timestamp ts;

	public BigInteger getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(BigInteger requestKey) {
		this.requestKey = requestKey;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public Timestamp getTs() {
		return ts;
	}

	public void setTs(Timestamp ts) {
		this.ts = ts;
	}
}
