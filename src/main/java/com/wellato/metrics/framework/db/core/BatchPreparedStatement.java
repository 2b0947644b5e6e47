/*
 * Fixes the batch size at one, so batchUpdate calls setValues only for index 0; subclasses supply
 * setValues.
 */
package com.wellato.metrics.framework.db.core;

import com.wellato.metrics.framework.db.support.BatchPreparedStatementSetter;

public abstract class BatchPreparedStatement implements BatchPreparedStatementSetter {
    private static final int BATCH_SIZE = 1;

    @Override
    public int getBatchSize() {
        return BATCH_SIZE;
    }
}
