/*
 * Builds XML request bodies for a warehouse interface from Record fields, and turns XML replies
 * and pushed messages back into Record and RecordSet values. Each of the five public request
 * methods chains a builder, SFRepUtil.requestAndParserBackStr and a matching parser, so a caller
 * passes one Record and gets back a boolean, Record or RecordSet. The builders concatenate strings
 * in a fixed element order, pass field values through escapeXml and read item lines from the
 * GOODS_LIST JSON string. The parsers share one pattern: a DOM parser with external entities
 * turned off, a walk over the root's direct children by element name, and the text of each wanted
 * element's first child. No state is kept between calls.
 */
package com.mirifen.service.sfRepExpress;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All members are static, so the class is used without an instance, and each parsing call builds
 * its own factory and parser.
 */
public class SFRepXMLTools {
	private static final Logger L = Logger.getLogger(SFRepXMLTools.class);
	
	//--------------------请求------------
	/*
	 * 写入商品信息XML 数据包发送及解析
	 */
	public static boolean editProductInfo(Record dataRecord)
	{
		String XMLString = editProductInfoXML(dataRecord);
		String backInstr = SFRepUtil.requestAndParserBackStr(XMLString);
		// The reply counts as success only when parserBackStrToRecordBoolean finds a direct result
		// child whose text is 1, and any other reply yields false.
		boolean b = parserBackStrToRecordBoolean(backInstr);
		return b;
	}
	/*
	 * 创建仓储销售快递API XML 数据包发送及解析
	 */
	public static boolean createOutRepOrder(Record dataRecord)
	{
		// dataRecord must carry a DELIVER_DATE of at least ten characters, because the builder
		// cuts it with substring(0,10) before anything is sent.
		String XMLString = createOutRepOrderXML(dataRecord);
		String backInstr = SFRepUtil.requestAndParserBackStr(XMLString);
		boolean b = parserBackStrToRecordBoolean(backInstr);
		return b;
	}
	/*
	 * 创建采购订单XML 数据包发送及解析
	 */
	public static boolean createInRepOrder(Record dataRecord)
	{
		// This is the same send-and-check chain as editProductInfo with the purchase-order body,
		// and the boolean reflects only the reply's result element.
		String XMLString = createInRepOrderXML(dataRecord);
		String backInstr = SFRepUtil.requestAndParserBackStr(XMLString);
		boolean b = parserBackStrToRecordBoolean(backInstr);
		return b;
	}
	/*
	 * 整合商品库存信息查询接口XML 数据包发送及解析
	 */
	public static RecordSet createSearchRepInfoPro(Record dataRecord)
	{
		String XMLString = createSearchProRepProDetailXML(dataRecord);
		String backInstr = SFRepUtil.requestAndParserBackStr(XMLString);
		// Each itemlist/item in the reply becomes one Record, and a reply with no itemlist gives
		// an empty RecordSet rather than null.
		RecordSet result = parserBackStrToRecordSetPro(backInstr);
		return result;
	}
	/*
	 * 仓储销售快递订单状态查询接口
	 */
	public static Record createSearchOutRepOrderState(Record dataRecord)
	{
		String XMLString = createSearchRepStateXML(dataRecord);
		String backInstr = SFRepUtil.requestAndParserBackStr(XMLString);
		// The returned Record is empty when the reply's result is not 1; otherwise it holds
		// ORDER_NO, WAYBILL_NO and a STEPS RecordSet.
		Record result = parserBackStrToQueryRoute(backInstr);
		return result;
	}
	
	/*
	 * 创建采购订单
	 */
	public static String createInRepOrderXML(Record content)
	{
		// The body has no XML declaration, and its elements follow a fixed order: checkword, a
		// header block, then one detail item per goods row.
		String orderStr = "<wmsPurchaseOrderRequest>";
		orderStr = orderStr+"<checkword>"+escapeXml(content.getString("CHECKWORD"))+"</checkword>";
		orderStr = orderStr+"<header>";
		orderStr = orderStr+"<company>"+escapeXml(content.getString("COMPANY"))+"</company>";
		orderStr = orderStr+"<warehouse>"+escapeXml(content.getString("WAREHOUSE"))+"</warehouse>";
		orderStr = orderStr+"<erp_order_num>"+escapeXml(content.getString("SF_ORDER_NO"))+"</erp_order_num>";
		// The order type is a fixed literal and is not read from content.
		orderStr = orderStr+"<erp_order_type>60</erp_order_type>";
		orderStr = orderStr+"<order_date>"+escapeXml(content.getString("ORDER_DATE"))+"</order_date>";
		// Fields with no source in content are still sent as empty elements, which keeps the full
		// header layout.
		orderStr = orderStr+"<buyer></buyer>";
		orderStr = orderStr+"<buyer_phone></buyer_phone>";
		orderStr = orderStr+"<scheduled_receipt_date>"+escapeXml(content.getString("ORDER_RECEIVE_DATE"))+"</scheduled_receipt_date>";
		orderStr = orderStr+"<source_id></source_id>";
		orderStr = orderStr+"<transfer_warehouse></transfer_warehouse>";
		orderStr = orderStr+"<original_order_no></original_order_no>";
		orderStr = orderStr+"<other_inbound_note></other_inbound_note>";
		orderStr = orderStr+"<note_to_receiver></note_to_receiver>";
		orderStr = orderStr+"<is_easy></is_easy>";
		orderStr = orderStr+"</header>";
		orderStr = orderStr+"<detailList>";
		
		// GOODS_LIST holds the goods rows as a JSON string, and each row contributes its PRO_ID
		// and PRO_COUNT; an empty list leaves detailList with no items.
		RecordSet recs_pros = RecordSet.fromJson(content.getString("GOODS_LIST"));
		for (Record pro : recs_pros) {
			// The outer item wraps one line and the inner item of the same name carries the
			// product id; the line number is left empty here, whereas the sales order builder
			// numbers its lines from 1.
			orderStr = orderStr+"<item>";
			orderStr = orderStr+"<erp_order_line_num></erp_order_line_num>";
			orderStr = orderStr+"<item>"+escapeXml(pro.getString("PRO_ID"))+"</item>";
			orderStr = orderStr+"<total_qty>"+escapeXml(pro.getString("PRO_COUNT"))+"</total_qty>";
			orderStr = orderStr+"<lot></lot>";
			orderStr = orderStr+"</item>";
		}
		orderStr = orderStr+"</detailList>";
		orderStr = orderStr+"</wmsPurchaseOrderRequest>";
		return orderStr;
	}
	
	/*
	 * 商品信息编辑
	 */
	public static String editProductInfoXML(Record content)
	{
		String orderStr = "<wmsMerchantCatalogBatchRequest>";
		orderStr = orderStr+"<checkword>"+escapeXml(content.getString("CHECKWORD"))+"</checkword>";
		orderStr = orderStr+"<company>"+escapeXml(content.getString("COMPANY"))+"</company>";
		// interface_action_code is taken from the ACTION field, so the caller chooses the catalog
		// action for the whole batch.
		orderStr = orderStr+"<interface_action_code>"+escapeXml(content.getString("ACTION"))+"</interface_action_code>";
		orderStr = orderStr+"<itemlist>";
		RecordSet recs_pros = RecordSet.fromJson(content.getString("GOODS_LIST"));
		for (Record pro : recs_pros) {

			// Only the id and name vary per product; the category flags, storage template and unit
			// fields are the same literals for every item.
			orderStr = orderStr+"<item>";
			orderStr = orderStr+"<item>"+escapeXml(pro.getString("PRO_ID"))+"</item>";
			orderStr = orderStr+"<description>"+escapeXml(pro.getString("PRO_NAME"))+"</description>";
			orderStr = orderStr+"<item_category1>否</item_category1>";
			orderStr = orderStr+"<item_category3>否</item_category3>";
			orderStr = orderStr+"<storage_template>10X10X10</storage_template>";
			orderStr = orderStr+"<sequence_1>1</sequence_1>";
			orderStr = orderStr+"<conversion_qty_1>1</conversion_qty_1>";
			orderStr = orderStr+"<weight_um_1>KG</weight_um_1>";
			orderStr = orderStr+"<dimension_um_1>CM</dimension_um_1>";
			orderStr = orderStr+"</item>";
		}
		orderStr = orderStr+"</itemlist>";
		orderStr = orderStr+"</wmsMerchantCatalogBatchRequest>";
		return orderStr;
	}
	
	/*
	 * 创建仓储销售快递订单
	 */
	public static String createOutRepOrderXML(Record content)
	{
		String orderStr = "<wmsSailOrderRequest>";
		orderStr = orderStr+"<checkword>"+escapeXml(content.getString("CHECKWORD"))+"</checkword>";
		orderStr = orderStr+"<header>";
		orderStr = orderStr+"<company>"+escapeXml(content.getString("COMPANY"))+"</company>";
		orderStr = orderStr+"<erp_order>"+escapeXml(content.getString("ORDER_NO"))+"</erp_order>";
		// Only the first ten characters of DELIVER_DATE are kept, so a value shaped yyyy-MM-dd
		// HH:mm:ss becomes yyyy-MM-dd. A null or shorter value throws before escaping, and the
		// same cut is applied again for delivery_date.
		orderStr = orderStr+"<order_date>"+escapeXml(content.getString("DELIVER_DATE").substring(0,10))+"</order_date>";
		// The sender fields are fixed literals, and only the consignee fields come from content.
		orderStr = orderStr+"<ship_from_name>示例企业</ship_from_name>";
		orderStr = orderStr+"<ship_from_attention_to>示例</ship_from_attention_to>";
		orderStr = orderStr+"<ship_from_country>中国</ship_from_country>";
		orderStr = orderStr+"<ship_from_province>北京</ship_from_province>";
		orderStr = orderStr+"<ship_from_city>北京市</ship_from_city>";
		orderStr = orderStr+"<ship_from_area>朝阳区</ship_from_area>";
		orderStr = orderStr+"<ship_from_address>示例路1号</ship_from_address>";
		orderStr = orderStr+"<ship_from_postal_code>000000</ship_from_postal_code>";
		orderStr = orderStr+"<ship_from_phone_num>00000000000</ship_from_phone_num>";
		// ship_to_name and ship_to_address are both filled from CONSIGNEE_ADDR, while the person's
		// name goes into ship_to_attention_to.
		orderStr = orderStr+"<ship_to_name>"+escapeXml(content.getString("CONSIGNEE_ADDR"))+"</ship_to_name>";
		orderStr = orderStr+"<ship_to_attention_to>"+escapeXml(content.getString("CONSIGNEE_NAME"))+"</ship_to_attention_to>";
		orderStr = orderStr+"<ship_to_country>中国</ship_to_country>";
		orderStr = orderStr+"<ship_to_province>"+escapeXml(content.getString("CONSIGNEE_PROVINCENAME"))+"</ship_to_province>";
		orderStr = orderStr+"<ship_to_city>"+escapeXml(content.getString("CONSIGNEE_CITYNAME"))+"</ship_to_city>";
		orderStr = orderStr+"<ship_to_area>"+escapeXml(content.getString("CONSIGNEE_AREANAME"))+"</ship_to_area>";
		orderStr = orderStr+"<ship_to_address>"+escapeXml(content.getString("CONSIGNEE_ADDR"))+"</ship_to_address>";
		orderStr = orderStr+"<ship_to_postal_code></ship_to_postal_code>";
		orderStr = orderStr+"<ship_to_phone_num>"+escapeXml(content.getString("CONSIGNEE_PHONE"))+"</ship_to_phone_num>";
		orderStr = orderStr+"<ship_to_tel_num></ship_to_tel_num>";
		orderStr = orderStr+"<ship_to_email_address></ship_to_email_address>";
		orderStr = orderStr+"<delivery_date>"+escapeXml(content.getString("DELIVER_DATE").substring(0,10))+"</delivery_date>";
		orderStr = orderStr+"</header>";
		orderStr = orderStr+"<detailList>";
		RecordSet recs_pros = RecordSet.fromJson(content.getString("GOODS_LIST"));
		// i numbers the lines from 1 in goods-list order, so three rows give erp_order_line_num 1,
		// 2 and 3.
		int i = 0;
		for (Record pro : recs_pros) {
			i++;
			orderStr = orderStr+"<item>";
			orderStr = orderStr+"<erp_order_line_num>"+i+"</erp_order_line_num>";
			orderStr = orderStr+"<item>"+escapeXml(pro.getString("PRO_ID"))+"</item>";
			orderStr = orderStr+"<item_name>"+escapeXml(pro.getString("PRO_NAME"))+"</item_name>";
			// The unit of measure is the same literal for every line.
			orderStr = orderStr+"<uom>盒</uom>";
			orderStr = orderStr+"<qty>"+escapeXml(pro.getString("PRO_COUNT"))+"</qty>";
			orderStr = orderStr+"</item>";
		}
		orderStr = orderStr+"</detailList>";
		orderStr = orderStr+"</wmsSailOrderRequest>";
		return orderStr;
	}
	
	/*
	 * 仓储采购快递订单推送
	 */
	public static Record createInRepPushStateXML(String orderBackStr) 
	{ 
		// out_rec starts empty and is filled only at the end, so a message that lacks an order
		// number or items returns a Record with no keys.
		Record out_rec = new Record();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Features are set before newDocumentBuilder, because a builder takes the factory's
		// settings when it is created.
		disableExternalEntities(factory);
		 
		try {
		   
		   DocumentBuilder builder = null;
		   try {
		    builder = factory.newDocumentBuilder();
		   } catch (ParserConfigurationException e) {
		   }
		   StringReader sr = new StringReader(orderBackStr);
		   InputSource is = new InputSource(sr);
		   Document doc = null;
		   try {
		    doc = builder.parse(is);
		   } catch (SAXException e) {
		   }
		   Element rootElement = doc.getDocumentElement();
		   
		   String IN_ID = "";
		   RecordSet recs_ = new RecordSet();
			
		   // getChildNodes also returns text nodes named #text, so whitespace between tags never
		   // matches any of the element names tested below.
		   NodeList backs = rootElement.getChildNodes();
		   for (int j = 0; j < backs.getLength(); j++) {
		    Node child = backs.item(j);
		    String nodeName = child.getNodeName();
		    if(nodeName.equals("header"))
		    {

		    	NodeList header_children = child.getChildNodes();
				for (int k = 0; k < header_children.getLength(); k++) {
					Node c = header_children.item(k);
					// The break takes only the first erp_order_num in a header, and a second
					// header element would overwrite IN_ID.
					if(c.getNodeName().equals("erp_order_num"))
					{
						IN_ID = c.getFirstChild().getNodeValue();
						break;
					}
				} 
		    }
		    
		    if(nodeName.equals("detailList"))
		    {

		    	NodeList datalist_children = child.getChildNodes();
				for (int k = 0; k < datalist_children.getLength(); k++) {
					Node c = datalist_children.item(k);
					// Each item becomes one Record with PRO_ID from sku_no and PRO_COUNT from qty,
					// and other children are ignored; an item with neither child still adds an
					// empty Record.
					if(c.getNodeName().equals("item"))
					{
						NodeList real_item_children = c.getChildNodes();
						Record r = new Record();
						for (int n = 0; n < real_item_children.getLength(); n++) {
							Node f = real_item_children.item(n);
							if(f.getNodeName().equals("sku_no"))
							{
								r.put("PRO_ID", f.getFirstChild().getNodeValue() );
							}
							if(f.getNodeName().equals("qty"))
							{
								r.put("PRO_COUNT", f.getFirstChild().getNodeValue() );
							}
						}
						recs_.add(r);
						
					}
				} 
		    }
		   }
		   
		   // Both parts must be present, so an order number with zero items, or items with no
		   // order number, leaves out_rec empty.
		   if(IN_ID.length()>0 && recs_.size()>0)
		   {
			   out_rec.put("IN_ID", IN_ID);
			   out_rec.put("IN_DATA", recs_);
		   }
		 
		  } catch (IOException e) {
		  }
		return out_rec;
	}
	
	/*
	 * 仓储销售快递订单推送
	 */
	public static Record createOutRepPushStateXML(String orderBackStr) 
	{ 
		// Keys are added one at a time as header children are met, so the result holds only the
		// fields that the message carried with text.
		Record out_rec = new Record();
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		try {
		   
		   DocumentBuilder builder = null;
		   try {
		    builder = factory.newDocumentBuilder();
		   } catch (ParserConfigurationException e) {
		   }
		   StringReader sr = new StringReader(orderBackStr);
		   InputSource is = new InputSource(sr);
		   Document doc = null;
		   try {
		    doc = builder.parse(is);
		   } catch (SAXException e) {
		   }
		   Element rootElement = doc.getDocumentElement();
		   
		   NodeList backs = rootElement.getChildNodes();
		   for (int j = 0; j < backs.getLength(); j++) {
		    Node child = backs.item(j);
		    String nodeName = child.getNodeName();
		    // Only the header is read, and any detail part of the message is skipped.
		    if(nodeName.equals("header"))
		    {

		    	NodeList header_children = child.getChildNodes();
				for (int k = 0; k < header_children.getLength(); k++) {
					Node c = header_children.item(k);
					// Empty elements such as <waybill_no/> have no first child, and skipping them
					// leaves that key absent instead of reading a text node that is not there.
					if(c.getFirstChild()==null) continue;
					// If a tag repeats, the later value replaces the earlier one under the same
					// key.
					if(c.getNodeName().equals("warehouse"))
					{
						out_rec.put("WAREHOUSE",  c.getFirstChild().getNodeValue() );
					}
					if(c.getNodeName().equals("erp_order"))
					{
						out_rec.put("ORDER_NO",  c.getFirstChild().getNodeValue());
					}
					if(c.getNodeName().equals("waybill_no"))
					{
						out_rec.put("WAYBILL_NO",  c.getFirstChild().getNodeValue() );
					}
					// The ship time is stored under UPDATE_TIME, not under a key named after its
					// tag.
					if(c.getNodeName().equals("actual_ship_date_time"))
					{
						out_rec.put("UPDATE_TIME",  c.getFirstChild().getNodeValue() );
					}
					if(c.getNodeName().equals("status_time"))
					{
						out_rec.put("STATUS_TIME",  c.getFirstChild().getNodeValue() );
					}
					if(c.getNodeName().equals("status_code"))
					{
						out_rec.put("STATUS_CODE",  c.getFirstChild().getNodeValue() );
					}
					if(c.getNodeName().equals("status_remark"))
					{
						out_rec.put("STATUS_REMARK",  c.getFirstChild().getNodeValue() );
					}
				} 
		    }
		   }
		 
		  } catch (IOException e) {
		  }
		return out_rec;
	}
	
	/*
	 * 整合商品库存信息查询
	 */
	public static String createSearchProRepProDetailXML(Record content)
	{
		// Each goods row adds one item holding only its PRO_ID; the warehouse element follows the
		// item list, and the inventory status is a fixed literal.
		String orderStr = "<wmsRealTimeInventoryBalanceQueryRequest>";
		orderStr = orderStr+"<checkword>"+escapeXml(content.getString("CHECKWORD"))+"</checkword>";
		orderStr = orderStr+"<company>"+escapeXml(content.getString("COMPANY"))+"</company>";
		orderStr = orderStr+"<itemlist>";
		RecordSet recs_pros = RecordSet.fromJson(content.getString("GOODS_LIST"));
		for (Record pro : recs_pros) {
			orderStr = orderStr+"<item>"+escapeXml(pro.getString("PRO_ID")) +"</item>";
		}
		orderStr = orderStr+"</itemlist>";
		orderStr = orderStr+"<warehouse>"+escapeXml(content.getString("WAREHOUSE"))+"</warehouse>";
		orderStr = orderStr+"<inventory_sts>10</inventory_sts>";
		orderStr = orderStr+"</wmsRealTimeInventoryBalanceQueryRequest>";

		return orderStr;
		
		 
	}
	
	/*
	 * 仓储销售快递订单状态查询
	 */
	public static String createSearchRepStateXML(Record content)
	{
		// The status query sends both ORDER_NO and WAYBILL_NO from content in one flat list of
		// elements.
		String orderStr = "<wmsSailOrderStatusQueryRequest>";
		orderStr = orderStr+"<checkword>"+escapeXml(content.getString("CHECKWORD"))+"</checkword>";
		orderStr = orderStr+"<company>"+escapeXml(content.getString("COMPANY"))+"</company>";
		orderStr = orderStr+"<orderid>"+escapeXml(content.getString("ORDER_NO"))+"</orderid>";
		orderStr = orderStr+"<waybillno>"+escapeXml(content.getString("WAYBILL_NO"))+"</waybillno>";
		orderStr = orderStr+"</wmsSailOrderStatusQueryRequest>";
		return orderStr;
	}
	
	
	
	//--------------------解析返回------------

	/*
	 * 解析返回类型为BOOL的解析
	 */
	public static boolean parserBackStrToRecordBoolean(String backStrFromXML)
	{		
		
		// An empty reply returns false at once, without building a parser, and length() needs a
		// non-null string.
		if(backStrFromXML.length()<=0){
			return false;
		}
		
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			
			try {

			   DocumentBuilder builder = null;
			   try {
			    builder = factory.newDocumentBuilder();
			   } catch (ParserConfigurationException e) {
			   }
			   StringReader sr = new StringReader(backStrFromXML);
			   InputSource is = new InputSource(sr);

			   Document doc = null;
			   try {
			    doc = builder.parse(is);
			   } catch (SAXException e) {
			   }
			   Element rootElement = doc.getDocumentElement();

			   boolean success = false;

			   // Only direct children of the root are scanned, so
			   // <response><result>1</result></response> gives true, while a result of 0 or a
			   // result nested deeper gives false.
			   NodeList backs = rootElement.getChildNodes();
			   for (int j = 0; j < backs.getLength(); j++) {
				   Node child = backs.item(j);
				   if(child.getNodeName().equals("result"))
				   {
					   String r = child.getFirstChild().getNodeValue();
					   // The comparison is exact, so text such as 1 with surrounding spaces does
					   // not count, and the loop stops at the first result equal to 1.
					   if(r.equals("1"))
					   {
						   success = true;
						   break;
					   }
				   }
			   }
				
			   return success;
			   
			  } catch (IOException e) 
			  { 
			   
			  }
		    // This line is reached only when the parse raises IOException, which is reported as
		    // failure.
		    return false;			
		
	}
	/*
	 * 返回整合商品库存信息查询的解析
	 */
	public static RecordSet parserBackStrToRecordSetPro(String backStrFromXML)
	{		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		// The set is created before the try, so an empty set rather than null is returned when
		// nothing is read.
		RecordSet recs_ =  new RecordSet();
		
	    try {

	       DocumentBuilder builder = null;
	       try {
	        builder = factory.newDocumentBuilder();
	       } catch (ParserConfigurationException e) {
	       }
	       StringReader sr = new StringReader(backStrFromXML);
	       InputSource is = new InputSource(sr);
	      
	       Document doc = null;
	       try {
	        doc = builder.parse(is);
	       } catch (SAXException e) {
	       }
	       Element rootElement = doc.getDocumentElement();

	       NodeList backs = rootElement.getChildNodes();
	       for (int j = 0; j < backs.getLength(); j++) {
	    	   
	    	    Node child = backs.item(j);
	    	    
	    	
	    	    String nodeName = child.getNodeName();
	    	    
	    	    // Rows come only from item elements under an itemlist that sits directly below the
	    	    // root.
	    	    if(nodeName.equals("itemlist"))
			    {
	    	    	NodeList datalist_children = child.getChildNodes();
					for (int k = 0; k < datalist_children.getLength(); k++) {
						Node c = datalist_children.item(k);
						if(c.getNodeName().equals("item"))
						{
							
							NodeList real_item_children = c.getChildNodes();
							
							Record r = new Record();
							// Four stock fields map to keys: sku_no to PRO_ID, total_stock to
							// TOTAL_PRO_COUNT, available_stock to PRO_COUNT and in_transit_stock
							// to IN_ROUTE_PRO_COUNT, with values kept as strings.
							for (int n = 0; n < real_item_children.getLength(); n++) {
								Node f = real_item_children.item(n);
								if(f.getNodeName().equals("sku_no"))
								{
									r.put("PRO_ID", f.getFirstChild().getNodeValue() );
								}
								if(f.getNodeName().equals("total_stock"))
								{
									r.put("TOTAL_PRO_COUNT", f.getFirstChild().getNodeValue() );
								}
								if(f.getNodeName().equals("available_stock"))
								{
									r.put("PRO_COUNT", f.getFirstChild().getNodeValue() );
								}
								if(f.getNodeName().equals("in_transit_stock"))
								{
									r.put("IN_ROUTE_PRO_COUNT", f.getFirstChild().getNodeValue() );
								}
								
							}
							// A Record is added for every item, even when none of the four fields
							// is present.
							recs_.add(r);
						}
					} 
			    }
	    	    
	       }
			
			
	    	
	}
	  catch (IOException e) 
	  { 
	   
	  }
		return recs_;
	}
	/*
	 * 返回订单跟踪信息的解析
	 */
	public static Record parserBackStrToQueryRoute(String backStrFromXML)
	{
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(factory);
		// This set collects every step from every order element in reply order, and it goes into
		// STEPS even when empty.
		RecordSet recs_ =  new RecordSet();
		
		// Both values start as empty strings, so the output carries both keys even when the reply
		// has no order_id or waybill_no.
		String ORDER_NO = "";
		String WAYBILL_NO = "";
		
	    try {
		   
	       DocumentBuilder builder = null;
	       try {
	        builder = factory.newDocumentBuilder();
	       } catch (ParserConfigurationException e) {
	       }
	       StringReader sr = new StringReader(backStrFromXML);
	       InputSource is = new InputSource(sr);
	      
	       Document doc = null;
	       try {
	        doc = builder.parse(is);
	       } catch (SAXException e) {
	       }
	       
	       boolean success = false;
	       
	       Element rootElement = doc.getDocumentElement();
	       
	       NodeList backs = rootElement.getChildNodes();
	       // In the first pass, the reply must have a direct result child equal to 1 before any
	       // order data is read.
	       for (int j = 0; j < backs.getLength(); j++) {
			   Node child = backs.item(j);
			   if(child.getNodeName().equals("result"))
			   {
				   String r = child.getFirstChild().getNodeValue();
				   if(r.equals("1"))
				   {
					   success = true;
					   break;
				   }
			   }
		   }
			
	       if(success==false)
	       {
	    	   // A failed reply gives a Record with no keys, whereas a successful one always has
	    	   // ORDER_NO, WAYBILL_NO and STEPS.
	    	   return new Record();
	       }
	       
	       // The second pass walks the same child list; with several order elements the last
	       // order_id and waybill_no win, while steps from all of them are gathered.
	       for (int j = 0; j < backs.getLength(); j++) {
	    	   
	    	    Node child = backs.item(j);
	    	    
	    	
	    	    String nodeName = child.getNodeName();
	    	    
	    	    if(nodeName.equals("order"))
			    {
	    	    	NodeList datalist_children = child.getChildNodes();
					for (int k = 0; k < datalist_children.getLength(); k++) {
						Node c = datalist_children.item(k);
						
						if(c.getNodeName().equals("order_id"))
						{
							ORDER_NO = c.getFirstChild().getNodeValue();
						}
						
						if(c.getNodeName().equals("waybill_no"))
						{
							WAYBILL_NO = c.getFirstChild().getNodeValue();
						}
						
						
						if(c.getNodeName().equals("steps"))
						{
							NodeList real_item_children = c.getChildNodes();
							for (int n = 0; n < real_item_children.getLength(); n++) {
								Node f = real_item_children.item(n);
								// Each step maps acceptTime, acceptAddress, status and remark to
								// upper-case keys, and a step with none of them still adds an
								// empty Record.
								if(f.getNodeName().equals("step"))
								{
									Record r = new Record();
									NodeList item_detail = f.getChildNodes();
									for (int l = 0; l < item_detail.getLength(); l++) {
										Node item = item_detail.item(l);
										
										if(item.getNodeName().equals("acceptTime"))
										{
											r.put("ACCEPT_TIME", item.getFirstChild().getNodeValue() );
										}
										if(item.getNodeName().equals("acceptAddress"))
										{
											r.put("ACCEPT_ADDRESS", item.getFirstChild().getNodeValue() );
										}
										if(item.getNodeName().equals("status"))
										{
											r.put("STATUS", item.getFirstChild().getNodeValue() );
										}
										if(item.getNodeName().equals("remark"))
										{
											r.put("REMARK", item.getFirstChild().getNodeValue() );
										}
										
									}
									recs_.add(r);
								}
								
							}
						}
						
						
					} 
			    }
	    	    
	       }
			
			
	    	
	}
	  catch (IOException e) 
	  { 
	   
	  }
	  
	  // This is also reached after an IOException, in which case the output holds the two empty
	  // strings and an empty STEPS set.
	  Record out_rec = new Record();
	  out_rec.put("ORDER_NO", ORDER_NO);
	  out_rec.put("WAYBILL_NO", WAYBILL_NO);
	  out_rec.put("STEPS", recs_);
	  
		return out_rec;
	}

	/*
	 * 将文本值编码为XML元素内容
	 */
	private static String escapeXml(String s)
	{
		// null is passed straight back, so the caller's string concatenation decides what appears
		// in the element.
		if (s == null) {
			return null;
		}
		// The builder is sized to the input length, since most text needs no escaping, and each
		// escaped character grows the output by three to five characters.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				// '&' is checked per character and the others never output a bare '&', so each
				// character is escaped exactly once: "a&b<c" becomes "a&amp;b&lt;c".
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				// Quotes are escaped too, which element text does not need, but it keeps the
				// output usable inside attribute values as well.
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/*
	 * 返回及推送报文来自外部，禁止解析外部实体和外部DTD
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory)
	{
		// Each setFeature throws ParserConfigurationException when the parser does not support
		// that feature name; the catch then leaves any later features in the try unset, and
		// parsing goes on with the factory as it stands.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name belongs to the Apache Xerces parser that the JDK's default factory
			// is built on, and it stops the parser from fetching a DTD named in a DOCTYPE.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
		}
	}


}
