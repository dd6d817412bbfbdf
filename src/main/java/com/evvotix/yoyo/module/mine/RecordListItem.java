package com.evvotix.yoyo.module.mine;

import com.evvotix.yoyo.common.model.RunRecord;

/**
 * One row of the record list: a month header (type 1, title "YYYY-MM") or a run (type 0, record).
 */
class RecordListItem {
    final int type;
    final String title;
    final RunRecord record;
    int sectionPosition;
    int listPosition;

    RecordListItem(int type, String title, RunRecord record) {
        this.type = type;
        this.title = title;
        this.record = record;
    }

    /**
     * The text ArrayAdapter puts in the row's text view.
     */
    @Override
    public String toString() {
        return title;
    }
}
