package com.wellato.metrics.schema;

import java.math.BigInteger;

/**
 * Row holder filled by DwKeysSessionMapper; keyDigest comes from the hash_code column.
 */
public class DwKeysSession {

	private BigInteger sessionKey;
	private String sid;
	private String keyDigest;
	
	/**
	 * @return the sessionKey
	 */
	public BigInteger getSessionKey() {
		return sessionKey;
	}
	/**
	 * @param sessionKey the sessionKey to set
	 */
	public void setSessionKey(BigInteger sessionKey) {
		this.sessionKey = sessionKey;
	}
	/**
	 * @return the sid
	 */
	public String getSid() {
		return sid;
	}
	/**
	 * @param sid the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}
	/**
	 * @return the keyDigest
	 */
	public String getKeyDigest() {
		return keyDigest;
	}
	/**
	 * @param keyDigest the keyDigest to set
	 */
	public void setKeyDigest(String keyDigest) {
		this.keyDigest = keyDigest;
	}
	
}
