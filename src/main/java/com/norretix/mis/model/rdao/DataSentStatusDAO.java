/*
 * Binds the inherited record-store access to the store named data_sent_status.
 */
package com.norretix.mis.model.rdao;

import com.norretix.util.datastore.impl.RdsBaseDAO;

public class DataSentStatusDAO extends RdsBaseDAO {

    @Override
    protected String getRecordStoreName() {
        return "data_sent_status";
    }
}
