package com.mirifen.repertory.mallcustomer;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.customer.WebLoginEntity;
import com.mirifen.enums.CustomerConstants;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 商城客户登录：手机验证码登录（先 sendmobilevalidate 再 weblogin）、登录名加 sign 登录、退出、当前客户信息。
 * 登录成功后以登录 cookie 或参数 userTicket（客户的 SIGN）识别客户。
 */
public class MallCustomerServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {
        GlobalConfig.get();
        super.init();
    }

    //发送手机验证码，type 为 login / bindMobile / updateMobile / validateMobile
    @WebMethod("mallcustomer/sendmobilevalidate")
    public Record sendMobileValidate(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, false, false);
        CustomerConstants.SendMobileValidateType type = CustomerConstants.SendMobileValidateType.valueOf(qp.getString("type", "login"));
        return GlobalLogics.getMallCustomerLogic().sendMobileValidate(req, ctx, qp, type);
    }

    //手机验证码登录（没有该手机号的客户时新建）
    @WebMethod("mallcustomer/weblogin")
    public Record webLogin(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        WebLoginEntity entity = new WebLoginEntity();
        entity.setMobile(qp.checkGetString("mobile"));
        entity.setVerCode(qp.getString("verCode", ""));
        entity.setLoginType((int) qp.getInt("loginType", 2));
        entity.setTerminal((int) qp.getInt("userTerminal", 1));
        entity.setBindCode(qp.getString("bindCode", ""));
        entity.setDetailVersionId(qp.getString("detailVersionId", ""));
        return GlobalLogics.getMallCustomerLogic().webLogin(entity, req, res);
    }

    //登录名加 sign 登录，成功时写登录 cookie
    @WebMethod("mallcustomer/login")
    public Record login(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        boolean b = GlobalLogics.getMallCustomerLogic().login(res, req, qp.checkGetString("loginName"), qp.checkGetString("sign"));
        return Record.of("status", b ? 1 : 0, "message", b ? "登录成功" : "登录失败");
    }

    @WebMethod("mallcustomer/logout")
    public Record logOut(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, false);
        return Record.of("status", GlobalLogics.getMallCustomerLogic().logOut(req, res, ctx) ? 1 : 0);
    }

    //当前客户的资料、openId 与收货地址
    @WebMethod("mallcustomer/getcustomer")
    public Record getCustomer(HttpServletRequest req, HttpServletResponse res, QueryParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getMallContext(req, res, qp, true, false);
        return GlobalLogics.getMallCustomerLogic().getCustotmer(ctx.getUser_id());
    }
}
