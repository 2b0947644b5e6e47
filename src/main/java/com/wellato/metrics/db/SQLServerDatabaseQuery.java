/*
 * Chosen for sqlserver when IS_AZURE_SYNAPSE is off; all behaviour is inherited.
 */
package com.wellato.metrics.db;

public class SQLServerDatabaseQuery extends BaseDatabaseQuery {

}
