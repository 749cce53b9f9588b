/*
 * Builds a monthly salary spreadsheet from two record sets and stores it as a downloadable file.
 * makeExcelForMonthAll passes each set to addRows, which turns it into a header row plus one row
 * per record, and puts an empty row between the two blocks. InnovExcel renders the rows into a
 * workbook buffer, which is written to a StaticFileStorage whose class name comes from
 * configuration, and the method returns a URL for the stored file.
 */
package com.mirifen.service.salary;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 月度薪酬导出 (按工作区域汇总)
 */
public class SalaryExportExcel {

	/**
	 * recs: getAllUserSalaryExport 的区域合计; recs_all: salaryMonthReport 的区域社保/公积金/实发合计.
	 * 文件存入 service.export.excel.fileStorage, 返回 service.export.excelPattern 构成的 URL
	 */
	public static String makeExcelForMonthAll(RecordSet recs, RecordSet recs_all, String YEAR_MONTH) throws IOException {
		// Sheet order is the recs block, then one blank separator row, then the recs_all block; a
		// null or empty set adds no rows, but the separator row is always added.
		List<List<String>> dataList = new ArrayList<List<String>>();
		addRows(dataList, recs);
		dataList.add(new ArrayList<String>());
		addRows(dataList, recs_all);

		byte[] buff = new InnovExcel().createExcelBuffer(YEAR_MONTH, null, dataList);
		Configuration conf = GlobalConfig.get();
		// A new storage instance is created by reflection on every export, using the class name
		// read from configuration.
		StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
		// The name depends only on YEAR_MONTH, so a second export for the same month is written
		// under the same file name.
		String fname = "export_salary_" + YEAR_MONTH + ".xls";

		OutputStream out = null;
		try {
			out = new BufferedOutputStream(sfs.create(fname), 16 * 1024);
			IOUtils.copy(new ByteArrayInputStream(buff), out);
			out.flush();
		} catch (IOException e) {
			// Any write failure is rethrown as ServerException code 9101; the finally block closes
			// the stream on both paths, and closeQuietly also accepts out still being null when
			// create failed.
			throw new ServerException(9101, e);
		} finally {
			IOUtils.closeQuietly(out);
		}
		// The pattern's %s receives the file name, so the default pattern yields
		// /exportFileStorage/export_salary_ followed by YEAR_MONTH and .xls.
		return String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), fname);
	}

	// 表头为第一条记录的列名 (不含每人明细 USER_SALARYS), 其后每条记录一行
	private static void addRows(List<List<String>> dataList, RecordSet recs) {
		if (recs == null || recs.isEmpty())
			return;
		// Column order comes from the first record's key set, and every later record is read by
		// those names, so a key that appears only in later records is not exported.
		List<String> cols = new ArrayList<String>(recs.get(0).keySet());
		// USER_SALARYS is removed before the header is added, so it is left out of both the header
		// and every row.
		cols.remove("USER_SALARYS");
		dataList.add(cols);
		for (Record rec : recs) {
			List<String> row = new ArrayList<String>();
			for (String c : cols)
				row.add(rec.getString(c));
			dataList.add(row);
		}
	}
}
