/*
 * Builds a bordered HSSF cell style for a workbook, with its own 10-point font.
 */
package com.mirifen.basedevss.base.poi;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class HssfStyle {

	public HSSFCellStyle leftStyle(HSSFWorkbook wb) {

		// Each call adds a new style and a new font to the given workbook.
		HSSFCellStyle curStyle = wb.createCellStyle();

		HSSFFont curFont = wb.createFont();
		curFont.setFontName("宋体");
		curFont.setCharSet(HSSFFont.DEFAULT_CHARSET);
		curFont.setFontHeightInPoints((short) 10);
		curStyle.setFont(curFont);

		// Borders are thick on top, medium on the left and thin at bottom and right. Text wraps,
		// is aligned right and is centred vertically.
		curStyle.setBorderTop(HSSFCellStyle.BORDER_THICK);
		curStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		curStyle.setBorderLeft(HSSFCellStyle.BORDER_MEDIUM);
		curStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
		curStyle.setWrapText(true);
		curStyle.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		curStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

		return curStyle;
	}
}
