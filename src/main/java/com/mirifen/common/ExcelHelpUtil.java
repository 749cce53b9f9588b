/*
 * Builds an in-memory xls workbook from a list of maps and streams it to the servlet response as a
 * download. A header row comes from columnNames, then each map after the first fills one row by
 * looking up keys in order.
 */
package com.mirifen.common;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 把数据写成 xls 下载
 */
public class ExcelHelpUtil {

	/**
	 * list 的第一项只带 sheetName，其后每项一行；keys 与 columnNames 按下标对应。
	 */
	public static void excelHelp(HttpServletRequest req, HttpServletResponse res, List<Map<String, Object>> list,
			String[] keys, String[] columnNames, String fileName) throws IOException {
		// An empty list or a missing sheetName falls back to sheet1.
		String sheetName = list.isEmpty() || list.get(0).get("sheetName") == null ? "sheet1" : String.valueOf(list.get(0).get("sheetName"));
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			HSSFSheet sheet = wb.createSheet(sheetName);
			HSSFRow head = sheet.createRow(0);
			for (int i = 0; i < columnNames.length; i++) {
				head.createCell(i).setCellValue(columnNames[i]);
			}
			// Starts at 1 so list item r lands on sheet row r, right under the header; an empty or
			// one-item list yields only the header.
			for (int r = 1; r < list.size(); r++) {
				HSSFRow row = sheet.createRow(r);
				Map<String, Object> m = list.get(r);
				for (int i = 0; i < keys.length; i++) {
					Object v = m.get(keys[i]);
					row.createCell(i).setCellValue(v == null ? "" : v.toString());
				}
			}
			// Discards headers and buffered output set so far; on an already committed response
			// the servlet API throws IllegalStateException.
			res.reset();
			res.setContentType("application/vnd.ms-excel;charset=UTF-8");
			// URLEncoder makes the name header-safe; spaces come out as '+'.
			res.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName + ".xls", "UTF-8"));
			OutputStream out = res.getOutputStream();
			wb.write(out);
			out.flush();
		}
	}
}
