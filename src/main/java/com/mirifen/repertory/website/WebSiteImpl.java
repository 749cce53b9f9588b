/*
 * Serves the website's back-office and public pages: paged searches over news labels, news
 * articles, pushed media articles and store locations, plus create, update and delete for labels,
 * news and stores, and a distance helper. The paged list methods follow one pattern. They build a
 * SQL template with a {0} column slot from optional filters and double single quotes so
 * MessageFormat keeps them. A count query gives the page totals, then the slot is filled with
 * columns and ORDER BY and LIMIT offset,count are appended. Results come back as a Record holding
 * ROWS_COUNT, PAGE_COUNT, CURRENT_PAGE, PAGE_SIZE and DATAS. getArticle caches its row set in
 * memcached, and getAddress() fills missing store coordinates on a background thread.
 */
package com.mirifen.repertory.website;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_news;
import com.mirifen.entity.t_mall_news_label;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets its read, write and extended SQL executors and the identity insert/update/delete/query
 * helpers from SQLExecutorBase; its own fields are only two numeric constants, so no request state
 * is shared between calls.
 */
public class WebSiteImpl extends SQLExecutorBase implements Initializable,WebSiteLogic {
	/**
	 * Pages news labels, optionally filtered by keyword substring and a creation-time window; the
	 * page size defaults to 20 when COUNT is absent or empty.
	 */
	@Override
	public Record getWebblogList(QueryParams qp) {
		String keyword=qp.getString("STRKEYWORD","");
		String create_time_begin=qp.getString("CREATE_TIME_BEGIN","");
		String create_time_end=qp.getString("CREATE_TIME_END","");
		
		// PAGE 0 and 1 both mean the first page; an absent PAGE stays 0.
		int page = 0;
		if(!qp.getString("PAGE","").equals(""))
		{
			page=(int)qp.getInt("PAGE",0);
		}
		
		int count=0;
		String c=qp.getString("COUNT","");
		if(!c.equals("")){
			// A COUNT of 0 makes the page arithmetic below throw ArithmeticException as soon as
			// any row matches.
			count=(int)qp.getInt("COUNT",20);
		}
		else
		{
			count = 20;
		}
		// MessageFormat fills {0} twice: first with a count expression, then with *.
		String sql0="SELECT {0} FROM " + t_mall_news_label.tableName + "  WHERE 1=1 ";
		
		if (keyword.length() > 0) {
			sql0=sql0+ " and KEYWORD like '%"+escapeSql(keyword)+"%'";
		}
		if (create_time_begin.length() > 0) {
				sql0 =sql0+" AND CREATE_TIME>='"+escapeSql(create_time_begin)+"'";
	        }
		if(create_time_end.length() > 0){
			 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			 String date;
			try {
				// The end bound is exclusive at midnight after the given day. The value must parse
				// as yyyy-MM-dd HH:mm:ss; one day is added and only the date part kept, so any
				// time on the end day is included. A value that fails to parse is printed and the
				// end filter is dropped.
				date = DateUtils.getAddDateByDay(sdf.parse(create_time_end),1,"yyyy-MM-dd");
				sql0 =sql0+ " AND CREATE_TIME<'"+date+"'";
			} catch (ParseException e) {
				e.printStackTrace();
			}   
		    }
		
		// MessageFormat treats a single quote as an escape and removes it, so every quote is
		// doubled here to survive the format calls below; values already doubled by escapeSql come
		// out doubled once.
		sql0 = sql0.replace("'", "''"); //特殊处理
		
		// Counts with the same filters before paging, so the totals describe the whole match and
		// not one page.
		int rowNum=(int)this.getSqlExecutor().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1"); 
		int page_count=0;
		// Ceiling division: 45 rows with a page size of 20 give 2 full pages plus a remainder, so
		// PAGE_COUNT is 3; zero rows leave it 0.
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		String sql=MessageFormat.format(sql0, "*"); 
		
		int p=0;
		if (page == 0 || page == 1) {
			p=0;
		} else {
			// Offset of the first row returned: page 3 with size 20 skips 40 rows.
			p=(page-1)*count;
		}
		sql = sql + " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count+" " ;
		
		RecordSet recs=this.getSqlExecutor().executeRecordSet(sql, null);
		
		Record out_rec=new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // Reports 1 for a missing or zero page so callers see 1-based numbering.
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
		return out_rec;
	}
	/**
	 * Same filters, query and result layout as getWebblogList, with a default page size of 4
	 * instead of 20.
	 */
	@Override
	public Record getPCWebblogList(QueryParams qp) {
		
		String keyword=qp.getString("STRKEYWORD","");
		String create_time_begin=qp.getString("CREATE_TIME_BEGIN","");
		String create_time_end=qp.getString("CREATE_TIME_END","");
		
		int page = 0;
		if(!qp.getString("PAGE","").equals(""))
		{
			page=(int)qp.getInt("PAGE",0);
		}
		
		int count=0;
		String c=qp.getString("COUNT","");
		if(!c.equals("")){
			count=(int)qp.getInt("COUNT",4);
		}
		else
		{
			count = 4;
		}
		String sql0="SELECT {0} FROM " + t_mall_news_label.tableName + "  WHERE 1=1 ";
		
		if (keyword.length() > 0) {
			sql0=sql0+ " and KEYWORD like '%"+escapeSql(keyword)+"%'";
		}
		if (create_time_begin.length() > 0) {
				sql0 =sql0+" AND CREATE_TIME>='"+escapeSql(create_time_begin)+"'";
	        }
		if(create_time_end.length() > 0){
			 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			 String date;
			try {
				date = DateUtils.getAddDateByDay(sdf.parse(create_time_end),1,"yyyy-MM-dd");
				sql0 =sql0+ " AND CREATE_TIME<'"+date+"'";
			} catch (ParseException e) {
				e.printStackTrace();
			}   
		    }
		
		sql0 = sql0.replace("'", "''"); //特殊处理
		
		int rowNum=(int)this.getSqlExecutor().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1"); 
		int page_count=0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		String sql=MessageFormat.format(sql0, "*"); 
		
		int p=0;
		if (page == 0 || page == 1) {
			p=0;
		} else {
			p=(page-1)*count;
		}
		sql = sql + " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count+" " ;
		
		RecordSet recs=this.getSqlExecutor().executeRecordSet(sql, null);
		
		Record out_rec=new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
		return out_rec;
	}

	/**
	 * Reads one label row by primary key through the inherited identity helper.
	 */
	@Override
	public Record getWebBlogLabel(int id) {
		return this.queryIdentity(t_mall_news_label.class,id);
	}
	/**
	 * Deletes a label by primary key; returns true only when the helper reports success.
	 */
	@Override
	public boolean deleteWebBlogLabel(int id) {
		 ServiceResult result=this.deleteIdentity(t_mall_news_label.class,id);
		 return result.success();
	}
	/**
	 * Upserts a label. A non-zero LABEL_ID updates that row's keyword. An empty or zero LABEL_ID
	 * inserts a new row stamped with the current time and status 1.
	 */
	@Override
	public boolean saveWebBlogLabel(QueryParams qp) {
		boolean b=false;
        int id = 0;

		if(!qp.getString("LABEL_ID","").isEmpty())
		{
			id=(int)qp.getInt("LABEL_ID", 0);
		}

		Map<String, String> map = new HashMap<String, String>();
	    map.put(t_mall_news_label.fields.keyword, qp.getString("KEYWORD", ""));

	    if (id != 0) {
	    	// The id goes into the field map alongside the keyword for the update call.
	    	map.put(t_mall_news_label.fields.labelId, Integer.toString(id));
		    b= this.updateIdentity(t_mall_news_label.class, id, map).success();
	    } else {
	        map.put(t_mall_news_label.fields.createTime, DateUtils.now());
	        map.put(t_mall_news_label.fields.status, "1");
	        b= this.insertIdentity(t_mall_news_label.class, map).success();
	    }
	    
	    return b;
	}
	/**
	 * Pages pushed media articles from t_mall_weixin_media by optional day range and show type,
	 * adding image data and the update year and month to each row; the row set is cached under a
	 * key built from every input.
	 */
	@Override
	public Record getArticle(QueryParams qp,int page,int count) {
		String startTime=qp.getString("startTime", "");
		String endTime=qp.getString("endTime", "");
		String showType=qp.getString("showtype", "0");
		try {
			// Whole-day bounds: a start day begins at 00:00:00 and an end day ends at 23:59:59,
			// and both are compared inclusively.
			if (!startTime.equals("")) {
				startTime +=" 00:00:00";
			}
			if (!endTime.equals("")) {
				endTime += " 23:59:59";
			}
		} catch (Exception e) {

		}
		
		// $1 is a plain placeholder swapped for the WHERE fragment, leaving {0} for MessageFormat.
		String sql="SELECT {0} from t_mall_weixin_media m where 1=1 $1  ";
		
		String where="";
		if (startTime.length() > 0) {
			where +=" AND m.CREATE_TIME >= '"+escapeSql(startTime)+"' ";
		}
		if (endTime.length() > 0) {
			where +=" AND m.CREATE_TIME <= '"+escapeSql(endTime)+"' ";
		}
		// showtype defaults to 0 when absent; only an explicitly empty value falls back to show
		// types 1 through 4.
		if (StringUtil.isNotEmpty(showType)) {
			where +=" AND m.SHOW_TYPE = '"+escapeSql(showType)+"' ";
		}else {
			where +=" AND m.SHOW_TYPE in (1,2,3,4) ";
		}
		sql=sql.replace("$1", where);
		sql = sql.replace("'", "''"); //特殊处理
		log.info("查询总数 sql="+MessageFormat.format(sql, "count(1) as COUNT1"));
		int rowNum=0;
		int page_count=0;
		// A failed count is logged and leaves ROWS_COUNT and PAGE_COUNT at 0, while the row query
		// still runs.
		try {
			rowNum=(int)this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1")).getInt("COUNT1");
			page_count=0;
			if (rowNum > 0) {
				if (rowNum % count == 0) {
					page_count = rowNum / count;
				} else {
					page_count = rowNum / count + 1;
				}
			}
		} catch (Exception e) {
			log.error("查询数目出错,错误消息:"+e.getMessage());
		}
		
		int p=0;
		if (page == 0 || page == 1) {
			p=0;
		} else {
			p=(page-1)*count;
		}
		String col=" m.TITLE,m.AUTHOR,m.CONTENT,m.CONTENT_SOURCE_URL,m.TYPE,m.URL,m.SHOW_TYPE,m.IMAGE_URL,m.THIRD_URL,m.UPDATE_TIME ";
		sql=MessageFormat.format(sql, col);
		sql = sql + "  ORDER BY m.UPDATE_TIME desc LIMIT " + p + "," + count+" " ;
		log.info("统计微信推文文章sql="+sql);
		RecordSet cash=null;
		// The key holds page, size, show type and both bounds with spaces turned into underscores,
		// so each distinct query has its own entry. The count above is not cached and runs on
		// every call.
		String key ="SITE:PIC:"+page+":"+count+":"+showType+":"+(startTime+":"+endTime).replace(" ", "_");
		if (SpyMemcachedUtil.getInstance().get(key) == null) {
			try {
				cash=this.getSqlExecutor_Read().executeRecordSet(sql,600);
			} catch (Exception e) {
				log.error("查询出错,错误消息:"+e.getMessage()+",查询sql="+sql);
			}
			log.info("已读取文章"+sql);
			// Only a non-empty result is cached, so an empty page is queried again on every call.
			if (cash.size()>0) {
				for (Record record : cash) {
					// Rows without IMAGE_URL get none of pic, width, height, year or month.
					if (StringUtil.isNotEmpty(record.getString("IMAGE_URL"))) {
						record.put("pic", ImageMerge.getImageResoure(record.getString("IMAGE_URL")));
						try {
							// Dimensions come from decoding the file at the web resource root plus
							// IMAGE_URL. A missing file, a read error or a format ImageIO cannot
							// decode all leave width and height empty.
							File picture = new File("/home/appuser/web/resource" + record.getString("IMAGE_URL"));
								
							BufferedImage sourceImg = ImageIO.read(new FileInputStream(picture));   
							if (sourceImg == null) {
								throw new IOException("unsupported image format");
							}
							record.put("width", sourceImg.getWidth());
							record.put("height", sourceImg.getHeight());
						} catch (IOException e) {
							record.put("width", "");
							record.put("height", "");
						}
						String time=record.getString("UPDATE_TIME");
						// Year and month are cut by position, characters 0–3 and 5–6, which fits a
						// yyyy-MM-dd style text value.
						record.put("year", StringUtil.isNotEmpty(time)?time.substring(0, 4):"");
			
						record.put("month", StringUtil.isNotEmpty(time)?time.substring(5,7):"");
					}
				}
				log.info("已读取图片所有的高度及宽度");
				SpyMemcachedUtil.getInstance().put(key, cash,14400);
			}
		}else {
			// Cache hit: the stored rows already carry the image and date fields added on the miss
			// path.
			cash =(RecordSet)SpyMemcachedUtil.getInstance().get(key);
		}
		
		Record out_rec=new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
		return out_rec;
	}
	/**
	 * Looks up coordinates for every store whose longitude is empty and writes them back, but
	 * returns the stores as read before the lookup.
	 */
	@Override
	public Record getAddress() {
		Record out_rec=new Record();
		String sql="SELECT  s.ID,s.store,s.store_name,s.address,s.longitude,s.latitude,s.category,s.`status`,s.BD,s.city from t_sys_store_info s where s.longitude=''  ";
		final RecordSet recs=this.getSqlExecutor().executeRecordSet(sql);
		
		// {0} takes the URL-encoded address and {1} the store's city; the key and the query
		// options are fixed in the template.
		String url=GlobalConfig.get().getString("amap.place.url", "http://restapi.amap.com/v3/place/text")+"?key=YOUR_AMAP_KEY&keywords={0}&types=&city={1}&citylimit=true&children=1&offset=20&page=1&extensions=all";
		
		// A single worker handles all lookups in sequence, so the method returns at once with the
		// pre-update rows in DATAS.
		ExecutorService pool=Executors.newFixedThreadPool(1);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				for (Record record : recs) {
					try {
						String name=record.getString("address","0");
						 String nameStr =new String(URLEncoder.encode(name, "utf-8").getBytes());

						String url2=MessageFormat.format(url,nameStr,record.getString("city",""));
						log.info(url2);
						String temp=HttpRequest.get(url2, "");
						if(StringUtil.isNotEmpty(temp)){
							JSONObject result = new JSONObject(temp);
							// A row is updated only when the response has status 1 and info OK.
							// Any other response, or any exception, leaves its coordinates empty,
							// so the next call picks it up again.
							if (result.getInt("status") == 1) {
								if ("OK".equals(result.get("info"))) {
									JSONArray jsonArray	=result.getJSONArray("pois");
									// only the first match is used
									for (Object address:jsonArray)
									{
										// location reads "longitude,latitude", so index 0 goes to
										// longitude and index 1 to latitude; the break keeps only
										// the first match.
										String sql ="UPDATE t_sys_store_info set longitude='"+((JSONObject)address).getString("location").split(",")[0]+"',latitude='"+((JSONObject)address).getString("location").split(",")[1]+"' where ID="+record.getString("ID","0");
										log.info("开始更新经纬度"+sql);
										getSqlExecutorExtend().executeUpdate(sql);
										break;
									}
								}
							}	
						}	
					} catch (Exception e) {
						log.error("获取经纬度出错="+record.getString("ID","")+" ");
					}
				}			
			}
		});
		// shutdown accepts no new tasks but lets the queued lookup run to the end, after which its
		// thread exits.
		pool.shutdown();
		out_rec.put("DATAS", recs);
		return out_rec;
	}
	/**
	 * Pages stores filtered by exact city and by a text that may match either the address or the
	 * store name, newest ID first.
	 */
	@Override
	public Record getAddress(Record record, int page,int count) {
		String sql="SELECT {0} from t_sys_store_info t  where 1=1 $1  ";
		
		String where="";
		if (StringUtil.isNotEmpty(record.getString("address","")))
		{
			where +=" AND (t.address like '%" + escapeSql(record.getString("address")) + "%' or t.store_name like '%" + escapeSql(record.getString("address")) + "%') ";
		}
		if (StringUtil.isNotEmpty(record.getString("city","")))
		{
			where +=" AND t.city ='" + escapeSql(record.getString("city")) + "' ";
		}
		
		sql=sql.replace("$1", where);
		sql = sql.replace("'", "''"); //特殊处理
		log.info("sql="+MessageFormat.format(sql, "count(1) as COUNT1"));
		int rowNum=(int)this.getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1")).getInt("COUNT1");
		int page_count=0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;	
			}
		}
		int p=0;
		if (page == 0 || page == 1) {
			p=0;
		} else {
			p=(page-1)*count;
		}
		
		String col=" t.address,t.city,t.ID,t.latitude,t.longitude,t.`status`,t.store,t.store_name,t.ID,t.BD,t.category ";
		sql=MessageFormat.format(sql, col);
		sql = sql + "  ORDER BY t.ID desc  LIMIT " + p + "," + count+" " ;
		log.info("统计查询门店sql="+sql);
		RecordSet cash=this.getSqlExecutor_Read().executeRecordSet(sql);
		Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (page == 0 || page == 1) {
		    out_rec.put("CURRENT_PAGE", 1);
		} else {
		    out_rec.put("CURRENT_PAGE", page);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", cash);
		return out_rec;
	}
	/**
	 * Saves a store. ID "0" inserts a new row with status 1, unless a store with the same
	 * store_name already exists, in which case it returns false. Any other ID updates every
	 * column, with status defaulting to 1. True means at least one row changed.
	 */
	@Override
	public boolean addStore(Record record) {
		String sql="";
		// ID is read without a default, so the record must carry it.
		if (record.getString("ID").equals("0")) {
			if (exists("SELECT 1 from t_sys_store_info s where s.store_name='"+escapeSql(record.getString("store_name"))+"'")) {
				log.info("门店已经存在"+record.getString("store_name"));
				return false;
			}
			sql=" INSERT INTO t_sys_store_info\n " +
					"\t\t(store,city,store_name,address,longitude,latitude,BD,category,status) \n" +
					"\t\t VALUES \n " +
					"\t\t('"+escapeSql(record.getString("store",""))+"','"+escapeSql(record.getString("city",""))+"','"+escapeSql(record.getString("store_name",""))+"','"+escapeSql(record.getString("address",""))+"','"
					+escapeSql(record.getString("longitude",""))+"','"+escapeSql(record.getString("latitude",""))+"','"+escapeSql(record.getString("BD",""))+"','"+escapeSql(record.getString("category",""))+"',1) ";
		}else {
			sql=" UPDATE t_sys_store_info\n" +
					"\t\t SET \n" +
					"\t\t\t store = '"+escapeSql(record.getString("store",""))+"',\n" +
					"\t\t\t city = '"+escapeSql(record.getString("city",""))+"',\n" +
					"\t\t\t store_name = '"+escapeSql(record.getString("store_name",""))+"',\n" +
					"\t\t\t address ='"+escapeSql(record.getString("address",""))+"',\n" +
					"\t\t\t longitude = '"+escapeSql(record.getString("longitude",""))+"',\n" +
					"\t\t\t latitude = '"+escapeSql(record.getString("latitude",""))+"',\n" +
					"\t\t\t BD = '"+escapeSql(record.getString("BD",""))+"',\n" +
					"\t\t\t category = '"+escapeSql(record.getString("category",""))+"',\n" +
					"\t\t\t status = '"+escapeSql(record.getString("status","1"))+"'\n" +
					"\t\t WHERE ID = '"+escapeSql(record.getString("ID","0"))+"'";
		}
		
		return (this.getSqlExecutorExtend().executeUpdate(sql) >= 1);
	}
	/**
	 * Returns stores with status 1 that have coordinates, optionally narrowed to one city taken
	 * from a "province,city" text.
	 */
	@Override
	public Record getStore(String cityName) {
		Record out_rec=new Record();
		String temp2="";
		String province="";
		if (StringUtil.isNotEmpty(cityName)) {
			province=cityName.split(",")[0];
			String city="";
			// With only a province, such as "A", temp2 is the province; with "A,B" it is B.
			if (cityName.split(",").length>=2) {
				city=cityName.split(",")[1];
			}
			
			if (StringUtil.isEmpty(city)) {
				temp2=province;
			}else {
				temp2=city;
			}
		}
		String sql="SELECT * from t_sys_store_info s where s.longitude<>'' and s.`status`=1 ";
		if (StringUtil.isNotEmpty(temp2)) {
			// Also matches the name minus its last character, so "ABC" matches a city stored as
			// "ABC" or as "AB".
			sql+=" and (s.city='"+escapeSql(temp2)+"' or s.city='"+escapeSql(temp2.substring(0, temp2.length()-1))+"') ";
		}
		
		RecordSet recs=this.getSqlExecutor().executeRecordSet(sql,300);
	
		RecordSet cash=new RecordSet();
		
		out_rec.put("DATAS", recs);
		return out_rec;
	}
	private final double PI=3.141592653589793D;
	private static final double EARTH_RADIUS = 6378137;
	/**
	 * Converts degrees to radians.
	 */
	private double rad(double d)
	{
		return d * PI / 180.0D;
	}
	// doubles quotes and backslashes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * Lists each store city once.
	 */
	@Override
	public RecordSet getCity4Store() {
		String sql="SELECT DISTINCT t.city from t_sys_store_info t ";
		return this.getSqlExecutor().executeRecordSet(sql);
	}
	/**
	 * Great-circle distance in kilometres between two longitude/latitude points, using the
	 * haversine formula on a sphere of radius 6378137 m.
	 */
	public double getDistance(double lng1,double lat1,double lng2,double lat2)
	{
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);

		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);

		double s = 2.0D * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0D), 2.0D) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2.0D), 2.0D)));

		s *= 6378137;
		// Math.round returns a long, so dividing by a long keeps whole metres, and the next line
		// turns that into kilometres with one decimal. Example: 12345.67 m becomes 12345, then
		// 12.345 km rounds to 12.3.
		s = Math.round(s * 10000.0D) / 10000L;
		s = Math.round(s / 1000.0D * 10.0D) / 10.0D;
		return s;
	}
	/**
	 * Reads one store by its numeric id, taking only the first row, through the extended read
	 * executor.
	 */
	@Override
	public Record getStoreById(int Id) {
		String sql="SELECT t.ID,t.store,t.city,t.store_name,t.address,t.longitude,t.latitude,t.`status` ,t.BD,t.category" +
				"\nfrom t_sys_store_info t where t.ID= "+Id+" limit 1 ";
		return this.getSqlExecutorExtend_Read().executeRecord(sql);
	}
	/**
	 * Writes a "longitude,latitude" location to one store. Returns false when no row changed or
	 * the update throws. A location without a comma throws before the try block is reached.
	 */
	@Override
	public Boolean updateAddress(QueryParams qp,String location,String id) {
		String sql ="UPDATE t_sys_store_info set longitude='"+escapeSql(location.split(",")[0])+"',latitude='"+escapeSql(location.split(",")[1])+"' where ID='"+escapeSql(id)+"'";
		log.info("开始更新经纬度"+sql);
		try {
			return getSqlExecutorExtend().executeUpdate(sql)>=1;
		} catch (Exception e) {
			log.error("更新经紕出错:错误消息,"+sql);
			return false;
		}
	}
	/**
	 * Pages news by keyword, title and creation window, pinned rows first and then newest, with a
	 * default size of 9. Each row's CREATE_TIME is rewritten to dd/MM/yyyy, and PIC_SRC is set
	 * from the first image src found in CONTENT.
	 */
	@Override
	public Record getWebNewsList(QueryParams qp) {
		String keyword=qp.getString("STRKEYWORD","");
		String title=qp.getString("TITLE","");
		String create_time_begin=qp.getString("CREATE_TIME_BEGIN","");
		String create_time_end=qp.getString("CREATE_TIME_END","");
		
		int page = 0;
		if(!qp.getString("PAGE","").equals(""))
		{
			page=(int)qp.getInt("PAGE",0);
		}
		
		int count=0;
		String c=qp.getString("COUNT","");
		if(!c.equals("")){
			count=(int)qp.getInt("COUNT",9);
		}
		else
		{
			count = 9;
		}
		
		String sql0="SELECT {0} FROM " + t_mall_news.tableName + "  WHERE 1=1 ";
		
		if (keyword.length() > 0) {
			sql0=sql0+ " and KEYWORD like '%"+escapeSql(keyword)+"%'";
		}
		if (title.length() > 0) {
			sql0=sql0+ " and TITLE like '%"+escapeSql(title)+"%'";
		}
		if (create_time_begin.length() > 0) {
				sql0 =sql0+" AND CREATE_TIME>='"+escapeSql(create_time_begin)+"'";
	        }
		if(create_time_end.length() > 0){
			 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			 String date;
			try {
				date = DateUtils.getAddDateByDay(sdf.parse(create_time_end),1,"yyyy-MM-dd");
				sql0 =sql0+ " AND CREATE_TIME<'"+date+"'";
			} catch (ParseException e) {
				e.printStackTrace();
			}   
		    }
		
		sql0 = sql0.replace("'", "''"); //特殊处理
		
		int rowNum=(int)this.getSqlExecutor().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1"); 
		int page_count=0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		String sql=MessageFormat.format(sql0, "*"); 
		
		int p=0;
		if (page == 0 || page == 1) {
			p=0;
		} else {
			p=(page-1)*count;
		}
		sql = sql + " ORDER BY top desc ,create_time  DESC LIMIT " + p + "," + count+" " ;
		
		RecordSet recs=this.getSqlExecutor().executeRecordSet(sql, null);
		System.out.println("list的长度："+"===========："+recs.size());
		for(int j=0;j<recs.size();j++){
			//分割字符串获取图片路径url
			String content=recs.get(j).getString("CONTENT", "");
			
			String dateString=recs.get(j).getString("CREATE_TIME", "");
			 SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		        Date date = null ;  
		        try{  
		           date = form.parse(dateString) ;    
		        }catch(ParseException  e){  
		        	e.printStackTrace() ;  
		        }    
			 SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
			 String createTime = formatter.format(date);
			System.out.println("时间格式："+createTime);
			
			// Trace: content with src="/a.png" gives the match src="/a.png"; dropping the first 4
			// characters and every quote leaves /a.png. No match gives an empty PIC_SRC.
			Pattern pattern = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)");
			Matcher m = pattern.matcher(content);
			String pic_img="";
			while(m.find()){
				pic_img=m.group();
				break;
			}
			String src1=pic_img.isEmpty()?"":pic_img.substring(4);
			String src=src1.replace("\"", "");
			recs.get(j).put("CREATE_TIME", createTime);
			recs.get(j).put("PIC_SRC", src);
		}
		
		
		Record out_rec=new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        // P carries the row offset used for this page.
        out_rec.put("P", p);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
		return out_rec;
	}
	/**
	 * Same filters, ordering and per-row rewriting as getWebNewsList, except that PAGE is used
	 * directly as the row offset rather than as a page number.
	 */
	@Override
	public Record getPcwebnewslist(QueryParams qp) {
String keyword=qp.getString("STRKEYWORD","");
		
		String title=qp.getString("TITLE","");
		String create_time_begin=qp.getString("CREATE_TIME_BEGIN","");
		String create_time_end=qp.getString("CREATE_TIME_END","");
		
		int page = 0;
		if(!qp.getString("PAGE","").equals(""))
		{
			page=(int)qp.getInt("PAGE",0);
			
		}
		
		int count=0;
		String c=qp.getString("COUNT","");
		if(!c.equals("")){
			count=(int)qp.getInt("COUNT",9);
		}
		else
		{
			count = 9;
		}
		
		String sql0="SELECT {0} FROM " + t_mall_news.tableName + "  WHERE 1=1 ";
		
		if (keyword.length() > 0) {
			sql0=sql0+ " and KEYWORD like '%"+escapeSql(keyword)+"%'";
		}
		if (title.length() > 0) {
			sql0=sql0+ " and TITLE like '%"+escapeSql(title)+"%'";
		}
		if (create_time_begin.length() > 0) {
				sql0 =sql0+" AND CREATE_TIME>='"+escapeSql(create_time_begin)+"'";
	        }
		if(create_time_end.length() > 0){
			 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
			 String date;
			try {
				date = DateUtils.getAddDateByDay(sdf.parse(create_time_end),1,"yyyy-MM-dd");
				sql0 =sql0+ " AND CREATE_TIME<'"+date+"'";
			} catch (ParseException e) {
				e.printStackTrace();
			}   
		    }
		
		sql0 = sql0.replace("'", "''"); //特殊处理
		
		int rowNum=(int)this.getSqlExecutor().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1"); 
		int page_count=0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		String sql=MessageFormat.format(sql0, "*"); 
		
		int p=0;
		if (page == 0 || page == 1) {
			p=0;
		} else {
			// For example, PAGE 9 with size 9 skips 9 rows.
			p=page;
		}
		sql = sql + " ORDER BY top desc ,create_time  DESC LIMIT " + p + "," + count+" " ;
		
		RecordSet recs=this.getSqlExecutor().executeRecordSet(sql, null);
		
		System.out.println("list的长度："+"===========："+recs.size());
		
		for(int j=0;j<recs.size();j++){
			//分割字符串获取图片路径url
			String content=recs.get(j).getString("CONTENT", "");
			
			String dateString=recs.get(j).getString("CREATE_TIME", "");
			 SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		        Date date = null ;  
		        try{  
		           date = form.parse(dateString) ;    
		        }catch(ParseException  e){  
		        	e.printStackTrace() ;  
		        }    
			 SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy");
			 String createTime = formatter.format(date);
			System.out.println("时间格式："+createTime);
			
			Pattern pattern = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)");
			Matcher m = pattern.matcher(content);
			String pic_img="";
			while(m.find()){
				pic_img=m.group();
				break;
			}
			String src1=pic_img.isEmpty()?"":pic_img.substring(4);
			String src=src1.replace("\"", "");
			recs.get(j).put("CREATE_TIME", createTime);
			recs.get(j).put("PIC_SRC", src);
		}
		
		Record out_rec=new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        // P becomes the offset of the next batch, and pageCount how many batches that offset
        // covers. Offset 9 with size 9 gives P 18 and pageCount 2; the first page gives P 9 and
        // pageCount 1.
        p=p+count;
        out_rec.put("P",p );
        int pageCount=0;
         pageCount=p/count;
         out_rec.put("pageCount",pageCount);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
		return out_rec;
	}
	/**
	 * Deletes a news row by primary key; returns true only when the helper reports success.
	 */
	@Override
	public boolean deleteWebNews(int id) {
		 ServiceResult result=this.deleteIdentity(t_mall_news.class,id);
		 return result.success();	
	}
	/**
	 * Upserts news from six request fields. A non-zero NEWS_ID updates that row. Otherwise a row
	 * is inserted with the current time, status 1 and top 0, so new items start unpinned.
	 */
	@Override
	public boolean saveWebNews(QueryParams qp) {
		boolean b=false;
        int id = 0;
		if(!qp.getString("NEWS_ID","").isEmpty())
		{
			id=(int)qp.getInt("NEWS_ID", 0);
		}
		Map<String, String> map = new HashMap<String, String>();
	    map.put(t_mall_news.fields.content, qp.getString("CONTENT", ""));
	    map.put(t_mall_news.fields.keyword, qp.getString("KEYWORD", ""));
	    map.put(t_mall_news.fields.source, qp.getString("SOURCE", ""));
	    map.put(t_mall_news.fields.title, qp.getString("TITLE", ""));
	    map.put(t_mall_news.fields.url, qp.getString("URL", ""));
	    map.put(t_mall_news.fields.author, qp.getString("AUTHOR", ""));
	   

	    if (id != 0) {
	    	map.put(t_mall_news.fields.newsId, Integer.toString(id));
		    b= this.updateIdentity(t_mall_news.class, id, map).success();
	    } else {
	        map.put(t_mall_news.fields.createTime, DateUtils.now());
	        map.put(t_mall_news.fields.status, "1");
	        map.put(t_mall_news.fields.top, "0");
	        b= this.insertIdentity(t_mall_news.class, map).success();
	    }
	    
	    return b;
	}
	@Override
	public Record getWebNews(int id) {
		return this.queryIdentity(t_mall_news.class, id);
	}
	/**
	 * Increments the read counter before reading, so the returned READCOUNT includes this view.
	 */
	@Override
	public Record getNews(int id) {
		String sql="update "+t_mall_news.tableName+" set readcount=readcount+1 where news_id="+id;
		this.getSqlExecutor().executeUpdate(sql);
		return this.queryIdentity(t_mall_news.class,id);
	}
	/**
	 * Pages published news (STATUS=1) newest first, with a default size of 50 and a fixed column
	 * list that leaves out CONTENT.
	 */
	@Override
	public Record getNewsList(QueryParams qp) {
		int page = 0;
		if(!qp.getString("PAGE","").equals(""))
		{
			page=(int)qp.getInt("PAGE",0);
		}
		
		int count=0;
		String c=qp.getString("COUNT","");
		if(!c.equals("")){
			count=(int)qp.getInt("COUNT",50);
		}
		else
		{
			count = 50;
		}
		
		String sql0="SELECT {0} FROM " + t_mall_news.tableName + "  WHERE STATUS=1 ";
		
		sql0 = sql0.replace("'", "''"); //特殊处理
		
		int rowNum=(int)this.getSqlExecutor().executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1"); 
		int page_count=0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}
		
		String sql=MessageFormat.format(sql0, "NEWS_ID,TITLE,CREATE_TIME,STATUS,SOURCE,NEWSTYPE,AUTHOR,KEYWORD,READCOUNT,URL"); 
		
		
		int p=0;
		if (page == 0 || page == 1) {
			p=0;
		} else {
			p=(page-1)*count;
		}
		sql = sql + " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count+" " ;
		
		RecordSet recs=this.getSqlExecutor().executeRecordSet(sql, null);
		
		Record out_rec=new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
		return out_rec;
	}
	/**
	 * Returns up to 10 published news rows as ids, titles and creation times, in whatever order
	 * the database yields, since the query has no ORDER BY.
	 */
	@Override
	public RecordSet getTopNews() {
		String sql0="SELECT NEWS_ID,TITLE,CREATE_TIME FROM " + t_mall_news.tableName + "  WHERE STATUS=1 LIMIT 0,10 ";
		return this.getSqlExecutor().executeRecordSet(sql0, null);
	}
}
