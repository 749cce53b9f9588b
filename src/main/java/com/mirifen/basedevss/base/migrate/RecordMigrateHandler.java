package com.mirifen.basedevss.base.migrate;

import com.mirifen.basedevss.base.data.Record;

/**
 * 记录迁移回调: receives each new record with the raw records it was built from.
 * Throwing MigrateStopException ends the migration.
 */
public interface RecordMigrateHandler {
	/**
	 * MigrateStopException is the only checked exception this method may throw.
	 */
	void handle(Record newRecord, Record[] rawDatas) throws MigrateStopException;
}
