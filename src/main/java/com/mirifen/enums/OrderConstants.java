/*
 * Collects order-related codes and lookups: delivery methods as both enum names and int codes,
 * invoice types, back-office order statuses, front-end status classes built from those statuses,
 * pay types, order classes, and start-sale thresholds. OrderStatusClass depends on OrderStatus: it
 * groups status codes into six classes and searches them with Arrays.binarySearch, so each group
 * array must stay in ascending order. Deliver.getDelivername is the only method that reaches
 * outside the class, reading the delivery name through GlobalLogics; every other lookup is a
 * switch or if chain that returns a fallback for unknown codes.
 */
package com.mirifen.enums;

import com.mirifen.common.GlobalLogics;

import java.util.Arrays;

/**
 * 订单配送表常量
 *
 */
public class OrderConstants {
    /**
     * 配送方式
     *
     */
    public enum OrderDeliverEnum {
        /**
         * Constant names mirror field names in Deliver, but declaration order does not follow the
         * Deliver codes: Meishisong has ordinal 0 while its code is 1, and Heigou has ordinal 1
         * while its code is 3, so ordinal() cannot replace a Deliver code. Deliver.jk_sz has no
         * constant here.
         */
        Meishisong,	//美食送
        
        Heigou,	//黑狗
        
        Zhongtie,	//中铁
        
        ludada,	//路达达
        
        
        //顺丰
        shunfengsx, //顺丰1区
        shunfenglyhn, //顺丰钻石
        shunfenglybj,  //顺丰黄金
        shunfenglyhz,	//顺丰黄桥
        shunfenglyhb,	//顺丰泓博
        shunfenglyxn,//顺丰新能
        shunfenglysz,   //顺丰速运
        shunfenglyjzw,	//顺丰精准
        shunfenglysh,	//顺丰齐沃
        
        miaoshenghuo,	//秒生活
        meiriyouxian,	//每日优鲜
        shunfenglycd,   //顺丰极速达
        
        jingdong_hb,	//京东1号站正常物流
        jingdong_xn,	//京东新能正常物流配送
        jingdong_sx,	//京东山西正常物流配送
        jingdong_shanghai,	//京东上海
        jingdong_cc,	//京东长春
        
        //顺丰非常规
        shunfengly_dl,	//顺丰大连
        shunfengly_sy,	//顺丰沈阳
        shunfengly_xm,	//顺丰厦门
        shunfengly_ty,	//顺丰太原
        shunfengly_xa,	//顺丰西安
        shunfengly_jn,	//顺丰济南
        shunfengly_zz,	//顺丰郑州
        
        baiduwaimai_bj,		//百度外卖
        shunfengrep,		//顺丰替代单配送方式
        
        shunfengly_cc,	//顺丰长春
        shunfengly_heb,	//顺丰哈尔滨
        shunfengly_qd,	//顺丰青岛
        shunfengly_cs,	//顺丰长沙
        
    }

    /**
     * 配送方式
     */
    public static class Deliver {
        /**
         * Codes are unique but neither contiguous nor in declaration order: 5, 28 and 29 are not
         * used, and 26, 30 and 60 sit out of sequence, so a code cannot be derived from its
         * neighbour.
         */
        public static final int meishisong = 1;
        public static final int heigou = 3;
        public static final int shunfengsx = 2;
        public static final int zhongtie = 4;
        public static final int ludada = 6;

        public static final int shunfenglyhn = 7;       //顺丰钻石快递配送
        public static final int shunfenglybj = 8;		//顺丰黄金
        public static final int shunfenglyhz = 9;		//顺丰黄桥
        public static final int shunfenglyhb = 10;		//顺丰泓博
        public static final int shunfenglyxn = 11;    	//顺丰新能源
        public static final int shunfenglysz = 12;     //顺丰速运
        public static final int shunfenglysh = 13;		//顺丰齐沃
        public static final int shunfenglyjzw = 26;		//顺丰精准
        
        public static final int shunfenglycd = 14;       //顺丰极速达
        
        public static final int shunfengly_dl = 15;	//顺丰大连
        public static final int shunfengly_sy = 16;	//顺丰沈阳
        public static final int shunfengly_xm = 17;	//顺丰厦门
		public static final int shunfengly_xa = 18;	//顺丰西安
		public static final int shunfengly_jn = 19;	//顺丰济南
		public static final int shunfengly_zz = 31;	//顺丰郑州
		public static final int shunfengly_ty = 32;	//顺丰太原
		public static final int shunfengly_cc = 33;	//顺丰长春
		public static final int shunfengly_heb = 34;	//顺丰哈尔滨
		public static final int shunfengly_qd = 35;	//顺丰青岛
		public static final int shunfengly_cs = 36;	//顺丰长沙
        
        public static final int shunfengrep = 30;          //顺丰替代单
        
        //京东配送渠道汇总
        public static final int miaoshenghuo = 20;			//秒生活
        public static final int meiriyouxian = 21;			//每日优鲜
        public static final int jingdong_hb = 22;		//京东1号站
        public static final int jingdong_xn = 23;   		//京东新能
		public static final int jingdong_cc = 24;       //京东长春
        public static final int jingdong_sx = 25;   	//京东山西
        public static final int jingdong_shanghai = 27; //京东上海

        public static final int baiduwaimai_bj = 60;	//百度外卖
        
        public static final int jk_sz = 65;  //集库送费用配送方式
		
		/**
		 * Converts the code to a string, looks up the delivery record through
		 * GlobalLogics.getSysSold().getDeliver and returns its DELIVER_NAME field, so the label
		 * comes from that record rather than from the names in this class.
		 */
		public static String getDelivername(int deliver){
			return GlobalLogics.getSysSold().getDeliver(String.valueOf(deliver)).getString("DELIVER_NAME");
		}
    }

    /**
     * 订单发票状态
     *
     */
    public static class OrderInvoiceType {

        public static final int person = 1;
        public static final int company = 2;

        /**
         * The switch can use the fields directly because person and company are final compile-time
         * constants; any other value returns 未知.
         */
        public static String getName(int status) {
            String n = "";
            switch (status) {
                case person:
                    n = "个人";
                    break;
                case company:
                    n = "单位";
                    break;
                default:
                    n = "未知";
            }

            return n;
        }
    }

    /**
     * 订单大分类状态(前端)
     *
     */
    public static class OrderStatusClass {
        /**
         * Maps a front-end class 1 to 6 to the OrderStatus codes it covers, e.g. class 2 gives {2,
         * 3, 4, 11}. Each array is listed in ascending order because the ByStatus lookups below
         * search it with Arrays.binarySearch; an unsorted entry could make a present status appear
         * missing. Any other class, including 7, returns {0}, which equals OrderStatus.cancel.
         */
        public static int[] getStatusClass(int orderStatusClass) {

            if (orderStatusClass == 1) {
                return new int[] {OrderStatus.unPay};
            }
            if (orderStatusClass == 2) {
                return new int[] {OrderStatus.unConfirm, OrderStatus.payConfirm, OrderStatus.codConfirm, OrderStatus.codPayConfirm};
            }
            if (orderStatusClass == 3) {
                return new int[] {OrderStatus.export, OrderStatus.process, OrderStatus.deliving, OrderStatus.partDelivered, OrderStatus.delivered, OrderStatus.arrived};
            }
            if (orderStatusClass == 4) {
                return new int[] {OrderStatus.tradeException, OrderStatus.partCompletion, OrderStatus.completion};
            }
            if (orderStatusClass == 5) {
                // Groups the after-sales statuses 20 to 27; 24 is not a status code, so the array
                // has seven entries.
                return new int[] {OrderStatus.returnGoods, OrderStatus.changeGoods, OrderStatus.returnGoodsProcess, OrderStatus.changeGoodsProcess,
                		OrderStatus.refundApply, OrderStatus.refundProcess, OrderStatus.refunded};
            }
            if (orderStatusClass == 6) {
            	return new int[] {OrderStatus.cancel};
            }
            return new int[] { 0};
        }

        /**
         * Class 7 has a label here although getStatusClass has no array for it, so the ByStatus
         * lookups, which only try 1 to 6, never return it; anything outside 1 to 7 gives 全部.
         */
        public static String getStatusClassName(int orderStatusClass) {
            if (orderStatusClass == 1) {
                return "待付款";
            }
            if (orderStatusClass == 2) {
                return "待发货";
            }
            if (orderStatusClass == 3) {
                return "待收货";
            }
            if (orderStatusClass == 4) {
                return "待评价";
            }
            if (orderStatusClass == 5) {
                return "退款/售后";
            }
            if (orderStatusClass == 6) {
                return "已取消";
            }
            if (orderStatusClass == 7) {
                return "已评价";
            }
            return "全部";
        }

        /**
         * Tries classes 1 to 6 in turn and returns the label of the first whose array holds the
         * status. Example: status 11 is found at index 3 of class 2's {2, 3, 4, 11}, so the result
         * is 待发货. Since the groups share no code, the order of the tries does not change the
         * answer; statuses in no group, such as -1 delete or 18 lock, give an empty string.
         */
        public static String getStatusClassNameByStatus(int orderStatus) {
            for (int i = 1; i <= 6; i++) {
                int[] s = OrderStatusClass.getStatusClass(i);
                if (Arrays.binarySearch(s, orderStatus) > -1) {
                    return OrderStatusClass.getStatusClassName(i);
                }
            }
            return "";
        }

        /**
         * Same search as getStatusClassNameByStatus but returns the class number, e.g. 0 cancel
         * gives 6; a result of 0, as for 18 lock, means the status is in no class.
         */
        public static int getStatusClassByStatus(int orderStatus) {
            for (int i = 1; i <= 6; i++) {
                int[] s = OrderStatusClass.getStatusClass(i);
                if (Arrays.binarySearch(s, orderStatus) > -1) {
                    return i;
                }
            }
            return 0;
        }
    }

    /**
     * 订单原状态(后台)
     *
     */
    public static class OrderStatus {
        /**
         * Codes 8, 14, 17, 19 and 24 are not assigned. getName matches on literal numbers rather
         * than these fields, so a changed value must be changed there too, and the
         * OrderStatusClass arrays must stay sorted after the change.
         */
        public static final int delete = -1;		//删除
        public static final int cancel = 0;			//取消
        public static final int unPay = 1;			//待支付
        public static final int unConfirm = 2;		//待确认
        public static final int payConfirm = 3;		//线上支付已确认
        public static final int codConfirm = 4;		//cod已确认
        public static final int export = 5;			//已导出
        public static final int process = 6;		//配送已确认
        public static final int deliving = 7;		//配送中
        public static final int partDelivered = 9; 	//部分发货
        public static final int delivered = 10;	    //已发货

        public static final int codPayConfirm = 11;	//COD收款确认
        public static final int arrived = 12;       //已送达
        public static final int tradeException = 13;//交易异常终止
        public static final int partCompletion = 15;//交易部分完成
        public static final int completion = 16;	//交易完成
        public static final int lock = 18;			//锁定

        //售后申请类
        public static final int returnGoods = 20;			//退货申请
        public static final int changeGoods = 21;			//换货申请
        public static final int returnGoodsProcess = 22;	//退货处理中
        public static final int changeGoodsProcess = 23;	//换货处理中
        public static final int refundApply = 25;			//退款申请
        public static final int refundProcess = 26;			//退款处理中
        public static final int refunded = 27;				//已退款
        

        /**
         * Unknown codes, including the unassigned gaps, return 未知状态.
         */
        public static String getName(int status) {
            String statusName = "";
            switch (status) {
                case -1:
                    statusName = "已删除";
                    break;
                case 0:
                    statusName = "已取消";
                    break;
                case 1:
                    statusName = "待支付";
                    break;
                case 2:
                    statusName = "待确认";
                    break;
                case 3:
                    statusName = "收款已确认";
                    break;
                case 4:
                    statusName = "cod已确认";
                    break;
                case 5:
                    statusName = "已导出";
                    break;
                case 6:
                    statusName = "配送已确认";
                    break;
                case 7:
                    statusName = "配货中";
                    break;
                case 9:
                    statusName = "已部分发货";
                    break;
                case 10:
                    statusName = "已全部发货";
                    break;
                case 11:
                    statusName = "COD收款确认";
                    break;
                case 12:
                    statusName = "已送达";
                    break;
                case 13:
                    statusName = "交易异常终止";
                    break;
                case 15:
                    statusName = "交易部分完成";
                    break;
                case 16:
                    statusName = "交易全部完成";
                    break;
                case 18:
                    statusName = "锁定";
                    break;
                case 20:
                    statusName = "退货申请";
                    break;
                case 21:
                    statusName = "换货申请";
                    break;
                case 22:
                    statusName = "退货处理中";
                    break;
                case 23:
                    statusName = "换货处理中";
                    break;
                case 25:
                    statusName = "退款申请";
                    break;
                case 26:
                    statusName = "退款处理中";
                    break;
                case 27:
                    statusName = "已退款";
                    break;
                default:
                    statusName = "未知状态";
            }

            return statusName;

        }

    }

    /**
     * 订单支付方式
     */
    public static class OrderPayType {

        /**
         * These fields are not final; getPayTypeName switches on literals and also names codes 4,
         * 5 and 7, which have no field here.
         */
        public static int cashTicketType = 3;
        public static int wechatType = 2;
        public static int aliType = 6;
        public static int giftBalance = 8;	//礼品卡余额抵扣
        public static int giftPay = 9;	//礼品卡兑换
        public static int offlinePay = 10; //现金支付

        /**
         * Any code not listed, including 0 and 1, returns an empty string.
         */
        public static String getPayTypeName(int paytype) {
            String payTypeName = "";
            switch (paytype) {
                case 2:
                    payTypeName = "微信支付";
                    break;
                case 3:
                    payTypeName = "优惠券支付";
                    break;
                case 4:
                    payTypeName = "微信扫码支付";
                    break;
                case 5:
                    payTypeName = "微信刷卡支付";
                    break;
                case 6:
                    payTypeName = "支付宝支付";
                    break;
                case 7:
                    payTypeName = "网银支付";
                    break;
                case 8:
                    payTypeName = "余额支付";
                    break;
                case 9:
                    payTypeName = "礼物兑换";
                    break;
                case 10:
                    payTypeName = "现金支付";
                    break;
                default:
                    payTypeName = "";
                    break;
            }

            return payTypeName;

        }
    }

    /**
     * These thresholds are plain final numbers; this class neither reads them nor states their
     * units. beginSalePrice is a float while the _SPEEDUP price is an int.
     */
    public static final int exportDeliverDays = 2;

    public static final int beginSaleCount = 6;

    public static final int beginSalePrice_SPEEDUP = 45;

    public static final int beginSaleCount_SPEEDUP = 45;

    public static final float beginSalePrice = 90f;

    public static final int orderSaleRule = 2;

    public static final int orderIsBeginSaleCounts = 1;

    /**
     * Codes 1 to 6, 8, 9 and 17 are defined, with 7 and 10 to 16 unused; crowdOrder (6) is
     * declared after cityCrowdOrder (8), so source order does not follow value.
     */
    public static class OrderClass {
        public static int mallOrder = 1;		//普通商城订单
        public static int activeOrder = 2;		//活动商城订单
        public static int accountOrder = 3;		//充值账户
        public static int giftCardOrder = 4;	//礼品卡
        public static int marketOfflineOrder = 5;		//线下商城订单
        public static int cityCrowdOrder = 8;	//开城众筹订单
        public static int crowdOrder = 6;		//众筹订单
        public static int wishOrder = 9;		//心愿单订单
        public static int makeFlag = 17;		//立flag活动
        
        /**
         * Returns the label for an OrderClass code; the case list matches the fields one for one,
         * and any other code gives an empty string.
         */
        public static String getPayTypeName(int orderclass) {
            String payTypeName = "";
            switch (orderclass) {
                case 1:
                    payTypeName = "商城订单";
                    break;
                case 2:
                    payTypeName = "活动订单";
                    break;
                case 3:
                    payTypeName = "充值订单";
                    break;
                case 4:
                    payTypeName = "礼品卡订单";
                    break;
                case 5:
                    payTypeName = "线下订单";
                    break;
                case 6:
                    payTypeName = "众筹订单";
                    break;
                case 8:
                    payTypeName = "开城众筹订单";
                    break;
                case 9:
                    payTypeName = "心愿单订单";
                    break;
                case 17:
                    payTypeName = "立flag活动订单";
                    break;
                default:
                    payTypeName = "";
                    break;
            }

            return payTypeName;

        }
    }
    
    /**
     * Store variants of the start-sale thresholds: 0 and 1 here, against 90 and 6 above.
     */
    public static final int beginSalePrice_Store = 0;			//默认不起送

    public static final int beginSaleCount_Store = 1;			//默认一件起送
}
