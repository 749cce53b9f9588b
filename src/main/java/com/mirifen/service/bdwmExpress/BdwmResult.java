/*
 * Jackson target for the delivery API's reply; property names come from the underscore getters, so
 * getError_no maps to error_no and getOut_order_id maps to out_order_id.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 百度物流接口返回：{"error_no":0,"message":"success","result":{"order_id":..,"out_order_id":".."}}
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BdwmResult {

    /**
     * Primitive, so a reply without error_no reads as 0, the same value the success example shows.
     */
    private int error_no;
    private String message;
    private Result result;

    public int getError_no() {
        return error_no;
    }

    public void setError_no(int error_no) {
        this.error_no = error_no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Static, so Jackson can create it without an outer BdwmResult; order_id is a Long and stays
     * null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        private Long order_id;
        private String out_order_id;

        public Long getOrder_id() {
            return order_id;
        }

        public void setOrder_id(Long order_id) {
            this.order_id = order_id;
        }

        public String getOut_order_id() {
            return out_order_id;
        }

        public void setOut_order_id(String out_order_id) {
            this.out_order_id = out_order_id;
        }
    }
}
