package com.mirifen.repertory.channelpolling;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.aliyun.AliyunOSSDir;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 渠道巡检
 */
public class ChannelPollingServlet extends WebMethodServlet
{
	private static final Logger log = LoggerFactory.getLogger(ChannelPollingServlet.class) ;
	private StaticFileStorage proImgStorage;
	private String proImgPattern;

	@Override
	public void init() throws ServletException
	{
		
		// The configuration is read before super.init(). Storage is then created from the class
		// name configured under service.servlet.proImgStorage and initialized.
		Configuration conf = GlobalConfig.get();
		super.init();
		proImgStorage = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.servlet.proImgStorage", ""));
		proImgStorage.init();

		// With no configured pattern, this defaults to the server.host value (localhost if unset)
		// followed by /proImgStorage/%s.
		proImgPattern = conf.getString("service.proImgPattern", "http://" + conf.getString("server.host", "localhost") + "/proImgStorage/%s");
	}

	@WebMethod("channelPolling/getList")
	public Record getList(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException
	{
		PortalContext.getContext(req, qp, true, false);
		Record record = new Record();
		// The freshly created Record is replaced by the logic's result.
		record = GlobalLogics.getChannelPollingLogic().getList(qp);
		return record;
	}
	
	/**
	 * 巡检详情
	 */
	@WebMethod("channelPolling/getPollingDetail")
	public Record getPollingDetail(HttpServletRequest req, QueryParams qp, HttpServletResponse response) throws UnsupportedEncodingException
	{
		PortalContext.getContext(req, qp, true, false);
		Record record = new Record();
		record = GlobalLogics.getChannelPollingLogic().getPollingDetail(qp);
		return record;
	}
	
	/**
	 * 保存巡检记录
	 */
	@WebMethod("channelPolling/saveOrUpdatePolling")
	public Record saveOrUpdatePolling(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
	{
		PortalContext.getContext(req, qp, true, false);
		
		Record record = new Record();
		// The logic overwrites STATE and MSG only on a validation failure; uncaught exceptions are
		// mapped to -1 below.
		record.set("STATE", "1");
		record.set("MSG", "保存成功");
		try
		{
			GlobalLogics.getChannelPollingLogic().saveOrUpdatePolling(qp,record) ;
		}
		catch (Exception e)
		{
			record.set("STATE", "-1");
			record.set("MSG", "保存失败");
			log.error("",e);
		}
		return record;
	}
	
	@WebMethod("channelPolling/getPicList")
	public RecordSet getPicList(HttpServletRequest req, QueryParams qp) throws IOException
	{
		PortalContext.getContext(req, qp, true, false);
		// checkGetString makes polling_id a required parameter.
		String polling_id = qp.checkGetString("polling_id");
		return GlobalLogics.getChannelPollingLogic().getAllPics(polling_id);
	}
	
	@WebMethod("channelPolling/deletePic")
	public Record deletePic(HttpServletRequest req, QueryParams qp, HttpServletResponse response)
	{
		PortalContext.getContext(req, qp, true, false);
		Record record = new Record();
		record.set("STATE", "1");
		record.set("MSG",  "成功");
		try
		{
			GlobalLogics.getChannelPollingLogic().deletePic(qp);
		}
		catch (Exception e)
		{
			record.set("STATE", "-1");
			record.set("MSG", "失败");
			log.error("",e);
		}
		return record;
	}
	
	/**
	 * 图片上传
	 */
	@WebMethod("channelPolling/updateImg")
	public Record update_pro_img(HttpServletRequest req, QueryParams qp)
	{
		PortalContext.getContext(req, qp, true, false);
		Record record = new Record();
		record.set("STATE", "1");
		record.set("MSG", "成功");
		
		try
		{
			// image_type, polling_id and the Filedata upload are required; a missing one throws
			// and is caught below as a failure.
			int image_type = (int) qp.checkGetInt("image_type");
			String polling_id = qp.checkGetString("polling_id");//巡检ID
			FileItem file_item = qp.checkGetFile("Filedata");
			// An absent or zero-byte file skips both steps yet still returns STATE 1. The file is
			// uploaded before the database row is written, so a failed insert leaves the uploaded
			// file in storage.
			if (file_item != null && file_item.getSize() > 0)
			{
				// Keeps only the text after the last backslash, for names sent with a Windows
				// path. For example, C:\pics\a.jpg becomes a.jpg; forward slashes are not
				// stripped.
				String fileName = file_item.getName().substring(file_item.getName().lastIndexOf("\\") + 1, file_item.getName().length());
				// A 32-character hex UUID plus "_" is prefixed, so repeated uploads of the same
				// name get distinct stored names.
				fileName = UUID.randomUUID().toString().replace("-", "") + "_" + fileName;
				// 保存图片
				Constants.uploadFileOSS(file_item, AliyunOSSDir.POLLING_IMAGES, fileName);
				//把图片相对路径插入数据库
				GlobalLogics.getChannelPollingLogic().savePollingPic(polling_id,image_type+"",fileName) ;
			}
		}
		catch (Exception e)
		{
			record.set("STATE", "-1");
			record.set("MSG", "失败");
			log.error("",e);
		}
		return record ;
	}
	
	/**
	 * 门店城市
	 */
	@WebMethod("channelPolling/getStoreCityList")
	public RecordSet getStoreCityList(HttpServletRequest req, HttpServletResponse res,QueryParams qp)
			throws UnsupportedEncodingException
	{
		// The lookup endpoints pass false as the third flag, unlike the record endpoints above.
		PortalContext.getContext(req, qp, false, false);
		return GlobalLogics.getChannelPollingLogic().getStoreCityList();
	}
	
	/**
	 * 门店系统
	 */
	@WebMethod("channelPolling/geSystemList")
	public RecordSet geSystemList(HttpServletRequest req, HttpServletResponse res,QueryParams qp)
			throws UnsupportedEncodingException
	{
		PortalContext.getContext(req, qp, false, false);
		// A missing city_name becomes "", which lists systems across all cities.
		return GlobalLogics.getChannelPollingLogic().geSystemList(qp.getString("city_name", ""));
	}
	
	/**
	 * 门店类型
	 */
	@WebMethod("channelPolling/getTypeList")
	public RecordSet getTypeList(HttpServletRequest req, HttpServletResponse res,QueryParams qp)
			throws UnsupportedEncodingException
	{
		PortalContext.getContext(req, qp, false, false);
		return GlobalLogics.getChannelPollingLogic().getTypeList();
	}
	
	/**
	 * 门店列表
	 */
	@WebMethod("channelPolling/getStoreList")
	public RecordSet getStoreList(HttpServletRequest req, HttpServletResponse res,QueryParams qp)
			throws UnsupportedEncodingException
	{
		PortalContext.getContext(req, qp, false, false);
		// Both filters default to "" and are then skipped by the query.
		return GlobalLogics.getChannelPollingLogic().getStoreList(qp.getString("city_name", ""),qp.getString("system_name", ""));
	}

	/**
	 * 打分列表
	 */
	@WebMethod("channelPolling/getScoreList")
	public RecordSet getScoreList(HttpServletRequest req, HttpServletResponse res,QueryParams qp)
			throws UnsupportedEncodingException
	{
		PortalContext.getContext(req, qp, false, false);
		return GlobalLogics.getChannelPollingLogic().getScoreList();
	}
}
