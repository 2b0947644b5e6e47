/*
 * Uses every BaseDatabaseQuery default, including RETURN_GENERATED_KEYS key retrieval.
 */
package com.wellato.metrics.db;

public class DB2DatabaseQuery extends BaseDatabaseQuery {
}
