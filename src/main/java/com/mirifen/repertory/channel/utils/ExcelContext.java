/*
 * Holds one sheet's name, column titles and rows, which live either in a RecordSet or in a
 * separate list of row lists.
 */
package com.mirifen.repertory.channel.utils;

import com.mirifen.basedevss.base.data.RecordSet;

import java.util.ArrayList;
import java.util.List;

public class ExcelContext {
    public ExcelContext(){}

    public ExcelContext(String sheetName,List titles){
        this.sheetName = sheetName;
        this.titles = titles;
    }

    public String sheetName;
    public List titles = new ArrayList();
    public RecordSet data = new RecordSet();
    private List<List> dataArr;
    /**
     * The row list is created on the first call and the same list is returned afterwards, so
     * callers append rows to it directly.
     */
    public List<List> getData(){
        if(dataArr == null){
            dataArr = new ArrayList<>();
        }
        return dataArr;
    }
}
