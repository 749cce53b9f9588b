/*
 * Builds .xls workbooks in memory with Apache POI HSSF and returns their bytes. Most generators
 * delegate to simple, which sets the document title, creates one sheet and calls fill. fill writes
 * the first row in a bold, centred head style and the other rows plain through writeRow, then
 * sizes columns to the width of the first row. createExcelBuffer and
 * genInnovPackageRecordsBetweenDate lay out their sheets themselves; the latter merges a two-row
 * header. toBytes serializes and closes the workbook, so each workbook is built, written and
 * dropped within a single call.
 */
package com.mirifen.basedevss.base.excel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;

import com.mirifen.basedevss.ServerException;

/**
 * 导出 Excel（.xls, HSSF）。genXxx 方法的 dataList 第一行是表头，其余为数据行，原样逐行写入；
 * 返回整个工作簿的字节。三参数的 genXxx 以第三个参数作工作表名、第一个参数作文档标题。
 */
public class InnovExcel {

	/**
	 * Each call returns a new instance; the class has no fields, so instances share no state.
	 */
	public static InnovExcel getNewInstance() {
		return new InnovExcel();
	}

	/**
	 * 一个工作表：titles 作表头，data 每项一行；行为 Map（如 Record）时按其值的顺序写，
	 * 为 Collection 或数组时按元素顺序写
	 */
	public byte[] createExcelBuffer(String sheetName, List<?> titles, List<?> data) {
		HSSFWorkbook wb = new HSSFWorkbook();
		// A null or blank name falls back to "Sheet1"; other names pass through
		// WorkbookUtil.createSafeSheetName, which replaces characters Excel forbids.
		HSSFSheet sheet = wb.createSheet(sheetName(sheetName, "Sheet1"));
		HSSFCellStyle head = headStyle(wb);
		// r is the next row index: the header takes row 0, so data starts at row 1, or at row 0
		// when titles is null.
		int r = 0;
		if (titles != null)
			writeRow(sheet, r++, titles, head);
		if (data != null) {
			for (Object row : data)
				writeRow(sheet, r++, row, null);
		}
		// Only as many columns as there are titles are auto-sized, so with null titles no column
		// is sized, however wide the data rows are.
		autoSize(sheet, titles == null ? 0 : titles.size());
		return toBytes(wb);
	}

	public byte[] genInnovPerformance(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genInnovExtension(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genInnovSoldHistoryTH(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genInnovSoldHistoryTHNew(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genInnovSoldHistoryTHNewOnlyOrder(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genInnovOrderHistory(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genInnovJxc(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genInnovOrderWlyc(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	public byte[] genMakeFiles(String title, List<List<String>> dataList, String sheetName) {
		return simple(title, dataList, sheetName);
	}

	/**
	 * 两个工作表："订单"（dataList）与"订单明细"（dataDetailList），各自首行为表头
	 */
	public byte[] genInnovJiyYeTob(String title, List<List<String>> dataList, List<List<String>> dataDetailList) {
		HSSFWorkbook wb = new HSSFWorkbook();
		// The title goes into the document summary properties, not into a cell.
		setTitle(wb, title);
		// A cell style belongs to the workbook, so this one style serves the header rows of both
		// sheets.
		HSSFCellStyle head = headStyle(wb);
		fill(wb.createSheet("订单"), dataList, head);
		fill(wb.createSheet("订单明细"), dataDetailList, head);
		return toBytes(wb);
	}

	public byte[] genInnovTakeEstimateRecords(List<List<String>> dataList) {
		// With no title and no sheet name, the workbook has no summary title and a single sheet
		// named "Sheet1".
		return simple(null, dataList, null);
	}

	public byte[] genInnovChannelTakeRecords(List<List<String>> dataList) {
		return simple(null, dataList, null);
	}

	/**
	 * 两行表头：首行"序号""产品"两格与第二行纵向合并；其后 num+2 组（num+1 天加"合计"）每组在首行
	 * 横跨两列（生产、包装），第二行为各组的"生产""包装"。其余行为数据。
	 */
	public byte[] genInnovPackageRecordsBetweenDate(List<List<String>> dataList, long num) {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("Sheet1");
		HSSFCellStyle head = headStyle(wb);
		int r = 0;
		// dataList must not be null here. Rows 0 and 1 both take the head style because the header
		// has two rows.
		for (List<String> row : dataList) {
			writeRow(sheet, r, row, r < 2 ? head : null);
			r++;
		}
		// The merges need both header rows. A list with fewer than two rows gets no merges.
		if (dataList.size() >= 2) {
			// Columns 0 and 1 each span rows 0 to 1, so "序号" and "产品" fill the whole header
			// height.
			sheet.addMergedRegion(new CellRangeAddress(0, 1, 0, 0));
			sheet.addMergedRegion(new CellRangeAddress(0, 1, 1, 1));
			// For num = 1 the loop runs for k = 0, 1, 2, giving c = 2, 4 and 6. It merges columns
			// 2–3, 4–5 and 6–7 in row 0: two days plus the total.
			for (int k = 0; k < num + 2; k++) {
				int c = 2 + 2 * k;
				sheet.addMergedRegion(new CellRangeAddress(0, 0, c, c + 1));
			}
		}
		// No auto-sizing here, so columns keep the default width.
		return toBytes(wb);
	}

	private byte[] simple(String title, List<List<String>> dataList, String sheetName) {
		HSSFWorkbook wb = new HSSFWorkbook();
		setTitle(wb, title);
		fill(wb.createSheet(sheetName(sheetName, "Sheet1")), dataList, headStyle(wb));
		return toBytes(wb);
	}

	private void fill(HSSFSheet sheet, List<List<String>> dataList, HSSFCellStyle head) {
		// A null list leaves an empty sheet, which is still written as a valid workbook.
		if (dataList == null)
			return;
		int r = 0;
		for (List<String> row : dataList) {
			writeRow(sheet, r, row, r == 0 ? head : null);
			r++;
		}
		// The column count comes from the first row. An empty list, or a null first row, skips
		// auto-sizing.
		autoSize(sheet, dataList.isEmpty() || dataList.get(0) == null ? 0 : dataList.get(0).size());
	}

	private void writeRow(HSSFSheet sheet, int r, Object row, HSSFCellStyle style) {
		HSSFRow hr = sheet.createRow(r);
		Collection<?> values;
		// Map values follow the map's own iteration order. A null row is neither a Map, Collection
		// nor array, so it becomes a single empty cell.
		if (row instanceof Map)
			values = ((Map<?, ?>) row).values();
		else if (row instanceof Collection)
			values = (Collection<?>) row;
		else if (row instanceof Object[])
			values = java.util.Arrays.asList((Object[]) row);
		else
			values = java.util.Collections.singletonList(row);
		int c = 0;
		for (Object v : values) {
			HSSFCell cell = hr.createCell(c++);
			// Numbers become numeric cells, except a Long with more than 15 digits, which is
			// written as text. For example, 1234567890123456L is stored as "1234567890123456".
			// Numeric-looking strings stay text, and null becomes an empty string.
			if (v instanceof Number && !(v instanceof Long && Math.abs((Long) v) > 999999999999999L))
				cell.setCellValue(((Number) v).doubleValue());
			else
				cell.setCellValue(v == null ? "" : v.toString());
			if (style != null)
				cell.setCellStyle(style);
		}
	}

	private HSSFCellStyle headStyle(HSSFWorkbook wb) {
		// Each call adds one new style and one new font to the workbook.
		HSSFCellStyle s = wb.createCellStyle();
		HSSFFont f = wb.createFont();
		f.setBold(true);
		s.setFont(f);
		s.setAlignment(HorizontalAlignment.CENTER);
		s.setVerticalAlignment(VerticalAlignment.CENTER);
		return s;
	}

	private void autoSize(HSSFSheet sheet, int columns) {
		for (int i = 0; i < columns; i++) {
			try {
				// Widths are measured from cells already written, so this must run after the rows
				// are filled.
				sheet.autoSizeColumn(i);
			} catch (RuntimeException e) {
				// 无可用字体（headless）时保持默认列宽
			}
		}
	}

	private void setTitle(HSSFWorkbook wb, String title) {
		if (title == null)
			return;
		// getSummaryInformation can still return null after this call, hence the check before
		// setting the title.
		wb.createInformationProperties();
		SummaryInformation si = wb.getSummaryInformation();
		if (si != null)
			si.setTitle(title);
	}

	private static String sheetName(String name, String def) {
		// The blank check trims the name, but createSafeSheetName receives the untrimmed name.
		if (name == null || name.trim().isEmpty())
			return def;
		return WorkbookUtil.createSafeSheetName(name);
	}

	private static byte[] toBytes(HSSFWorkbook wb) {
		try {
			// The stream is in memory, so only write can fail here; an IOException is rethrown as
			// ServerException code 9101.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			wb.write(out);
			wb.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new ServerException(9101, e);
		}
	}
}
