/*
 * Builds a spreadsheet of pick-up records from a RecordSet, stores it in a configured static file
 * store and returns the URL path of the stored file. Each record becomes one 17-column row under a
 * fixed header row. The delivery address is split across up to four columns. InnovExcel produces
 * the bytes, which are then copied into the store under a randomly suffixed name.
 */
package com.mirifen.repertory.historysold;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.Constants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class SoldExportExcel {
	
	
	public static String makeExcelForWL(RecordSet recs,String THRQ, String WL_NAME) throws IOException{
		InnovExcel ie = new InnovExcel();
		List<List<String>> dataList = new ArrayList<List<String>>();
		
		dataList.add(Arrays.asList("快递公司","快递单号","订单号","收货人","联系电话","省份","地区","辖区","收货地址","下单日期","提货日期","配送日期","商品名称","商品详情","产品盒数","备注一","备注二"));
		
		// Row values line up one to one with the header columns above, so adding or moving a
		// column means changing both lists at the same position.
		for (Record us :recs) {
			String SHR_ADDR = us.getString("SHR_ADDR");
			// The address is split on spaces. For "A B C" the columns get A, B and C plus an empty
			// fourth, and any parts past the fourth are dropped.
			List<String> addr = StringUtils2.splitList(SHR_ADDR, " ", true);
			
			// An address that splits into no parts leaves every address column empty.
			String S0 = addr.size()>0 ? addr.get(0) : "";
			String S1="";
			String S2 ="";
			String S3="";
			if(addr.size()>1) S1 = addr.get(1);
			if(addr.size()>2) S2 = addr.get(2);
			if(addr.size()>3) S3 = addr.get(3);
			
			String PRO_NAME = us.getString("PRO_NAME");
			String PRO_DETAIL = Constants.bigProName2DetailName(PRO_NAME);
			
			dataList.add(Arrays.asList(us.getString("WL_NAME"),us.getString("WL_CODE"),us.getString("SOLD_CODE"),
					us.getString("SHR"),us.getString("SHR_PHONE"),
					S0,S1,S2,S3,
					us.getString("XDSJ"),us.getString("THRQ"),us.getString("WL_TIME"),
					PRO_NAME,PRO_DETAIL,us.getString("PRO_COUNT"),us.getString("MEMO"),us.getString("MEMO2")
					));
		}
		
		
		String titName = WL_NAME+" "+THRQ+" 提货记录";
		
		byte[] buff = ie.genInnovSoldHistoryTH(titName, dataList, THRQ);
		Configuration conf = GlobalConfig.get();
		// The storage class is picked by name from configuration and created by reflection on
		// every call.
		StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
		String fname = "export_express_"+THRQ+"_"+RandomUtils.generateId()+".xls";
		
		OutputStream out = null;

		try {
			out = new BufferedOutputStream(sfs.create(fname), 16 * 1024);
			IOUtils.copy(new ByteArrayInputStream(buff), out);
			out.flush();
		} catch (IOException e) {
			// Write failures surface as a ServerException that carries the IOException. The
			// finally block still closes the stream, and it tolerates out being null if create
			// failed.
			throw new ServerException(9101, e);
		} finally {
			IOUtils.closeQuietly(out);
		}
		
		// The file name is formatted into the configured URL pattern, giving
		// /exportFileStorage/<name> by default.
		String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), fname);
		return url0;
		
	}

	
}
