/*
 * Record migration handler that stops a migration once a count limit is passed. Subclasses do the
 * work in handle0 and report progress through increaseCount, and handle then checks the count.
 */
package com.mirifen.basedevss.base.migrate.handler;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.migrate.MigrateStopException;
import com.mirifen.basedevss.base.migrate.RecordMigrateHandler;

/**
 * 迁移限制数量
 * 
 */
public abstract class LimitedRecordMigrateHandler implements RecordMigrateHandler {
	private final long limit;
	/**
	 * Only grows; it is never reset, so the limit covers the whole life of the handler.
	 */
	private long counter = 0;

	public LimitedRecordMigrateHandler(long limit) {
		this.limit = limit;
	}

	protected void increaseCount() {
		++this.counter;
	}

	protected void increaseCount(long n) {
		this.counter += n;
	}

	protected abstract void handle0(Record newRecord, final Record[] rawDatas) throws MigrateStopException;

	@Override
	public final void handle(Record newRecord, final Record[] rawDatas) throws MigrateStopException {
		handle0(newRecord, rawDatas);

		// The test is strictly greater: with limit 10 the stop is thrown only after the call that
		// brings the counter to 11.
		if (this.counter > this.limit) {
			throw new MigrateStopException();
		}
	}

}
