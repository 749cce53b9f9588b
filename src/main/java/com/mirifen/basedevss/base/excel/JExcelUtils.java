/*
 * Writes .xls files to disk with the jxl library through one WritableWorkbook held by the
 * instance. creatSheet must come first; initialSheetSetting, the format getters and one
 * insertRowData call per row follow; writeAndClose comes last. writeAndClose writes the file and
 * clears the workbook field, so the instance can start another file. jxl exceptions are rethrown
 * as ServerException code 9101.
 */
package com.mirifen.basedevss.base.excel;

import java.io.File;
import java.util.List;

import jxl.CellType;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import com.mirifen.basedevss.ServerException;

/**
 * 用 jxl 写 .xls 文件：creatSheet 建工作簿与工作表，insertRowData 写行，writeAndClose 写盘。
 * jxl 的受检异常包成 ServerException。
 */
public class JExcelUtils {

	/**
	 * Set by creatSheet and cleared by writeAndClose. A second creatSheet before writeAndClose
	 * replaces it, and the earlier workbook is never written.
	 */
	private WritableWorkbook workbook;

	/**
	 * 在 path 处建工作簿（覆盖已有文件），并建名为 sheetName 的第一个工作表
	 */
	public WritableSheet creatSheet(String path, String sheetName) {
		try {
			File f = new File(path);
			// Using the absolute file gives even a bare file name a parent, so missing directories
			// exist before jxl opens the file.
			File parent = f.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			workbook = Workbook.createWorkbook(f);
			// Index 0 makes this the first sheet.
			return workbook.createSheet(sheetName, 0);
		} catch (Exception e) {
			throw new ServerException(9101, e);
		}
	}

	/**
	 * 工作表默认设置：默认列宽 columnWidth（字符数），冻结首行
	 */
	public void initialSheetSetting(WritableSheet sheet, int columnWidth) {
		sheet.getSettings().setDefaultColumnWidth(columnWidth);
		// Freezing one row keeps the header row visible while scrolling.
		sheet.getSettings().setVerticalFreeze(1);
	}

	/**
	 * 表头格式：宋体 12 号加粗、居中、细边框
	 */
	public WritableCellFormat getTitleCellFormat() {
		try {
			// Each call builds a new font and format, so callers usually fetch a format once and
			// reuse it for many cells.
			WritableFont font = new WritableFont(WritableFont.createFont("宋体"), 12, WritableFont.BOLD);
			WritableCellFormat f = new WritableCellFormat(font);
			f.setAlignment(Alignment.CENTRE);
			f.setVerticalAlignment(VerticalAlignment.CENTRE);
			f.setBorder(Border.ALL, BorderLineStyle.THIN);
			return f;
		} catch (Exception e) {
			throw new ServerException(9101, e);
		}
	}

	/**
	 * 数据格式：宋体 fontSize 号、颜色 colour、bold 为 true 时加粗、细边框；数字类单元格右对齐，其余居左
	 */
	public WritableCellFormat getDataCellFormat(CellType type, int fontSize, Colour colour, boolean bold) {
		try {
			WritableFont font = new WritableFont(WritableFont.createFont("宋体"), fontSize,
					bold ? WritableFont.BOLD : WritableFont.NO_BOLD, false,
					jxl.format.UnderlineStyle.NO_UNDERLINE, colour);
			WritableCellFormat f = new WritableCellFormat(font);
			// Only NUMBER and NUMBER_FORMULA align right; every other type, dates included, aligns
			// left.
			boolean number = type == CellType.NUMBER || type == CellType.NUMBER_FORMULA;
			f.setAlignment(number ? Alignment.RIGHT : Alignment.LEFT);
			f.setVerticalAlignment(VerticalAlignment.CENTRE);
			f.setBorder(Border.ALL, BorderLineStyle.THIN);
			return f;
		} catch (Exception e) {
			throw new ServerException(9101, e);
		}
	}

	/**
	 * 把 data 的各元素写入第 row 行（从第 0 列起）；数字写成数字单元格，其余写成文本
	 */
	public void insertRowData(WritableSheet sheet, int row, List<?> data, WritableCellFormat format) {
		try {
			int c = 0;
			for (Object v : data) {
				// Every Number is written as a double, including Long values too large for a
				// double to hold exactly.
				if (v instanceof Number)
					sheet.addCell(new jxl.write.Number(c, row, ((Number) v).doubleValue(), format));
				else
					sheet.addCell(new Label(c, row, v == null ? "" : v.toString(), format));
				// The column advances for null values too, so cell columns match list indices.
				c++;
			}
		} catch (Exception e) {
			throw new ServerException(9101, e);
		}
	}

	/**
	 * 写出并关闭 creatSheet 建的工作簿
	 */
	public void writeAndClose() {
		// Without a prior creatSheet, or after an earlier writeAndClose, there is nothing to
		// write.
		if (workbook == null)
			return;
		try {
			workbook.write();
			workbook.close();
		} catch (Exception e) {
			throw new ServerException(9101, e);
		} finally {
			// The field is cleared even when writing fails, so the next call does not reuse that
			// workbook.
			workbook = null;
		}
	}
}
