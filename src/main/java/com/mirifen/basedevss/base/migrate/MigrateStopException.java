package com.mirifen.basedevss.base.migrate;

/**
 * 停止迁移: thrown by a RecordMigrateHandler to end the migration.
 */
public class MigrateStopException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message or cause; its type alone signals the stop.
	 */
	public MigrateStopException() {
		super();
	}
}
