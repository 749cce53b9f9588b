/*
 * Splits an amount into count random parts, each within [lo, hi]. Each part is drawn from the
 * range that still lets the remaining parts fit. For total 10, count 3 and bounds 2..5, the first
 * part falls in [2, 5] and the sum stays 10.
 */
package com.mirifen.repertory.mallgrowthplan;

import java.util.Random;

/**
 * 拆红包：把总额 total 随机拆成 count 份，每份在 [min, max] 之间，合计等于 total。
 * 总额放不进 count 份的上下限时，按可行的边界拆（合计可能小于或大于 total）。
 */
public final class HongBaoAlgorithm {

	private static final Random RANDOM = new Random();

	private HongBaoAlgorithm() {
	}

	public static long[] generate(long total, int count, long max, long min) {
		if (count <= 0) {
			return new long[0];
		}
		long lo = Math.max(0, Math.min(min, max));
		long hi = Math.max(lo, Math.max(min, max));
		long left = Math.max(lo * count, Math.min(total, hi * count));
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			int rest = count - i - 1;
			// 本份的可取范围：留给后面的份额必须仍在各自上下限之内
			long from = Math.max(lo, left - hi * rest);
			long to = Math.min(hi, left - lo * rest);
			// nextDouble lies in [0,1), so the offset runs from 0 to to-from. The check below
			// guards against rounding past to.
			long v = to <= from ? from : from + (long) (RANDOM.nextDouble() * (to - from + 1));
			if (v > to) {
				v = to;
			}
			result[i] = v;
			left -= v;
		}
		return result;
	}
}
