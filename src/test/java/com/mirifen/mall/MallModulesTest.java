/*
 * Smoke-tests the remaining mall endpoints one by one. Each test writes or replaces its own rows
 * with fixed MT ids, calls the endpoint through the shared helpers, and checks the JSON answer or
 * the rows left behind. seedActive runs once before the tests; it sets up activity MT-ACT1 with
 * bind code mtbind1, its QR code mtqr1, and the customer cookie c that most tests reuse. Several
 * tests check that a call with a wrong ticket is refused with error_code 20107 and writes nothing,
 * while the same call through admin goes through.
 */
package com.mirifen.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Every other mall servlet answers its main list/read method from rows put in by the test. */
public class MallModulesTest extends MallTestBase {

	/**
	 * Cookie of customer mt-mod1, set once in seedActive; every test that sends c relies on that
	 * having run first.
	 */
	static Cookie c;

	@BeforeClass
	public static void seedActive() throws Exception {
		// replace into lets reruns overwrite the activity. END_TIME ten days ahead keeps it
		// running during the tests, and mtbind1 is the bind code later tests ask for.
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME,STATUS,BEGIN_TIME,END_TIME,CREATE_TIME,BIND_CODE,ACTIVE_TYPE) values('MT-ACT1','MT active',1,now(),now()+interval 10 day,now(),'mtbind1',9701)");
		// Id 970002 is cleared here as well because stackeBindCode inserts it with a plain insert
		// and no delete of its own.
		sql("delete from t_mall_active_qrcode where ACTIVE_QRCODE_ID in (970001,970002)");
		// QR code mtqr1, named MtCity, is what growthPlanCityCrowdfunding expects for mtbind1.
		sql("insert into t_mall_active_qrcode(ACTIVE_QRCODE_ID,ACTIVE_NO,BIND_CODE,QRCODE_NAME,QRCODE_CLASS,CREATE_TIME) values(970001,'MT-ACT1','mtqr1','MtCity',2,now())");
		c = customer("mt-mod1");
	}

	/**
	 * For endpoints that answer with a bare JSON array instead of an object.
	 */
	static JSONArray arr(String s) {
		return JSONArray.parseArray(s);
	}

	@Test
	public void breakfastReport() throws Exception {
		sql("delete from t_report_breakfast_daily where BIND_CODE='mtbind1'");
		sql("insert into t_report_breakfast_daily(REPORT_DATE,BIND_CODE,ACTIVE_NAME,QRCODE_UV) values('2001-01-01','mtbind1','MT active',7)");
		// The one report row for mtbind1 on that day gives ROWS_COUNT 1 with its QRCODE_UV of 7.
		JSONObject r = json(get("mallBreakFast/getList?startTime=2001-01-01&endTime=2001-01-01"));
		assertEquals(1, r.getIntValue("ROWS_COUNT"));
		assertEquals(7, r.getJSONArray("DATAS").getJSONObject(0).getIntValue("QRCODE_UV"));
	}

	/** The day's breakfast report is built for an activity whose name holds an apostrophe. */
	@Test
	public void breakfastReportIsBuiltForANameWithAnApostrophe() throws Exception {
		// The doubled quote is SQL escaping, so the stored name is Mum's with one apostrophe.
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME,STATUS,ACTIVE_TYPE) values('MT-BF1','Mum''s breakfast',1,14)");
		sql("delete from t_mall_active_qrcode where ACTIVE_QRCODE_ID=970004");
		sql("insert into t_mall_active_qrcode(ACTIVE_QRCODE_ID,ACTIVE_NO,BIND_CODE,QRCODE_NAME,CREATE_TIME) values(970004,'MT-BF1','mtbf1','MtBf',now())");
		sql("delete from t_report_breakfast_daily where BIND_CODE='mtbf1'");
		// buildOrders reports under upper-case STATE and needs the ticket for the day being built.
		assertEquals("1", json(get("mallBreakFast/buildOrders?ticket=" + ticket + "&beginDate=2001-02-01&endDate=2001-02-01")).getString("STATE"));
		// Reading the name back from the report proves the apostrophe passed through the build
		// unchanged.
		assertEquals("Mum's breakfast", one("select ACTIVE_NAME from t_report_breakfast_daily where BIND_CODE='mtbf1' and REPORT_DATE='2001-02-01'"));
	}

	/** valentine/getStatistics: the activity's daily totals summed per QR code over the period. */
	@Test
	public void valentineStatisticsSumTheDailyTotals() throws Exception {
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME,STATUS,ACTIVE_TYPE,TJ_TYPE) values('MT-VAL1','MT valentine',1,6,4)");
		sql("delete from t_mall_active_qrcode where ACTIVE_QRCODE_ID=970003");
		sql("insert into t_mall_active_qrcode(ACTIVE_QRCODE_ID,ACTIVE_NO,BIND_CODE,QRCODE_NAME,CREATE_TIME) values(970003,'MT-VAL1','mtval1','MtVal',now())");
		sql("delete from t_mall_active_total where BIND_CODE='mtval1'");
		// Two daily rows for the one QR code, both inside the period asked below.
		sql("insert into t_mall_active_total(BIND_CODE,LEVEL,CREATE_TIME,SCAN_COUNT,TOTAL_AMOUNT) values('mtval1',1,'2001-02-13 00:00:00',3,10.5),('mtval1',1,'2001-02-14 00:00:00',4,20)");
		JSONObject r = json(get("valentine/getStatistics?activeno=MT-VAL1&startTime=2001-02-01&endTime=2001-02-28"));
		// One QR code gives one row, holding the sums 3 + 4 = 7 scans and 10.5 + 20 = 30.5 in
		// amount.
		assertEquals(r.toString(), 1, r.getIntValue("ROWS_COUNT"));
		assertEquals(7, r.getJSONArray("DATAS").getJSONObject(0).getIntValue("SCAN_COUNT"));
		assertEquals(30.5, r.getJSONArray("DATAS").getJSONObject(0).getDoubleValue("TOTAL_AMOUNT"), 0.001);
	}

	@Test
	public void crowdFundingList() throws Exception {
		sql("replace into t_mall_crowd_funding(ID,ACTIVE_NO,PRO_ID,TARGER_PEOPLE,CROWD_PRICE,STATUS,PEOPLE_COUNT) values(970001,'MT-ACT1','MT-P1',10,9.9,1,0)");
		JSONObject r = json(admin("mallcrowd/getCrowdListAll?id=970001"));
		// The name comes from product MT-P1 in the shared seed data, so the list joins the product
		// onto the funding row.
		assertEquals("MT Yogurt", r.getJSONArray("DATAS").getJSONObject(0).getString("PRO_NAME"));
	}

	@Test
	public void crowdFundingCommentsAreListedAndLiked() throws Exception {
		sql("delete from t_mall_crowd_funding_forum where ACTIVE_NO='MT-ACT1'");
		for (int i = 1; i <= 2; i++)
			assertEquals(1, json(get("mallcrowd/saveCrowdForum?active_no=MT-ACT1&msg_content=MT%20comment" + i, c)).getIntValue("status"));
		assertEquals("0", json(get("mallcrowd/saveCrowdForum?active_no=MT-ACT1", c)).getString("status"));
		JSONObject r = json(admin("mallcrowd/getCrowdForumListAll?forum_type=1&keyword=MT%20comment"));
		// The keyword matches both comments and nothing else, since earlier rows of MT-ACT1 were
		// deleted above.
		assertEquals(2, r.getIntValue("ROWS_COUNT"));
		JSONObject first = r.getJSONArray("DATAS").getJSONObject(0);
		assertEquals(1, first.getIntValue("STATUS"));
		assertTrue(first.getString("CREATE_TIME").length() > 0);
		get("mallcrowd/saveLike?forum_id=" + first.getString("id"), c);
		// The comment is new, so one like takes FORUM_LIKE_COUNT from 0 to 1; the id is bound as a
		// query parameter.
		assertEquals(1L, ((Number) one("select FORUM_LIKE_COUNT from t_mall_crowd_funding_forum where ID=?", first.getString("id"))).longValue());
	}

	@Test
	public void twoNewsItemsAndTwoStoresAreListed() throws Exception {
		sql("delete from t_mall_news where TITLE like 'MT news%'");
		// The prefix also removes 'MT store P' from storePointIsSetOnlySignedIn, which sits in
		// MtCity and would otherwise make the store count 3.
		sql("delete from t_sys_store_info where store_name like 'MT store%'");
		for (int i = 1; i <= 2; i++) {
			assertEquals(1, json(admin("website/savewebnews?TITLE=MT%20news" + i + "&CONTENT=c")).getIntValue("state"));
			// ID=0 adds a new store on each call, so the loop leaves two stores in MtCity.
			admin("website/addStore?ID=0&store=MT&city=MtCity&store_name=MT%20store" + i + "&address=Road%20" + i + "&longitude=116.3&latitude=39.9&BD=b&category=1");
		}
		assertEquals(2, json(admin("website/getwebnewslist?TITLE=MT%20news")).getIntValue("ROWS_COUNT"));
		// each read of a news item counts
		Object news = one("select NEWS_ID from t_mall_news where TITLE='MT news1'");
		get("website/getnews?ID=" + news);
		// The news row is new, so after two reads the second answer reports 2; the read being
		// answered is already counted.
		assertEquals(2, json(get("website/getnews?ID=" + news)).getIntValue("READCOUNT"));
		JSONObject stores = json(admin("website/getStoreInfoList?city=MtCity"));
		assertEquals(stores.toString(), 2, stores.getIntValue("ROWS_COUNT"));
	}

	@Test
	public void customerQrcodeOfAnActivity() throws Exception {
		sql("delete from t_mall_customer_qrcode where ID='970001'");
		sql("insert into t_mall_customer_qrcode(ID,active_no,bind_code,customer_id,poster,create_time) values('970001','MT-ACT1','mtself1','mt-mod1','mt-poster.jpg',now())");
		// self_code picks the customer's own code row of the activity; the answer's bindCode is
		// that code, not mtbind1.
		JSONObject r = json(get("mallcustomerqrcode/getActiveMessage?bindcode=mtbind1&self_code=mtself1", c));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		assertEquals("mtself1", r.getString("bindCode"));
	}

	/** The share of an activity gives the link of the article set on its QR code. */
	@Test
	public void shareOfAnActivityGivesTheArticleLink() throws Exception {
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME,STATUS,CREATE_TIME,BIND_CODE,ACTIVE_TYPE) values('MT-SHR1','MT share',1,now(),'mtshare1',9701)");
		sql("delete from t_mall_active_qrcode where ACTIVE_QRCODE_ID=970005");
		sql("insert into t_mall_active_qrcode(ACTIVE_QRCODE_ID,ACTIVE_NO,BIND_CODE,QRCODE_NAME,CREATE_TIME,SHARE_MEDIA) values(970005,'MT-SHR1','mtshr1','MtShr',now(),'mt-share-media')");
		sql("delete from t_mall_weixin_media where MEDIA_ID='mt-share-media'");
		sql("insert into t_mall_weixin_media(MEDIA_ID,TITLE,URL,IMAGE_URL) values('mt-share-media','MT share article','http://mp.example/s/mt-share','/mt-share.jpg')");
		// The lookup goes from the activity's bind code mtshare1 to its QR code mtshr1, then to
		// that code's SHARE_MEDIA and the media row's URL.
		JSONObject r = json(get("valentine/getShare?bindCode=mtshare1"));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		assertEquals("http://mp.example/s/mt-share", r.getJSONObject("data").getString("URL"));
	}

	/** The QR codes' property run takes the ERP sign-in, not only the key written in the code. */
	@Test
	public void customerQrcodePropertyRunNeedsErpSignIn() throws Exception {
		sql("replace into t_mall_customer_qrcode(ID,active_no,bind_code,customer_id,poster,create_time) values('970002','MT-ACT1','mtself2','mt-mod1','mt-poster.jpg',now())");
		// Decoded, testparam sets poster to mt-run.jpg on row 970002, so the poster column shows
		// whether the run took place.
		String run = "mallcustomerqrcode/takedProductProperty?mallkey=YOUR_MALL_KEY&mallvalue=YOUR_MALL_VALUE"
				+ "&testparam=update%20t_mall_customer_qrcode%20set%20poster%3D%27mt-run.jpg%27%20where%20ID%3D%27970002%27";
		assertEquals(20107, json(get(run + "&ticket=wrong")).getIntValue("error_code"));
		// The refused call left the poster as inserted.
		assertEquals("mt-poster.jpg", one("select poster from t_mall_customer_qrcode where ID='970002'"));
		assertEquals(1, json(admin(run)).getIntValue("status"));
		assertEquals("mt-run.jpg", one("select poster from t_mall_customer_qrcode where ID='970002'"));
	}

	@Test
	public void deliverList() throws Exception {
		// The raw text is searched for the quoted name, so no JSON shape is assumed.
		assertTrue(admin("malldeliver/getenabledeliverlist").contains("\"MT courier\""));
	}

	@Test
	public void customerFileSavedAndChecked() throws Exception {
		sql("delete from t_mall_customer_file where CUSTOMER_ID='mt-mod1'");
		// Status 1 before any file is saved, 0 after, as the next lines check.
		assertEquals(1, json(get("mallfilesynchronize/checkUpload", c)).getIntValue("status"));
		get("mallfilesynchronize/saveFileInfo?bindcode=mtbind1&mediaId=mt-media-" + System.nanoTime() + "&desc=MT", c);
		assertEquals(1L, one("select count(*) from t_mall_customer_file where CUSTOMER_ID='mt-mod1' and NAME='mtbind1'"));
		assertEquals(0, json(get("mallfilesynchronize/checkUpload", c)).getIntValue("status"));
	}

	@Test
	public void growthPlanCityCrowdfunding() throws Exception {
		JSONObject r = json(get("mallGrowthPlan/getCrowdfundList?bindcode=mtbind1", c));
		// The crowdfunding entry for mtbind1 is the QR code mtqr1 set up in seedActive.
		assertEquals("mtqr1", r.getJSONArray("data").getJSONObject(0).getString("BIND_CODE"));
	}

	@Test
	public void buildPageList() throws Exception {
		sql("replace into t_mall_build_page(BUILD_PAGE_ID,PAGE_NAME,PAGE_CODE,CREATE_TIME,PAGE_TYPE,PLATFORM_ID) values(970001,'MT page','mtpage',now(),1,1)");
		JSONObject r = json(admin("malllisting/getbuildpagelist?pageName=MT%20page"));
		assertEquals(970001, r.getJSONArray("DATAS").getJSONObject(0).getIntValue("BUILD_PAGE_ID"));
	}

	@Test
	public void orderPlanOfTheCustomer() throws Exception {
		Cookie p = customer("mt-plan1");
		sql("delete from t_mall_order_plan where CUSTOMER_ID='mt-plan1'");
		// The address made here is the one the default plan is expected to pick up.
		address(p);
		// the first read makes the customer's default plan, to the last address
		assertEquals(0, json(get("mallorderplan/getCustomerOrderPlan", p)).getIntValue("isConfig"));
		JSONObject r = json(get("mallorderplan/getCustomerOrderPlan", p));
		assertEquals(r.toString(), 1, r.getIntValue("isConfig"));
		// The plan's address is in AREA, the area the address helper uses.
		assertEquals(AREA, r.getJSONObject("address").getIntValue("AREA_ID"));
	}

	/** Two saves in a row both stand: the second doesn't write the plan as it was before the first. */
	@Test
	public void orderPlanSavedTwiceKeepsBothChanges() throws Exception {
		Cookie p = customer("mt-plan2");
		sql("delete from t_mall_order_plan where CUSTOMER_ID='mt-plan2'");
		// The dictionary row lists 7, 14 and 30; period 7 below is among them and is saved, while
		// 9 is not and is refused.
		sql("replace into t_mall_dictionary(DICTIONARY_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,SORT) values(970102,10,'5','7,14,30',1)");
		assertEquals(1, json(get("mallorderplan/SaveOrderPlan?orderPlanType=1&status=0", p)).getIntValue("status"));
		assertEquals(1, json(get("mallorderplan/SaveOrderPlan?orderPlanType=1&status=1", p)).getIntValue("status"));
		assertEquals(1, json(get("mallorderplan/SaveOrderPlan?orderPlanType=2&period=7", p)).getIntValue("status"));
		// The period save after status=1 keeps USER_STATUS at 1, the value of the second save.
		assertEquals(1, one("select USER_STATUS from t_mall_order_plan where CUSTOMER_ID='mt-plan2'"));
		// switched on by the customer, the plan is on
		assertEquals(1, json(get("mallorderplan/getCustomerOrderPlan", p)).getIntValue("status"));
		assertEquals(7, one("select PERIOD from t_mall_order_plan where CUSTOMER_ID='mt-plan2'"));
		// The refusal is checked by its message text only.
		assertEquals("提醒间隔不正确", json(get("mallorderplan/SaveOrderPlan?orderPlanType=2&period=9", p)).getString("message"));
	}

	/** The customer QR code back image uploaded is what the links getCustomerQrcodeBackImgUrl gives download. */
	@Test
	public void qrcodeBackImageUploadedIsReadBackThroughItsLinks() throws Exception {
		// nanoTime makes the bytes unique, so a match proves the downloaded file is this upload
		// and not an older one.
		byte[] img = ("MT back image " + System.nanoTime()).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		// The multipart body is written by hand, with boundary mtb and the field name Filedata.
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(base + "mallfilesynchronize/uploadCustomerQrcodeBackImg").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=mtb");
		try (java.io.OutputStream out = con.getOutputStream()) {
			out.write("--mtb\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"b.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
			out.write(img);
			out.write("\r\n--mtb--\r\n".getBytes());
		}
		assertEquals(1, json(new String(con.getInputStream().readAllBytes(), "UTF-8")).getIntValue("status"));
		JSONObject links = json(get("mallfilesynchronize/getCustomerQrcodeBackImgUrl"));
		boolean found = false;
		for (String k : new String[] { "img1", "img2", "img3" })
			found |= java.util.Arrays.equals(img, download(links.getString(k)));
		assertTrue(links.toString(), found);
	}

	/** QR codes and posters are made from and into files of the poster folder, and written nowhere else. */
	@Test
	public void qrcodeAndPosterAreWrittenOnlyInTheirFolder() throws Exception {
		// The poster folder comes from the config, with an empty string when the key is not set.
		String dir = com.mirifen.basedevss.base.conf.GlobalConfig.get().getString("scan.qrcode.active.poster.path", "");
		java.io.File qr = new java.io.File(dir, "mt-qr.png"), poster = new java.io.File(dir, "mt-poster.jpg");
		// The temp file only supplies a path outside the folder; it is deleted at once, so its
		// existence afterwards can only come from the calls below.
		java.io.File elsewhere = java.io.File.createTempFile("mt-poster", ".jpg");
		qr.delete();
		poster.delete();
		elsewhere.delete();
		// lenth is the key as the endpoint reads it. The body is the URL-encoded JSON alone, with
		// no field name.
		String qrAt = "{\"qrCodeUrl\":\"http://127.0.0.1/mt\",\"fileType\":\"png\",\"width\":100,\"lenth\":100,\"path\":\"%s\"}";
		// The merge uses the generated QR code as both background and logo, so it has to follow
		// generateQrcode.
		String mergeAt = "{\"bgsrc\":\"" + qr + "\",\"logosrc\":\"" + qr + "\",\"x\":1,\"y\":1,\"outsrc\":\"%s\"}";
		assertEquals(1, json(post("mallfilesynchronize/generateQrcode", java.net.URLEncoder.encode(String.format(qrAt, qr), "UTF-8"), null)).getIntValue("status"));
		assertEquals(1, json(post("mallfilesynchronize/mergeImage", java.net.URLEncoder.encode(String.format(mergeAt, poster), "UTF-8"), null)).getIntValue("status"));
		assertTrue(qr.length() > 0 && poster.length() > 0);
		post("mallfilesynchronize/generateQrcode", java.net.URLEncoder.encode(String.format(qrAt, elsewhere), "UTF-8"), null);
		post("mallfilesynchronize/mergeImage", java.net.URLEncoder.encode(String.format(mergeAt, elsewhere), "UTF-8"), null);
		// Both calls that aim at the outside path must leave no file there; their answers are not
		// checked.
		assertTrue(!elsewhere.exists());
	}

	@Test
	public void productList() throws Exception {
		assertTrue(get("mallproduct/getenableproductlist", c).contains("\"MT-P1\""));
	}

	@Test
	public void recommendedProducts() throws Exception {
		sql("replace into t_mall_recommend(RECOMMEND_ID,RECOMMEND_TYPE,PRODUCT_ID,SORT,GROUP_TYPE,CREATE_TIME) values(970001,9701,'MT-P2',1,1,now())");
		// The recommend list is a bare array, read through arr.
		assertEquals("MT-P2", arr(admin("mallrecommend/getrecommendproduct?recommendType=9701")).getJSONObject(0).getString("PRO_ID"));
	}

	/** mallrecommend/updateRecommend rebuilds the best sellers (type 2): one no longer among them is no longer recommended. */
	@Test
	public void bestSellersRebuiltDropTheFormerOnes() throws Exception {
		sql("replace into t_mall_recommend(RECOMMEND_ID,RECOMMEND_TYPE,PRODUCT_ID,SORT,GROUP_TYPE,CREATE_TIME) values(970002,2,'MT-P9',0,4,now())");
		// The rebuild of type 2 is expected to drop MT-P9's row, id 970002, which it no longer
		// counts among the best sellers.
		admin("mallrecommend/updateRecommend");
		assertEquals(0L, one("select count(*) from t_mall_recommend where RECOMMEND_ID=970002"));
	}

	@Test
	public void releaseHistory() throws Exception {
		sql("replace into t_mall_release_config(RELEASE_CONFIG_ID,RELEASE_CONFIG_NAME,STATUS) values('MT-CFG','MT config',1)");
		sql("replace into t_mall_release_history(RELEASE_HISTORY_ID,RELEASE_CONFIG_ID,CREATE_TIME,USER_ID,MESSAGE) values(970001,'MT-CFG',now(),'900001','MT released')");
		// The history entry carries the config's name beside its message, so the list joins the
		// config row.
		JSONObject h = arr(admin("mallrelease/getReleaseHistory?configId=MT-CFG")).getJSONObject(0);
		assertEquals("MT released", h.getString("MESSAGE"));
		assertEquals("MT config", h.getString("RELEASE_CONFIG_NAME"));
	}

	@Test
	public void scrollPictureList() throws Exception {
		sql("replace into t_mall_scrollpic(SCROLL_ID,SCROLL_NAME,STATUS,SITE_TYPE,PIC_TYPE,CREATE_TIME) values(970001,'MT scroll',1,1,1,now())");
		assertTrue(admin("mallscrollpic/getscrollpiclist?scrollName=MT%20scroll").contains("\"MT scroll\""));
	}

	@Test
	public void speedupList() throws Exception {
		sql("replace into t_mall_speedup(SPEEDUP_ID,SPEEDUP_NAME,IS_SHOW,SEQ_NUM) values('MT-SU1','MT speedup',1,1)");
		assertTrue(admin("mallspeedup/getAllSpeedupProducts").contains("\"MT speedup\""));
	}

	/** The speedup list keeps to the name part and the visibility asked for. */
	@Test
	public void speedupListKeepsToItsFilters() throws Exception {
		sql("delete from t_mall_speedup where SPEEDUP_ID in ('MT-SU2','MT-SU3')");
		sql("insert into t_mall_speedup(SPEEDUP_ID,SPEEDUP_NAME,IS_SHOW,SEQ_NUM) values('MT-SU2','MT fast one',0,1),('MT-SU3','MT fast two',1,2)");
		// "fast one" is part of MT-SU2's name only, so MT-SU3 must be missing from the answer.
		String byName = admin("mallspeedup/getAllSpeedupProducts?SPEEDUP_NAME=fast%20one");
		assertTrue(byName, byName.contains("\"MT-SU2\"") && !byName.contains("\"MT-SU3\""));
		// Only MT-SU2 has IS_SHOW 0.
		String shown = admin("mallspeedup/getAllSpeedupProducts?IS_SHOW=0");
		assertTrue(shown, shown.contains("\"MT-SU2\"") && !shown.contains("\"MT-SU3\""));
	}

	/** Deleting a speedup removes it with its product row and prices; the other speedup stays. */
	@Test
	public void speedupIsDeleted() throws Exception {
		sql("delete from t_mall_speedup where SPEEDUP_ID in ('MT-SU4','MT-SU5')");
		sql("insert into t_mall_speedup(SPEEDUP_ID,SPEEDUP_NAME,IS_SHOW,SEQ_NUM) values('MT-SU4','MT del',1,1),('MT-SU5','MT kept',1,2)");
		sql("delete from t_mall_speedup_product where SPEEDUP_ID='MT-SU4'");
		sql("insert into t_mall_speedup_product(SPEEDUP_PRO_ID,SPEEDUP_ID,PRO_ID,PRO_TYPE) values('MT-SUP4','MT-SU4','MT-P1',1)");
		// A successful delete answers with status as the string "0".
		assertEquals("0", json(admin("mallspeedup/delSpeedupProduct?SPEEDUP_ID=MT-SU4")).getString("status"));
		assertEquals(0L, one("select count(*) from t_mall_speedup where SPEEDUP_ID='MT-SU4'"));
		// The product row tied to MT-SU4 goes with it, while MT-SU5 stays.
		assertEquals(0L, one("select count(*) from t_mall_speedup_product where SPEEDUP_ID='MT-SU4'"));
		assertEquals(1L, one("select count(*) from t_mall_speedup where SPEEDUP_ID='MT-SU5'"));
	}

	/** The store order status asked by the cache id alone: paid is 16, not yet made is 1. */
	@Test
	public void storeOrderStatusIsToldByTheCacheIdAlone() throws Exception {
		sql("delete from t_mall_order_main where ORDER_MAIN_NO='MT-SUO1'");
		sql("insert into t_mall_order_main(ORDER_MAIN_NO,CACHE_ID,STATUS) values('MT-SUO1','mt-su-cache1',3)");
		// A stored order STATUS of 3 is reported as 16; a cache id with no order is reported as 1.
		assertEquals(16, json(admin("mallspeedup/getStoreOrderStatus?cacheId=mt-su-cache1")).getIntValue("STATUS"));
		assertEquals(1, json(admin("mallspeedup/getStoreOrderStatus?cacheId=mt-su-cache0")).getIntValue("STATUS"));
	}

	/** mallspeedup/setOpen closes the store for today: isOpen, asked before, tells it at once. */
	@Test
	public void speedupClosedTodayIsToldAtOnce() throws Exception {
		// LocalDate.toString gives yyyy-MM-dd, the date form these endpoints take.
		String today = java.time.LocalDate.now().toString();
		// Starting with the store open, then asking isOpen before closing it, means a stored open
		// answer exists that the close must replace.
		admin("mallspeedup/delClosedDate?date=" + today);
		get("mallspeedup/isOpen", c);
		admin("mallspeedup/setOpen?date=" + today);
		try {
			assertEquals("门店今天暂时休息噢～", json(get("mallspeedup/isOpen", c)).getString("message"));
		} finally {
			// The close is removed even when the assertion fails, so later calls see the store
			// open.
			admin("mallspeedup/delClosedDate?date=" + today);
		}
	}

	@Test
	public void valentineAnswers() throws Exception {
		sql("replace into t_mall_questionnew(ID,CLASS,QUESTION,STATUS) values('MT-Q1','2','MT question',1)");
		sql("replace into t_mall_customer(CUSTOMER_ID,NICK_NAME,LEVEL) values('mt-mod2','MT friend',1)");
		sql("delete from t_mall_customer_answer where CUSTOMER_ANSWER_ID in (970001,970002)");
		// Both answers share question MT-Q1, answer A and invite mt-inv1; only the id and the
		// customer differ.
		String answer = "insert into t_mall_customer_answer(CUSTOMER_ANSWER_ID,CUSTOMER_ID,QUESTION_ID,ANSWER_ID,CREATE_TIME,INVITE_ID) values(?,?,'MT-Q1','A',now(),'mt-inv1')";
		sql(answer, 970001, "mt-mod1");
		sql(answer, 970002, "mt-mod2");
		// the others invited by the same friend who answered alike
		JSONObject r = json(get("valentine/getList?customerId=mt-mod1&inviteId=mt-inv1"));
		// Asked for mt-mod1, the list gives the other invitee, mt-mod2, by nickname.
		assertEquals("MT friend", r.getJSONArray("data").getJSONObject(0).getString("NICK_NAME"));
	}

	/** Each answer is stored and kept with the invite's cached answers (10 days); the next question follows. */
	@Test
	public void valentineAnswerGivesTheNextQuestion() throws Exception {
		sql("delete from t_mall_questionnew where ID like 'MT-VQ%'");
		// The three questions of class 9701 are ordered by SEQUENCE; only the first two have
		// answers.
		sql("insert into t_mall_questionnew(ID,CLASS,QUESTION,SEQUENCE,STATUS) values('MT-VQ1','9701','Q one',1,1),('MT-VQ2','9701','Q two',2,1),('MT-VQ3','9701','Q three',3,1)");
		sql("delete from t_mall_answer where QUESTION_ID like 'MT-VQ%'");
		sql("insert into t_mall_answer(ANSWER_ID,QUESTION_ID,ORDERS,ANSWER,RIGHT_ANSWER) values('MT-VA1','MT-VQ1',1,'yes','1'),('MT-VA2','MT-VQ2',1,'yes','1')");
		sql("delete from t_mall_customer_answer where QUESTION_ID like 'MT-VQ%'");
		// The question id ends with MT-VQ, so appending 1 or 2 gives MT-VQ1 or MT-VQ2.
		String ask = "valentine/getNextQeustion?bindcode=mtbind1&classType=9701&inviteId=mt-vinv1&questionId=MT-VQ";
		JSONObject r = json(get(ask + "1&answerId=MT-VA1", c));
		assertEquals(r.toString(), 1, r.getIntValue("status"));
		assertEquals("MT-VQ2", r.getJSONObject("data").getJSONObject("question").getString("ID"));
		r = json(get(ask + "2&answerId=MT-VA2", c));
		assertEquals(r.toString(), "MT-VQ3", r.getJSONObject("data").getJSONObject("question").getString("ID"));
		// One answer row per call, two in all for this customer and invite.
		assertEquals(2L, one("select count(*) from t_mall_customer_answer where CUSTOMER_ID='mt-mod1' and INVITE_ID='mt-vinv1'"));
		// The cache key is the invite id followed by :valentine:active, and it holds one entry per
		// answer given.
		assertEquals(2, ((java.util.List<?>) com.mirifen.common.cache.SpyMemcachedUtil.getInstance().get("mt-vinv1:valentine:active")).size());
	}

	/** The coupon check of an invitation lists its invitees when the inviter has an order of class 1. */
	@Test
	public void valentineCouponCheckListsTheInvitees() throws Exception {
		sql("replace into t_mall_active_invite(INVITE_ID,CUSTOMER_ID) values('mt-vinv9','mt-mod1')");
		sql("delete from t_mall_active_invite_detail where INVITE_ID='mt-vinv9'");
		sql("insert into t_mall_active_invite_detail(INVITE_ID,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,STATUS) values('mt-vinv9','mt-mod1','mt-mod2',0)");
		sql("replace into t_mall_order_main(ORDER_MAIN_NO,CUSTOMER_ID,ORDER_CLASS,CREATE_TIME) values('MT-VOM9','mt-mod1',1,now())");
		// The logic is called directly, not over HTTP.
		com.mirifen.basedevss.base.data.RecordSet r = com.mirifen.common.GlobalLogics.getMallValentineDayLogic()
				.checkCanSendCoupon(com.mirifen.basedevss.base.data.Record.of("inviteId", "mt-vinv9"));
		// The inviter mt-mod1 has an order of class 1, so the invitee mt-mod2 of the detail row is
		// listed.
		assertEquals("mt-mod2", r.get(0).getString("ACCEPT_CUSTOMER_ID"));
	}

	/** valentine/sendCoupon4Com for an activity without QR codes answers (status 0) instead of failing. */
	@Test
	public void companyCouponOfAnActivityWithoutCodes() throws Exception {
		// Removing the mark kept for this bind code and customer keeps a previous run from
		// changing the answer.
		com.mirifen.common.cache.SpyMemcachedUtil.getInstance().remove("mt-nocodes:mt-mod1:sendCoupon");
		JSONObject r = json(get("valentine/sendCoupon4Com?bindCode=mt-nocodes", c));
		// getInteger gives null when status is missing, while getIntValue would give 0, so
		// comparing with Integer.valueOf(0) requires status to be present.
		assertEquals(r.toString(), Integer.valueOf(0), r.getInteger("status"));
	}

	@Test
	public void wealthGiftListFromTheGiftService() throws Exception {
		try {
			// The gift service answers on port 18125; the exception is ignored when that port is
			// already taken.
			stubs.gift.GiftStandIn.start(18125);
		} catch (Exception e) {
			// another run's gift stand-in answers on the port
		}
		// The code is compared as the string "10000".
		assertEquals("10000", json(get("lechunuser/wealth/gift/list?userId=mt-mod1")).getString("code"));
	}

	@Test
	public void stackeBindCode() throws Exception {
		sql("replace into t_mall_active(ACTIVE_NO,ACTIVE_NAME,STATUS,CREATE_TIME,BIND_CODE,ACTIVE_TYPE) values('MT-ACT2','限时特惠10',1,'2099-01-01','mtbind2',9702)");
		// Plain insert of 970002; seedActive's delete keeps it from colliding on a rerun.
		sql("insert into t_mall_active_qrcode(ACTIVE_QRCODE_ID,ACTIVE_NO,BIND_CODE,QRCODE_NAME,CREATE_TIME) values(970002,'MT-ACT2','mtqr2','MT stacke',now())");
		// The activity with mtbind2 is expected back as the answer's data.
		assertEquals("mtbind2", json(get("mallStacke/getBindCode", c)).getString("data"));
	}

	@Test
	public void templateMessageList() throws Exception {
		sql("delete from t_mall_template_message where MESSAGE_ID=970001");
		sql("insert into t_mall_template_message(MESSAGE_ID,MESSAGE_NAME,TEMPLATE_ID) values(970001,'MT message','TPL-mt')");
		assertTrue(admin("malltemplatemessage/queryAll?count=1000").contains("\"TPL-mt\""));
	}

	@Test
	public void websiteNews() throws Exception {
		sql("replace into t_mall_news(NEWS_ID,TITLE,CREATE_TIME,CONTENT,STATUS,NEWSTYPE,KEYWORD) values(970001,'MT news title',now(),'MT news',1,1,'mtnews')");
		JSONObject r = json(get("website/getwebnewslist?TITLE=MT%20news%20title"));
		// The filter is part of a title, and the seeded id is expected in the first row.
		assertEquals(970001, r.getJSONArray("DATAS").getJSONObject(0).getIntValue("NEWS_ID"));
	}

	/** A home nav saved through the admin (its id made by the program) with a product item: the product's detail opens under it. */
	@Test
	public void productDetailOpensUnderASavedNav() throws Exception {
		// The items go first because their NAV_ID points at the nav row deleted next.
		sql("delete from t_mall_index_item where NAV_ID in (select INDEX_NAV_ID from t_mall_index_nav where NAV_NAME='MT nav')");
		sql("delete from t_mall_index_nav where NAV_NAME='MT nav'");
		assertEquals(1, json(admin("mallproduct/saveIndexNav?NAV_NAME=MT+nav&NAV_TERMINAL=1")).getIntValue("status"));
		// The nav id is made by the program, so it is read back by name.
		Object nav = one("select INDEX_NAV_ID from t_mall_index_nav where NAV_NAME='MT nav'");
		// ITEM_TYPE=4 with PRO_ID adds the product as an item of that nav.
		assertEquals(1, json(admin("mallproduct/saveIndexItem?ITEM_TYPE=4&PRO_ID=MT-P1&NAV_ID=" + nav)).getIntValue("status"));
		JSONObject d = json(get("mallproduct/v2/getProductDetail?itemId=MT-P1&itemType=4&indexNavId=" + nav, c));
		assertEquals("MT-P1", d.getString("productId"));
		// indexNavId comes back as a string, hence String.valueOf on the id read from the
		// database.
		assertEquals(String.valueOf(nav), d.getString("indexNavId"));
	}

	/** The offline activity products of each item type, also when another type was asked just before. */
	@Test
	public void offlineProductsOfEachItemType() throws Exception {
		sql("delete from t_mall_offline_product where ITEM_TYPE in (9701,9702)");
		sql("insert into t_mall_offline_product(ITEM_TYPE,PRODUCT_IDS,FACT_PRICE,IS_FIX_PRICE) values(9701,'MT-P1',0,0),(9702,'MT-P2',0,0)");
		// The two types are asked one after the other; each answer must hold its own product, not
		// the list of the type asked before.
		assertTrue(get("mallproduct/getMarketOfflineProductList?isCache=9701", c).contains("\"MT-P1\""));
		assertTrue(get("mallproduct/getMarketOfflineProductList?isCache=9702", c).contains("\"MT-P2\""));
	}

	/** website/updateAddress: a call without sign-in (from outside, through a proxy) leaves the store's point; signed in it sets it. */
	@Test
	public void storePointIsSetOnlySignedIn() throws Exception {
		sql("delete from t_sys_store_info where store_name='MT store P'");
		// No ID is given, so the row's id is read back by name below.
		sql("insert into t_sys_store_info(store,city,store_name,address,longitude,latitude,status) values('MT','MtCity','MT store P','Road 9','116.3','39.9',1)");
		Object id = one("select ID from t_sys_store_info where store_name='MT store P'");
		java.net.HttpURLConnection anonymous = (java.net.HttpURLConnection) new java.net.URL(base + "website/updateAddress?ID=" + id + "&location=1.5,2.5").openConnection();
		// The header makes the call look forwarded from a proxy, and it carries no sign-in.
		anonymous.setRequestProperty("X-Forwarded-For", "127.0.0.1");
		// getResponseCode sends the request; its result is not checked, only the row afterwards.
		anonymous.getResponseCode();
		// The longitude is still '116.3', so the unsigned call changed nothing.
		assertEquals("116.3", one("select longitude from t_sys_store_info where ID=?", id));
		assertEquals("true", admin("website/updateAddress?ID=" + id + "&location=1.5,2.5"));
		// The first number of location=1.5,2.5 has become the longitude.
		assertEquals("1.5", one("select longitude from t_sys_store_info where ID=?", id));
	}

	/** The admin's join of paid customers to the growth plan takes the ERP sign-in, not only inviteId=admin. */
	@Test
	public void growthPlanJoinNeedsErpSignIn() throws Exception {
		assertEquals(20107, json(get("mallGrowthPlan/setJoinActive?inviteId=admin&ticket=wrong")).getIntValue("error_code"));
		// inviteId=admin alone is refused; the same call through admin answers status 1.
		assertEquals(1, json(admin("mallGrowthPlan/setJoinActive?inviteId=admin")).getIntValue("status"));
	}

	/** The growth plan's test recharge (a fixed account) runs only for a signed-in ERP user. */
	@Test
	public void growthPlanTestRechargeNeedsErpSignIn() throws Exception {
		assertEquals(20107, json(get("mallGrowthPlan/testrechange?ticket=wrong")).getIntValue("error_code"));
	}

	/** The growth plan's manual recharge and coupon runs take the ERP sign-in. */
	@Test
	public void growthPlanManualRunsNeedErpSignIn() throws Exception {
		assertEquals(20107, json(get("mallGrowthPlan/rechange?date=2001-01-01&ticket=wrong")).getIntValue("error_code"));
		assertEquals(20107, json(get("mallGrowthPlan/sendCoupon?ticket=wrong")).getIntValue("error_code"));
		// The admin run answers with the bare JSON string "1", so the raw text is compared, quotes
		// included.
		assertEquals("\"1\"", admin("mallGrowthPlan/rechange?date=2001-01-01"));
	}

	/** The growth plan's statistics rebuilds take the ERP sign-in. */
	@Test
	public void growthPlanDataBuildsNeedErpSignIn() throws Exception {
		assertEquals(20107, json(get("mallGrowthPlan/buildActiveData?date=2099-01-01&ticket=wrong")).getIntValue("error_code"));
		assertEquals(20107, json(get("mallGrowthPlan/buildData4Date?date=2099-01-01&ticket=wrong")).getIntValue("error_code"));
		// Only buildActiveData is run signed in; buildData4Date is checked only for its refusal.
		assertEquals(1, json(admin("mallGrowthPlan/buildActiveData?date=2099-01-01")).getIntValue("status"));
	}
}
