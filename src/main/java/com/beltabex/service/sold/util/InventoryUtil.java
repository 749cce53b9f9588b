/*
 * Shared constants and small helpers for the sold module. Most members are warehouse (KW) id
 * strings, exposed both as getters and in the nested KW holders, plus fixed flags, ids and day
 * offsets. isEditEstimateDt is the only member with logic; it decides from the current hour and a
 * pickup date whether an estimate date is editable.
 */
package com.beltabex.service.sold.util;

import com.mirifen.basedevss.base.util.DateUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InventoryUtil {

    public static final String toB_deliverId = "80";

    public static final String mustOrderTicket_all = "all";
    public static final String mustGenTicket_all = "all";

    /**
     * Both day helpers always return the fixed value 1.
     */
    public static int getProductionDate() {
        return 1;
    }
    public static int getPackageSubDate() {
        return 1;
    }
    

    public static final Integer offlineOrderShowStatus_hide = 0;
    public static final Integer offlineOrderShowStatus_show = 1;


    public static final String KW_TYPE_MON = "0";//单仓库
    public static final String KW_TYPE_SON = "1";//子仓库


    public static final Integer pickBeijingAdd = -1;
    public static final Integer pickWaiShengAdd = -2;

    public static final String uncheckEstimateTicket = "all";


    public static final Integer yunyingId = 1;
    public static final Integer diTuiId = 2;
    public static final Integer menDianId = 3;
    public static final Integer channelId = 4;

    public static final Integer buffer = 6;
    public static final Integer fenCang = 8;
    public static final Integer yanfa = 9;
    public static final Integer renLi = 11;
    public static final Integer supplyChain = 12;

    public static final Integer duanhuoBufferDay = 0;




    public static String getDefaultEstimateKwId() {
        return getBeijingShengchanKw();
    }
    public static String getDefaultOccupyKwId() {
        return getDefaultEstimateKwId();
    }
    /**
     * Arrays.asList returns a fixed-size list, so add or remove on the result throws
     * UnsupportedOperationException. A new list is built on every call.
     */
    public static List<String> getWuhanKwProvince() {
        return Arrays.asList(new String[] {"湖北"});
    }
    public static List<String> getShanghaiKwProvince() {
        return Arrays.asList(new String[] {"上海"});
    }


    public static final Integer packagingTime = 1;

    /**
     * The current hour comes from the JVM default time zone. Before noon the limit is 4, and from
     * 12:00 it is 5. The method returns true when getDateDiff(today, formatted pickDate) reaches
     * the limit. For example, a diff of 4 gives true at 10:00 but false at 15:00, because 4 < 5.
     */
    public static boolean isEditEstimateDt(String pickDate) {
        pickDate = DateUtils.formatDate(pickDate, "yyyy-MM-dd");
        int c = new Date().getHours();
        int max = 4;
        if (c >= 12) {
            max = 5;
        }

        String date = DateUtils.date();
        int diff = (int) DateUtils.getDateDiff(date, pickDate);
        if (diff >= max) {
            return true;
        }
        return false;
    }


    /**
     * Built during static initialization from getWuhanKw and getShanghaiKw. It holds the Wuhan and
     * Shanghai ids, in that order.
     */
    private static List kw_fenCang = Arrays.asList(
            new String[] {getWuhanKw(),getShanghaiKw()}
    );
    /**
     * Both flags are public, non-final statics, so a write from any caller changes the value for
     * every user of this class in the JVM.
     */
    public static int kw_fenCangConfig_enableStatus  =1;
    public static int dispatchEstimateConfig_enableStatus  =1;


    public static String getDefaultPlanKwId(){
        return getBeijingShengchanKw();
    }

    /**
     * Same id as KW.Level2.miriFen_shunYi; getDefaultPlanKwId, getDefaultEstimateKwId and
     * getDefaultOccupyKwId all resolve to it.
     */
    public static String getBeijingShengchanKw(){
        return "3040500995282352673";
    }

    /**
     * Same id as KW.Level1.miriFen_wuHan.
     */
    public static String getWuhanKw(){
        return "3081977233866209944";
    }

    /**
     * This is the same id that SoldRpcServiceImpl.buildAutoDispatch2 compares the target warehouse
     * against in several branches.
     */
    public static String getShanghaiKw(){
        return "3095901450406408540";
    }

    public static class KW {
        public static class Level1 {
            public static final String shunYiWuLiaoKwFang = "3060799042385168950";
            public static final String miriFenZongCang = "3075471091313167026";
            public static final String miriFen_wuHan = "3081977233866209944";
            public static final String tianMao = "3087030623368602923";
        }
        public static class Level2 {
            public static final String miriFen_shunYi = "3040500995282352673";
        }
    }


    /**
     * Holds the Beijing, Wuhan and Shanghai ids, in that order. getKwIdAllCity returns this same
     * fixed-size list on every call, so a set() by one caller is seen by all, while add or remove
     * throws.
     */
    private static List kwIdAllCity = Arrays.asList(new String[] {
            getBeijingShengchanKw(),
            getWuhanKw(),
            getShanghaiKw()
    });

    public static List<String> getKwIdAllCity() {
        return kwIdAllCity;
    }

}
