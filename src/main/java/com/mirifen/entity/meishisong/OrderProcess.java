/*
 * Holder for a callback message. It carries envelope values such as access_key, version, cmd,
 * push_time, ticket, time and sign, a Record body, and delivery details such as courier name and
 * phone, times, status, order numbers and store. Fields are set either one by one through setters
 * or all at once through the nineteen-argument constructor, and read back through getters. No
 * field is derived from another.
 */
package com.mirifen.entity.meishisong;

import com.mirifen.basedevss.base.data.Record;

import java.io.Serializable;

/**
 * 美食送业务层回调
 */
public class OrderProcess implements Serializable {

    private String access_key;
    private String version;
    /**
     * body is the only structured value. It is a Record kept by reference, so edits made to it
     * elsewhere appear here, and this class does not fill the flat delivery fields below from it.
     */
    private Record body;
    /**
     * cmd is read back through the method named geCmd; callers must use that exact name.
     */
    private String cmd;
    /**
     * push_time is the only primitive field, a long that starts at 0, whereas time and the other
     * time values are Strings that start null.
     */
    private long push_time;
    private String ticket;
    private String time;
    /**
     * sign is kept exactly as supplied; nothing here computes it or checks it against the other
     * fields.
     */
    private String sign;
    private String take_courier_name;
    private String take_courier_phone;
    private String out_time;
    private String deliver_starttime;
    private String deliver_completetime;
    /**
     * status and status_title are independent strings; setting one does not update the other.
     */
    private String status;
    private String status_title;
    /**
     * order_no and msh_order_no are separate fields, and no link between them is enforced here.
     */
    private String order_no;
    private String msh_order_no;
    private String storeno;
    private String storeno_name;

    /**
     * Leaves every reference field null and push_time at 0, to be filled through the setters.
     */
    public OrderProcess() {
    }

    /**
     * Parameter order differs from field order: msh_order_no, storeno and storeno_name come first,
     * and order_no follows sign, just before the courier fields. Seventeen parameters are Strings,
     * so a misplaced string argument compiles and lands in the wrong field.
     */
    public OrderProcess(String msh_order_no, String storeno, String storeno_name, String access_key, String version, Record body, String cmd, long push_time, String ticket, String time, String sign, String order_no, String take_courier_name, String take_courier_phone, String out_time, String deliver_starttime, String deliver_completetime, String status, String status_title) {
        this.access_key = access_key;
        this.version = version;
        this.body = body;
        this.cmd = cmd;
        this.push_time = push_time;
        this.ticket = ticket;
        this.time = time;
        this.sign = sign;
        this.take_courier_name = take_courier_name;
        this.take_courier_phone = take_courier_phone;
        this.out_time = out_time;
        this.deliver_starttime = deliver_starttime;
        this.deliver_completetime = deliver_completetime;
        this.status = status;
        this.status_title = status_title;
        this.order_no = order_no;
        this.msh_order_no = msh_order_no;
        this.storeno = storeno;
        this.storeno_name = storeno_name;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Record getBody() {
        return body;
    }

    public void setBody(Record body) {
        this.body = body;
    }

    public String geCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public long getPush_time() {
        return push_time;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTake_courier_name() {
        return take_courier_name;
    }

    public void setTake_courier_name(String take_courier_name) {
        this.take_courier_name = take_courier_name;
    }

    public String getTake_courier_phone() {
        return take_courier_phone;
    }

    public void setTake_courier_phone(String take_courier_phone) {
        this.take_courier_phone = take_courier_phone;
    }

    public String getOut_time() {
        return out_time;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public String getDeliver_starttime() {
        return deliver_starttime;
    }

    public void setDeliver_starttime(String deliver_starttime) {
        this.deliver_starttime = deliver_starttime;
    }

    public String getDeliver_completetime() {
        return deliver_completetime;
    }

    public void setDeliver_completetime(String deliver_completetime) {
        this.deliver_completetime = deliver_completetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getMsh_order_no() {
        return msh_order_no;
    }

    public void setMsh_order_no(String msh_order_no) {
        this.msh_order_no = msh_order_no;
    }

    public String getStoreno() {
        return storeno;
    }

    public void setStoreno(String storeno) {
        this.storeno = storeno;
    }

    public String getStoreno_name() {
        return storeno_name;
    }

    public void setStoreno_name(String storeno_name) {
        this.storeno_name = storeno_name;
    }
}
