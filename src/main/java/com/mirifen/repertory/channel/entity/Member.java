/*
 * Holds one offline-order member's ids and limits, set through chained setters that each return
 * this, and writes them as a row of t_offline_order_member. save pairs six column names with six
 * values by position and sets CREATE_TIME to DateUtils.now() at the moment of saving.
 */
package com.mirifen.repertory.channel.entity;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

public class Member {
    private String memberId;
    private String memberName;
    private String kwId;
    private Integer offlineTypeId; // 线下订单业务id
    private Integer ageMax;

    public String getMemberId() {
        return memberId;
    }

    public Member setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public String getMemberName() {
        return memberName;
    }

    public Member setMemberName(String memberName) {
        this.memberName = memberName;
        return this;
    }

    public String getKwId() {
        return kwId;
    }

    public Member setKwId(String kwId) {
        this.kwId = kwId;
        return this;
    }

    public Integer getOfflineTypeId() {
        return offlineTypeId;
    }

    public Member setOfflineTypeId(Integer offlineTypeId) {
        this.offlineTypeId = offlineTypeId;
        return this;
    }

    public Integer getAgeMax() {
        return ageMax;
    }

    public Member setAgeMax(Integer ageMax) {
        this.ageMax = ageMax;
        return this;
    }

    /**
     * Columns and values are matched by position, so reordering one list without the other writes
     * values into the wrong columns; unset fields are passed as null.
     */
    public void save() {
        SqlEx.save("t_offline_order_member")
                .column("MEMBER_ID", "MEMBER_NAME", "CREATE_TIME", "OFFLINE_TYPE_ID", "KW_ID", "AGE_MAX")
                .value(
                        getMemberId(), getMemberName(),
                        DateUtils.now(), getOfflineTypeId(),
                        getKwId(), getAgeMax()
                ).toResult();
    }

}
