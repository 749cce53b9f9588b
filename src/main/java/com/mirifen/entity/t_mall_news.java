/*
 * Represents a row of t_mall_news as a serializable bean and produces SQL strings for that table
 * keyed on the integer NEWS_ID. The id goes into each statement unquoted, after String.valueOf
 * turns it into plain digits, while insert and update text from the caller is placed as is. Text
 * properties start empty; numeric and timestamp properties start null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * @description 商城文章信息表
 */
public class t_mall_news implements Serializable{

	/**
	 * Twelve columns in table order; the last, top, is lowercase unlike the rest, and the fields
	 * class keeps that spelling.
	 */
	public static String allFields="NEWS_ID,TITLE,CREATE_TIME,CONTENT,STATUS,SOURCE,NEWSTYPE,AUTHOR,KEYWORD,READCOUNT,URL,top";
	public static String primaryKey="NEWS_ID";
	public static String tableName="t_mall_news";

	/**
	 * No quotes surround the placeholder because NEWS_ID is numeric.
	 */
	private static String sqlExists="select 1 from t_mall_news where NEWS_ID={0}";
	private static String sql="select * from t_mall_news where NEWS_ID={0}";
	private static String updateSql="update t_mall_news set {1} where NEWS_ID={0}";
	private static String deleteSql="delete from t_mall_news where NEWS_ID={0}";
	private static String instertSql="insert into t_mall_news ({0}) values({1});";

	/**
	 * String.valueOf runs before formatting because MessageFormat would format an Integer with
	 * locale grouping, turning 12345 into 12,345 in many locales; as a string it gives where
	 * NEWS_ID=12345. A null id yields where NEWS_ID=null.
	 */
	public static String queryByIdentity(Integer NEWS_ID){
		return MessageFormat.format(sql,String.valueOf(NEWS_ID));
	}

	public static String existsByIdentity(Integer NEWS_ID){
		return MessageFormat.format(sqlExists,String.valueOf(NEWS_ID));
	}

	public static String deleteByIdentity(Integer NEWS_ID){
		return MessageFormat.format(deleteSql,String.valueOf(NEWS_ID));
	}

	/**
	 * updateParam follows set unchanged, so it must be a complete list such as
	 * STATUS=1,READCOUNT=5.
	 */
	public static String updateByIdentity(Integer NEWS_ID,String updateParam){
		return MessageFormat.format(updateSql,String.valueOf(NEWS_ID),updateParam);
	}

	/**
	 * Column list and values are inserted verbatim, so text values must already carry their own
	 * quotes.
	 */
	public static String insertByIdentity(String fileds, String values) { return MessageFormat.format(instertSql,fileds,values); }

	private Integer newsId  ; 
	public Integer getNewsId() { 
		return newsId;
	}
	public void setNewsId(Integer newsId) { 
		this.newsId = newsId;
	}
	private String title = ""  ; 
	public String getTitle() { 
		return title;
	}
	public void setTitle(String title) { 
		this.title = title;
	}
	/**
	 * createTime uses java.sql.Timestamp and has no default, so it stays null until set.
	 */
	private Timestamp createTime  ; 
	public Timestamp getCreateTime() { 
		return createTime;
	}
	public void setCreateTime(Timestamp createTime) { 
		this.createTime = createTime;
	}
	private String content = ""  ; 
	public String getContent() { 
		return content;
	}
	public void setContent(String content) { 
		this.content = content;
	}
	private Integer status  ; 
	public Integer getStatus() { 
		return status;
	}
	public void setStatus(Integer status) { 
		this.status = status;
	}
	private String source = ""  ; 
	public String getSource() { 
		return source;
	}
	public void setSource(String source) { 
		this.source = source;
	}
	private Integer newstype  ; 
	public Integer getNewstype() { 
		return newstype;
	}
	public void setNewstype(Integer newstype) { 
		this.newstype = newstype;
	}
	private String author = ""  ; 
	public String getAuthor() { 
		return author;
	}
	public void setAuthor(String author) { 
		this.author = author;
	}
	private String keyword = ""  ; 
	public String getKeyword() { 
		return keyword;
	}
	public void setKeyword(String keyword) { 
		this.keyword = keyword;
	}
	private Integer readcount  ; 
	public Integer getReadcount() { 
		return readcount;
	}
	public void setReadcount(Integer readcount) { 
		this.readcount = readcount;
	}
	private String url = ""  ; 
	public String getUrl() { 
		return url;
	}
	public void setUrl(String url) { 
		this.url = url;
	}
	private Integer top  ; 
	public Integer getTop() { 
		return top;
	}
	public void setTop(Integer top) { 
		this.top = top;
	}

	/**
	 * Gives the column name for each property; top maps to the lowercase column top.
	 */
	public static class fields {
		public static String newsId="NEWS_ID";
		public static String title="TITLE";
		public static String createTime="CREATE_TIME";
		public static String content="CONTENT";
		public static String status="STATUS";
		public static String source="SOURCE";
		public static String newstype="NEWSTYPE";
		public static String author="AUTHOR";
		public static String keyword="KEYWORD";
		public static String readcount="READCOUNT";
		public static String url="URL";
		public static String top="top";

	}
}
