/*
 * Hands out one shared factory instance whose getSkuAlgorithm wraps an occupied and an estimated
 * quantity in an inner SkuAlgorithm. Its getResult scores how close occupy is to estimate as 1 -
 * |occupy/estimate - 1|, so an exact match scores 1.
 */
package com.mirifen.service.report.algorithm;

import java.math.BigDecimal;

public class AlgorithmFactory {

    private static AlgorithmFactory factory = new AlgorithmFactory();

    public static AlgorithmFactory getFactory() {
        return factory;
    }

    public Algorithm<BigDecimal> getSkuAlgorithm(Number occupy, Number estimate) {
        return new SkuAlgorithm(occupy, estimate);
    }


    class SkuAlgorithm implements Algorithm<BigDecimal> {

        private BigDecimal occupy;
        private BigDecimal estimate;

        SkuAlgorithm(Number occupy, Number estimate) {
            // Going through toString keeps the decimal text of the Number, so any Number subtype
            // can be passed.
            this.occupy = new BigDecimal(occupy.toString());
            this.estimate = new BigDecimal(estimate.toString());
        }

        @Override
        public BigDecimal getResult() {
            // compareTo ignores scale, so an estimate of "0.0" is caught here as well.
            if (BigDecimal.ZERO.compareTo(estimate) == 0) return BigDecimal.ZERO;
            // The ratio is rounded up to 4 places. For occupy 3 and estimate 4 it is 0.75, giving
            // 0.75. For 6 and 4 it is 1.5, giving 0.5. Once occupy is more than twice the
            // estimate, the result drops below 0.
            BigDecimal divide = occupy.divide(estimate, 4, BigDecimal.ROUND_CEILING);
            double result = 1 - Math.abs(divide.doubleValue() - 1);
            return new BigDecimal(result);
        }
    }
}
