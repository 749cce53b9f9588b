/*
 * Groups three enums, each pairing a name with a fixed int code read back through getValue.
 */
package com.mirifen.enums;

/**
 * 众筹相关常量
 */
public class MallCrowdConstants {

	/** 众筹类型 */
	public enum CROWD_TYPE {
		CROWD_TYPE_XINPIN(1);

		private final int value;

		CROWD_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** 留言对象 */
	public enum FORUM_TYPE {
		/**
		 * Codes 1 and 2. Store the number from getValue, not the ordinal, which starts at 0.
		 */
		FORUM_TYPE_CROWD(1), FORUM_TYPE_CROWD_PRODUCT(2);

		private final int value;

		FORUM_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** 留言类型：新留言 / 回复 */
	public enum FORUM_MSG_TYPE {
		FORUM_MSG_TYPE_NEW(1), FORUM_MSG_TYPE_RETURN(2);

		private final int value;

		FORUM_MSG_TYPE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
