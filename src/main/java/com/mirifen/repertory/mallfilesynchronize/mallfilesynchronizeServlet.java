/*
 * Servlet web methods for a mall's poster and QR-code images, an uploaded background image that
 * rotates through three fixed storage names, customer file submissions that earn a cash ticket,
 * and a date-driven file download. mergeImage and generateQrcode parse their parameters as one
 * JSON text and resolve every file path through inPosterFolder, so their reads and writes stay
 * inside the configured poster folder. State shared across requests lives only in memcached: a
 * rotation counter for the background slots and short-lived keys that block repeat submissions.
 * The private multipart helpers split a raw request body into a file name and the byte range of
 * its content.
 */
package com.mirifen.repertory.mallfilesynchronize;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.PortalContext;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.weixinapi.qrcode.QRCode;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.json.JSONObject;

public class mallfilesynchronizeServlet extends WebMethodServlet {

    /**
     * Draws the background at full size, then the logo at its natural size with its top-left
     * corner at (x, y), and saves the result as JPEG to outsrc. The output keeps the background's
     * dimensions, so any part of the logo past an edge is cut off.
     */
    @WebMethod("mallfilesynchronize/mergeImage")
    public Record uploadImage(HttpServletRequest httpRequest,
                              HttpServletResponse response) throws IOException {

        Record record = new Record();

        int x = 1;
        int y = 1;
        Map<String, String[]> params = httpRequest.getParameterMap();

        String queryString = "";

        // Joins every parameter as key=value&. The body is expected to hold one parameter whose
        // name is the JSON text and whose value is empty.
        for (String key : params.keySet()) {
            String[] values = params.get(key);
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                queryString += key + "=" + value + "&";
            }
        }

        // With one parameter named {...} and an empty value the string is "{...}=&", and dropping
        // the last two characters leaves "{...}" for the JSON parser.
        queryString = queryString.substring(0, queryString.length()-2);

        JSONObject obj = new JSONObject(queryString);
        String logosrc = obj.getString("logosrc");
        String outsrc = obj.getString("outsrc");
        String bgsrc = obj.getString("bgsrc");

        // org.json's getInt throws if the key is missing, so the initial values of 1 never reach
        // the drawing code.
        x=obj.getInt("x");
        y=obj.getInt("y");
        GlobalLogics.getCustomerQrcodeLogic().getTest("开始合成海报,参数:"+obj.toString()+",bgsrc="+
        		bgsrc+",logosrc="+logosrc+",outsrc="+outsrc
        		+",x="+x+",y="+y);


        File bgfile = inPosterFolder(bgsrc);
        // ImageIO.read returns null for a format it cannot decode, and the getWidth call below
        // then throws NullPointerException.
        Image bg_src = ImageIO.read(bgfile);
        File logofile  = inPosterFolder(logosrc);
        Image logo_src = ImageIO.read(logofile);

        int bg_width = bg_src.getWidth(null);
        int bg_height = bg_src.getHeight(null);
        int logo_width = logo_src.getWidth(null);
        int logo_height = logo_src.getHeight(null);
        BufferedImage tag = new BufferedImage(bg_width, bg_height, BufferedImage.TYPE_INT_RGB);

        Graphics2D g2d = tag.createGraphics();
        g2d.drawImage(bg_src, 0, 0, bg_width, bg_height, null);
        // The TYPE_INT_RGB target is fully opaque, so SRC_ATOP blends the logo's own alpha over
        // the background just as SRC_OVER would.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 1.0f));
        g2d.drawImage(logo_src, x, y, logo_width, logo_height, null);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

        // The output is always encoded as JPEG, whatever extension outsrc has.
        FileOutputStream out = new FileOutputStream(inPosterFolder(outsrc));
        ImageIO.write(tag, "jpg", out);
        out.close();
        record.put("status", 1);
        return record;
    }

    
    /**
     * Stores an uploaded background under one of three fixed names, pic_temp1.jpg to
     * pic_temp3.jpg, chosen in turn by a memcached counter, and returns all three images.
     */
    @WebMethod("mallfilesynchronize/uploadCustomerQrcodeBackImg")
    public Record update_pro_img(HttpServletRequest req,  QueryParams qp) throws IOException {
    	Record record = new Record();
        FileItem file = qp.checkGetFile("Filedata");
        String imgName=RandomUtils.generateId()+".jpg";
        String key="customer_qrcode_back_image_num";
        boolean success = false;
        StaticFileStorage proImgStorage = (StaticFileStorage) ClassUtils2.newInstance(GlobalConfig.get().getString("scan.qrcode.active.poster.path.fileStorage", ""));
        proImgStorage.init();
        // The limit is 102400 bytes, and a file of exactly that size is rejected.
        if (file.getSize() >= 100*1024) {  
        	record.put("status", 0);
        	record.put("msg", "上传文件大于100Kb,在顾客网络不好的情况会显示不图片，影响体验\n请让设计把图片做小一些.");
        	return record;
        }
        // With no counter, on the first upload or after 30 idle minutes, the counter is set to 1
        // and the same file fills all three slots, so each slot holds an image.
        if(SpyMemcachedUtil.getInstance().get(key)==null){
        	SpyMemcachedUtil.getInstance().put(key, 1, 1800);
        	imgName=MessageFormat.format("pic_temp{0}.jpg", 1);
        	Constants.uploadFileOSS(file, AliyunOSSDir.IMG_STORAGE, imgName);
        	imgName=MessageFormat.format("pic_temp{0}.jpg", 2);
        	Constants.uploadFileOSS(file, AliyunOSSDir.IMG_STORAGE, imgName);
        	imgName=MessageFormat.format("pic_temp{0}.jpg", 3);
        	Constants.uploadFileOSS(file, AliyunOSSDir.IMG_STORAGE, imgName);
        }else{
        	// The counter cycles 1, 2, 3, 1. A stored 3 becomes 0, then 1, so pic_temp1.jpg is
        	// overwritten next. Each upload renews the 1800-second lifetime.
        	int num=(int) SpyMemcachedUtil.getInstance().get(key);
        	num=num>=3?0:num;
        	num++;
        	SpyMemcachedUtil.getInstance().put(key, num, 1800);
        	imgName=MessageFormat.format("pic_temp{0}.jpg", num);
        	success = Constants.uploadFileOSS(file, AliyunOSSDir.IMG_STORAGE, imgName);
        }
        String tempFile=GlobalConfig.get().getString("scan.qrcode.active.poster.path", "");
        // The index is taken from the full string but applied after its first character is
        // removed, which keeps the last path segment without its slash. For "/data/poster",
        // lastIndexOf gives 5, and "data/poster".substring(5) is "poster". An empty setting makes
        // substring(1) throw.
        tempFile = tempFile.substring(1).substring(tempFile.lastIndexOf("/"));
        record.put("img1",ImageMerge.getImageResoure( MessageFormat.format("{0}/pic_temp1.jpg", tempFile)));
        record.put("img2", ImageMerge.getImageResoure(MessageFormat.format("{0}/pic_temp2.jpg", tempFile)));
        record.put("img3", ImageMerge.getImageResoure(MessageFormat.format("{0}/pic_temp3.jpg", tempFile)));
        record.put("status", 1);
        return record;
    }
    
    
    /**
     * Writes a QR code for qrCodeUrl to path in the poster folder. The JSON keys width and lenth
     * give the image size in pixels.
     */
    @WebMethod("mallfilesynchronize/generateQrcode")
    public Record generateQrcode(HttpServletRequest httpRequest,
                              HttpServletResponse response) throws IOException {

        Record record = new Record();

        int x = 130;
        int y = 130;
        Map<String, String[]> params = httpRequest.getParameterMap();

        String queryString = "";

        for (String key : params.keySet()) {
            String[] values = params.get(key);
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                queryString += key + "=" + value + "&";
            }
        }

        // Uses the same JSON-in-parameter-name convention as mergeImage, where the trailing "=&"
        // is dropped.
        queryString = queryString.substring(0, queryString.length()-2);

        JSONObject obj = new JSONObject(queryString);
        String qrCodeUrl = obj.getString("qrCodeUrl");
        String path = obj.getString("path");
        String fileType = obj.getString("fileType");
        x=obj.getInt("width");
        y=obj.getInt("lenth");

        File file = inPosterFolder(path);
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // In ZXing, MARGIN sets the width of the quiet zone around the code.
        hints.put(EncodeHintType.MARGIN, 10); 
        QRCode.encode(qrCodeUrl, file, fileType, BarcodeFormat.QR_CODE, x, y, hints);
        record.put("status", 1);
        return record;
    }

    /**
     * Records a customer's submitted media against a bind code and then sends that customer a cash
     * ticket for the bind code. Any exception is returned as status 0 with its message.
     */
    @WebMethod("mallfilesynchronize/saveFileInfo")
    public Record saveFileInfo(HttpServletRequest req, QueryParams qp,HttpServletResponse response) throws IOException {
        Context ctx= PortalContext.getMallContext(req,response,qp,true,false);
        Record record = new Record();
        try {
        	String bindCode = qp.getString("bindcode", "");
        	String url =qp.getString("mediaId", "");
        	String desc =qp.getString("desc", "");
        	Record temp = new Record();
        	temp.put("bindcode", bindCode);
        	temp.put("url", url);
        	temp.put("desc", desc);
        	temp.put("customerId", ctx.getUser_id());
        	 // The key is set before saving, so a second submission of the same bind code, user
        	 // and media within five minutes is reported as already taken part. This holds even if
        	 // the first save or ticket failed.
        	 String key=bindCode+":"+ctx.getUser_id()+":"+url;
        	 if(SpyMemcachedUtil.getInstance().get(key)==null){
        		 SpyMemcachedUtil.getInstance().put(key, 1, 60*5);
                 // A false result from saveFile is also reported as already taken part, and no
                 // ticket is sent.
                 if(GlobalLogics.getFileUploadLogin().saveFile(temp)){
                	 ServiceResult result=GlobalLogics.getMallCashTicketLogic().sendCashticket(ctx.getUser_id(),bindCode);
                	 if(result.success()){
                		 record.put("status",1);
                         record.put("msg","保存成功");
		            }else{
		            	 record.put("status",0);
		                 record.put("msg","优惠券发放失败");
		            }
                 }else{
                	 record.put("status",0);
                     record.put("msg","已参与");
                 }
             }else{
            	 record.put("status",0);
                 record.put("msg","已参与");
             }
        } catch (Exception e) {
            record.put("status",0);
            record.put("msg","应用程序参数错误"+e.getMessage());
        }
        return record;
    }

    /**
     * Triggers the download for the date parameter, or for DateUtils.date() when it is absent.
     * Status is 1 whenever no exception is thrown.
     */
    @WebMethod("mallfilesynchronize/downloadImage")
    public Record upload(HttpServletRequest req, QueryParams qp,HttpServletResponse response) throws IOException {
        Record record=new Record();
        GlobalLogics.getFileUploadLogin().downLoadFile(qp.getString("date", DateUtils.date()));
        record.put("status",1);
        return  record;
    }
    

    /**
     * Returns the same three rotation slot images that the upload method fills, using a folder
     * name taken from service.servlet.imgStorage.
     */
    @WebMethod("mallfilesynchronize/getCustomerQrcodeBackImgUrl")
    public Record getCustomerQrcodeBackImgUrl(HttpServletRequest req, QueryParams qp,HttpServletResponse response) throws IOException {
    	Record record=new Record();
        String tempFile=GlobalConfig.get().getString("service.servlet.imgStorage", "");
        // Keeps the part from the last slash, drops its last three characters, then drops the
        // slash. For example "/a/b/tempabc" becomes "/tempabc", then "/temp", then "temp".
        tempFile = tempFile.substring(tempFile.lastIndexOf("/"));
        tempFile = tempFile.substring(0,tempFile.length()-3).substring(1);
        record.put("img1",ImageMerge.getImageResoure( MessageFormat.format("{0}/pic_temp1.jpg", tempFile)));
        record.put("img2", ImageMerge.getImageResoure(MessageFormat.format("{0}/pic_temp2.jpg", tempFile)));
        record.put("img3", ImageMerge.getImageResoure(MessageFormat.format("{0}/pic_temp3.jpg", tempFile)));
        record.put("status", 1);
        return  record;
    }

    /** The file at path, which must lie in the poster folder (setting scan.qrcode.active.poster.path). */
    private static File inPosterFolder(String path) throws IOException {
        // Canonical forms resolve "..", "." and symbolic links, so the check compares real
        // locations. A relative path resolves against the working directory.
        File dir = new File(GlobalConfig.get().getString("scan.qrcode.active.poster.path", "")).getCanonicalFile();
        File file = new File(path).getCanonicalFile();
        // Path.startsWith compares whole name elements, so "/poster2/x" does not count as inside
        // "/poster".
        if (!file.toPath().startsWith(dir.toPath())) {
            throw new IOException("not in the poster folder: " + path);
        }
        return file;
    }
    /**
     * Reads exactly Content-Length bytes, looping because read may return fewer. At end of stream
     * it stops early, and the unread tail stays zero. An unknown length of -1 makes the array
     * allocation throw.
     */
    private byte[] readBody(HttpServletRequest request) throws IOException {
        int formDataLength = request.getContentLength();
        DataInputStream dataStream = new DataInputStream(request.getInputStream());
        byte body[] = new byte[formDataLength];
        int totalBytes = 0;
        while (totalBytes < formDataLength) {
            int bytes = dataStream.read(body, totalBytes, formDataLength - totalBytes);
            if (bytes < 0) {
                break;
            }
            totalBytes += bytes;
        }
        return body;
    }

    /**
     * Byte offsets into the request body: begin is inclusive and end is exclusive.
     */
    class Position {
        int begin;
        int end;

        public Position(int begin, int end) {
            this.begin = begin;
            this.end = end;
        }
    }

    /**
     * Skips three line ends after filename=": the rest of the Content-Disposition line, the
     * Content-Type line and the blank line, which leaves pos at the first content byte. The "- 4"
     * steps back over the "\r\n--" that precedes the boundary.
     */
    private Position getFilePosition(HttpServletRequest request, String textBody) throws IOException {
        String contentType = request.getContentType();
        String boundaryText = contentType.substring(contentType.lastIndexOf("=") + 1, contentType.length());
        int pos = textBody.indexOf("filename=\"");
        pos = textBody.indexOf("\n", pos) + 1;
        pos = textBody.indexOf("\n", pos) + 1;
        pos = textBody.indexOf("\n", pos) + 1;
        int boundaryLoc = textBody.indexOf(boundaryText, pos) - 4;
        // Each character encodes to one byte in ISO-8859-1, so these lengths equal pos and
        // boundaryLoc. They match body indices when textBody was decoded from body with that
        // charset.
        int begin = ((textBody.substring(0, pos)).getBytes("ISO-8859-1")).length;
        int end = ((textBody.substring(0, boundaryLoc)).getBytes("ISO-8859-1")).length;
        return new Position(begin, end);
    }

    private String getFileName(String requestBody) {
        // Cuts at the first line end, where indexOf("\n") then gives -1 and the start becomes 0,
        // and ends at the closing quote. The text 'a.jpg"\r' yields "a.jpg".
        String fileName = requestBody.substring(requestBody.indexOf("filename=\"") + 10);
        fileName = fileName.substring(0, fileName.indexOf("\n"));
        fileName = fileName.substring(fileName.indexOf("\n") + 1, fileName.indexOf("\""));
        return fileName;
    }

    /**
     * Copies body bytes begin through end-1 into a file of that name under e:/workspace/.
     */
    private void writeTo(String fileName, byte[] body, Position p) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream("e:/workspace/" + fileName);
        fileOutputStream.write(body, p.begin, (p.end - p.begin));
        fileOutputStream.flush();
        fileOutputStream.close();
    }
    
    
    @WebMethod("mallfilesynchronize/checkUpload")
    public Record checkUpload(HttpServletRequest req, QueryParams qp,HttpServletResponse response) throws IOException {
    	Record record=new Record();
    	Context ctx= PortalContext.getMallContext(req,response,qp,true,false);
    	 // Status is 0 when the logic's checkUpload returns true for the current user, and 1
    	 // otherwise.
    	 record.put("status", GlobalLogics.getFileUploadLogin().checkUpload(ctx.getUser_id())?0:1);
    	 return record;
    	
    }
}
