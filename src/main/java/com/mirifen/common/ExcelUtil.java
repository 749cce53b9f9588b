/*
 * Writes headers and a RecordSet into an xls workbook, saves it through a storage class named in
 * configuration, and returns a Record with the status and download address. The file name is built
 * first, then the workbook is filled and written to the store; any exception inside the try turns
 * into status 0.
 */
package com.mirifen.common;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.RandomUtils;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 导出 xls 文件：存到设置 service.export.excel.fileStorage 的存储，
 * 地址为设置 static.file.location.root 加 "exportFileStorage/" 加文件名
 */
public class ExcelUtil {

	/**
	 * 表头一行，之后每条记录一行（按记录中值的先后），日期按 datePattern 格式化。
	 * 返回 status（1 成功 0 失败）、fileName、url。
	 */
	public static Record exportExcel(List<String> headers, RecordSet rows, String datePattern, String filePrefix) {
		// The name is the prefix, a yyyyMMddHHmmss stamp, '_', a generated id and '.xls'; for
		// example, 'order' gives 'order' + 14 digits + '_' + id + '.xls'.
		String fileName = filePrefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + RandomUtils.generateId() + ".xls";
		// Built outside the try, so an invalid datePattern throws to the caller instead of
		// returning status 0.
		SimpleDateFormat df = new SimpleDateFormat(datePattern);
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			HSSFSheet sheet = wb.createSheet();
			HSSFRow head = sheet.createRow(0);
			for (int i = 0; i < headers.size(); i++) {
				head.createCell(i).setCellValue(headers.get(i));
			}
			int r = 1;
			for (Record rec : rows) {
				HSSFRow row = sheet.createRow(r++);
				int c = 0;
				// Cells follow the record's own value order, not the headers, so they line up only
				// when the record lists its values in header order.
				for (Object v : rec.values()) {
					String s = v == null ? "" : v instanceof Date ? df.format((Date) v) : v.toString();
					row.createCell(c++).setCellValue(s);
				}
			}
			StaticFileStorage sfs = ClassUtils2.newInstance(GlobalConfig.get().getString("service.export.excel.fileStorage", ""));
			try (OutputStream out = sfs.create(fileName)) {
				wb.write(out);
			}
		} catch (Exception e) {
			// The failure record has a message and an empty url but no fileName.
			return Record.of("status", 0, "message", e.toString(), "url", "");
		}
		// The url is built only after a successful write.
		String url = GlobalConfig.get().getString("static.file.location.root", "http://127.0.0.1:8080/") + "exportFileStorage/" + fileName;
		return Record.of("status", 1, "fileName", fileName, "url", url);
	}
}
