package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_cashticket;
import com.mirifen.entity.t_mall_active_qrcode;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * 活动后台：活动（t_mall_active）与活动二维码（t_mall_active_qrcode）的保存、列表、查看、删除。
 * 优惠券以 CASHTICKETS 传入：JSON 数组，每项 {TICKET_BATCH_ID, COUNT, SOURCE, TACK_TYPE, FLAG, ONLY_NEW_CASHTICKET, BALANCE}。
 * 时间参数为 yyyy-MM-dd 或 yyyy-MM-dd HH:mm:ss。
 */
public class MallActiveServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        GlobalConfig.get();
        super.init();
    }

    private static Timestamp time(String s, boolean end) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        if (s.length() == 10) {
            s = s + (end ? " 23:59:59" : " 00:00:00");
        }
        return Timestamp.valueOf(s);
    }

    private static Integer intOrNull(QueryParams qp, String key) {
        String s = qp.getString(key, "");
        return s.isEmpty() ? null : Integer.valueOf(s);
    }

    private static List<t_mall_active_cashticket> cashTickets(QueryParams qp) {
        String json = qp.getString("CASHTICKETS", "");
        if (json.isEmpty()) {
            return null;
        }
        List<t_mall_active_cashticket> list = new ArrayList<>();
        for (Record r : JsonUtils.fromJson(json, RecordSet.class)) {
            t_mall_active_cashticket c = new t_mall_active_cashticket();
            c.setTicketBatchId(r.getString("TICKET_BATCH_ID", ""));
            c.setCount(r.getInteger("COUNT", 1));
            c.setSource(r.getInteger("SOURCE", 0));
            c.setTackType(r.getInteger("TACK_TYPE", 1));
            c.setFlag(r.getInteger("FLAG", 0));
            c.setOnlyNewCashticket(r.getInteger("ONLY_NEW_CASHTICKET", 0));
            c.setBalance(r.getInteger("BALANCE", 0));
            list.add(c);
        }
        return list;
    }

    private static Record result(ServiceResult result, Object data) {
        Record r = Record.of("state", result.success() ? 1 : 0, "message", result.getFirstErrorMessage());
        if (result.success() && data != null) {
            r.put("data", data);
        }
        return r;
    }

    //活动保存（ACTIVE_NO 为空时新增）
    @WebMethod("mallactive/saveactive")
    public Record saveActive(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        t_mall_active active = new t_mall_active();
        active.setActiveNo(qp.getString("ACTIVE_NO", ""));
        active.setActiveName(qp.getString("ACTIVE_NAME", ""));
        active.setTjType(intOrNull(qp, "TJ_TYPE"));
        active.setDeptId(intOrNull(qp, "DEPT_ID"));
        active.setStatus((int) qp.getInt("STATUS", 1));
        active.setBeginTime(time(qp.getString("BEGIN_TIME", ""), false));
        active.setEndTime(time(qp.getString("END_TIME", ""), true));
        active.setPayamount(new BigDecimal(qp.getString("PAYAMOUNT", "0")));
        active.setActiveType((int) qp.getInt("ACTIVE_TYPE", -1));
        active.setCityId(intOrNull(qp, "CITY_ID"));
        active.setKeywordId(intOrNull(qp, "KEYWORD_ID"));
        active.setPayKeywordId(intOrNull(qp, "PAY_KEYWORD_ID"));
        active.setInviteNum(intOrNull(qp, "INVITE_NUM"));
        ServiceResult result = GlobalLogics.getMallActiveLogic().saveActive(active, cashTickets(qp));
        return result(result, Record.of("ACTIVE_NO", active.getActiveNo(), "BIND_CODE", active.getBindCode()));
    }

    //活动列表
    @WebMethod("mallactive/getactivelist")
    public Record getActiveList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String beginTime = qp.getString("BEGIN_TIME", "");
        String endTime = qp.getString("END_TIME", "");
        if (beginTime.length() == 10) {
            beginTime = beginTime + " 00:00:00";
        }
        if (endTime.length() == 10) {
            endTime = endTime + " 23:59:59";
        }
        int page = (int) qp.getInt("page", 1);
        int count = (int) qp.getInt("count", 20);
        return GlobalLogics.getMallActiveLogic().getActiveList(ctx, qp.getString("ACTIVE_NO", ""), qp.getString("ACTIVE_NAME", ""),
                (int) qp.getInt("STATUS", -1), qp.getString("ACTIVE_TYPE", ""), beginTime, endTime, page, count <= 0 ? 20 : count);
    }

    //单个活动及其优惠券
    @WebMethod("mallactive/getactive")
    public Record getActive(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        Record active = GlobalLogics.getMallActiveLogic().getActive(qp.checkGetString("ACTIVE_NO"));
        if (active != null && !active.isEmpty()) {
            active.put("CASHTICKETS", GlobalLogics.getMallActiveLogic().getActiveCashTicket(active.getString("BIND_CODE")));
        }
        return active;
    }

    @WebMethod("mallactive/deleteactive")
    public boolean deleteActive(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        return GlobalLogics.getMallActiveLogic().deleteActive(qp.checkGetString("ACTIVE_NO"));
    }

    //活动二维码保存（ACTIVE_QRCODE_ID 为空时新增）
    @WebMethod("mallactive/saveactiveqrcode")
    public Record saveActiveQrCode(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        t_mall_active_qrcode qrcode = new t_mall_active_qrcode();
        qrcode.setActiveQrcodeId(intOrNull(qp, "ACTIVE_QRCODE_ID"));
        qrcode.setActiveNo(qp.getString("ACTIVE_NO", ""));
        qrcode.setActiveType((int) qp.getInt("ACTIVE_TYPE", 2));
        qrcode.setKeywordId(intOrNull(qp, "KEYWORD_ID"));
        qrcode.setQrcodeName(qp.getString("QRCODE_NAME", ""));
        qrcode.setShareCount((int) qp.getInt("SHARE_COUNT", 0));
        qrcode.setGiveShareCount((int) qp.getInt("GIVE_SHARE_COUNT", 0));
        qrcode.setQrcodeType((int) qp.getInt("QRCODE_TYPE", 0));
        qrcode.setShareMedia(qp.getString("SHARE_MEDIA", ""));
        qrcode.setPayType((int) qp.getInt("PAY_TYPE", 0));
        qrcode.setUrl(qp.getString("URL", ""));
        qrcode.setQrcodeClass((int) qp.getInt("QRCODE_CLASS", 2));
        qrcode.setUserId(ctx.getUser_id());
        List<t_mall_active_cashticket> cash = cashTickets(qp);
        ServiceResult result = qrcode.getActiveQrcodeId() == null
                ? GlobalLogics.getMallActiveLogic().saveActiveQrCode(qrcode, cash)
                : GlobalLogics.getMallActiveLogic().changeActiveQrCode(qrcode, cash);
        return result(result, Record.of("ACTIVE_QRCODE_ID", qrcode.getActiveQrcodeId(), "BIND_CODE", qrcode.getBindCode(),
                "QRCODE_URL", qrcode.getQrcodeUrl(), "QRCODE_IMAGE_URL", qrcode.getQrcodeImageUrl()));
    }

    //活动二维码列表（按名称筛选）
    @WebMethod("mallactive/getactiveqrcodelist")
    public Record getActiveQrCodeList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        int page = (int) qp.getInt("page", 1);
        int count = (int) qp.getInt("count", 20);
        return GlobalLogics.getMallActiveLogic().getActiveqrcodelist(ctx, qp.getString("QRCODE_NAME", ""), page, count <= 0 ? 20 : count);
    }

    //单个活动二维码（按 ID 或绑定码）
    @WebMethod("mallactive/getactiveqrcode")
    public Record getActiveQrCode(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        String bindCode = qp.getString("BIND_CODE", "");
        Record r = bindCode.isEmpty()
                ? GlobalLogics.getMallActiveLogic().getActiveQrCode((int) qp.checkGetInt("ACTIVE_QRCODE_ID"))
                : GlobalLogics.getMallActiveLogic().getActiveQrCode(bindCode);
        if (r != null && !r.isEmpty()) {
            r.put("CASHTICKETS", GlobalLogics.getMallActiveLogic().getActiveCashTicket(r.getString("BIND_CODE")));
        }
        return r;
    }

    @WebMethod("mallactive/deleteactiveqrcode")
    public boolean deleteActiveQrCode(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
        PortalContext.getContext(req, qp, true, false);
        return GlobalLogics.getMallActiveLogic().deleteActiveQrCode((int) qp.checkGetInt("ACTIVE_QRCODE_ID"));
    }
}
