/*
 * Holds two fixed option tables as enums: store types, and a checklist of scored inspection items.
 * Each table's getList builds a RecordSet with one Record per constant, in declaration order, for
 * display or selection. SCORE_LIST can also find a constant by its item id. Because enum constants
 * are single shared instances, the SCORE_LIST setters change what every later getList or getScore
 * call sees.
 */
package com.mirifen.repertory.channelpolling;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public class ChannelPollingConstants {
    /**
     * Each constant pairs a numeric code with a display label; the code is what getList exposes
     * under the "value" key.
     */
    public enum STORE_TYPE {
        KA(1, "KA"),
        CVS(2, "CVS"),
        GAO_CHAO(3, "高超");

        private int value;
        private String name;
        STORE_TYPE(int value, String name) {
            this.name = name;
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Builds a new RecordSet on every call, so callers may modify it without affecting the
         * enum.
         */
        public static RecordSet getList() {
            RecordSet rs = new RecordSet();
            for (STORE_TYPE st : STORE_TYPE.values()) {
                Record r = new Record();
                r.put("value", st.getValue());
                r.put("name", st.getName());
                rs.add(r);
            }
            return rs;
        }
    }

    public enum SCORE_LIST {

        /**
         * Arguments are item id, category label, detail, type (1 for required, 2 for bonus),
         * standard score and a starting result score. The required items' standard scores add up
         * to 100 and the four bonus items to 40. Within a category they add up to the figure in
         * its label: items 1 to 4 give 1+1+2+1=5.
         */
        SCORE1(1, "仪容仪表（5分）", "正确穿着促销服", 1,1,0),
        SCORE2(2, "仪容仪表（5分）", "促销服干净整洁", 1,1,0),
        SCORE3(3, "仪容仪表（5分）", "面部化淡妆，头发干净整洁", 1,2,0),
        SCORE4(4, "仪容仪表（5分）", "手部整洁指甲长度合适，不涂指甲油，指甲无污垢", 1,1,0),
        SCORE5(5, "工作纪律（15分）", "上班时间不准聊天", 1,3,0),
        SCORE6(6, "工作纪律（15分）", "准时到岗，无迟到早退现象", 1,5,0),
        SCORE7(7, "工作纪律（15分）", "上班时间未接听私人手机超过3分钟", 1,2,0),
        SCORE8(8, "工作纪律（15分）", "服务态度优质", 1,2,0),
        SCORE9(9, "工作纪律（15分）", "上班时间不得擅自离岗（除吃饭时间）", 1,3,0),
        SCORE10(10, "工作态度（10分）", "主动向消费者介绍、推销公司产品", 1,4,0),
        SCORE11(11, "工作态度（10分）", "处理客户投诉，耐心解释", 1,3,0),
        SCORE12(12, "工作态度（10分）", "热情回答消费者提问", 1,3,0),
        SCORE13(13, "促销技巧（25分）", "产品知识熟练掌握（产品知识考试90分）", 1,15,0),
        SCORE14(14, "促销技巧（25分）", "促销技巧熟练运用", 1,10,0),
        SCORE15(15, "陈列（10分）", "陈列架上产品按照标准陈列，整齐美观", 1,10,0),
        SCORE16(16, "活动试吃（10分）", "试吃流程标准", 1,6,0),
        SCORE17(17, "活动试吃（10分）", "活动用具整洁卫生，无损坏", 1,4,0),
        SCORE18(18, "信息收集（15分）", "每日按时微信汇报销售、库存", 1,5,0),
        SCORE19(19, "信息收集（15分）", "及时反馈物资使用物料使用情况", 1,5,0),
        SCORE20(20, "信息收集（15分）", "消费者问题收集反馈", 1,5,0),
        SCORE21(21, "反馈（10分）本项与渠道BD确认分数", "及时与渠道BD沟通突发事件", 1,10,0),

        SCORE22(22, "附加分（40分）", "陈列排面调整", 2,10,0),
        SCORE23(23, "附加分（40分）", "市场信息反馈", 2,10,0),
        SCORE24(24, "附加分（40分）", "得到店内主管好评", 2,10,0),
        SCORE25(25, "附加分（40分）", "提出意见建议并被采纳", 2,10,0);

        private int item_id;
        private String item_name;
        private String item_detail;
        private int type;
        private int standard_score;

        SCORE_LIST(int item_id, String item_name, String item_detail, int type, int standard_score, int result_score) {
            this.item_id = item_id;
            this.item_name = item_name;
            this.item_detail = item_detail;
            this.type = type;
            this.standard_score = standard_score;
            this.result_score = result_score;
        }

        /**
         * Field initializers run before the constructor body, whatever their position in the
         * source, so the constructor's result_score argument replaces this 0.
         */
        private int result_score=0;

        public int getItem_id() {
            return item_id;
        }

        /**
         * Changes the shared constant for the rest of the program's run, not just one copy.
         */
        public void setItem_id(int item_id) {
            this.item_id = item_id;
        }

        public String getItem_name() {
            return item_name;
        }

        public void setItem_name(String item_name) {
            this.item_name = item_name;
        }

        public String getItem_detail() {
            return item_detail;
        }

        public void setItem_detail(String item_detail) {
            this.item_detail = item_detail;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStandard_score() {
            return standard_score;
        }

        public void setStandard_score(int standard_score) {
            this.standard_score = standard_score;
        }

        public int getResult_score() {
            return result_score;
        }

        public void setResult_score(int result_score) {
            this.result_score = result_score;
        }

        public static RecordSet getList() {
            RecordSet rs = new RecordSet();
            for (SCORE_LIST st : SCORE_LIST.values()) {
                Record r = new Record();
                r.put("item_id", st.getItem_id());
                r.put("item_name", st.getItem_name());
                r.put("item_detail", st.getItem_detail());
                // Only type 1 gets the first label; any other type, including 2, gets the second.
                r.put("type", st.getType() == 1 ? "必选项" : "附加项");
                r.put("standard_score", st.getStandard_score());
                r.put("result_score", st.getResult_score());
                rs.add(r);
            }
            return rs;
        }

        /**
         * Scans the constants in declaration order and returns the first whose item_id matches. An
         * unknown id, such as 26, returns null, so callers must check before use.
         */
        public static SCORE_LIST getScore(int item_id){
            for (SCORE_LIST st : SCORE_LIST.values()) {
                if(st.item_id == item_id){
                    return st;
                }
            }
            return null;
        }

    }


}
