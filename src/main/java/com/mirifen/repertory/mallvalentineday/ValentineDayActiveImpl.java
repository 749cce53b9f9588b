/*
 * Implements the server side of several marketing activities using SQL executors inherited from
 * the parent class, a shared cache, the WeChat customer-service and media APIs, and a message
 * queue. The activities are a question-and-answer matching game between an inviter and invitees,
 * voice recordings attached to orders, coupon issuing, a company "light-up" vote with threshold
 * notices, invitation tracking, and daily statistics for a packaging-customisation campaign.
 * Queries are built by string concatenation; lookups run on read executors, and writes and
 * transactions run on the extend executor. Cache keys serve as short-lived repeat guards and
 * send-once markers, so most push and coupon methods check a key before they act. The quiz flow
 * goes getNextQuestion → commitAnswer, then getInviteList → getList/getList4Other, which score
 * with getItemScore and getItemNum and then notify both sides.
 */
package com.mirifen.repertory.mallvalentineday;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_company;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.entity.t_mall_media_order;
import com.mirifen.repertory.mallactivestatistics.MallActiveWechatImpl;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.core.req.model.kfaccount.KfcustomSend;
import com.mirifen.weixinapi.core.req.model.kfaccount.MsgImage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxbase.wxmedia.JwMediaAPI;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxDwonload;
import com.mirifen.weixinapi.wxbase.wxmedia.model.WxUpload;
import com.mirifen.weixinapi.wxsendmsg.JwKfaccountAPI;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.map.HashedMap;

/**
 * Field notes: packCustomBDActiveNo is a pre-quoted, comma-separated list that the
 * ground-promotion statistics paste directly into SQL IN (...) clauses, so it must keep that
 * quoted-list form. packCustomBindActiveNo, packCustomBindCode and packCustomBindPage are single
 * values compared with = in the page-view and share statistics.
 */
public class ValentineDayActiveImpl extends MallActiveWechatImpl implements ValentineDayActiveLogic {
	/**推出包装定制活动，更新此数据****/
	private static final String packCustomBDActiveNo="'3152635818539427272','3139070367411255433','3120238890789629263','3120238763628716975','3120226057667709806','3120225986209115855','3112079063527524553'";
	/**推出包装定制活动，更新此数据****/
	private static final String packCustomBindActiveNo="3149572033313128771";
	/***推出包装定制活动****/
	private  static final String packCustomBindCode="5b017892b7a64e6e9721bd25af3e04fc";

	/***推出包装定制活动****/
	private  static final String packCustomBindPage="/active/qixi/index.html";
	/**
	 *
	 * 获取下一题 
	 * @param ctx
	 * @param qp
	 * @return
	 */
	@Override
	public BaseReponse<Record> getNextQuestion(Context ctx,QueryParams qp){
		// Response status values: a non-1 status from commitAnswer is passed through together with
		// its message. Status 5 means no question is left, and data carries the score. Status 1
		// means data carries the question and its ordered options. Status -1 means an exception,
		// for example a non-numeric classType.
		BaseReponse<Record> baseReponse=new BaseReponse<>();
		Record result=new Record();
		baseReponse.setData(result);
		String customerId=ctx.getUser_id();
		String classType=qp.getString("classType", "");
		String questionId=qp.getString("questionId", "");//回答的题目Id
		String answerId=qp.getString("answerId", "");//选中的备选项ID
		String inviteId=qp.getString("inviteId", "");
		try{
			// An answer is stored only when both ids are present, so a first call that carries
			// only classType goes straight to the question lookup.
			if(StringUtil.isNotEmpty(questionId) && StringUtil.isNotEmpty(answerId))	{
				Record record=commitAnswer(customerId, questionId, answerId,inviteId,ctx);
				// commitAnswer returns 1 when the answer is stored. A status of 0 (same answer
				// already stored), 2, 3 or 4 stops here, so the client sees why the answer was not
				// accepted.
				int status=Integer.valueOf(record.getString("status", "0"));
				log.info("答题记录状态:"+status);
				if(status!=1){
					baseReponse.setstatus(status);
					baseReponse.setmsg(record.getString("message"));
					return baseReponse;
				}
			}
			// The highest sequence the customer has answered within this class decides which
			// question comes next.
			String sql="SELECT max(ca.SEQUENCE) SEQUENCE from t_mall_customer_answer ca JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID "
					+ " where  ca.CUSTOMER_ID='"+customerId+"' and  q.CLASS="+Integer.valueOf(classType) ;
			log.info("查询答题记录顺序sql="+sql);
			Record temp=getSqlExecutor_Read().executeRecord(sql);
			
			// When the aggregate row is non-empty, the next question is the first one with a
			// larger sequence. Example: a customer who has answered up to 3 in a class with
			// sequences 1..5 gets question 4.
			if(temp.size()>0){
				sql="SELECT q.* from t_mall_questionnew q "
					+ " where q.CLASS="+classType+" and q.SEQUENCE>"+temp.getString("SEQUENCE","0")+" ORDER BY q.SEQUENCE LIMIT 1";
				log.info("查询答题下一题题目:sql="+sql);
				temp=getSqlExecutor_Read().executeRecord(sql);
				// When no question lies beyond the last answered one, the quiz is finished, so the
				// score from getScore is returned with status 5 instead of a question.
				if(temp.size()==0){
					baseReponse.setstatus(5);
					result.set("score", getScore(ctx, qp));
					return baseReponse;
				}
				result.set("question", temp);
				// Options are fetched by the question's ID and ordered by ORDERS, so the client
				// shows them in their configured order.
				sql="SELECT a.* from t_mall_answer a "
					+ " where a.QUESTION_ID='"+temp.getString("ID")+"' ORDER BY a.ORDERS ";
				log.info("查询答题下一题选项:sql="+sql);
				RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);
				result.set("answer", recordSet);
				baseReponse.setstatus(1);
				return baseReponse;
			}else{
				// The customer has no answer row in this class yet, so the quiz starts from the
				// lowest sequence.
				sql="SELECT q.* from t_mall_questionnew q "
					+ " where q.CLASS="+classType+" ORDER BY q.SEQUENCE LIMIT 1";
				log.info("查询第一题题目:sql="+sql);
				temp=getSqlExecutor_Read().executeRecord(sql);
				result.set("question", temp);
				sql="SELECT a.* from t_mall_answer a "
					+ " where a.QUESTION_ID='"+temp.getString("ID")+"' ORDER BY a.ORDERS ";
				log.info("查询第一题选项:sql="+sql);
				RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);
				result.set("answer", recordSet);
				baseReponse.setstatus(1);
				return baseReponse;
			}
		}catch (Exception e) {
			log.error("获取题目时,应用程序出错,"+e.getMessage());
			baseReponse.setstatus(-1);
			return baseReponse;
		}
	}
	
	/**
	 * 答题 
	 * @param customerId
	 * @param questionId
	 * @param answerId
	 * @param inviteId
	 * @param ctx
	 * @return
	 */
	private Record commitAnswer(String customerId,String questionId,String answerId,String inviteId,Context ctx){
		// Status codes: 2 means an unknown question, 3 means a question with no options, 0 means
		// the same customer, question and option are already stored, 1 means the answer was
		// stored, and 4 means the insert changed no row or an exception occurred.
		try{
			Record r=getSqlExecutor_Read().executeRecord("select ID,SEQUENCE,QUESTION from t_mall_questionnew where ID='"+questionId+"'",600);//查询题目是否存在
			if(r.size()==0){
				log.error("问题不存在,questionId="+questionId);
				return Record.of("status", 2,"message","");
			}
			Record answer=getSqlExecutor_Read().executeRecord("select ANSWER_ID,QUESTION_ID,ORDERS,ANSWER,DESCRIPTION from  t_mall_answer where QUESTION_ID='"+questionId+"'",600);
			if(answer.size()==0){
				log.error("答案不存在,QUESTION_ID="+questionId);
				return Record.of("status", 3,"message","");
			}
			// The duplicate check matches customer, question and chosen option together. Choosing
			// a different option for the same question therefore passes this check.
			if(exists("select 1 from t_mall_customer_answer where CUSTOMER_ID='"+customerId+"' and QUESTION_ID='"+escapeSql(questionId)+"' and ANSWER_ID='"+escapeSql(answerId)+"'")){
				log.error("题目已经了答过了,QUESTION_ID="+questionId+",ANSWER_ID="+answerId);
				return Record.of("status", 0,"message","");
			}
			
			// IS_SEND_CASHTICKET is filled from the chosen option's RIGHT_ANSWER by a sub-select.
			// getScore later sums this column to produce the quiz score.
			String sql="insert into t_mall_customer_answer(CUSTOMER_ID,QUESTION_ID,SEQUENCE,ANSWER_ID,CREATE_TIME,IS_SEND_CASHTICKET,INVITE_ID)"
					+ "values('"+customerId+"','"+escapeSql(questionId)+"',"+r.getInt("SEQUENCE")+",'"+escapeSql(answerId)+"',now(),"
					+ "(SELECT a.RIGHT_ANSWER from t_mall_answer a where a.ANSWER_ID='"+escapeSql(answerId)+"' LIMIT 1),'"+escapeSql(inviteId)+"')";
			log.info("写入答题记录:sql="+sql);
			if(getSqlExecutorExtend().executeUpdate(sql)>=1){
				log.info("邀请Id="+inviteId);	
				Record record=new Record();
				record.put("CUSTOMER_ID", ctx.getUser_id());
				record.put("HEAD_IMAGE_URL", ctx.getUser_Image());
				record.put("NICK_NAME", ctx.getUserName());
				record.put("ANSWER_ID", answerId);
				record.put("oppenId", ctx.getOpenId());
				//回答第一题或缓存不存在时重置该邀请的答题缓存
				if(SpyMemcachedUtil.getInstance().get(inviteId+":valentine:active")==null||r.getInt("SEQUENCE",0)==1){
					log.info("回答第"+r.getInt("SEQUENCE",0)+"题缓存清零");
					RecordSet records=new RecordSet();
					SpyMemcachedUtil.getInstance().put(inviteId+":valentine:active", records, 10*24*3600);
				}
				
				
				// The per-invite list is read back, extended with this answerer's id, avatar,
				// nickname, chosen option and openId, and stored again with a fresh 10-day expiry.
				RecordSet records=(RecordSet)SpyMemcachedUtil.getInstance().get(inviteId+":valentine:active");
				records.add(record);
				SpyMemcachedUtil.getInstance().put(inviteId+":valentine:active", records,10*24*3600);
				log.info("题目回答完毕:questionId="+questionId+",ANSWER_ID="+answerId);
				return Record.of("status", 1,"message","题目已经答了");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		log.error("答题失败questionId="+questionId+",ANSWER_ID="+answerId);
		return Record.of("status", 4,"message","");
	}
	/**
	 * 获取匹配列表 
	 */
	@Override
	public BaseReponse<Record> getInviteList(Context ctx,QueryParams qp){
		// Looks up who created the invite and picks the comparison direction. It returns the
		// sorted matches under data.list and then sends WeChat text notices. Status is 1 on
		// success and -1 on any exception.
		BaseReponse<Record> baseReponse=new BaseReponse<>();
		String inviteId=qp.getString("inviteId", "");
		String classType=qp.getString("classType", "0");
		String customerId=ctx.getUser_id();//当前登录的用户
		Record record=new Record();
		try{
			String sql="SELECT ai.CUSTOMER_ID from t_mall_active_invite ai where ai.INVITE_ID='"+escapeSql(inviteId)+"' LIMIT 1";//根据邀请码查询的邀请人
			Object object=getSqlExecutor_Read().executeScalar(sql);
			// A null scalar (unknown invite) becomes an empty inviter id, which sends the flow
			// into the other-person branch.
			String tempCustomerId=object==null?"":object.toString();
			List<Record> recordList=new ArrayList<>();
			// When the viewer created the invite, they are matched against everyone who answered
			// under it. Otherwise the viewer is matched only against the inviter's own answers.
			if(tempCustomerId.equals(customerId)){
				log.info("匹配所有被邀请人customerId="+customerId);
				recordList=getList(classType, customerId,inviteId);
			}else{
				log.info("匹配邀请人customerId="+tempCustomerId+",sql="+sql);
				recordList=getList4Other(classType, customerId,inviteId,tempCustomerId);
			}
			
			record.put("list", recordList);
			// Matched people are notified first. The viewer's own summary goes out only when their
			// openId has no marker in the cache; pushMessage2Self sets that marker after a
			// successful send, so the viewer gets it once while the marker remains.
			pushMessage(ctx, qp, recordList);
			if(SpyMemcachedUtil.getInstance().get(ctx.getOpenId())==null){
				pushMessage2Self(ctx, qp, recordList);
			}
			
			baseReponse.setstatus(1);
			baseReponse.setData(record);
		}catch(Exception e){
			baseReponse.setstatus(-1);
			log.error("错误消息:"+e.getMessage());
		}
		return baseReponse;
	}

	@Override
	public List<Record> getList4Other(String classType, String customerId, String inviteId, String inviteCustomerId){
		// Compares the viewer's answers with the inviter's latest answers in the class and returns
		// the rows that end with a positive score. The list is empty when the viewer has not
		// answered in this class.
		List<Record> recordList=new ArrayList<>();
		String sql="SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,ca.ANSWER_ID from t_mall_customer_answer ca  "
				+ "                     JOIN t_mall_customer c on c.CUSTOMER_ID=ca.CUSTOMER_ID "
				+ "                     JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID where ca.CUSTOMER_ID='"+customerId+"' and q.CLASS="+Integer.valueOf(classType);
		log.info("查询当前登录用户的答题记录,sql="+sql);
		RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);//查询当前用户的答题情况
		if(recordSet.size()>0){
			// The LIMIT uses getItemNum, so only the inviter's most recent round is compared: as
			// many rows as the class has questions, newest CUSTOMER_ANSWER_ID first.
			sql="SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,cc.ANSWER_ID,c.CHANNEL_CUSTOMER_ID oppenId FROM t_mall_customer_answer cc "
					+ "                   JOIN t_mall_customer c on c.CUSTOMER_ID=cc.CUSTOMER_ID   "
					+ "                   JOIN t_mall_questionnew q on q.ID=cc.QUESTION_ID "
					+ " where q.CLASS="+classType+"  "
					+ " and cc.CUSTOMER_ID='"+inviteCustomerId+"' "
					+ " ORDER BY cc.CUSTOMER_ANSWER_ID  desc LIMIT  "+getItemNum(Integer.valueOf(classType));
			log.info("查询邀请人的答题记录,sql="+sql);
			log.info("查看匹配邀请Id="+inviteId);	
			RecordSet recordSet2=new RecordSet();
			recordSet2=getSqlExecutor_Read().executeRecordSet(sql);//查询邀请人的答题情况
			Map<String,Record> list=new HashMap<>();
			Map<String,Float> listScore=new HashMap<>();
			// Scores are keyed by each row's CUSTOMER_ID field, read with an empty-string default,
			// and every key starts at 0.
			for(Record record2:recordSet2){
				listScore.put(record2.getString("CUSTOMER_ID", ""), 0f);
			}
			if(recordSet2.size()>0){
				
				// Each inviter row earns one item score for every viewer row with the same
				// ANSWER_ID. Example: with 4 questions each match adds 25, so 3 matches reach 75,
				// and SCORE becomes 74.99 after the 0.01 deduction (the float minus a double gives
				// a double).
				for(Record record2:recordSet2){
					for(Record record1:recordSet){
						if(record2.getString("ANSWER_ID","").equals(record1.getString("ANSWER_ID",""))){
							float temp2=listScore.get(record2.getString("CUSTOMER_ID", ""))+getItemScore(Integer.valueOf(classType));//当前分数+ 每题的比重
							listScore.put(record2.getString("CUSTOMER_ID", ""), temp2);
						}
					}
					// A row is stored only once its running total is positive. A later row with
					// the same key replaces the earlier one, so the surviving row carries the
					// highest running total reached for that key.
					if(listScore.get(record2.getString("CUSTOMER_ID", "")).floatValue()>0){
						record2.put("SCORE", listScore.get(record2.getString("CUSTOMER_ID", ""))-0.01);
						list.put(record2.getString("CUSTOMER_ID", ""), record2);
						log.info("匹配度:"+record2.getString("CUSTOMER_ID", "")+":"+(listScore.get(record2.getString("CUSTOMER_ID", ""))-0.01));
					}
				}
				
			}else{
				log.info("还没有答题记录,customerId="+customerId);
			}
			// The map's values become the result list, and SortByScore then arranges it by SCORE.
			Iterator iter = list.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key =(String)entry.getKey();
				Record record1 =(Record) entry.getValue();
				recordList.add(record1);
			} 
			Collections.sort(recordList, new SortByScore());
		}
		return recordList;
	}
	
	@Override
	public List<Record> getList(String classType, String customerId, String inviteId){
		List<Record> recordList=new ArrayList<>();
		// Variant for when the viewer is the inviter: every answer recorded under this invite in
		// the class is compared with the viewer's own answers and grouped by answering customer.
		String sql="SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,ca.ANSWER_ID from t_mall_customer_answer ca  "
				+ "                     JOIN t_mall_customer c on c.CUSTOMER_ID=ca.CUSTOMER_ID "
				+ "                     JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID where ca.CUSTOMER_ID='"+customerId+"' and q.CLASS="+Integer.valueOf(classType);
		log.info("查询当前用户的答题记录,sql="+sql);
		RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);//查询当前用户的答题情况
		if(recordSet.size()>0){
			// Ordering by customer, then newest first, keeps each customer's rows together. That
			// customer's running total is complete at their last row, which is the one the map
			// keeps.
			sql="SELECT c.NICK_NAME,c.HEAD_IMAGE_URL,ca.ANSWER_ID,ca.CUSTOMER_ID,c.CHANNEL_CUSTOMER_ID oppenId from "
					+ "                      t_mall_customer_answer ca "
					+ "                     JOIN t_mall_customer c on c.CUSTOMER_ID=ca.CUSTOMER_ID  "
					+ "                       JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID "
					+ "                      where ca.INVITE_ID='"+inviteId+"' "
					+ "                      and q.CLASS="+classType+" "
					+ "                      ORDER BY c.CUSTOMER_ID desc,ca.create_time desc ";
			log.info("查询和当前登录用户是同一个邀请人的答题记录,sql="+sql);
			log.info("查看匹配邀请Id="+inviteId);	
			RecordSet recordSet2=new RecordSet();
			recordSet2=getSqlExecutor_Read().executeRecordSet(sql);//查询其它用户的答题情况
			Map<String,Record> list=new HashMap<>();
			Map<String,Boolean> checkList=new HashMap<>();
			Map<String,Float> listScore=new HashMap<>();
			for(Record record2:recordSet2){
				listScore.put(record2.getString("CUSTOMER_ID", ""), 0f);
			}
			if(recordSet2.size()>0){
				for(Record record2:recordSet2){
					for(Record record1:recordSet){
						log.info("CUSTOMER_ID:"+record2.getString("CUSTOMER_ID", "")+",当前登录userId:"+customerId);
						// The viewer's own rows get SCORE 0 and skip every inner comparison. Their
						// total stays 0, so they never reach the result map.
						if(record2.getString("CUSTOMER_ID","").equals(customerId)){
							log.info("排除自己");
							record2.put("SCORE", 0L);
							continue;
						}
						if(record2.getString("ANSWER_ID","").equals(record1.getString("ANSWER_ID",""))){
							// Scoring matches getList4Other: each identical ANSWER_ID adds
							// getItemScore for the class. Example: 2 matches out of 5 questions
							// add 20 twice, giving 40 and then SCORE 39.99.
							float temp2=listScore.get(record2.getString("CUSTOMER_ID", ""))+getItemScore(Integer.valueOf(classType));//当前分数+ 每题的比重
							listScore.put(record2.getString("CUSTOMER_ID", ""), temp2);
						}
					}
					
					if(listScore.get(record2.getString("CUSTOMER_ID", "")).floatValue()>0){
						record2.put("SCORE", listScore.get(record2.getString("CUSTOMER_ID", ""))-0.01);
						list.put(record2.getString("CUSTOMER_ID", ""), record2);		
						log.info("匹配度:"+record2.getString("CUSTOMER_ID", "")+":"+(listScore.get(record2.getString("CUSTOMER_ID", ""))-0.01));
					}
				}
				
			}else{
				log.info("还没有答题记录,customerId="+customerId);
			}
			Iterator iter = list.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key =(String)entry.getKey();
				Record record1 =(Record) entry.getValue();
				recordList.add(record1);
			} 
			Collections.sort(recordList, new SortByScore());
		}
		return recordList;
	}
	/**
	 * 
	 * 给自己推送消息
	 * @param ctx
	 * @param qp
	 * @param recordList
	 */
	private void pushMessage2Self(Context ctx,QueryParams qp,List<Record> recordList){
		// Sends the viewer one text per match with the friend's nickname and SCORE, and turns the
		// closing sentence into a link to the share page. The link is built from server.web.host,
		// bindcode and inviteId. Any exception ends the loop and is only logged.
		String inviteId=qp.getString("inviteId", "");
		String bindCode=qp.getString("bindcode", "");
		String oppenId=ctx.getOpenId();
		try{
			for(Record record:recordList){
				// {0} takes the nickname and {1} the SCORE text. The later replace looks for the
				// exact closing phrase, so a change to the template's wording silently removes the
				// link.
				String content=MessageFormat.format("您的好友{0}和您的情人节匹配度为{1}%，快去撩Ta吧！分享给更多好友，看看你还能撩到谁？", record.getString("NICK_NAME", ""),record.getString("SCORE", "0"));
				content=content.replace("分享给更多好友，看看你还能撩到谁？", "<a href='https://"+GlobalConfig.get().getString("server.web.host")+"/active/act_valentine_day/friend.html?bindcode="+bindCode+"&inviteId="+inviteId+"'>分享给更多好友，看看你还能撩到谁？>>></a>");
				log.info("推送消息: "+content);
				ServiceResult serviceResult= JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), oppenId, content);
				if(!serviceResult.success()){
					log.error("给匹配人发送消息失败,oppenId"+oppenId+",inviteId="+inviteId);
				}else{
					log.info("给匹配的人:"+oppenId+"推送消息成功");
					// Storing the openId marker here is what makes getInviteList skip this method
					// on later calls for the same viewer.
					SpyMemcachedUtil.getInstance().put(oppenId, "send");
				}
			}
		
		}catch(Exception e){
			log.error("给匹配人推送消息时出错,oppenId:"+oppenId+",错误消息:"+e.getMessage());
		}
	
	}
	/**
	 * 给匹配列表中的答题人推送消息 
	 * @param ctx
	 * @param qp
	 * @param recordList
	 */
	private void pushMessage(Context ctx,QueryParams qp,List<Record> recordList){
		// Notifies each matched person of their score with the viewer. Anyone whose openId already
		// has a cache marker is skipped, and a successful send sets the marker, so each openId
		// gets at most one notice while the marker lasts. A failure is logged and the loop moves
		// on to the next person.
		String inviteId=qp.getString("inviteId", "");
		String bindCode=qp.getString("bindcode", "");
		for(Record record:recordList){
			if(SpyMemcachedUtil.getInstance().get(record.getString("oppenId", ""))==null){
				try{
					String content=MessageFormat.format("你和{0}的情人节匹配度为{1}%，快去撩Ta吧！分享给更多好友，看看你还能撩到谁？", ctx.getUserName(),record.getString("SCORE", "0"));
					content=content.replace("分享给更多好友，看看你还能撩到谁？", "<a href='http://"+GlobalConfig.get().getString("server.web.host")+"/active/act_valentine_day/friend.html?bindcode="+bindCode+"&inviteId="+inviteId+"'>分享给更多好友，看看你还能撩到谁？>>></a>");
					log.info("推送消息: "+content);
					ServiceResult serviceResult= JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), record.getString("oppenId", ""), content);
					if(!serviceResult.success()){
						log.error("给答题人发送消息失败,oppenId"+record.getString("oppenId", "")+",inviteId="+inviteId);
						continue;
					}else{
						log.error("给答题人发送消息成功,oppenId"+record.getString("oppenId", "")+",inviteId="+inviteId);
						SpyMemcachedUtil.getInstance().put(record.getString("oppenId", ""), "send");
					}
				}catch(Exception e){
					log.error("给帮忙好友推送消息时出错,oppenId:"+record.getString("oppenId", "")+",错误消息:"+e.getMessage());
				}
			}else{
				log.info("顾客已推送消息,不再发送,oppenId= "+record.getString("oppenId", ""));
			}
		}
	}
	
	/**
	 * 查询答题进度：2未开始，3答题中，4已答完(data为分数)  
	 */
	@Override
	public BaseReponse<String> checkIsJoin(Context ctx,QueryParams qp){
		// Returns status 2 when the customer has no answer in the class, 3 when the answer count
		// is below getItemNum, and 4 otherwise, with the score as data. Only NumberFormatException
		// is caught and mapped to -1, for example when classType is empty.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		String customerId=ctx.getUser_id();
		String classType=qp.getString("classType", "");
		try{
			String sql="SELECT count(*) num from t_mall_customer_answer ca JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID  where  ca.CUSTOMER_ID='"+customerId+"' and  q.CLASS="+Integer.valueOf(classType) ;
			log.info("查询答题情况记录,sql="+sql);
			// count(*) always yields a number, which is parsed back from its string form to
			// compare with the question count.
			int object=Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString());
			if(object==0){//还没有开始
				baseReponse.setstatus(2);
				baseReponse.setData("");
				return baseReponse;
			}
			// Example: with a highest sequence of 5 and 3 answers stored, 0<3<5 gives status 3; 5
			// or more answers give 4.
			if(object>0&&object<getItemNum(Integer.valueOf(classType))){//答题中
				baseReponse.setstatus(3);
				baseReponse.setData("");
				return baseReponse;
			}
			baseReponse.setstatus(4);//已经答完所有的题
			baseReponse.setData(String.valueOf(getScore(ctx, qp)));
		}catch (NumberFormatException e) {
			log.error("获取答题情况时出错,"+e.getMessage());
			baseReponse.setstatus(-1);
		}
		return baseReponse;
	}
	
	
	/**
	 * Treats the highest question sequence of the class as the question count. A query failure or
	 * a null result gives 0.
	 */
	private Integer getItemNum(Integer classType){
		Object object=null;
		String sql="";
		try {
			sql="SELECT max(q.SEQUENCE) SEQUENCE from t_mall_questionnew q where q.CLASS="+classType;
			object=getSqlExecutor_Read().executeScalar(sql,1200);
		} catch (Exception e1) {
			log.error("获取多少道题目出错:SELECT max(q.SEQUENCE) SEQUENCE from t_mall_questionnew q where q.CLASS="+classType);
		}
		return object==null?0:Integer.valueOf(object.toString());
	}
	
	/**
	 * Doubles backslashes and single quotes for use inside a quoted SQL literal. For example,
	 * O'Neil becomes O''Neil and a single backslash becomes two; null becomes an empty string.
	 */
	private static String escapeSql(String value){
		return value==null?"":value.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	/**
	 * 用户点击放优惠券  
	 */
	@Override
	public BaseReponse<String> sendCoupon(Context ctx,QueryParams qp){
		// Resolves the activity's bind code with getAcitveBindCodeInfo and issues that coupon to
		// the current user. Status is 1 on success and 2 when the issue fails or throws; when the
		// bind code lookup does not return status 1, the response comes back untouched.
		String customerId=ctx.getUser_id();
		BaseReponse<String> baseReponse=new BaseReponse<>();
		BaseReponse<Record> recordReponse=getAcitveBindCodeInfo(ctx,qp);
		if(recordReponse.getstatus()==1){
			String bindCode=recordReponse.getData().getString("BIND_CODE", "");
			try{
				ServiceResult serviceResult=GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode);
				if(!serviceResult.success()){
					log.info("答题活动 发放优惠券失败: customerId="+customerId+",bindCode="+bindCode);
					log.error("customerId="+ctx.getUser_id()+","+serviceResult.getFirstErrorMessage());
					baseReponse.setstatus(2);
					return baseReponse;
				}
				log.info("答题活动 发放优惠券成功: customerId="+customerId+",bindCode="+bindCode);
				baseReponse.setmsg("ok");	
				baseReponse.setstatus(1);		
				baseReponse.setData("");
				return baseReponse;
			}catch(Exception e){
				log.info("答题活动 发放优惠券失败: customerId="+customerId+",bindCode="+bindCode);
				log.error("答题活动发放优惠券失败 customerId=,bindCode="+bindCode+","+ctx.getUser_id()+",应用程序出错,错误消息:"+e.getMessage());
				baseReponse.setstatus(2);
				return baseReponse;
			}
		}
		return baseReponse;
	}
	@Override
	public void pushScriptMessage(String bindCode, String oppenId){
		
	}

	
	/**
	 * 获取邀请码  
	 * @param ctx
	 * @param qp
	 * @return 邀请码 
	 */
	@Override
	public BaseReponse<String> getInviteId(Context ctx,QueryParams qp){
		// Returns the invite id stored with any of the user's answers in the class and maps
		// checkIsJoin's progress into its own status. In progress (3) becomes 5, finished (4)
		// becomes 3, and any other progress leaves the status unset. No answer yet gives empty
		// data; an exception gives -1.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		BaseReponse<String> baseReponse2=new BaseReponse<>();
		try{
			String sql="SELECT cc.INVITE_ID from t_mall_customer_answer cc JOIN t_mall_questionnew q on q.ID=cc.QUESTION_ID where cc.CUSTOMER_ID='"+ctx.getUser_id()+"' and q.CLASS="+qp.getString("classType","0")+" LIMIT 1";
			Object object=getSqlExecutor_Read().executeScalar(sql);
			if(object!=null){
				baseReponse.setData(object.toString());
				baseReponse2=checkIsJoin(ctx,qp);
				if(baseReponse2.getstatus()==3)
					baseReponse.setstatus(5);
				if(baseReponse2.getstatus()==4)
					baseReponse.setstatus(3);
				return baseReponse;
			}
			baseReponse.setData("");
			log.info("首次开启活动:"+ctx.getUser_id());
		}catch (Exception e) {
			baseReponse.setstatus(-1);
			baseReponse.setData("");
		}
		return baseReponse;
	}
	/**
	 * 获取用户答题分数  
	 * @param ctx
	 * @param qp
	 * @return
	 */
	private long getScore(Context ctx,QueryParams qp){ 
		// The score is the sum of IS_SEND_CASHTICKET over the customer's answers in the class,
		// that is, the RIGHT_ANSWER values copied in by commitAnswer. Returns 0 when no row comes
		// back.
		String sql="SELECT sum(ca.IS_SEND_CASHTICKET) SCORE from t_mall_questionnew q "
				+ " JOIN t_mall_customer_answer ca on  ca.QUESTION_ID=q.ID JOIN t_mall_customer c on c.CUSTOMER_ID=ca.CUSTOMER_ID where q.CLASS="+qp.getString("classType", "")+""
						+ " and ca.CUSTOMER_ID='"+ctx.getUser_id()+"'" ;
		log.info("查询部分sql="+sql);
		Record temp=getSqlExecutor_Read().executeRecord(sql);
		if(temp.size()>0){
			return temp.getInt("SCORE",0);
		}
		return 0;
	}
	/**
	 * 活动bindcode
	 */
	@Override
	public String getAcitveBindCode(){
		// Returns whatever is cached under the fixed valentine bind-code key, or null when the key
		// is absent.
		if(SpyMemcachedUtil.getInstance().get("Active:bindcode:valentine")==null){
		}
		return (String)SpyMemcachedUtil.getInstance().get("Active:bindcode:valentine");
	}
	/**
	 * 答案分值  
	 * @param classType
	 * @return
	 */
	private float getItemScore(Integer classType){
		// Each question is worth 100 divided by getItemNum, truncated by int division and cached
		// per class for a day (86400 seconds). Example: 3 questions give 33 and 4 give 25. A zero
		// question count throws ArithmeticException; the fallback sets 25 and caches it.
		float result=25;
		try {
			if(SpyMemcachedUtil.getInstance().get("Active:Item:Score:"+classType)==null){
				String sql="SELECT max(q.SEQUENCE) SEQUENCE from t_mall_questionnew q where q.CLASS="+classType;
				result=100/getItemNum(classType);
				String temp=String.valueOf(result);
				// Keeps the text up to and including the dot, so 33.0 becomes "33.", which
				// Float.valueOf parses back as 33.0.
				if(temp.contains("."))
					temp=temp.substring(0, temp.indexOf(".")+1);
				log.info("每题所占比重:"+temp);
				SpyMemcachedUtil.getInstance().put("Active:Item:Score:"+classType, Float.valueOf(temp), 24*3600);
			}
			result=(Float)SpyMemcachedUtil.getInstance().get("Active:Item:Score:"+classType);
		} catch (Exception e) {
			log.error("获取题目选项比重失败,错误消息:"+e.getMessage());
			result=25;
			SpyMemcachedUtil.getInstance().put("Active:Item:Score:"+classType, result, 24*3600);
		}
		return result;
	}
	//排序  
	@SuppressWarnings("rawtypes")
	class SortByScore implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// Returns 1 when the first row's SCORE (read through getFloat0) is larger and 0
			// otherwise, never -1. Collections.sort arranges the match list using only these two
			// answers.
			Record s1 = (Record) o1;
			Record s2 = (Record) o2;
			if (s1.getFloat0("SCORE") > s2.getFloat0("SCORE"))
				return 1;
			return 0;
		}
	}
	
	
	@Override
	public BaseReponse<String> checkGroup(Record record){
		// Status is 1 when the order's BIND_CODE equals the TITLE of the keyword row for a fixed
		// activity keyword. It is 2 when the order has no bind code, the codes differ, or a query
		// throws.
		String sql="SELECT k.TITLE from t_mall_weixin_keyword k where k.KEYWORD='你说我听活动关键字'  LIMIT 1 ";
		BaseReponse<String> baseReponse=new BaseReponse<>();
		baseReponse.setstatus(2);
		baseReponse.setmsg("");
		String sql2="SELECT om.BIND_CODE from t_mall_order_main om where om.ORDER_MAIN_NO='"+record.getString("orderNo", "")+"'";
		String groupId=null;
		String temp;
		try{
			Record record1=getSqlExecutor_Read().executeRecord(sql2);
			if(StringUtil.isEmpty(record1.getString("BIND_CODE", "")))
				return baseReponse;
			temp=record1.getString("BIND_CODE");
			Object object=getSqlExecutor_Read().executeScalar(sql,600);
			groupId=object==null?"":object.toString();
			if(temp.equals(groupId))
				baseReponse.setstatus(1);
			
		}catch(Exception e){
			log.info("查找订单套装出错,错误消息:"+e.getMessage()+",sql="+sql);
		}
		return baseReponse;
	}
	
	@Override
	public RecordSet getProductDetail(String order, int picType) {
		// Lists product pictures for the grouped products of an order, filtered by picture type.
		// Each row gains pic_url, built from PIC_ADDR plus "." plus EXP_NAME (abc and jpg give
		// abc.jpg) and passed to ImageMerge.getProductImageServerPath.
		String sql="SELECT i.PIC_NAME,i.PIC_ADDR,i.EXP_NAME,PIC_TYPE from t_mall_order_product p \n"
				+ "JOIN t_sys_product_pic i on i.PRO_ID=p.GROUP_ID \n"
				+ "where p.ORDER_MAIN_NO='"+order+"' and i.PIC_TYPE="+picType;
		RecordSet recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql,300);
		for(Record item:recordSet){
			item.put("pic_url", ImageMerge.getProductImageServerPath(item.getString("PIC_ADDR","")+"."+item.getString("EXP_NAME","")));
		}
		return recordSet;
	}
	
	
	/**
	 * 马上录制
	 */
	@Override
	public BaseReponse<String> saveMedia(t_mall_media_order mediaOrder){
		// Upserts the order's WeChat media id. When a row for the order exists, MEDIA_ID is
		// updated; otherwise a new row is inserted with the consignee phone filled in by
		// setMediaOrder. Status is 1 when a row was written and 0 otherwise or on exception.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		baseReponse.setstatus(0);
		setMediaOrder(mediaOrder);//补充收货人电话和创建时间
		try{
		String sql="SELECT count(*) from t_mall_media_order om where om.ORDER_MAIN_NO='"+mediaOrder.getOrderMainNo()+"' " ;
		if(Integer.valueOf(getSqlExecutor_Read().executeScalar(sql).toString())>=1){				
			sql="UPDATE t_mall_media_order "
					+ "SET MEDIA_ID =  '"+mediaOrder.getMediaId()+"', UPDATE_TIME = now() "
					+ "WHERE ORDER_MAIN_NO = '"+mediaOrder.getOrderMainNo()+"' ";
			Boolean temp=getSqlExecutorExtend().executeUpdate(sql)>=1;
			if(temp){
				baseReponse.setstatus(1);
			}else{
				baseReponse.setstatus(0);
			}
		}else{
			sql=" INSERT INTO t_mall_media_order  \n "
					+ "		(ORDER_MAIN_NO,CREATE_TIME,MEDIA_ID,UPDATE_TIME,CONSIGNEE_PHONE,CUSTOMER_ID,STATUS,TYPE,BIND_CODE) \n"
					+ "		 VALUES \n "
					+ "		('"+mediaOrder.getOrderMainNo()+"',now(),'"+mediaOrder.getMediaId()+"',now(),'"+mediaOrder.getConsigneePhone()+"','"+mediaOrder.getCustomerId()+"',"+mediaOrder.getStatus()+","+mediaOrder.getType()+",'"+mediaOrder.getBindCode()+"') ";
			if(getSqlExecutorExtend().executeUpdate(sql)>=1){
				baseReponse.setstatus(1);
			}else{
				baseReponse.setstatus(0);
			}
		}
		if(baseReponse.getstatus()==1){
			// The download runs synchronously within this call and sets PATH for the order.
			// upLoadFile and getMediaFile later select rows by that column.
			downLoadMedia(mediaOrder.getMediaId(),mediaOrder.getOrderMainNo());
		}
		return baseReponse;
		}catch (Exception e) {
			log.error("保存录音失败,"+mediaOrder.toString()+",错误消息:"+e.getMessage());
			return baseReponse;
		}
	}
	
	private void setMediaOrder(t_mall_media_order mediaOrder){
		// Only orders with main STATUS 3 or higher are found. When none matches, the media order
		// keeps its own phone and creation time.
		String sql="SELECT om.ORDER_MAIN_NO,om.CUSTOMER_ID,o.CONSIGNEE_PHONE,om.BIND_CODE from t_mall_order_main om "
				+ "JOIN t_mall_order o on o.ORDER_MAIN_NO=om.ORDER_MAIN_NO where om.ORDER_MAIN_NO='"+mediaOrder.getOrderMainNo()+"' and om.`STATUS`>=3   limit 1" ;
		Record record=getSqlExecutor_Read().executeRecord(sql,600);
		if(record.size()>0){
			mediaOrder.setConsigneePhone(record.getString("CONSIGNEE_PHONE", ""));
			mediaOrder.setCreatetime(record.getString("CREATE_TIME", ""));
		}
	}
	
	private Record getRecordByOrderNo(t_mall_media_order mediaOrder){
		String sql="SELECT om.ORDER_MAIN_NO,om.CUSTOMER_ID,o.CONSIGNEE_PHONE,om.BIND_CODE from t_mall_order_main om "
				+ "JOIN t_mall_order o on o.ORDER_MAIN_NO=om.ORDER_MAIN_NO where om.ORDER_MAIN_NO='"+mediaOrder.getOrderMainNo()+"' limit 1" ;
		Record record=getSqlExecutor_Read().executeRecord(sql,600);
		return record;
	}
	
	/**
	 * 领取优惠券
	 */
	@Override
	public BaseReponse<String> sendCoupon(Record record){
		// Issues the coupon linked to an order's activity QR code, once per bindCode and orderNo;
		// the coupon bind code is the msg returned by getQrcode4Acode. Status is 1 on success
		// (COUPON_STATUS is then set to 1), 2 on failure or when already issued, and -1 on
		// exception.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		String customerId=record.getString("customerId", "");
		String bindCode=record.getString("bindCode", "");
		String orderNo=record.getString("orderNo","");
		try{
			// The guard key is stored for 5 days (5*24*3600 = 432000 seconds) before the coupon
			// call. A failed attempt therefore also blocks repeats through this method until the
			// key expires.
			if(SpyMemcachedUtil.getInstance().get(bindCode+":"+orderNo+":sendCoupon")==null){
				SpyMemcachedUtil.getInstance().put(bindCode+":"+orderNo+":sendCoupon", 1, 5*24*3600);
				//获取二维码
				BaseReponse<String> baseReponse1=getQrcode4Acode(record);
				ServiceResult serviceResult=GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, baseReponse1.getmsg());
				if(serviceResult.success()){
					log.info(" 发放优惠券成功: customerId="+customerId+",bindCode="+bindCode);
					baseReponse.setmsg("ok");	
					baseReponse.setstatus(1);		
					baseReponse.setData("");
					String sql="UPDATE t_mall_media_order SET COUPON_STATUS =  1 WHERE ORDER_MAIN_NO = '"+orderNo+"' ";
					log.info("修改优惠券领取状态:sql="+sql);
					// COUPON_STATUS=1 is what getRecordList and getRecordListByOrderNo report back
					// as "coupon taken" for the order.
					if(getSqlExecutorExtend().executeUpdate(sql)>=1){
						log.info("已设置订单号:"+orderNo+"，优惠券已领取");
					}else{
						log.info("订单号:"+orderNo+"，优惠券领取失败");
					}
					return baseReponse;
				}
				log.info(" 发放优惠券失败: customerId="+customerId+",bindCode="+bindCode);
				log.error("customerId="+customerId+","+serviceResult.getFirstErrorMessage());
				baseReponse.setstatus(2);
			}else{
				baseReponse.setstatus(2);
				log.info("订单号:"+orderNo+",优惠券已经发放了");
				baseReponse.setData("");
			}
		}catch(Exception e){
			log.info(" 发放优惠券失败: customerId="+customerId+",bindCode="+bindCode);
			log.error("发放优惠券失败 customerId=,bindCode="+bindCode+","+customerId+",应用程序出错,错误消息:"+e.getMessage());
			baseReponse.setstatus(-1);
		}
			return baseReponse;
	}
	
	
	@Override
	public ServiceResult sendCoupon4Com(Record record){
		// Issues the coupon directly with bindCode, once per bindCode and customer within 5
		// minutes (300 seconds). A guarded or throwing call returns the empty ServiceResult
		// created here.
		ServiceResult serviceResult=new ServiceResult();
		String customerId=record.getString("customerId", "");
		String bindCode=record.getString("bindCode", "");
		
		try{
			String key=bindCode+":"+customerId+":sendCoupon";
			if(SpyMemcachedUtil.getInstance().get(key)==null){
				SpyMemcachedUtil.getInstance().put(key, 1, 5*60);
				serviceResult=GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, bindCode);
				if(serviceResult.success()){
					log.info(" 发放优惠券成功: customerId="+customerId+",bindCode="+bindCode);
				}else{
					log.error("customerId="+customerId+","+serviceResult.getFirstErrorMessage());
				}
			}else{
				log.info("订单号:"+bindCode+",优惠券已经发放了");
			}
		}catch(Exception e){
			log.info(" 发放优惠券失败: customerId="+customerId+",bindCode="+bindCode);
			log.error("发放优惠券失败 customerId=,bindCode="+bindCode+","+customerId+",应用程序出错,错误消息:"+e.getMessage());
		}
			return serviceResult;
	}
	
	
	
	
	@Override
	public RecordSet getQrcodeBindCode(Record record){
		try{
			// Returns the bind codes of every QR code belonging to the activity whose own bind
			// code is given; returns an empty set on exception.
			String sql = "SELECT q.BIND_CODE from t_mall_active a JOIN t_mall_active_qrcode q on a.ACTIVE_NO=q.ACTIVE_NO \n"
								+ "where a.BIND_CODE='"+record.getString("bindCode", "")+"'\n";
			return getSqlExecutorExtend_Read().executeRecordSet(sql, 600);
		} catch (Exception e) {
			e.printStackTrace();
			return new RecordSet();
		}
	}
	
	private String getCouponAmount(String bindCode){
		String sql="SELECT  aq.BIND_CODE,cb.AMOUNT from t_mall_active a "
					+ "join t_mall_active_qrcode aq on aq.ACTIVE_NO=a.ACTIVE_NO "
					+ "INNER JOIN t_mall_active_cashticket acb on acb.BIND_CODE=aq.BIND_CODE "
					+ "INNER JOIN t_mall_cashticket_batch cb on cb.TICKET_BATCH_ID=acb.TICKET_BATCH_ID "
					+ "where a.BIND_CODE='"+bindCode+"' "
					+ "ORDER BY cb.AMOUNT desc "
					+ "limit 1";
		log.info("查询红包金额，sql="+sql);
		getSqlExecutor_Read().executeRecordSet(sql,86400);
		
		return "";
	}
	
	
	/**
	 * 通过订单编码获取二维码  
	 */
	@Override
	public BaseReponse<String> getQrcode4Acode(Record record){
		// Finds the newest QR code of an activity, either by the activity's bind code or, when
		// none is given, through the order's BIND_CODE. Data holds the image URL and msg holds the
		// QR code's bind code. Status is 1 when found and 2 otherwise.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		
		String sql="";
		if(StringUtil.isNotEmpty(record.getString("bindCode", ""))){
			sql="SELECT q.QRCODE_IMAGE_URL,q.BIND_CODE from t_mall_active a JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO "
					+ "where a.BIND_CODE='"+record.getString("bindCode", "")+"' ORDER BY q.CREATE_TIME desc LIMIT 1";
		}else{
			sql="SELECT q.QRCODE_IMAGE_URL,q.BIND_CODE from t_mall_active a JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO JOIN t_mall_order_main om on om.BIND_CODE=a.BIND_CODE "
					+ "where om.ORDER_MAIN_NO='"+record.getString("orderNo", "")+"' ORDER BY q.CREATE_TIME desc LIMIT 1 ";
		}
		baseReponse.setstatus(2);
		try{
			Record record1=getSqlExecutor_Read().executeRecord(sql);
			if(record1.size()>0){
				baseReponse.setstatus(1);
				baseReponse.setData(record1.getString("QRCODE_IMAGE_URL", ""));
				baseReponse.setmsg(record1.getString("BIND_CODE", ""));
			}
				
		}catch(Exception e){
			baseReponse.setstatus(2);
			baseReponse.setData("");
		}
		return baseReponse;
	}
	
	@Override
	public BaseReponse<RecordSet> getRecordList(Record record){
		BaseReponse<RecordSet> baseReponse=new BaseReponse<>();
		// Returns voice-message records for a consignee phone, newest first. The first query joins
		// orders on ORDER_MAIN_NO; only when it finds nothing does a second query join on
		// ORDER_NO. Status is 1 with rows, 2 without, and 0 on exception.
		String sql="SELECT c.NICK_NAME,mm.MEDIA_ID,mm.COUPON_STATUS,mm.ORDER_MAIN_NO,mm.UPDATE_TIME,mm.PATH,o.CONSIGNEE_PHONE,mm.ID from  t_mall_media_order mm \n "
					+ "JOIN t_mall_customer c on c.CUSTOMER_ID=mm.CUSTOMER_ID  JOIN t_mall_order o on o.ORDER_MAIN_NO=mm.ORDER_MAIN_NO where o.CONSIGNEE_PHONE='"+record.getString("phone", "")+"'  ORDER BY mm.ID desc  ";
		try{
			RecordSet recordSet= getSqlExecutor_Read().executeRecordSet(sql);
			if(recordSet.size()==0){//没有查到再按ORDER_NO关联查询
				sql="SELECT c.NICK_NAME,mm.MEDIA_ID,mm.COUPON_STATUS,mm.ORDER_MAIN_NO,mm.UPDATE_TIME,mm.PATH,o.CONSIGNEE_PHONE,mm.ID from  t_mall_media_order mm \n "
						+ "JOIN t_mall_customer c on c.CUSTOMER_ID=mm.CUSTOMER_ID  JOIN t_mall_order o on o.ORDER_NO=mm.ORDER_MAIN_NO where o.CONSIGNEE_PHONE='"+record.getString("phone", "")+"'  ORDER BY mm.ID desc  ";
				recordSet= getSqlExecutor_Read().executeRecordSet(sql);
				baseReponse.setData(recordSet);
				if(recordSet.size()>0){
					baseReponse.setstatus(1);
					return baseReponse;
				}
				baseReponse.setstatus(2);
				return baseReponse;
			}
			baseReponse.setmsg("");
			baseReponse.setData(recordSet);
			if(recordSet.size()>0){
				baseReponse.setstatus(1);
			}else{
				baseReponse.setstatus(2);
			}
		}catch(Exception e){
			baseReponse.setstatus(0);
		}
		return baseReponse;
	}
	
	
	@Override
	public BaseReponse<Record> getRecordListByOrderNo(Record record){
		BaseReponse<Record> baseReponse=new BaseReponse<>();
		// Returns the newest media row for one order, with the customer's nickname. Status is 1
		// when found, 2 when empty, and 0 on exception.
		String sql="SELECT c.NICK_NAME,mm.MEDIA_ID,mm.COUPON_STATUS,mm.ORDER_MAIN_NO,mm.UPDATE_TIME,mm.PATH,mm.ID from  t_mall_media_order mm \n "
					+ "JOIN t_mall_customer c on c.CUSTOMER_ID=mm.CUSTOMER_ID where  mm.ORDER_MAIN_NO='"+record.getString("orderNo", "")+"'  ORDER BY mm.ID desc limit 1 ";
		try{
			Record recordSet= getSqlExecutor_Read().executeRecord(sql);
			baseReponse.setmsg("");
			baseReponse.setData(recordSet);
			if(recordSet.size()>0){
				baseReponse.setstatus(1);
			}else{
				baseReponse.setstatus(2);
			}
		}catch(Exception e){
			baseReponse.setstatus(0);
		}
		return baseReponse;
	}

	/**
	 * 上传素材到微信  
	 */
	@Override
	public void upLoadFile(){
		// Re-uploads stored voice files whose PATH is set and whose UPDATE_TIME is at least two
		// days before DateUtils.date(). It writes the new MEDIA_ID and refreshes UPDATE_TIME, so
		// each row waits another two days before its next upload.
		log.info("开始上传素材:/home/appuser/web/resource/wechatdownload/");
		try {
			String sql="SELECT f.ID,f.ORDER_MAIN_NO,f.CUSTOMER_ID,f.MEDIA_ID,f.UPDATE_TIME,f.PATH from t_mall_media_order f"
					+ " where  f.PATH<>'' "
					+ "and f.UPDATE_TIME<=date_add('"+DateUtils.date()+"',interval -2 day) ";
			final RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);
			if(recordSet.size()>0){
				// A one-thread pool runs the upload loop away from the caller's thread. shutdown
				// only refuses new tasks, so the queued loop still completes after this method
				// returns.
				ExecutorService pool=Executors.newFixedThreadPool(1);
				pool.execute(new Runnable(){
					@Override
					public void run(){
						WxUpload wxUpload=null;
						String path;
						for(Record c:recordSet){
							try {
								path=c.getString("PATH", "");
								log.info("素材路径："+path);
								wxUpload=JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "voice", path);
								String id=c.getString("ID","");
								String mediaId=wxUpload==null?"":wxUpload.getMedia_id();
								// A null upload result or an empty media id leaves the row as it
								// is, so it matches again on the next run.
								if(StringUtil.isNotEmpty(mediaId)){
									String sql="UPDATE t_mall_media_order set MEDIA_ID='"+wxUpload.getMedia_id()+"',UPDATE_TIME=now() where ID="+c.getString("ID","0");
									if(getSqlExecutor().executeUpdate(sql)>0){
										log.info("素材更新成功,mediaId="+mediaId+" ID="+id);
									}else{
										log.error("素材更新失败,ORDER_MAIN_NO="+c.getString("ORDER_MAIN_NO")+" ID="+id);
									}
								}
							} catch (WexinReqException e) {
								log.error("上传录音失败:"+e.getMessage()+" "+c.getString("ORDER_MAIN_NO"));
							}
						}
					}
				});
				pool.shutdown();
			}
		} catch (Exception e) {
			log.debug("下载图片出错"+e.getMessage());
		}
	}
	
	
	@Override
	public void upLoadFile4Media(Record record) {
		// Uploads the stored file for a single order and writes back the returned media id. Only
		// WexinReqException is caught here.
		String sql="SELECT f.ID,f.ORDER_MAIN_NO,f.CUSTOMER_ID,f.MEDIA_ID,f.UPDATE_TIME,f.PATH from t_mall_media_order f"
					+ " where  f.ORDER_MAIN_NO='"+record.getString("orderNo", "")+"' limit 1";
		try {
			Record c=getSqlExecutor_Read().executeRecord(sql);
			WxUpload wxUpload=JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "voice", c.getString("PATH", ""));
			String id=c.getString("ID","");
			String mediaId=wxUpload==null?"":wxUpload.getMedia_id();
			 sql="UPDATE t_mall_media_order set MEDIA_ID='"+wxUpload.getMedia_id()+"',UPDATE_TIME=now() where ID="+c.getString("ID","");
			if(getSqlExecutor().executeUpdate(sql)>0){
				log.info("素材更新成功,mediaId="+mediaId+" ID="+id);
			}else{
				log.error("素材更新失败,mediaId="+mediaId+" ID="+id);
			}
		} catch (WexinReqException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 从微信服务器下载素材到本地服务器  
	 */
	@Override
	public void downLoadFile(){
		// Downloads the media of every row with an empty PATH into the dated poster storage
		// directory, where $date becomes today's yyyyMMdd, and records the full file path. The
		// work runs on a single-thread pool, as in upLoadFile.
		log.info("开始下载素材:/home/appuser/web/resource/wechatdownload/");
		try {
			final RecordSet recordSet=getMediaFile();
			if(recordSet.size()>0){
				ExecutorService pool=Executors.newFixedThreadPool(1);
				pool.execute(new Runnable(){
					@Override
					public void run(){
						WxDwonload wxDwonload=null;
						String path;
						for(Record c:recordSet){
							try {
								path = AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd"));
								wxDwonload=JwMediaAPI.downMedia(WeixinEntity.getAccessToken(), c.getString("MEDIA_ID"), path);
								path=path+wxDwonload.getFileName(); 
								log.info("下载的多媒体文件路径:"+path);
								String sql="UPDATE t_mall_media_order set PATH='"+path+"',UPDATE_TIME=now() where ID="+c.getString("ID","");
								if(getSqlExecutorExtend().executeUpdate(sql)>=1){
									log.error("素材下载状态修改成功,ORDER_MAIN_NO="+c.getString("ORDER_MAIN_NO"));
								}else{
									log.error("素材下载状态修改失败,ORDER_MAIN_NO="+c.getString("ORDER_MAIN_NO"));
								}
							} catch (WexinReqException e) {
								log.error("素材下载失败,ORDER_MAIN_NO="+c.getString("ORDER_MAIN_NO")+e.getMessage());
							}
						}
					}
				});
				pool.shutdown();
			}
		} catch (Exception e) {
			log.debug("下载图片出错"+e.getMessage());
		}
	}
	
	
	@Override
	public void downLoadMedia(String mediaId,String orderNo){
		try{
			// Downloads one media id into the local download directory and stores the resulting
			// full path, with a fresh UPDATE_TIME, on every media row of the order.
			String path ="/home/appuser/web/resource/wechatdownload/";
			WxDwonload wxDwonload=JwMediaAPI.downMedia(WeixinEntity.getAccessToken(), mediaId, path);
			path="/home/appuser/web/resource/wechatdownload/"+wxDwonload.getFileName(); 
			log.info("下载的多媒体文件路径:"+path);
			String sql="UPDATE t_mall_media_order set PATH='"+path+"',UPDATE_TIME=now() where ORDER_MAIN_NO='"+orderNo+"'";
			if(getSqlExecutorExtend().executeUpdate(sql)>=1){
				log.info("素材下载状态修改成功,ORDER_MAIN_NO="+orderNo);
			}else{
				log.error("素材下载状态修改失败,ORDER_MAIN_NO="+orderNo);
			}
		} catch (WexinReqException e) {
			e.printStackTrace();
		}
	}
	
	private RecordSet getMediaFile(){
		// Selects rows whose PATH is still empty, meaning their media has not been downloaded;
		// downLoadFile fills PATH for them.
		String sql="SELECT f.ID,f.ORDER_MAIN_NO,f.CUSTOMER_ID,f.MEDIA_ID from t_mall_media_order f where  f.PATH=''";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}
	
	
	@Override
	public BaseReponse<String> updateMedia(Record record){
		// Marks an order's recording as heard (STATUS 1). Once per bindCode and order, it also
		// sends the order's customer a text taken from the TITLE of a fixed activity's keyword.
		// The response is returned without status or data set.
		BaseReponse<String> baseReponse=new BaseReponse<>();
		String orderNo=record.getString("orderNo", "");
		String bindCode=record.getString("bindCode", "");
		String sql="SELECT k.TITLE,k.CONTENT from t_mall_active a JOIN t_mall_weixin_keyword k on k.ID=a.KEYWORD_ID where a.BIND_CODE='3119873053052656009'";
		String sql2="SELECT c.CHANNEL_CUSTOMER_ID from t_mall_media_order m join t_mall_customer c on m.CUSTOMER_ID=c.CUSTOMER_ID where m.ORDER_MAIN_NO='"+orderNo+"' limit 1";
		try{
			if(SpyMemcachedUtil.getInstance().get(bindCode+":IsSend:"+orderNo)==null){
				ServiceResult serviceResult=JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), 
						getSqlExecutor_Read().executeRecord(sql2).getString("CHANNEL_CUSTOMER_ID",""), 
						getSqlExecutor_Read().executeRecord(sql,600).getString("TITLE",""));
				if(serviceResult.success()){
					// The marker is stored only after a successful send, so a failed send is tried
					// again on the next call, while the status update below runs either way.
					SpyMemcachedUtil.getInstance().put(bindCode+":IsSend:"+orderNo, 1, 5*60*1000);
					log.info("消息推送成功");
				}else{
					log.info("消息推送失败");
				}
			}else{
				log.info("消息已经推送过了，不需要再推送");
			}
			sql="UPDATE t_mall_media_order SET STATUS = 1, UPDATE_TIME = now() WHERE ORDER_MAIN_NO = '"+orderNo+"' ";
			
			if(getSqlExecutorExtend().executeUpdate(sql)>=1){
				log.info("数据更新成功");
			}else{
				log.info("更新录音收听状态失败");
			}
			
		}catch(Exception e){
			log.info("更新素材推送消息 时出错"+e.getMessage());
		}
		return baseReponse;
	}
	
	@Override
	public void upLoadFile4Test() {
		// Uploads one fixed local file as voice media and discards the result.
		ServiceResult serviceResult=null;
		try {
			JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "voice", "D:/soft/1aznZK48wZaqr4XkXuXdRMlRLG5DE4QrtB1VYzap36c0_a2hwOjQTma19xNMicvV");
		} catch (WexinReqException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 获取在开通的地推城市
	 */
	@Override
	public List<String> getStackeCity(Record record){
		// Lists city names for activities of TJ_TYPE type (default 4), cached per bindCode for 300
		// seconds. Each name is the last "-"-separated segment of ACTIVE_NAME: A-B gives B, and a
		// name without "-" is kept whole.
		String key=record.getString("bindCode", "")+":cities";
		List<String> resultList=new ArrayList<>();
		try{
			if(SpyMemcachedUtil.getInstance().get(key)==null){
				String sql="SELECT a.ACTIVE_NAME from t_mall_active a where a.TJ_TYPE="+record.getString("type", "4");
				RecordSet recordSet=getSqlExecutor_Read().executeRecordSet(sql);
				for(Record item:recordSet){
					String[] arr=item.getString("ACTIVE_NAME","").split("-");
					resultList.add(arr[arr.length-1]);
				}
				SpyMemcachedUtil.getInstance().put(key, resultList, 300);
				return resultList;
			}
			resultList=(List)SpyMemcachedUtil.getInstance().get(key);
		}catch(Exception e){
			log.error("查询开通的地推城市出错,错误消息:"+e.getMessage());
		}
		return resultList;
	}
	
	/**
	 * 公司报名 
	 * @param company
	 * @return
	 */
	@Override
	public int addCompany(t_mall_company company){
		// Returns 2 when a company with the same name exists, the insert's affected-row count (1
		// when stored) otherwise, and 0 on exception.
		String sql="SELECT 1 from t_mall_company c where c.COM_NAME='"+company.getComname()+"'";
		try{
			if(exists(sql)){//已经报过名
				return 2;
			}
			sql="INSERT INTO t_mall_company\n"
				+ "  (COM_NAME,CONTACT,PHONE,CITY,CUSTOMER_ID,CREATE_TIME) \n"
				+ "  VALUES \n"
				+ "  ({0},{1},{2},{3},{4},now()) ";
			// The values are quoted before substitution. MessageFormat interprets quotes only in
			// the pattern, which has none, so the quoted arguments come out unchanged.
			sql=MessageFormat.format(sql, 
					"'"+company.getComname()+"'", 
					"'"+company.getContact()+"'", 
					"'"+company.getPhone()+"'",
					"'"+company.getCity()+"'", 
					"'"+company.getCustomerId()+"'");
			
			log.info("公司报名:"+sql);
			return (int)getSqlExecutorExtend().executeUpdate(sql);
		}catch(Exception e){
			log.error("保存出错,错误消息:"+e.getMessage());
		}
		return 0;
	}
	/**
	 * 搜索企业  
	 * @param record 含count(翻页数量)、page(页数)、cityName(城市名称)、name(企业名称)、customerId
	 * @return
	 */
	@Override
	public RecordSet searchCompany(Record record){
		// Paged company search by name fragment and city. It stores the unpaged total in
		// record.total, returns the page sorted by NUM descending, and marks the company this
		// customer lit with STATUS 1; the other rows have STATUS 2.
		RecordSet recordSet=new RecordSet();
		int count=(int)record.getInt("count");//翻页
		String sql ="SELECT {0} from t_mall_company p where 1=1 $1 ";
		String where="";
		String where2="";
		// 查询条件
		if (StringUtil.isNotEmpty(record.getString("name",""))) {
			where = where + " AND p.COM_NAME like '%" + escapeSql(record.getString("name","")) + "%' ";
        }
        // 条件 - 城市
		if (StringUtil.isNotEmpty(record.getString("cityName",""))) {
			where = where + " AND p.CITY='" + escapeSql(record.getString("cityName","")) + "' ";
			 where2 = where2 + " AND p.CITY='" + escapeSql(record.getString("cityName","")) + "' ";
        }
		
        // Single quotes are doubled because MessageFormat treats a quote as an escape, and
        // formatting turns '' back into ', so p.CITY='X' survives. A value escaped by escapeSql
        // goes from O'B to O''B to O''''B and back to O''B, which SQL reads as O'B.
        String sql_total = sql.replace("$1", where);
        sql_total = sql_total.replace("'", "''");
        log.info("sql=" + MessageFormat.format(sql_total, "count(1) as COUNT1"));
        int rowNum = (int)getSqlExecutor_Read().executeRecord(MessageFormat.format(sql_total, "count(1) as COUNT1")).getInt("COUNT1");
        record.put("total", rowNum);
        
        String col = " p.ID,p.COM_NAME, 2 STATUS ,p.NUM COUNT ";
        sql = sql.replace("$1", where);
        sql = sql.replace("'", "''");
        // Pages 0 and 1 start at offset 0, and page n starts at (n-1)*count. Example: page 3 with
        // count 10 gives LIMIT 20,10.
        int p=0;
        int page=(int)record.getInt("page");
        if(page!=0&&page!=1){
        	 p=(page-1)*count;
        }else{
        	 p=0;
        }
        
        sql=MessageFormat.format(sql, col)+"   ORDER BY p.NUM desc,p.ID   limit "+p+","+count;
        log.info("搜索企业：sql="+sql);
        recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql,30);
        //查询当前用户点亮的企业
        String sql2="  SELECT p.ID,p.COM_NAME,1 STATUS ,p.NUM COUNT \n"
			+ "from t_mall_company p JOIN t_mall_customer_company cc on\n"
			+ " cc.COM_ID=p.ID where cc.CUSTOMER_ID='"+record.getString("customerId","")+"'  limit 1";
        Record temp=getSqlExecutorExtend_Read().executeRecord(sql2);
        // When the customer has lit a company: if it is on this page, it gets STATUS 1. If it is
        // absent from page 1, it is appended to page 1. If it is found on a later page, it is
        // removed from that page.
        if(temp.size()>0){
        	boolean flag=true;
        	for(Record item:recordSet){
	        	if(item.getString("ID", "").equals(temp.getString("ID", ""))){
	        		item.put("STATUS", 1);
	        		flag=false;
	        		break;
	        	}
    		}
    		if(flag && page==1){
    			recordSet.add(temp);
    		}
    		
    		if(flag==false && page>1){
	        	Iterator<Record> iter = recordSet.iterator();              
	            while(iter.hasNext()){  
	                if(iter.next().getString("ID", "").equals(temp.getString("ID", ""))){  
	                    iter.remove();  
	                }  
	            }         
	         }
        	return recordSet;
        }
		return recordSet;
	}
	
	@Override
	public int praise(Record record){
		// Each customer may light one company, so any existing link row returns 2. Otherwise the
		// link insert and the NUM increment run in one transaction, returning 1 on success and 0
		// on failure or exception.
		int result=0;
		int comId=(int)record.getInt("com_id",0);
		String customerId=record.getString("customerId","");
		String bindCode=record.getString("bindCode","");
		List<String> sqllist=new ArrayList<>();
		Record oldRecord=getSqlExecutorExtend_Read().executeRecord("SELECT cc.COM_ID from t_mall_customer_company cc  where cc.CUSTOMER_ID='"+customerId+"' LIMIT 1");
		try{
			if(oldRecord.size()>0){//之前已经点赞过了
	    		return 2;
			}
	        sqllist.add(" INSERT INTO t_mall_customer_company  \n "
	        		+ "  (CUSTOMER_ID,COM_ID,BIND_CODE,CREATE_TIME)   \n "
	        		+ "  VALUES   \n "
	        		+ "  ('"+customerId+"',"+comId+",'"+bindCode+"',now()) ");
	        sqllist.add("UPDATE t_mall_company set NUM=NUM+1 where ID="+comId);
	        result=getSqlExecutorExtend().updateWithTrans(sqllist).success()?1:0;
		}catch(Exception e){
			log.info("点亮企业出错,错误消息:"+e.getMessage());
		}
	      
		return result;
	}
	
	@Override
	public void pushNewsMessage(Record record){
		// Sends a WeChat news message built from the media attached to the keyword of the
		// activity's QR code. A trailing slash is cut from the image base before IMAGE_URL is
		// appended, so a base ending in / plus /a.png yields a single slash.
		String sql="SELECT m.TITLE,m.DIGEST,m.IMAGE_URL,m.URL from t_mall_active a JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO\n"
				+ "JOIN t_mall_weixin_keyword k on k.ID=q.KEYWORD_ID\n "
				+ "JOIN t_mall_weixin_media m on m.MEDIA_ID=k.MEDIA_ID where a.BIND_CODE='"
				+record.getString("bindCode","")+"' limit 1";
		Record item=new Record();
		try{
			item=getSqlExecutorExtend_Read().executeRecord(sql,600);
			String url=ImageMerge.getImageResoure();
			if(url.endsWith("/"))
				url=url.substring(0,url.length()-1);
			String imageUrl=url+item.getString("IMAGE_URL","");
			ServiceResult serviceResult=JwMultiCustomerAPI.sendNews(WeixinEntity.getAccessToken(), record.getString("oppenId", "") , 
					 item.getString("TITLE"),item.getString("DIGEST"),item.getString("URL"), imageUrl);
			log.info(serviceResult.success()+" ");
		}catch(Exception e){
			log.error("推送图片消息出错,错误消息"+e.getMessage()+","
					+ record.getString("oppenId", "") +item.getString("TITLE","")+item.getString("DIGEST","")+item.getString("URL","")+"");
		}
		
	}
	
	private void pushMessage(int comId,Record record){
		// Queues a customer-message event carrying the company id and the record, for whatever
		// consumes pushCustomerMessage.
		Map<String,Object> detailmessageBody=new HashMap<>();
		detailmessageBody.put("comId", comId);
		detailmessageBody.put("Data", record);
		MessageQueue.getInstance().send(SensorsEventConstant.pushCustomerMessage, detailmessageBody);
		log.info("企业："+comId+"，已推送消息");
	}
	
	private void pushMessage(String bindCode,String oppenId,String content,int comId){
		// The dedupe key is bindCode, openId and company id joined. A value is stored for 30 days
		// whether the send succeeded (1) or failed (0), so each key gets one attempt in that
		// period.
		String key=bindCode+oppenId+comId;
		if(SpyMemcachedUtil.getInstance().get(key)==null){
			ServiceResult serviceResult=JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), 
					oppenId, content);
			if(serviceResult.success()){
				SpyMemcachedUtil.getInstance().put(key, 1, 30*24*3600);
				log.info("顾客："+oppenId+",成功解锁悦享免费早餐体验");
			}else{
				SpyMemcachedUtil.getInstance().put(key, 0, 30*24*3600);
				log.error("顾客："+oppenId+",通知失败,解锁悦享免费早餐体验"+serviceResult.getFirstErrorMessage());
			}
		}
		
	}
	
	private void pushMessage(String bindCode,String oppenId,String content,int comId,int type){
		// Same as the four-argument version with type appended to the key, so notices of different
		// types to one person for one company are tracked separately.
		String key=bindCode+oppenId+comId+type;
		if(SpyMemcachedUtil.getInstance().get(key)==null){
			ServiceResult serviceResult=JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), 
					oppenId, content);
			if(serviceResult.success()){
				SpyMemcachedUtil.getInstance().put(key, 1, 30*24*3600);
				log.info("顾客："+oppenId+",成功解锁悦享免费早餐体验");
			}else{
				SpyMemcachedUtil.getInstance().put(key, 0, 30*24*3600);
				log.error("顾客："+oppenId+",通知失败,解锁悦享免费早餐体验"+serviceResult.getFirstErrorMessage());
			}
		}
		
	}
	
	
	@Override
	public void pushMessage(Record currentRecord){
		// Sends light-up notices to everyone who lit company com_id, using the activity keyword
		// row from getActiveJoinCount as settings. CONTENT is the target count (default 50), TITLE
		// is the message template with {0} for the current NUM, and URL is a milestone count
		// (default "5").
		int comId=(int)currentRecord.getInt("com_id",0);//获取当前操作的企业Id
		String customerId=currentRecord.getString("customerId","");
		String bindCode=currentRecord.getString("bindCode","");
		Record temp=getActiveJoinCount(bindCode);//获取参加活动数量条件
		String sql="SELECT p.NUM from t_mall_company p     where  p.ID="+comId;
		
		Record temp1=getSqlExecutor_Read().executeRecord(sql);//企业点亮数量
		// Once NUM reaches the target, every supporter is told. Example: NUM 52 with CONTENT 50
		// sends TITLE formatted with 52. The send loop runs on its own single-thread pool, and the
		// cache key in pushMessage stops repeats per person.
		if(temp1.getInt("NUM")>=temp.getInt("CONTENT",50)){//达到活动要求的点亮数量
			try{
				String content=temp.getString("TITLE","");
				final String content2=MessageFormat.format(content, temp1.getString("NUM"));//点亮企业通知文案
				String sql2="SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer_company cc JOIN t_mall_customer c on c.CUSTOMER_ID=cc.CUSTOMER_ID\n"
						+ " where cc.COM_ID="+comId;
				log.info("查询这个企业点亮的用户:"+sql2);
				final RecordSet records=getSqlExecutor_Read().executeRecordSet(sql2);

				ExecutorService pool=Executors.newFixedThreadPool(1);
				pool.execute(new Runnable(){
					@Override
					public void run(){
						for(Record item:records){
							pushMessage(bindCode, item.getString("CHANNEL_CUSTOMER_ID","") , content2, comId);
						}
					}
				});
				pool.shutdown();
			}catch(Exception e){
				log.debug(e.getMessage());
			}
			
		}
		
	
		// The milestone notice fires only when NUM's text equals URL exactly, for example NUM 5
		// with URL 5. Its text shows the current count and the target twice, and type 5 keeps its
		// dedupe keys apart from the target notice.
		if(temp.getString("URL", "5").equals(temp1.getString("NUM"))){
			try{
				String content="加油！现在已经点亮了{0}个爱心了，满{1}个爱心就可以全公司一起吃悦享了，悦享的小伙伴会和HR一对一确认公司有多少人，有多少人就送多少份噢，不是只有{2}份噢";
				String content2=MessageFormat.format(content, temp1.getString("NUM"),temp.getString("CONTENT"),temp.getString("CONTENT"));//点亮企业通知文案
				String sql2="SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer_company cc JOIN t_mall_customer c on c.CUSTOMER_ID=cc.CUSTOMER_ID\n"
						+ " where cc.COM_ID="+comId;
				log.info("查询这五个企业点亮的用户:"+sql2);
				final RecordSet records=getSqlExecutor_Read().executeRecordSet(sql2);

				ExecutorService pool=Executors.newFixedThreadPool(1);
				pool.execute(new Runnable(){
					@Override
					public void run(){
						for(Record item:records){
							pushMessage(bindCode, item.getString("CHANNEL_CUSTOMER_ID","") , content2, comId,5);
						}
					}
				});
				pool.shutdown();
			}catch(Exception e){
				log.debug(e.getMessage());
			}
			
		}
	}
	
	
	/**
	 *  企业列表查询  
	 * @param record 含count(翻页数量)、page(页数)、cityName、name、phone、contact、num 查询条件
	 * @return
	 */
	@Override
	public Record getCompanyList(Record record){
		// Admin paged company list, filtered by name fragment, city, phone, contact and minimum
		// NUM. It returns ROWS_COUNT, PAGE_COUNT, CURRENT_PAGE (1 for page 0 or 1), PAGE_SIZE and
		// DATAS, using the same quote doubling and offset rules as searchCompany.
		RecordSet recordSet=new RecordSet();
		int count=(int)record.getInt("count");//翻页
		String sql ="SELECT {0} from t_mall_company p where 1=1 $1 ";
		String where="";
		// 查询条件
		if (StringUtil.isNotEmpty(record.getString("name",""))) {
			where = where + " AND p.COM_NAME like '%" + record.getString("name","") + "%' ";
        }
        // 条件 - 城市
		if (StringUtil.isNotEmpty(record.getString("cityName",""))) {
			where = where + " AND p.CITY='" + record.getString("cityName","") + "' ";
        }
		
		// 条件 - 手机号码
		if (StringUtil.isNotEmpty(record.getString("phone",""))) {
			where = where + " AND p.PHONE='" + record.getString("phone","") + "' ";
        }
		
		// 条件 - 联系人
		if (StringUtil.isNotEmpty(record.getString("contact",""))) {
			where = where + " AND p.CONTACT='" + record.getString("contact","") + "' ";
        }
		// 条件 - 点亮数量
		if (StringUtil.isNotEmpty(record.getString("num",""))) {
			where = where + " AND p.NUM>="+ record.getString("num","") + " ";
        }
        String sql_total = sql.replace("$1", where);
        sql_total = sql_total.replace("'", "''");
        log.info("sql=" + MessageFormat.format(sql_total, "count(1) as COUNT1"));
        int rowNum = (int)getSqlExecutor_Read().executeRecord(MessageFormat.format(sql_total, "count(1) as COUNT1")).getInt("COUNT1");
        int page_count = 0;
        // The page count is the ceiling of rows over page size. Example: 25 rows with count 10
        // give 2 full pages plus one, so 3; 0 rows give 0.
        if (rowNum > 0) {
            if(rowNum % count == 0){
            	page_count = rowNum / count;
            }else{
            	page_count = rowNum / count + 1;
            }
        }
        record.put("total", rowNum);
        
        String col = "   p.COM_NAME,p.ID,p.CONTACT,p.PHONE,p.CITY,p.CREATE_TIME,p.NUM    ";
        sql = sql.replace("$1", where);
        sql = sql.replace("'", "''");
        int p=0;
        int page=(int)record.getInt("page");
        if(page!=0&&page!=1){
        	 p=(page-1)*count;
        }else{
        	 p=0;
        }
        
        sql=MessageFormat.format(sql, col)+"   ORDER BY p.NUM desc, p.ID desc  limit "+p+","+count;
        log.info("搜索企业：sql="+sql);
        recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql);
        Record out_rec=new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if(page!=0&&page!=1){
			out_rec.put("CURRENT_PAGE", page);
		}else{
			out_rec.put("CURRENT_PAGE", 1);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", recordSet);   
		return out_rec;
	}
	
	
	
	@Override
	public boolean updateCompanyInfo(Record record){
		// Overwrites the name, contact and phone of the company with the given ID; returns true
		// when at least one row changed.
		String sql=" UPDATE t_mall_company\n"
				+ "		 SET \n"
				+ "			 COM_NAME = '"+record.getString("name","")+"',\n"
				+ "			 CONTACT = '"+record.getString("contact","")+"',\n"
				+ "			 PHONE =  '"+record.getString("phone", "")+"' \n"
				+ "		 WHERE ID = "+record.getString("ID","0");
		return getSqlExecutorExtend().executeUpdate(sql)>=1;
	}
	
	
	@Override
	public void pushMessage4Once(){
	}

	private Record getActiveJoinCount(String bindCode){
		// Fetches the keyword row linked to the activity. Its CONTENT, TITLE and URL fields act as
		// the notification settings read by pushMessage(Record).
		String sql="SELECT k.CONTENT,k.TITLE,k.KEYWORD,k.URL from t_mall_active a JOIN t_mall_weixin_keyword k on k.ID=a.KEYWORD_ID where a.BIND_CODE='"
				+ bindCode+"' limit 1  ";
		return getSqlExecutorExtend_Read().executeRecord(sql,300);
	}

	@Override
	public int saveOrderMessage(Record record) {
		// Stores a buyer's message for a packaging-customisation order. It returns 3 when the main
		// order is outside status 3 to 19, 4 when chekckActiveOrder rejects it, and 2 when a
		// sub-order in status 3 to 5 exists. Otherwise it runs the writes in one transaction and
		// returns 1 or 0.
		int status=0;
		//检查订单是否合法
		String sql="SELECT count(1) from t_mall_order_main om "
				+ " where om.ORDER_MAIN_NO='"+record.getString("orderNo","")+"' "
						+ "  and om.`STATUS`>=3  and om.`STATUS`<20 ";
		if(!exists(sql)){
			return 3;//订单状态不正确
		}
		//检查是否是包装定制套装
		if(!chekckActiveOrder(record))
			return 4;//非此活动套装
		
		//检查是否已经提交了
		sql="SELECT count(1) from t_mall_order om "
				+ " where om.ORDER_MAIN_NO='"+record.getString("orderNo","")+"' "
						+ "  and om.`STATUS`>=3  and om.`STATUS`<6   ";
		if(exists(sql))
			return 2;//已经反应过了
		
		List<String> sqlList=new ArrayList<>();
		
		// ASCII and full-width colons are removed from nickname and message, so the full-width
		// colon plus colon written between them stays the only separator in REMARK.
		String orderDeliverSql="UPDATE t_mall_order set REMARK='"+escapeSql(record.getString("nickName", "").replace(":", "").replace("：", ""))+"：:"+escapeSql(record.getString("message", "").replace(":", "").replace("：", ""))+"'  where ORDER_MAIN_NO='"+record.getString("orderNo","")+"' and `STATUS`>=3  and `STATUS`<6 ";//订单备注中写入反馈信息
		sqlList.add(orderDeliverSql);
		//订单活动留言备注
		
		sql="SELECT count(1) from t_mall_order_active_message m where m.ORDER_MAIN_NO='"+record.getString("orderNo", "")+"'";
		// An existing message row for the order is overwritten; otherwise one is inserted, so each
		// order keeps a single message row.
		if(exists(sql)){
			sql="UPDATE t_mall_order_active_message set NICK_NAME='"+escapeSql(record.getString("nickName", "").replace(":","").replace("：",""))+"：', MESSAGE_INFO='"+escapeSql(record.getString("message", "").replace(":", "").replace("：", ""))+"'  where ORDER_MAIN_NO='"+record.getString("orderNo","")+"'";
			sqlList.add(sql);
		}else{
			sql="INSERT INTO t_mall_order_active_message  "
					+ "  (ORDER_MAIN_NO,NICK_NAME,MESSAGE_INFO,CUSTOMER_ID,BIND_CODE)  "
					+ "  VALUES   "
					+ "  ('"+escapeSql(record.getString("orderNo",""))+"','"+escapeSql(record.getString("nickName", "").replace(":","").replace("：",""))+"：','"+escapeSql(record.getString("message", ""))+"','"+escapeSql(record.getString("customerId", ""))+"','"+escapeSql(record.getString("bindcode", ""))+"') ";
			sqlList.add(sql);
		}
		
		ServiceResult serviceResult=getSqlExecutorExtend().updateWithTrans(sqlList);
		status=serviceResult.success()?1:0;
		
		return status;
	}
	
	/**
	 * 检查订单是否是包装定制套装
	 * @param record
	 * @return
	 */
	private boolean chekckActiveOrder(Record record){
		// Takes the group id of a group-type-2 product in the order and accepts the order when
		// that id occurs anywhere in the dictionary text from getGroupId. This is a substring
		// test, so any id found inside the stored text passes.
		String sql="SELECT ogp.GROUP_ID from t_mall_order_product ogp where ogp.ORDER_MAIN_NO='"+record.getString("orderNo", "")+"' and ogp.GROUP_TYPE=2 ";
		String groupId=getSqlExecutorExtend_Read().executeRecord(sql).getString("GROUP_ID","");
		if(StringUtil.isNotEmpty(groupId)&&getGroupId().indexOf(groupId)!=-1)
			return true;
		return false;
	}
	
	private String getGroupId(){
		// Returns the first dictionary name under the packaging-set dictionary type, or an empty
		// string when there is none; an empty text makes chekckActiveOrder reject every order.
		String sql="SELECT d.DICTIONARY_NAME from t_mall_dictionary d "
				+ " JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID "
				+ " where t.TYPE_NAME='包装定制套装' LIMIT 1 ";
		Record record=getSqlExecutorExtend_Read().executeRecord(sql,600);
		return record.size()>=1?record.getString("DICTIONARY_NAME",""):"";
	}

	@Override
	public String getBindCodeByOrderNo(String orderNo) {
		// Returns the bind code saved with the order's message by saveOrderMessage, or an empty
		// string.
		String sql="SELECT m.BIND_CODE from t_mall_order_active_message m where m.ORDER_MAIN_NO='"+orderNo+"' limit 1 ";
		return getSqlExecutorExtend_Read().executeRecord(sql).getString("BIND_CODE","");
	}

	@Override
	public Record getShareParam4Acitve(Record paraRecord) {
		Record result=new Record();
		// Builds share settings (author, title, digest, URL and full image URL) from the media
		// attached to the QR code's SHARE_MEDIA. Returns an empty record, with an error logged,
		// when none is configured.
		String sql="SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE,wm.URL from t_mall_active_qrcode q "
				+ " join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID "
				+ "  where q.BIND_CODE='"+paraRecord.getString("bindcode","")+"'"
						+ " LIMIT 1";
		//传递二维码bindCode
		Record record=getSqlExecutor_Read().executeRecord(sql,300);
		if(record.size()>0){
			result.put("AUTHOR", record.getString("AUTHOR"));
			result.put("TITLE", record.getString("TITLE"));
			result.put("DIGEST", record.getString("DIGEST"));
			result.put("URL", record.getString("URL"));
			result.put("IMAGE_URL",ImageMerge.getImageResoure(record.getString("IMAGE_URL","")));
		}else{
			log.error("查询分享参数出错,sql="+sql);
		}
		return result;
	}
	
	@Override
	public Record getShareParam(String bindCode) {
		Record result=new Record();
		// Like getShareParam4Acitve, but takes the newest QR code with a non-empty SHARE_MEDIA and
		// swallows query errors, returning an empty record.
		String sql="SELECT wm.AUTHOR,wm.CONTENT,wm.DIGEST,wm.IMAGE_URL,wm.MEDIA_ID,wm.TITLE,wm.URL  from t_mall_active_qrcode q join t_mall_weixin_media wm on q.SHARE_MEDIA=wm.MEDIA_ID   "
						+ "where q.BIND_CODE='"+bindCode+"'  and q.SHARE_MEDIA is not null and q.SHARE_MEDIA<>''  order by q.ACTIVE_QRCODE_ID desc LIMIT 1 ";
		//传递二维码bindCode
		try{
			Record record=getSqlExecutor_Read().executeRecord(sql,600);
			if(record.size()>0){
				result.put("AUTHOR", record.getString("AUTHOR"));
				result.put("TITLE", record.getString("TITLE"));
				result.put("DIGEST", record.getString("DIGEST"));
				result.put("URL", record.getString("URL"));
				result.put("IMAGE_URL", ImageMerge.getImageResoure(record.getString("IMAGE_URL")));
			}else{
				log.error("活动分享参数没有设置,sql="+sql);
			}
		}catch(Exception e){
			log.error("获取活动分享信息出错"+sql);
		}
		return result;
	}
	
	@Override
	public String getBindCodeByAcode(String bindCode) {
		// Maps an activity bind code to the bind code of its newest QR code that has share media,
		// or to an empty string.
		return getSqlExecutorExtend_Read().executeRecord(
				" SELECT q.BIND_CODE from t_mall_active a JOIN t_mall_active_qrcode q on a.ACTIVE_NO=q.ACTIVE_NO "
				+ " where a.BIND_CODE='"+bindCode+"'"
						+ " and q.SHARE_MEDIA is not null and q.SHARE_MEDIA<>'' "
						+ " ORDER BY q.ACTIVE_QRCODE_ID desc  LIMIT 1",
						600).getString("BIND_CODE","");
	}

	@Override
	public String getInviteId(Record record) {
		// Returns the customer's invite id for the activity and creates one when absent. A
		// generated id is inserted with zeroed counters and ACTIVE_TYPE 54; an empty string comes
		// back if the insert changes no row.
		String inviteId1="";
		String sql="SELECT ai.INVITE_ID from t_mall_active_invite ai  "
				+ " where ai.CUSTOMER_ID='"+record.getString("customerId", "")+"' "
						+ "  and ai.ACTIVE_NO='"+record.getString("activeNo", "")+"'";
		Record result=getSqlExecutorExtend_Read().executeRecord(sql);
		
		inviteId1=result.getString("INVITE_ID","");
		if(StringUtil.isEmpty(inviteId1)){
			inviteId1=String.valueOf(RandomUtils.generateId());
			String sql1="insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,"
					+ "ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,"
					+ "BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) "
					+ "values('"+inviteId1+"','"+record.getString("activeNo", "")+"',0,'"+record.getString("bindcode", "")+"','"+record.getString("customerId","")+"',"
							+ "0,0,0,'"+DateUtils.now()+"',0,54,0)";
			
			return getSqlExecutorExtend().executeUpdate(sql1)>=1?inviteId1:"";
		}
		return inviteId1;
	}

	@Override
	public BaseReponse<String> recordInvited(Record record){
        // Records or confirms an invitation. inviteIdStatus 0 inserts a pending detail row for the
        // invited customer unless one with status 0 exists. Status 1 moves the pending row to
        // status 1 with the order number. Any other value changes nothing, and the response stays
        // at status 0.
        String customerId = record.getString("customerId");
        String source = record.getString("source", "");
        String bindCode = record.getString("bindcode", "");
        String inviteId = record.getString("inviteId", "");
        String inviteIdStatus = record.getString("inviteIdStatus", "0");
        log.info(record.toString());
        BaseReponse<String> baseReponse = new BaseReponse<>();
        baseReponse.setstatus(0);
        // A 2-minute (120-second) cache key over bindcode, invite, customer and status drops
        // repeated calls before any database work.
        final String key = bindCode+":recordInvited:"+inviteId+":"+customerId+":"+inviteIdStatus;
        if(SpyMemcachedUtil.getInstance().get(key)!=null)
            return baseReponse;
        SpyMemcachedUtil.getInstance().put(key, 1, 2*60);
        try{
            t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
            inviteDetail.setStatus(Integer.parseInt(record.getString("inviteIdStatus", "0")));
            String sql = "";
            if(inviteDetail.getStatus() == 0){
                //被邀请人记录
                boolean exists = exists("SELECT count(1) from t_mall_active_invite_detail aid where aid.ACCEPT_CUSTOMER_ID='"+customerId+"'  and aid.INVITE_ID='"+inviteId+"' and aid.STATUS="+inviteDetail.getStatus()+" ");
                //判断是否已经记录
                if(exists){
                    log.info("顾客已经被邀请了，customerId="+customerId);
                    return baseReponse;
                }
                inviteDetail.setBindCode(bindCode);
                inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
                inviteDetail.setIp("");
                inviteDetail.setIsnew(0);
                inviteDetail.setFundsStatus(0);
                //待审核
                sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS,ORDER_MAIN_NO)"
                    + " values('"+inviteId+"','"+inviteDetail.getCreateTime()+"','"+bindCode+"','"+source+"','"+customerId+"','"+inviteDetail.getIp()+"',"
                    + ""+inviteDetail.getStatus()+","+inviteDetail.getIsnew()+","+inviteDetail.getFundsStatus()+",'')";
                baseReponse.setstatus((getSqlExecutor().executeUpdate(sql)>=1)?1:0);
            } else if(inviteDetail.getStatus() == 1) {
                //审核
                sql = "UPDATE t_mall_active_invite_detail  set `STATUS`="+inviteDetail.getStatus()+",ORDER_MAIN_NO='"+record.getString("orderNo","")+"'"
                        + "  where INVITE_ID='" + inviteId + "' and ACCEPT_CUSTOMER_ID='" + customerId + "' and `STATUS`=0 ";
                int status = (getSqlExecutor().executeUpdate(sql) >= 1) ? 1 : 0;

                // A coupon is considered only when the update actually moved a pending row, so
                // confirming an already confirmed invite sends nothing.
                if(status == 1){
                    //发送优惠券
                    int count = Integer.valueOf(getSqlExecutorExtend_Read().executeRecord("SELECT COUNT(1) num from t_mall_order_main om  where om.CUSTOMER_ID='"+customerId+"' and om.ORDER_CLASS=1 and om.CHANNEL_ID=1").getString("num", "0"));
                    // A count of exactly 1 means this is the invited customer's first order with
                    // ORDER_CLASS 1 and CHANNEL_ID 1. Only then is the activity coupon issued
                    // asynchronously to the inviter.
                    if(count == 1){
                        String sourceCustomerId = getSqlExecutorExtend_Read().executeScalar("SELECT ai.CUSTOMER_ID from t_mall_active_invite  ai  where ai.INVITE_ID='" +inviteId+"'").toString();
                        if(StringUtil.isNotEmpty(sourceCustomerId)){
                            GlobalLogics.getMallCashTicketLogic().sendCashticketAsynchronous(sourceCustomerId, bindCode);
                        }
                    }
                }
            }
        }catch(Exception e){
            log.error("执行recordInvited方法出错, 错误消息:"+e.getMessage());
            baseReponse.setstatus(0);
            baseReponse.setmsg("");
        }
		return baseReponse;
	}

    @Override
    public BaseReponse<String> recordInvited4Active(Record record){
        // Insert-only variant: one detail row per invited customer and invite, whatever the
        // status, with the same 2-minute repeat guard. Returns 1 when a row is inserted and 0
        // otherwise.
        String customerId = record.getString("customerId");
        String source = record.getString("source", "");
        String bindCode = record.getString("bindcode", "");
        String inviteId = record.getString("inviteId", "");
        String inviteIdStatus = record.getString("inviteIdStatus", "0");
        log.info(record.toString());
        BaseReponse<String> baseReponse = new BaseReponse<>();
        baseReponse.setstatus(0);
        final String key = bindCode+":recordInvited:"+inviteId+":"+customerId+":"+inviteIdStatus;
        if(SpyMemcachedUtil.getInstance().get(key)!=null)
            return baseReponse;
        SpyMemcachedUtil.getInstance().put(key, 1, 2*60);
        try{
            t_mall_active_invite_detail inviteDetail = new t_mall_active_invite_detail();
            inviteDetail.setStatus(Integer.parseInt(record.getString("inviteIdStatus", "0")));
            String sql = "";
            //被邀请人记录
            boolean exists = exists("SELECT count(1) from t_mall_active_invite_detail aid where aid.ACCEPT_CUSTOMER_ID='"+customerId+"'  and aid.INVITE_ID='"+inviteId+"' ");
            //判断是否已经记录
            if(exists){
                return baseReponse;
            }
            inviteDetail.setBindCode(bindCode);
            inviteDetail.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            inviteDetail.setIp("");
            inviteDetail.setIsnew(0);
            inviteDetail.setFundsStatus(0);
            sql = "insert into t_mall_active_invite_detail(INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,IP,STATUS,ISNEW,FUNDS_STATUS,ORDER_MAIN_NO)"
                    + " values('"+inviteId+"','"+inviteDetail.getCreateTime()+"','"+bindCode+"','"+source+"','"+customerId+"','"+inviteDetail.getIp()+"',"
                    + ""+inviteDetail.getStatus()+","+inviteDetail.getIsnew()+","+inviteDetail.getFundsStatus()+",'')";
            baseReponse.setstatus((getSqlExecutor().executeUpdate(sql)>=1)?1:0);
        }catch(Exception e){
            log.error("执行recordInvited方法出错, 错误消息:"+e.getMessage());
            baseReponse.setstatus(0);
            baseReponse.setmsg("");
        }
        return baseReponse;
    }


    @Override
	public Record getAcitveNoInfo(String bindcode) {
		// Returns the activity number and keyword id of the QR code with this bind code;
		// getAcitveNo reads ACTIVE_NO from it.
		String sql="SELECT q.ACTIVE_NO,q.keyword_id from t_mall_active_qrcode q where q.BIND_CODE='"+bindcode+"' limit 1 ";
		return getSqlExecutorExtend_Read().executeRecord(sql,300);
	}

	@Override
	public RecordSet checkCanSendCoupon(Record record) {
		// Returns the inviter and each invited customer of an invite, repeated for every
		// ORDER_CLASS 1 order of the inviter; the result is empty when the inviter has no such
		// order.
		String sql="SELECT ai.CUSTOMER_ID,aid.ACCEPT_CUSTOMER_ID from t_mall_active_invite ai "
				+ " JOIN t_mall_active_invite_detail aid on aid.INVITE_ID=ai.INVITE_ID "
				+ " JOIN t_mall_order_main om on om.CUSTOMER_ID=ai.CUSTOMER_ID "
				+ " where ai.INVITE_ID='"+record.getString("inviteId","")+"' "
						+ "and om.ORDER_CLASS=1 ";
		return getSqlExecutorExtend_Read().executeRecordSet(sql);
	}
	
	@Override
	public String getAcitveNo(String bindcode) {
		return getAcitveNoInfo(bindcode).getString("ACTIVE_NO","");
	}
	
	@Override
	public String getBindcodeImg(String bindcode) {
		// A leading slash is removed before ImageMerge.getImageResoure builds the full image
		// address, so /q/a.png becomes q/a.png.
		String sql="SELECT q.QRCODE_IMAGE_URL from t_mall_active_qrcode q where q.BIND_CODE='"+bindcode+"' limit 1 ";
		String imgUrl=getSqlExecutorExtend_Read().executeRecord(sql,300).getString("QRCODE_IMAGE_URL","");
		if(imgUrl.startsWith("/")){
			imgUrl=imgUrl.substring(1);
		}
		return ImageMerge.getImageResoure(imgUrl);
	}
	
	@Override
	public Record checkIsAcitveOrder(String orderNo) {
		// Status is 0 when the order is not a packaging-set order. It is 1, together with
		// BIND_CODE and ORDER_MAIN_NO, when the main status is 3 to 5, and 2 otherwise.
		Record record=new Record();
		if(chekckActiveOrder(Record.of("orderNo",orderNo))){
			int status=0;
			String sql="SELECT om.BIND_CODE,om.ORDER_MAIN_NO from t_mall_order_main om "
					+ " where om.ORDER_MAIN_NO='"+orderNo+"' "
							+ "  and om.`STATUS`>=3  and om.`STATUS`<6   ";
			
			record = getSqlExecutorExtend_Read().executeRecord(sql);
			if(record.size()>=1)
				record.put("status", 1);
			else{
				record.put("status", 2);
			}
		}else{
			record.put("status", 0);
		}
		return record;
	}

	@Override
	public void sendMessage(Record record){
		// Copies the listed fields from record into a queue message sent under
		// pushCustomizeMessage for the customised-message consumer.
		Map<String,Object> messageBody = new HashMap<String,Object>();
		
		messageBody.put("userId", record.get("userId"));
		messageBody.put("dtFrom", record.get("dtFrom"));
		messageBody.put("message", record.get("message"));
		messageBody.put("fileName", record.get("fileName"));
		messageBody.put("oppenId", record.get("oppenId"));
		messageBody.put("bindcode", record.get("bindcode"));
		messageBody.put("qrcode", record.get("qrcode"));
		
		MessageQueue.getInstance().send(SensorsEventConstant.pushCustomizeMessage, messageBody);
		log.info("留言定制活动推送内容:" + messageBody.toString());
	}

	@Override
	public void pushImageMessage(String customerId,String oppenId,String message,String fileName,t_mall_customer_qrcode qrcode) {
		// Builds a poster from a fixed template, the customer's QR code image and the message
		// text, uploads it as WeChat image media, and sends it to oppenId through the
		// customer-service API. The same customer and message are handled at most once per 5
		// minutes (300 seconds).
		String key = customerId + ":pushMessage:" + message;
		if (SpyMemcachedUtil.getInstance().get(key) == null) {
            SpyMemcachedUtil.getInstance().put(key, 1, 5 * 60);
			Configuration conf = GlobalConfig.get();
	        String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + "seven_notext_temp.jpg";
	        int x = 450;//二维码x坐标
	        int y = 860;//二维码y坐标
			
	        // A random UUID with its dashes removed names the poster, and posterImgeUrl points to
	        // it inside the dated poster directory, where $date becomes today's yyyyMMdd.
	        qrcode.setPoster(UUID.randomUUID().toString().replace("-", "") + ".png");
			String posterImgeUrl=AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd"))+qrcode.getPoster();
	        
	        try { 
				// A failure to compose the poster is only logged, and the upload below still runs.
				ImageMerge.composePic2(postpath, qrcode.getQrcodeImageUrl(), qrcode.getPoster(), x, y, message,121, 507);
	        } catch (Exception e) {
	        	log.error("合成海报失败：" + e.getMessage());
	        	log.error("合成海报失败 " + AliyunOSSDir.QRCODE_IMG_STORAGE.getPath() + fileName);
			}
	        try{
	            //上传到微信服务器，获取MEDIA_ID
				String posterUrl = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com")
						  + "/" + posterImgeUrl;
	            // The upload source is the configured storage endpoint plus "/" plus the poster
	            // path. When no media id comes back, the qrcode keeps its earlier mediaId, which
	            // is what gets sent.
	            String mediaId = JwMediaAPI.uploadMedia(WeixinEntity.getAccessToken(), "image", posterUrl).getMedia_id();
	            if (StringUtil.isNotEmpty(mediaId)) {
                    qrcode.setMediaId(mediaId);
                }
				KfcustomSend kfcustomSendImage = new KfcustomSend();
				MsgImage image = new MsgImage();
				kfcustomSendImage.setImage(image);
				kfcustomSendImage.setMsgtype("image");
				kfcustomSendImage.setAccess_token(WeixinEntity.getAccessToken());
				kfcustomSendImage.setTouser(oppenId);
				log.info("推送留言合成后的图片开始:"+kfcustomSendImage.toString());
				image.setMedia_id(qrcode.getMediaId());
				JwKfaccountAPI.sendKfMessage(kfcustomSendImage);
				log.info("推送留言合成后的图片结束");
	        }catch(WexinReqException e){
	        	log.error("海报上传失败:customerId:" + qrcode.getCustomerId() + ",bindCode:" + qrcode.getBindCode() + ",错误消息:" + e.getMessage());
	        }
		}
	}

	@Override
	public void buildActivePackCustomBDData(String date) {
		// Daily job that computes ground-promotion statistics for the day before the given date
		// (today when date is empty); t1 is that day in yyyy-MM-dd. The steps must stay in order:
		// report rows first, then order details, then three counts that update NEW_USER_FOCUS,
		// SCAN_COUNT and CUSTOMER_ORDER_NUM on those existing rows.
		String t= DateUtils.date();
		if(!date.isEmpty()){
			t=date;
		}
		String t1=DateUtils.getAddDateByDay(t, -1,"yyyy-MM-dd");
		// map collects the bind codes of all promotion QR codes. initActivePackCustomBDTotal fills
		// it, and initReportDetail reads it to tell promotion-code orders from others.
		HashMap<String,String> map = new HashMap<>();
		//0.初始化每日汇总记录
		initActivePackCustomBDTotal(t1,map);
		//1.初始化每日明细记录
		initReportDetail(t1,map);
		/**新关注数量**/
		StringBuffer sql = new StringBuffer();
		// Counts new followers per QR code: subscribed customers whose SUBSCRIBE_TIME starts with
		// t1, matched on bind code.
		sql.append(" SELECT A.ACTIVE_NO,A.BIND_CODE,DATE_FORMAT(B.SUBSCRIBE_TIME,'%Y-%m-%d') NOW_DATE,COUNT(1) COUNT FROM t_mall_active_qrcode A ,t_mall_customer B ");
		sql.append(" WHERE A.BIND_CODE=B.BIND_CODE AND B.SUBSCRIBE=1 AND SUBSCRIBE_TIME LIKE '");
		sql.append(t1).append("%' AND A.ACTIVE_NO IN (").append(packCustomBDActiveNo).append(")");
		sql.append(" GROUP BY A.BIND_CODE,NOW_DATE");
		buildActivePackCustomBDTotal(getSqlExecutor_Read().executeRecordSet(sql.toString()),"NEW_USER_FOCUS");
		/**从活动扫码记录中统计**/
		sql.setLength(0);
		// Counts scans as distinct customers per promotion code on t1, so repeat scans by one
		// person count once.
		sql.append(" SELECT DATE_FORMAT(b.CREATE_TIME,'%Y-%m-%d') NOW_DATE,a.BIND_CODE,a.ACTIVE_NO,COUNT(DISTINCT b.CUSTOMER_ID ) COUNT");
		sql.append(" from t_mall_active_qrcode a,t_mall_active_scan b where a.BIND_CODE=b.BIND_CODE  ");
		sql.append(" AND a.ACTIVE_NO IN (").append(packCustomBDActiveNo).append(") ");
		sql.append(" AND b.CREATE_TIME LIKE '").append(t1).append("%' GROUP BY BIND_CODE,NOW_DATE");
		buildActivePackCustomBDTotal(getSqlExecutor_Read().executeRecordSet(sql.toString()),"SCAN_COUNT");
		/**下单统计**/
		sql.setLength(0);
		// Orders per code come from the detail rows initReportDetail has just written for t1;
		// running this count before that step would read old or missing rows.
		sql.append(" SELECT t.ACTIVE_NO,t.BIND_CODE,t.CREATE_DATE NOW_DATE,COUNT(1) COUNT FROM t_mall_active_report_bd_detail t ");
		sql.append(" WHERE t.CREATE_DATE='").append(t1).append("'  GROUP BY t.ACTIVE_NO,t.BIND_CODE,t.CREATE_DATE ");
		buildActivePackCustomBDTotal(getSqlExecutor_Read().executeRecordSet(sql.toString()),"CUSTOMER_ORDER_NUM");
	}

	private void initReportDetail(String now_date,HashMap<String,String> scan_map){
		StringBuffer sql = new StringBuffer();
		// Deleting the day's detail rows first lets the job be rerun for the same date without
		// duplicates.
		sql.append("DELETE FROM t_mall_active_report_bd_detail WHERE CREATE_DATE='").append(now_date).append("'");
		getSqlExecutorExtend().executeUpdate(sql.toString());
		//查询当天使用优惠券的下单情况
		Map<String,String[]> cash_map = getOrderCashRecord(now_date);
		//根据下单情况计算下单类型并入库
		sql.setLength(0);
		// Selects orders created on the day with STATUS at least 3. Each carries the number of
		// promotion scans its customer made that day, taken from the left join; the count is 0
		// when there are none.
		sql.append( " SELECT t.ORDER_MAIN_NO,t.CUSTOMER_ID,t.CREATE_TIME,t.STATUS,t.BIND_CODE,t.ACTIVE_NO,t.ORDER_SOURCE ,COUNT(a.id)  SCAN_COUNT ");
		sql.append(" FROM t_mall_order_main t LEFT JOIN (");
		sql.append(" SELECT t.ID,CUSTOMER_ID  FROM t_mall_active_scan t ,t_mall_active_qrcode b ");
		sql.append(" WHERE t.BIND_CODE=b.BIND_CODE AND t.CREATE_TIME LIKE '").append(now_date).append("%' AND b.ACTIVE_NO IN (");
		sql.append(packCustomBDActiveNo).append(")  ) a");
		sql.append(" ON t.CUSTOMER_ID=a.CUSTOMER_ID WHERE t.STATUS>=3 AND t.CREATE_TIME LIKE '").append(now_date).append("%'   GROUP BY t.ORDER_MAIN_NO");
		//订单bindcode属于地推码：有扫码记录为扫地推码直接下单(1)，否则为朋友圈分享下单(2)
		//订单bindcode不属于地推码但当天有扫码记录：扫码但是买的其他订单(3)
		//否则到优惠券使用记录中关联扫码记录：非当日使用大促券(4)
		RecordSet rs=getSqlExecutor_Read().executeRecordSet(sql.toString());
		int type=0;
		if(rs==null ||rs.size()<=0){
			return ;
		}
		for(Record r:rs){

			String bind_code=r.getString("BIND_CODE");
			long scan_count=r.getInt("SCAN_COUNT",0);
			String customer_id=r.getString("CUSTOMER_ID");
			String create_time=r.getString("CREATE_TIME");
			String order_main_no=r.getString("ORDER_MAIN_NO");
			String active_no=r.getString("ACTIVE_NO");
			Record scan_record = null;
			// The scan record is looked up only when the joined count is positive, and
			// getCustomerScanDetail limits it to scans made before the order time.
			if(scan_count>0){
				scan_record=getCustomerScanDetail(customer_id,create_time);
			}
			type=1;
			if(null!=bind_code && !"".equals(bind_code) && scan_map.get(bind_code)!=null){
				if(scan_record==null || scan_record.size()==0){
					type=2;
					addReportBdDetail(active_no,bind_code,now_date,type,order_main_no,"0","0");
				}else{
					addReportBdDetail(active_no,bind_code,now_date,type,order_main_no,scan_record.getString("ID"),"0");
				}
			}else{
				//判断是否为扫码情况
				if(scan_record!=null && scan_record.size()>0){
					type=3;
					addReportBdDetail(scan_record.getString("ACTIVE_NO"),scan_record.getString("BIND_CODE"),now_date,type,order_main_no,scan_record.getString("ID"),"0");
				}else{
					//判断是否为 非当日使用大促券
					String[] cash_detail=cash_map.get(order_main_no);
					// Type 4 needs a used ticket in the coupon map with a non-empty creation time.
					// The scan search then runs from the start of the ticket's creation day up to
					// that time, and the ticket customer id is stored in place of a scan id.
					// Orders matching no case get no row.
					if(cash_detail!=null && cash_detail.length==2 && cash_detail[0]!=null && !"".equals(cash_detail[0])){
						Record cash_scan_record=getCustomerScanDetail(customer_id,cash_detail[0]);
						if(cash_scan_record!=null && cash_scan_record.size()>0){
							type=4;
							addReportBdDetail(cash_scan_record.getString("ACTIVE_NO"),cash_scan_record.getString("BIND_CODE"),now_date,type,order_main_no,"0",cash_detail[1]);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取优惠券 下单 记录
	 * key:ORDER_MAIN_NO
	 * value[0]:CREATE_TIME   value[1]:TICKET_CUSTOMER_ID
	 * @param now_date
	 * @return
	 */
	private Map<String,String[]> getOrderCashRecord(String now_date){
		// Collects tickets of promotion activities with STATUS 2 whose USED_TIME falls on the day.
		// A later row for the same order replaces an earlier one in the map.
		StringBuffer sql = new StringBuffer();
		sql.append(" select b.CREATE_TIME,b.TICKET_CUSTOMER_ID,b.ORDER_MAIN_NO from t_mall_active a, t_mall_cashticket_customer b ");
		sql.append(" WHERE a.BIND_CODE=b.BIND_CODE AND b.STATUS=2 AND b.USED_TIME LIKE '").append(now_date).append("%'");
		sql.append(" AND b.CREATE_TIME >'2017-08-18' AND a.ACTIVE_NO IN (").append(packCustomBDActiveNo).append(")");
		RecordSet rs=getSqlExecutor_Read().executeRecordSet(sql.toString());
		Map<String,String[]> map=new HashedMap();
		if(null!=rs && rs.size()>0){
			for(Record r:rs){
				map.put(r.getString("ORDER_MAIN_NO"),new String[]{r.getString("CREATE_TIME"),r.getString("TICKET_CUSTOMER_ID")});
			}

		}
		return map;
	}

	private long addReportBdDetail(String active_no,String bind_code,String create_date,int type,String order_main_no,String scan_id,String ticket_customer_id){
		StringBuffer sql = new StringBuffer();
		// Returns the affected-row count. initReportDetail passes "0" for SCAN_ID or
		// TICKET_CUSTOMER_ID when that value does not apply to the order type.
		sql.append("insert into t_mall_active_report_bd_detail(ACTIVE_NO,BIND_CODE,CREATE_DATE,TYPE,ORDER_MAIN_NO,SCAN_ID,TICKET_CUSTOMER_ID,CREATE_TIME)");
		sql.append("VALUES('").append(active_no).append("','").append(bind_code).append("','").append(create_date).append("',");
		sql.append(type).append(",").append(order_main_no).append(",'").append(scan_id).append("','").append(ticket_customer_id).append("',NOW())");
		return getSqlExecutorExtend().executeUpdate(sql.toString());
	}
	private Record getCustomerScanDetail(String customer_id,String create_time){
		StringBuffer sql = new StringBuffer();
		// Finds the customer's latest promotion scan between the start of create_time's day and
		// create_time itself; the first 10 characters give the day. Example: "D 14:30:00" searches
		// from "D" to "D 14:30:00". create_time must be at least 10 characters long.
		sql.append(" SELECT t.ID,t.BIND_CODE,t.CUSTOMER_ID,t.CREATE_TIME,b.ACTIVE_NO FROM t_mall_active_scan t ,t_mall_active_qrcode b ");
		sql.append(" WHERE t.BIND_CODE=b.BIND_CODE AND t.CREATE_TIME>='").append(create_time.substring(0,10)).append("' AND t.CREATE_TIME<='").append(create_time).append("'");
		sql.append(" AND t.CUSTOMER_ID='").append(customer_id).append("' AND b.ACTIVE_NO IN (").append(packCustomBDActiveNo).append(")");
		sql.append(" ORDER BY t.CREATE_TIME DESC LIMIT 1");
		Record record=getSqlExecutor_Read().executeRecord(sql.toString());
		return record;
	}
	/**
	 * 用rs中的数据更新地推汇总表的指定字段
	 * @param rs
	 * @param field
	 * @return
	 */
	@Override
	public boolean buildActivePackCustomBDTotal(RecordSet rs,String field){
		List<String> updateSql = new ArrayList<>();
		for(Record r:rs){
			// Writes r.COUNT into the named column of the report row with the same activity, bind
			// code and date. Rows are not created here, so initActivePackCustomBDTotal must run
			// first. Returns false when rs is empty, otherwise the transaction's result.
			updateSql.add("UPDATE t_mall_active_report_bd  t SET "+field+"="+r.getInt("COUNT")+"   WHERE t.active_no='"+r.getString("ACTIVE_NO")+"' AND t.active_qrcode_bind_code='"+r.getString("BIND_CODE")+"' AND t.report_date='"+r.getString("NOW_DATE")+"'");
		}
		if (!updateSql.isEmpty()) return getSqlExecutorExtend().updateWithTrans(updateSql).success();
		return false;

	}

	/**
	 * 初始化  报告
	 * @param now_date
	 * @param map
	 * @return
	 */
	private boolean initActivePackCustomBDTotal(String now_date,HashMap<String,String> map){
		StringBuffer sql = new StringBuffer();
		// For every QR code of the promotion activities, joined with its owning user, records the
		// bind code in map and inserts a report row for now_date when none exists, with all
		// inserts in one transaction. Returns false when nothing needed inserting, though map is
		// filled either way.
		sql.append(" SELECT A.ACTIVE_NO,A.ACTIVE_NAME,B.BIND_CODE,B.USER_ID,C.DISPLAY_NAME");
		sql.append(" FROM t_mall_active A,t_mall_active_qrcode B,t_users C");
		sql.append(" WHERE A.ACTIVE_NO=B.ACTIVE_NO AND B.USER_ID=C.USER_ID AND A.ACTIVE_NO IN ("+packCustomBDActiveNo + ")");
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql.toString());
		List<String> updateSql = new ArrayList<>();
		if(null!=rs && rs.size()>0){
			for(Record r:rs){
				map.put(r.getString("BIND_CODE"),r.getString("BIND_CODE"));
				sql.setLength(0);
				sql.append(" SELECT 1 FROM t_mall_active_report_bd T WHERE T.ACTIVE_NO='").append(r.getString("ACTIVE_NO")).append("'");
				sql.append(" AND T.ACTIVE_QRCODE_BIND_CODE='").append(r.getString("BIND_CODE")).append("'");
				sql.append(" AND T.REPORT_DATE='").append(now_date).append("'");
				Object o1 = getSqlExecutor_Read().executeScalar(sql.toString());
				if (o1== null)
				{
					/**当天报告不存在则新增**/
					sql.setLength(0);
					sql.append(" INSERT INTO t_mall_active_report_bd(ACTIVE_NO,ACTIVE_NAME,ACTIVE_QRCODE_BIND_CODE,USER_ID,DISPLAY_NAME,REPORT_DATE,CREATE_TIME)");
					sql.append(" VALUE('").append(r.getString("ACTIVE_NO")).append("','").append(escapeSql(r.getString("ACTIVE_NAME"))).append("','").append(r.getString("BIND_CODE"));
					sql.append("','").append(r.getString("USER_ID")).append("','").append(escapeSql(r.getString("DISPLAY_NAME"))).append("','").append(now_date).append("',NOW())");
					updateSql.add(sql.toString());
				}
			}
		}
		if (!updateSql.isEmpty()) return getSqlExecutorExtend().updateWithTrans(updateSql).success();
		return false;
	}

	/**
	 * 包装定制活动列表查询
	 */
	@Override
	public Record getPackCustomStatisticsBD(int page,int count,QueryParams qp) {
		String startTime = qp.getString("startTime", "");
		String endTime = qp.getString("endTime", "");
		String activeNo = qp.getString("activeNo", "");
		try {
			if (!startTime.equals("")) {
			}
			if (!endTime.equals("")) {
				// Appending 23:59:59 makes the end date include its whole day when compared as
				// text against REPORT_DATE.
				endTime = endTime + " 23:59:59";
			}
		} catch (Exception ex) {
		}


		// Paged report rows filtered by date range and activity number, newest date first. The
		// output keys match those of getCompanyList.
		String sql = " SELECT {0} FROM t_mall_active_report_bd T WHERE 1=1 $1 ";
		String where = "";
		if (startTime.length() > 0) {
			where = where + " AND T.REPORT_DATE >= '" + startTime + "' ";
		}
		if (endTime.length() > 0) {
			where = where + " AND T.REPORT_DATE <= '" + endTime + "' ";
		}

		if (activeNo.length() > 0) {
			where = where + " AND T.ACTIVE_NO = '" + activeNo + "' ";
		}
		sql = sql.replace("$1", where);
		sql = sql.replace("'", "''");
		log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));

		Record countRecord = getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null);
		int rowNum = (int) countRecord.getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		int p = 0;
		// Same offset rule as the other paged queries: pages 0 and 1 start at 0, and page n starts
		// at (n-1)*count.
		if (!(page == 0 || page == 1)) {
			p = (page - 1) * count;
		} else {
			p = 0;
		}

		String col = "  * ";
		sql = MessageFormat.format(sql, col);
		sql = sql + " ORDER BY T.REPORT_DATE DESC,ACTIVE_NO  LIMIT " + p + "," + count+ " ";
		log.info("包装定制地推统计查询sql="+sql);
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (!(page == 0 || page == 1)) {
			out_rec.put("CURRENT_PAGE", page);
		} else {
			out_rec.put("CURRENT_PAGE", 1);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", cash);

		return out_rec;
	}

	@Override
	public RecordSet packCustomBDUser(){
		// Returns one row per promotion bind code with a display name, for use as a filter list.
		String sql="SELECT t.ACTIVE_QRCODE_BIND_CODE,t.DISPLAY_NAME FROM  t_mall_active_report_bd t  GROUP BY t.ACTIVE_QRCODE_BIND_CODE ";
		return getSqlExecutor_Read().executeRecordSet(sql);
	}
	/**
	 * 包装定制活动详情列表查询
	 */
	@Override
	public Record getPackCustomStatisticsDetailBD(int page,int count,QueryParams qp) {
		String startTime = qp.getString("startTime", "");
		String endTime = qp.getString("endTime", "");
		String bindCode = qp.getString("bindCode", "");
		try {
			if (!startTime.equals("")) {
			}
			if (!endTime.equals("")) {
				endTime = endTime + " 23:59:59";
			}
		} catch (Exception ex) {
		}


		// Joins each detail row to its report row by bind code and date, and to the main order and
		// sub-order for consignee data. It then left-joins the scan, the coupon and its batch, so
		// orders without them still appear; a bindCode filter applies to the scan's bind code, so
		// rows without a scan drop out when it is set.
		String sql = " SELECT {0} FROM (";
		sql=sql+" SELECT a.ACTIVE_NAME,a.DISPLAY_NAME,b.ORDER_MAIN_NO,c.CREATE_TIME,a.REPORT_DATE,b.TYPE,d.CONSIGNEE_NAME,";
		sql=sql+" CONCAT(d.CONSIGNEE_PROVINCENAME,d.CONSIGNEE_AREANAME,d.CONSIGNEE_ADDR) ADDRESS ,b.SCAN_ID ";
		sql=sql+" FROM t_mall_active_report_bd a,t_mall_active_report_bd_detail b ,t_mall_order_main c,t_mall_order d ";
		sql=sql+" WHERE a.ACTIVE_QRCODE_BIND_CODE=b.BIND_CODE AND a.REPORT_DATE=b.CREATE_DATE AND b.ORDER_MAIN_NO=c.ORDER_MAIN_NO ";
		sql=sql+" AND c.ORDER_MAIN_NO=d.ORDER_MAIN_NO ) m  LEFT JOIN t_mall_active_scan n ON m.SCAN_ID=n.ID";
		sql=sql+" LEFT JOIN t_mall_cashticket_customer w ON  m.ORDER_MAIN_NO=w.ORDER_MAIN_NO ";
		sql=sql+" LEFT JOIN t_mall_cashticket_batch l ON w.ticket_batch_id=l.ticket_batch_id ";
		sql=sql+" WHERE 1=1 $1  ";

		String where = "";
		if (startTime.length() > 0) {
			where = where + " AND m.REPORT_DATE >= '" + startTime + "' ";
		}
		if (endTime.length() > 0) {
			where = where + " AND m.REPORT_DATE <= '" + endTime + "' ";
		}

		if (bindCode.length() > 0) {
			where = where + " AND n.BIND_CODE = '" + bindCode + "' ";
		}

		sql = sql.replace("$1", where);
		sql = sql.replace("'", "''");
		log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));

		Record countRecord = getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null);
		int rowNum = (int) countRecord.getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		int p = 0;
		if (!(page == 0 || page == 1)) {
			p = (page - 1) * count;
		} else {
			p = 0;
		}

		// TYPE_NAME spells out the four order types written by initReportDetail; any other value
		// gives an empty name.
		String col = "  m.*,n.CREATE_TIME SCAN_TIME,CASE m.TYPE WHEN 1 THEN '扫地推码直接下单' WHEN 2 THEN '朋友圈分享下单' WHEN 3 THEN '扫码但是买的其他订单' WHEN 4 THEN '非当日使用大促券' ELSE '' END TYPE_NAME,l.TICKET_BATCH_NAME ";
		sql = MessageFormat.format(sql, col);
		sql = sql + " ORDER BY m.REPORT_DATE DESC ,m.ACTIVE_NAME   LIMIT " + p + "," + count+ " ";
		log.info("包装定制地推详情统计查询sql="+sql);
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (!(page == 0 || page == 1)) {
			out_rec.put("CURRENT_PAGE", page);
		} else {
			out_rec.put("CURRENT_PAGE", 1);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", cash);

		return out_rec;
	}

	@Override
	public void buildActivePackCustomData(String date) {
		// Daily page-view and share totals for the packaging-customisation page, between the
		// previous day t1 and t. Each query groups by day, and buildActivePackCustomTotal upserts
		// the counts into SCAN_COUNT, SUCCESS_SHARE_COUNT and SHARE_UV1.
		String t= DateUtils.date();
		if(!date.isEmpty()){
			t=date;
		}
		String t1=DateUtils.getAddDateByDay(t, -1,"yyyy-MM-dd");
		/**取包装定制活动的PV数据**/
		String querySql="SELECT COUNT(DISTINCT t.CUSTOMER_ID) COUNT,DATE_FORMAT(t.CREATE_TIME,'%Y-%m-%d') CREATE_DATE FROM t_mall_active_pv t ";
		querySql+=" WHERE t.PAGE='"+packCustomBindPage+"' AND t.BIND_CODE='"+packCustomBindCode+"' AND t.CREATE_TIME>='"+t1+"'";
		querySql+="  AND t.CREATE_TIME<='"+t+"'";
		querySql+=" GROUP BY CREATE_DATE ";
		buildActivePackCustomTotal(getSqlExecutor_Read().executeRecordSet(querySql),"SCAN_COUNT");
		//总转发人数
		querySql="SELECT SUBSCRIBE_time CREATE_DATE,COUNT(DISTINCT CUSTOMER_ID) COUNT FROM ("+
				" SELECT a.CUSTOMER_ID,a.SUBSCRIBE,DATE_FORMAT(a.SUBSCRIBE_time,'%Y-%m-%d') SUBSCRIBE_TIME "+
				" FROM t_mall_customer a,t_mall_customer_qrcode b "+
				" WHERE a.BIND_CODE=b.bind_code AND a.SUBSCRIBE=1 AND b.active_no='"+packCustomBindActiveNo +"' AND a.SUBSCRIBE_time>='"+t1 +"' "+
				" AND a.SUBSCRIBE_time<='"+t+"' "+ " UNION "+
				" SELECT a.CUSTOMER_ID,a.SUBSCRIBE ,DATE_FORMAT(a.SUBSCRIBE_time,'%Y-%m-%d') SUBSCRIBE_TIME "+
				" FROM t_mall_customer a,t_mall_active_qrcode b "+
				" WHERE a.BIND_CODE=b.bind_code AND a.SUBSCRIBE=1 AND b.active_no='"+packCustomBindActiveNo +"'"+
				" AND a.SUBSCRIBE_time>='"+t1 +"' " +
				" AND a.SUBSCRIBE_time<='"+t+"' "+
				" ) A GROUP BY CREATE_DATE ";
		buildActivePackCustomTotal(getSqlExecutor_Read().executeRecordSet(querySql),"SUCCESS_SHARE_COUNT");

		//统计分享人数
		querySql="SELECT COUNT( DISTINCT a.CUSTOMER_ID) COUNT,DATE_FORMAT(a.CREATE_TIME,'%Y-%m-%d') CREATE_DATE FROM t_mall_active_scan a "+
				"  WHERE a.BIND_CODE='"+packCustomBindCode+"'"+
				" AND a.CREATE_TIME>='"+t1 +"' "
				+ " AND a.CREATE_TIME<='"+t+"'"
				+" GROUP BY  CREATE_DATE ";
		buildActivePackCustomTotal(getSqlExecutor_Read().executeRecordSet(querySql),"SHARE_UV1");

	}

	@Override
	public boolean buildActivePackCustomTotal(RecordSet rs,String field){
		// Upserts per day: a level-1 row for the bind code and date is inserted when none exists,
		// and otherwise only the named column is updated. All statements run in one transaction,
		// and the method returns false when rs is empty.
		String sql = "";List<String> updateSql = new ArrayList<>();
		for(Record r:rs){
			sql = "select 1 from t_mall_active_total where BIND_CODE='"+packCustomBindCode+"' and CREATE_TIME='"+r.getString("CREATE_DATE")+"'";
			Object o = getSqlExecutor_Read().executeScalar(sql);
			if (o== null) {
				updateSql.add("INSERT INTO t_mall_active_total(level,BIND_CODE,CREATE_TIME,"+field+") values(1,'"+packCustomBindCode+"','"+r.getString("CREATE_DATE")+"',"+r.getInt("COUNT")+")");
			}else{
				updateSql.add("update t_mall_active_total set "+field+"="+r.getInt("COUNT")+"  where BIND_CODE='"+packCustomBindCode+"' and CREATE_TIME='"+r.getString("CREATE_DATE")+"'");
			}
		}
		if (!updateSql.isEmpty()) return getSqlExecutorExtend().updateWithTrans(updateSql).success();
		return false;
	}

	@Override
	public Record getPackCustomStatistics(int page,int count,QueryParams qp) {
		String startTime = qp.getString("startTime", "");
		String endTime = qp.getString("endTime", "");
		try {
			if (!startTime.equals("")) {
			}
			if (!endTime.equals("")) {
				endTime = endTime + " 23:59:59";
			}
		} catch (Exception ex) {
		}


		// Paged daily totals for the packaging-customisation bind code, newest first. The quote
		// doubling before MessageFormat also keeps the fixed bind-code literal in the WHERE clause
		// intact.
		String sql = " SELECT {0} from t_mall_active_total t WHERE t.BIND_CODE='"+packCustomBindCode+"'"
				+" $1 ";
		String where = "";
		if (startTime.length() > 0) {
			where = where + " AND t.CREATE_TIME >= '" + startTime + "' ";
		}
		if (endTime.length() > 0) {
			where = where + " AND t.CREATE_TIME <= '" + endTime + "' ";
		}
		sql = sql.replace("$1", where);
		sql = sql.replace("'", "''");
		log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));

		Record countRecord = getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1"), null);
		int rowNum = (int) countRecord.getInt("COUNT1");
		int page_count = 0;
		if (rowNum > 0) {
			if (rowNum % count == 0) {
				page_count = rowNum / count;
			} else {
				page_count = rowNum / count + 1;
			}
		}

		int p = 0;
		if (!(page == 0 || page == 1)) {
			p = (page - 1) * count;
		} else {
			p = 0;
		}

		String col = "  t.BIND_CODE,t.CREATE_TIME,t.SCAN_COUNT,t.SUCCESS_SHARE_COUNT,t.SHARE_UV1 ";
		sql = MessageFormat.format(sql, col);
		sql = sql + " ORDER BY t.CREATE_TIME desc LIMIT " + p + "," + count+ " ";
		log.info("包装定制统计查询sql="+sql);
		RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

		Record out_rec = new Record();
		out_rec.put("ROWS_COUNT", rowNum);
		out_rec.put("PAGE_COUNT", page_count);
		if (!(page == 0 || page == 1)) {
			out_rec.put("CURRENT_PAGE", page);
		} else {
			out_rec.put("CURRENT_PAGE", 1);
		}
		out_rec.put("PAGE_SIZE", count);
		out_rec.put("DATAS", cash);

		return out_rec;
	}



}
