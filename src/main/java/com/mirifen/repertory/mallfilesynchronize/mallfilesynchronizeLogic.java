/*
 * Contract for customer file storage: saving rows and checking for duplicates, logging errors,
 * downloading stored media by creation date, and uploading a URL's image to object storage.
 */
package com.mirifen.repertory.mallfilesynchronize;

import com.mirifen.basedevss.base.data.Record;

public interface mallfilesynchronizeLogic {

    /**
     * 数据保存
     */
     Boolean saveFile(String customerId,String url,String desc);
     Boolean saveFile( Record record);
    /**
     * 错误信息写入日志
     */
     Boolean writeLogFile(String message);


     Boolean checkUpload(String customerId);
     
    /**
     * 根据创建时间下载图片
     */
    Boolean downLoadFile(String date);


    /**
     * 根据URL 上传到OSS
     */
    boolean fileUploadByUrl(String url, String customerId);
    
    
}
