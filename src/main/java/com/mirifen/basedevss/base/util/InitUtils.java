package com.mirifen.basedevss.base.util;

/**
 * 批量初始化与销毁
 */
public class InitUtils {

	/**
	 * 依次调用每个 Initializable 参数的 init()；null 与非 Initializable 参数跳过。
	 * 同一对象传入几次就初始化几次。
	 */
	public static void batchInit(Object... objs) {
		if (objs == null)
			return;
		for (Object o : objs) {
			// instanceof is false for null, so null entries need no separate check.
			if (o instanceof Initializable)
				((Initializable) o).init();
		}
	}

	/**
	 * 依次调用每个 Initializable 参数的 destroy()；null 与非 Initializable 参数跳过。
	 * 同一对象传入几次就销毁几次。
	 */
	public static void batchDestroy(Object... objs) {
		if (objs == null)
			return;
		for (Object o : objs) {
			if (o instanceof Initializable)
				((Initializable) o).destroy();
		}
	}
}
