/*
 * Serializable data holder with an import id, a month id, ten fields U0..U9 and sixty-five fields
 * S1..S65. All are strings, each exposed by a plain getter and setter with no other logic.
 */
package com.mirifen.service.salary;

import java.io.Serializable;

/**
 * With only String fields, default Java serialization writes every field as stored.
 */
public class Salary implements Serializable {

    /**
     * Every field starts null and stays null until its setter runs; nothing here validates, trims
     * or converts values.
     */
    private String IMPORT_ID;
    private String MONTH_ID;
    /**
     * The U series runs from U0 to U9.
     */
    private String U0;
    private String U1;
    private String U2;
    private String U3;
    private String U4;
    private String U5;
    private String U6;
    private String U7;
    private String U8;
    private String U9;
    /**
     * The S series starts at S1, so there is no S0, and ends at S65.
     */
    private String S1;
    private String S2;
    private String S3;
    private String S4;
    private String S5;
    private String S6;
    private String S7;
    private String S8;
    private String S9;
    private String S10;
    private String S11;
    private String S12;
    private String S13;
    private String S14;
    private String S15;
    private String S16;
    private String S17;
    private String S18;
    private String S19;
    private String S20;
    private String S21;
    private String S22;
    private String S23;
    private String S24;
    private String S25;
    private String S26;
    private String S27;
    private String S28;
    private String S29;
    private String S30;
    private String S31;
    private String S32;
    private String S33;
    private String S34;
    private String S35;
    private String S36;
    private String S37;
    private String S38;
    private String S39;
    private String S40;
    private String S41;
    private String S42;
    private String S43;
    private String S44;
    private String S45;
    private String S46;
    private String S47;
    private String S48;
    private String S49;
    private String S50;
    private String S51;
    private String S52;
    private String S53;
    private String S54;
    private String S55;
    private String S56;
    private String S57;
    private String S58;
    private String S59;
    private String S60;
    private String S61;
    private String S62;
    private String S63;
    private String S64;
    private String S65;

    /**
     * Accessor names copy the field spelling exactly, upper case and underscores included.
     */
    public String getIMPORT_ID() {
        return IMPORT_ID;
    }

    public void setIMPORT_ID(String IMPORT_ID) {
        this.IMPORT_ID = IMPORT_ID;
    }

    public String getMONTH_ID() {
        return MONTH_ID;
    }

    public void setMONTH_ID(String MONTH_ID) {
        this.MONTH_ID = MONTH_ID;
    }

    /**
     * Each getter returns the stored reference and each setter replaces it, with no copy or check;
     * null is accepted.
     */
    public String getU0() {
        return U0;
    }

    public void setU0(String U0) {
        this.U0 = U0;
    }

    public String getU1() {
        return U1;
    }

    public void setU1(String U1) {
        this.U1 = U1;
    }

    public String getU2() {
        return U2;
    }

    public void setU2(String U2) {
        this.U2 = U2;
    }

    public String getU3() {
        return U3;
    }

    public void setU3(String U3) {
        this.U3 = U3;
    }

    public String getU4() {
        return U4;
    }

    public void setU4(String U4) {
        this.U4 = U4;
    }

    public String getU5() {
        return U5;
    }

    public void setU5(String U5) {
        this.U5 = U5;
    }

    public String getU6() {
        return U6;
    }

    public void setU6(String U6) {
        this.U6 = U6;
    }

    public String getU7() {
        return U7;
    }

    public void setU7(String U7) {
        this.U7 = U7;
    }

    public String getU8() {
        return U8;
    }

    public void setU8(String U8) {
        this.U8 = U8;
    }

    public String getU9() {
        return U9;
    }

    public void setU9(String U9) {
        this.U9 = U9;
    }

    /**
     * The S accessors follow the same pattern for S1 through S65. A new field needs its own field,
     * getter and setter, since nothing here reaches fields by index.
     */
    public String getS1() {
        return S1;
    }

    public void setS1(String S1) {
        this.S1 = S1;
    }

    public String getS2() {
        return S2;
    }

    public void setS2(String S2) {
        this.S2 = S2;
    }

    public String getS3() {
        return S3;
    }

    public void setS3(String S3) {
        this.S3 = S3;
    }

    public String getS4() {
        return S4;
    }

    public void setS4(String S4) {
        this.S4 = S4;
    }

    public String getS5() {
        return S5;
    }

    public void setS5(String S5) {
        this.S5 = S5;
    }

    public String getS6() {
        return S6;
    }

    public void setS6(String S6) {
        this.S6 = S6;
    }

    public String getS7() {
        return S7;
    }

    public void setS7(String S7) {
        this.S7 = S7;
    }

    public String getS8() {
        return S8;
    }

    public void setS8(String S8) {
        this.S8 = S8;
    }

    public String getS9() {
        return S9;
    }

    public void setS9(String S9) {
        this.S9 = S9;
    }

    public String getS10() {
        return S10;
    }

    public void setS10(String S10) {
        this.S10 = S10;
    }

    public String getS11() {
        return S11;
    }

    public void setS11(String S11) {
        this.S11 = S11;
    }

    public String getS12() {
        return S12;
    }

    public void setS12(String S12) {
        this.S12 = S12;
    }

    public String getS13() {
        return S13;
    }

    public void setS13(String S13) {
        this.S13 = S13;
    }

    public String getS14() {
        return S14;
    }

    public void setS14(String S14) {
        this.S14 = S14;
    }

    public String getS15() {
        return S15;
    }

    public void setS15(String S15) {
        this.S15 = S15;
    }

    public String getS16() {
        return S16;
    }

    public void setS16(String S16) {
        this.S16 = S16;
    }

    public String getS17() {
        return S17;
    }

    public void setS17(String S17) {
        this.S17 = S17;
    }

    public String getS18() {
        return S18;
    }

    public void setS18(String S18) {
        this.S18 = S18;
    }

    public String getS19() {
        return S19;
    }

    public void setS19(String S19) {
        this.S19 = S19;
    }

    public String getS20() {
        return S20;
    }

    public void setS20(String S20) {
        this.S20 = S20;
    }

    public String getS21() {
        return S21;
    }

    public void setS21(String S21) {
        this.S21 = S21;
    }

    public String getS22() {
        return S22;
    }

    public void setS22(String S22) {
        this.S22 = S22;
    }

    public String getS23() {
        return S23;
    }

    public void setS23(String S23) {
        this.S23 = S23;
    }

    public String getS24() {
        return S24;
    }

    public void setS24(String S24) {
        this.S24 = S24;
    }

    public String getS25() {
        return S25;
    }

    public void setS25(String S25) {
        this.S25 = S25;
    }

    public String getS26() {
        return S26;
    }

    public void setS26(String S26) {
        this.S26 = S26;
    }

    public String getS27() {
        return S27;
    }

    public void setS27(String S27) {
        this.S27 = S27;
    }

    public String getS28() {
        return S28;
    }

    public void setS28(String S28) {
        this.S28 = S28;
    }

    public String getS29() {
        return S29;
    }

    public void setS29(String S29) {
        this.S29 = S29;
    }

    public String getS30() {
        return S30;
    }

    public void setS30(String S30) {
        this.S30 = S30;
    }

    public String getS31() {
        return S31;
    }

    public void setS31(String S31) {
        this.S31 = S31;
    }

    public String getS32() {
        return S32;
    }

    public void setS32(String S32) {
        this.S32 = S32;
    }

    public String getS33() {
        return S33;
    }

    public void setS33(String S33) {
        this.S33 = S33;
    }

    public String getS34() {
        return S34;
    }

    public void setS34(String S34) {
        this.S34 = S34;
    }

    public String getS35() {
        return S35;
    }

    public void setS35(String S35) {
        this.S35 = S35;
    }

    public String getS36() {
        return S36;
    }

    public void setS36(String S36) {
        this.S36 = S36;
    }

    public String getS37() {
        return S37;
    }

    public void setS37(String S37) {
        this.S37 = S37;
    }

    public String getS38() {
        return S38;
    }

    public void setS38(String S38) {
        this.S38 = S38;
    }

    public String getS39() {
        return S39;
    }

    public void setS39(String S39) {
        this.S39 = S39;
    }

    public String getS40() {
        return S40;
    }

    public void setS40(String S40) {
        this.S40 = S40;
    }

    public String getS41() {
        return S41;
    }

    public void setS41(String S41) {
        this.S41 = S41;
    }

    public String getS42() {
        return S42;
    }

    public void setS42(String S42) {
        this.S42 = S42;
    }

    public String getS43() {
        return S43;
    }

    public void setS43(String S43) {
        this.S43 = S43;
    }

    public String getS44() {
        return S44;
    }

    public void setS44(String S44) {
        this.S44 = S44;
    }

    public String getS45() {
        return S45;
    }

    public void setS45(String S45) {
        this.S45 = S45;
    }

    public String getS46() {
        return S46;
    }

    public void setS46(String S46) {
        this.S46 = S46;
    }

    public String getS47() {
        return S47;
    }

    public void setS47(String S47) {
        this.S47 = S47;
    }

    public String getS48() {
        return S48;
    }

    public void setS48(String S48) {
        this.S48 = S48;
    }

    public String getS49() {
        return S49;
    }

    public void setS49(String S49) {
        this.S49 = S49;
    }

    public String getS50() {
        return S50;
    }

    public void setS50(String S50) {
        this.S50 = S50;
    }

    public String getS51() {
        return S51;
    }

    public void setS51(String S51) {
        this.S51 = S51;
    }

    public String getS52() {
        return S52;
    }

    public void setS52(String S52) {
        this.S52 = S52;
    }

    public String getS53() {
        return S53;
    }

    public void setS53(String S53) {
        this.S53 = S53;
    }

    public String getS54() {
        return S54;
    }

    public void setS54(String S54) {
        this.S54 = S54;
    }

    public String getS55() {
        return S55;
    }

    public void setS55(String S55) {
        this.S55 = S55;
    }

    public String getS56() {
        return S56;
    }

    public void setS56(String S56) {
        this.S56 = S56;
    }

    public String getS57() {
        return S57;
    }

    public void setS57(String S57) {
        this.S57 = S57;
    }

    public String getS58() {
        return S58;
    }

    public void setS58(String S58) {
        this.S58 = S58;
    }

    public String getS59() {
        return S59;
    }

    public void setS59(String S59) {
        this.S59 = S59;
    }

    public String getS60() {
        return S60;
    }

    public void setS60(String S60) {
        this.S60 = S60;
    }

    public String getS61() {
        return S61;
    }

    public void setS61(String S61) {
        this.S61 = S61;
    }

    public String getS62() {
        return S62;
    }

    public void setS62(String S62) {
        this.S62 = S62;
    }

    public String getS63() {
        return S63;
    }

    public void setS63(String S63) {
        this.S63 = S63;
    }

    public String getS64() {
        return S64;
    }

    public void setS64(String S64) {
        this.S64 = S64;
    }

    public String getS65() {
        return S65;
    }

    public void setS65(String S65) {
        this.S65 = S65;
    }

}
