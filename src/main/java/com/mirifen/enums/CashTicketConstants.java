/*
 * Defines cash-ticket codes in three groups (ticket scope, creation type and validity period),
 * each pairing public int fields with a method that maps a code to its Chinese label. Every lookup
 * returns an empty string for a code it does not list.
 */
package com.mirifen.enums;

public class CashTicketConstants {

    public static class TicketType {
        /**
         * 全部
         */
        public static int all = 0;

        /**
         * 商品
         */
        public static int product = 1;

        /**
         * 按商品分类
         */
        public static int category = 2;

        /**
         * 按套装卡
         */
        public static int group = 3;//套装卡

        /**
         * 按包月
         */
        public static int month = 4;//包月

        /**
         * The cases use literal numbers because the int fields above are not final and so cannot
         * be case labels; keep the literals in step when a field value changes. Example: 3 yields
         * 按套装, while 7 matches no case and keeps the empty string.
         */
        public static String getTicketName(int ticketType) {
            String ticketName = "";
            switch (ticketType) {
                case 0:
                    ticketName = "全部";
                    break;
                case 1:
                    ticketName = "按商品";
                    break;
                case 2:
                    ticketName = "按品类";
                    break;
                case 3:
                    ticketName = "按套装";
                    break;
                case 4:
                    ticketName = "按包月";
                    break;
            }

            return ticketName;
        }
    }

    public static class CreateType {

        public static int preferentialCode = 1;
        public static int cashTicket = 2;

        public static String getCreateTypeName(int createType) {
            String string = "";
            switch (createType) {
                case 1:
                    string = "优惠码";
                    break;
                case 2:
                    string = "优惠券";
                    break;
            }

            return string;

        }
    }

    public static class PeriodType {

        public static int date = 1;
        public static int days = 2;

        /**
         * Only 1 and 2 are named; 0 or any other value returns an empty string.
         */
        public static String getPeriodTypeName(int periodType) {
            String string = "";
            switch (periodType) {
                case 1:
                    string = "按日期";
                    break;
                case 2:
                    string = "按天数";
                    break;
            }
            return string;
        }

    }
}
