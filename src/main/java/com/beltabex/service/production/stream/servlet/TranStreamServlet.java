/*
 * Serves the stream report at the web method v2_tranStream/getStreamReport and returns
 * StreamService's list wrapped by BackResult.data.
 */
package com.beltabex.service.production.stream.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.service.production.stream.bean.vo.StreamReportVO;
import com.beltabex.service.production.stream.service.StreamService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

/*
 * 流水相关服务接口
 * */
@Controller
public class TranStreamServlet extends PreparedFilterServlet {

    @Resource
    StreamService streamService;


    /**
     * 获取流水报表
     * */
    @WebMethod("v2_tranStream/getStreamReport")
    public Object getStreamReport(JsonParams q){
        // All three parameters go to StreamService.getStreamReport unchanged; it returns an empty
        // list when the item does not count as out production.
        String itemId = q.checkGetString("itemId");
        String kwId = q.checkGetString("kwId");
        String pickupTime = q.checkGetString("pickupTime");
        List<StreamReportVO> list = streamService.getStreamReport( itemId,  kwId,  pickupTime);
        return BackResult.data(list);
    }


}
