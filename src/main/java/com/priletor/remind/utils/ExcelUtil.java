/*
 * Writes .xls files with the jxl library in two steps. initExcel creates the file with a header
 * row on the first sheet, and writeObjListToExcel reopens it and appends data rows below whatever
 * is already there. The second step needs the first to have run on the same path. Both steps log
 * any failure and return false instead of throwing.
 */
package com.priletor.remind.utils;

import android.content.Context;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/*
* 导出Excel（.xls）
* */
public class ExcelUtil {

    //新建表格，第一行写表头；已有同名文件会被覆盖
    public static boolean initExcel(String fileName, String[] colName) {
        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("Sheet1", 0);
            // Header cells go in row 0, one per column; Label takes the column first, then the
            // row.
            for (int col = 0; col < colName.length; col++) {
                sheet.addCell(new Label(col, 0, colName[col]));
            }
            workbook.write();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Only logs the failure; the finally block still closes the workbook.
            return false;
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //在表头之后逐行写入数据，每行是一组单元格文字
    public static boolean writeObjListToExcel(List<List<String>> objList, String fileName, Context c) {
        Workbook book = null;
        WritableWorkbook workbook = null;
        try {
            File file = new File(fileName);
            // Reads the existing file, then opens a writable copy that writes back to the same
            // file; both stay open until finally.
            book = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, book);
            WritableSheet sheet = workbook.getSheet(0);
            // getRows counts rows up to the last one used, so appending starts right after it.
            // Example: just after initExcel there is one header row, so the first data row goes in
            // row 1; writing two rows and then calling again starts at row 3.
            int startRow = sheet.getRows();
            for (int row = 0; row < objList.size(); row++) {
                List<String> list = objList.get(row);
                for (int col = 0; col < list.size(); col++) {
                    // Rows may differ in length; each fills only as many columns as it has.
                    sheet.addCell(new Label(col, startRow + row, list.get(col)));
                }
            }
            workbook.write();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The writable copy is closed before the source workbook it was made from.
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (book != null) {
                book.close();
            }
        }
    }
}
