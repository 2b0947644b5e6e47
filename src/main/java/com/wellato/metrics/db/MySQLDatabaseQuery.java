/*
 * Uses every BaseDatabaseQuery default; the factory also falls back to this class for unrecognised
 * types.
 */
package com.wellato.metrics.db;

public class MySQLDatabaseQuery extends BaseDatabaseQuery {

}
