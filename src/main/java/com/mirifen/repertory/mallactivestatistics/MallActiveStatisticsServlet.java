/*
 * Servlet exposing one web method that returns an activity bind code. It resolves the mall context
 * from the request first, then reads the code from GlobalLogics' active-stack logic and wraps it
 * in a BaseReponse. The init override is empty.
 */
package com.mirifen.repertory.mallactivestatistics;

import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallActiveStatisticsServlet extends WebMethodServlet {

    @Override
    public void init() throws ServletException {

    }
    @WebMethod("mallStacke/getBindCode")
    public BaseReponse<String> getBindCode(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException {
        // The returned context is discarded. The call runs for its effect and for any exception it
        // raises before the code lookup.
        PortalContext.getMallContext(req, response,qp,true,false);
        BaseReponse<String> baseReponse = new BaseReponse<String>();
        // Reads the A_CODE field of the bind-code record. Passing an empty string as the default
        // keeps the data non-null when the field is absent.
        baseReponse.setData(GlobalLogics.getMallStackeActive().getQrBindCode().getString("A_CODE",""));
        baseReponse.setmsg("");
        // The message is always empty and the status is always 1; no other status is produced
        // here.
        baseReponse.setstatus(1);
        return baseReponse;
    }
}
