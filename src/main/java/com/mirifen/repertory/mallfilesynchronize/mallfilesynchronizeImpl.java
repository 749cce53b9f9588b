/*
 * Records customer file rows in t_mall_customer_file, later downloads each row's media to local
 * disk, and uploads images fetched from a URL to object storage. Both saveFile variants call a
 * checkUpload overload first and insert only when no matching row exists. downLoadFile selects
 * rows with STATUS 1, an empty PATH and a non-empty URL, and fetches each one through the WeChat
 * media API on a background thread. updateFileInfo then fills in PATH and sets STATUS to 2, so a
 * processed row is not selected again. All SQL is built as strings, with escapeSql applied to
 * every text value; writes use getSqlExecutor and reads use getSqlExecutor_Read.
 */
package com.mirifen.repertory.mallfilesynchronize;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sfs.local.LocalSFS;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.common.Constants;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.wxbase.wxmedia.JwMediaAPI;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxDwonload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

public class mallfilesynchronizeImpl extends SQLExecutorBase implements mallfilesynchronizeLogic {

    private String uploadPath;
    
    public mallfilesynchronizeImpl(){
    	Configuration conf = GlobalConfig.get();
        // The class name comes from the "service.qrcode.imgStorage" setting and the new instance
        // is cast to LocalSFS, so a configured class of any other type fails here with a
        // ClassCastException.
        LocalSFS imgStorage = (LocalSFS) ClassUtils2.newInstance(conf.getString("service.qrcode.imgStorage", ""));
        uploadPath= imgStorage.directory;
    }

    // 转义SQL字符串字面量中的特殊字符, null 原样返回
    private static String escapeSql(String value) {
        // Backslashes are doubled and single quotes are doubled, so O'Brien becomes O''Brien
        // inside a quoted literal.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Boolean saveFile(String customerId,String url,String desc) {
        if(!checkUpload(customerId)){
            String sql=" INSERT INTO t_mall_customer_file  (URL,CREATE_TIME,CUSTOMER_ID,FILEDESC)   VALUES    ({0},{1},{2},{3}) ";
            // The arguments are already quoted, and now() is passed bare so the database evaluates
            // it. A null url or desc becomes the text 'null', because escapeSql returns null and
            // string concatenation turns it into "null".
            sql=MessageFormat.format(sql,"'"+escapeSql(url)+"'", "now()","'"+escapeSql(customerId)+"'","'"+escapeSql(desc)+"'");
            log.info("写入文件sql="+sql);
            return this.getSqlExecutor().executeUpdate(sql)>0;
        }
        return  false;
    }
    
    @Override
    public Boolean saveFile( Record record) {
        // Duplicates are judged by customer and bindcode together, and a missing key is read as
        // "". The bindcode is stored in the NAME column.
        if(!checkUpload(record.getString("customerId",""),
        		record.getString("bindcode",""))){
            String sql=" INSERT INTO t_mall_customer_file  (URL,CREATE_TIME,CUSTOMER_ID,FILEDESC,NAME) "
            		+ "  VALUES    ({0},{1},{2},{3},{4}) ";
            sql=MessageFormat.format(sql,
            		"'"+escapeSql(record.getString("url",""))+"'", 
            		"now()",
            		"'"+escapeSql(record.getString("customerId",""))+"'",
            		"'"+escapeSql(record.getString("desc",""))+"'",
            		"'"+escapeSql(record.getString("bindcode",""))+"'");
            log.info("写入文件sql="+sql);
            return this.getSqlExecutor().executeUpdate(sql)>0;
        }
        return  false;
    }

    @Override
    public Boolean writeLogFile(String message) {
        // The message is logged at error level, and the method returns true in every case.
        log.error("错误消息:"+message);
        return true;
    }

    @Override
    public Boolean checkUpload(String customerId) {
        String sql=" SELECT count(1) from t_mall_customer_file f where f.CUSTOMER_ID='"+escapeSql(customerId)+"'";
        // The scalar is converted through toString and parsed, and any count above zero means a
        // row already exists for this customer.
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString())>0;
    }
    
    
    private Boolean checkUpload(String customerId , String bindCode ) {
        String sql = " SELECT count(1) from t_mall_customer_file f where f.CUSTOMER_ID='"+escapeSql(customerId)+"' and  f.NAME='"+escapeSql(bindCode)+"'";
        return Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString())>0;
    }

    @Override
    public Boolean downLoadFile(String date){
        log.info("开始下载:/home/appuser/web/resource/wechatdownload/");
        final RecordSet recordSet=getCustomerFile(date);
        if(recordSet.size()>0){
            try {
                // A single-thread pool runs the whole loop asynchronously. shutdown lets the
                // queued task finish, and the method returns before any download completes.
                ExecutorService pool = Executors.newFixedThreadPool(1);
                Runnable runnable =  new Runnable() {
                    @Override
                    public void run() {
                        for(Record c:recordSet){
                            //根据微信上传图片url下载资源到本地
                            try {
                                // A WexinReqException is caught per record, so one failed download
                                // does not stop the loop, but any other runtime exception ends the
                                // loop.
                                WxDwonload wxDwonload= JwMediaAPI.downMedia(WeixinEntity.getAccessToken(),c.getString("URL"), "/home/appuser/web/resource/wechatdownload");
                                log.info("下载的多媒体文件路径:/home/appuser/web/resource/wechatdownload/"+wxDwonload.getFileName());
                                // Status 2 marks the row as downloaded and records its local file
                                // path. An update that touches no row is only logged.
                                if(!updateFileInfo(c.getString("CUSTOMER_ID"),"/home/appuser/web/resource/wechatdownload/"+wxDwonload.getFileName(),2,(int)c.getInt("ID"))){
                                    log.error("用户:"+c.getString("CUSTOMER_ID")+"上传的图片下载失败");
                                }
                            } catch (WexinReqException e) {
                                log.error("下载素材失败，错误消息:"+e.getMessage()+",素材ID:"+c.getString("URL",""));
                            }
                        }

                    }
                };
                pool.execute(runnable);
                pool.shutdown();
            }catch (Exception e){
                // This catch covers only creating the pool and submitting the task, not the
                // download work running on the other thread.
                log.debug("下载图片出错"+e.getMessage());
            }
        }
        return null;
    }

    @Override
    public boolean fileUploadByUrl(String url, String customerId) {
        try {
            BufferedImage image =ImageMerge.getUrlByBufferedImage(url);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ImageOutputStream imOut = ImageIO.createImageOutputStream(bs);
            // The image is re-encoded as PNG in memory and passed as a stream to the upload under
            // the CUSTOMER_HEADIMG directory, along with the customerId. An IOException returns
            // false.
            ImageIO.write(image,"png",imOut);
            InputStream is =new ByteArrayInputStream(bs.toByteArray());
           return Constants.uploadFileOSS(is, AliyunOSSDir.CUSTOMER_HEADIMG, customerId);
            
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean updateFileInfo(String customerId,String path,int status,int id){
        // status and id are ints, so they are concatenated without quoting.
        String sql="update t_mall_customer_file set PATH='"+escapeSql(path)+"' , STATUS="+status+" where ID="+id;
        return getSqlExecutor().executeUpdate(sql)>0;
    }

    private RecordSet getCustomerFile(String date){
        // An empty PATH and a non-empty URL select rows that are not yet downloaded. date is
        // compared as a quoted literal, and rows are ordered newest ID first.
        String sql="SELECT f.ID,f.URL,f.CUSTOMER_ID from t_mall_customer_file f where f.`STATUS`=1 " +
                "and f.CREATE_TIME>='"+escapeSql(date)+"' and f.PATH='' and f.URL<>'' ORDER BY f.ID desc ";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

}
