/*
 * Maintains the t_mall_recommend table, which links products to a recommendation type and a group
 * type. It reads that table back joined with t_sys_product, so only shown, active, undeleted
 * products with PRO_TYPE_ID 1 come out. saveRecommendProduct writes one product at a time: it
 * deletes the (type, product, group) row and then optionally inserts it again. updateRecommend
 * rebuilds the type-2 list from recent sales by clearing it and calling saveRecommendProduct once
 * per product in rank order.
 */
package com.mirifen.repertory.mallrecommend;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.enums.DictionaryTypeConstants;

public class MallRecommendImpl extends SQLExecutorBase implements MallRecommendLogic, Initializable{

	@Override
	public RecordSet getRecommendType() {
		return GlobalLogics.getMallCommonLogic().getDictionayByTypeId(DictionaryTypeConstants.recommendType);
	}

	@Override
	public RecordSet getRecommendProductOrderPlan(){
		// The t2 filters sit in the left join's ON clause, but the inner join on t1.PRO_ID and the
		// t1 conditions drop every row without a matching product. Only group-1, type-1
		// recommendations of products whose CHANNEL_TYPE has bit 2 set survive. Each row is shaped
		// as a one-unit order line, with unit and total price both PRO_PRICE.
		String sql="select t1.PRO_NAME,t1.PRO_NAME_SX,t1.PRO_PRICE,t1.PRO_STATE,t1.SHOW_STATE,t1.DELETE_TIME,t2.SORT,"
				+ "t1.PRO_ID as productId,t1.PRO_NAME as productName,t1.PRO_NAME_SX as productNameSx,1 as quantity,"
				+ "t1.PRO_PRICE unitPrice,t1.PRO_PRICE totalProprice,t1.PRO_DW unit from t_mall_recommend t2 "
				+ " left join t_sys_product t1 on t1.PRO_ID=t2.PRODUCT_ID and t2.GROUP_TYPE=1 and t2.RECOMMEND_TYPE=1 "
				+ " inner join t_mall_regular_product t3 on t3.PRODUCT_ID=t1.PRO_ID where (t3.CHANNEL_TYPE&2=2) and t1.SHOW_STATE=1 and t1.PRO_STATE=1 and "
				+ " t1.DELETE_TIME is null and t1.PRO_TYPE_ID=1 ";
		return getSqlExecutor().executeRecordSet(sql,300).sort("SORT",true);
	}

	@Override
	public RecordSet getRecommendProduct(int recommendType) {
		if(recommendType==1){
			// Starts from the product table, so every eligible product is listed; recommendation
			// columns are filled only where a group-1, type-1 row exists and are null otherwise.
			String sql="select t2.*,t1.PRO_ID,t1.PRO_NAME,t1.PRO_NAME_SX,4 as GROUP_TYPE from t_sys_product t1 "
					+ " left join t_mall_recommend t2 on t1.PRO_ID=t2.PRODUCT_ID and t2.GROUP_TYPE=1 and t2.RECOMMEND_TYPE=1 "
					+ " where t1.SHOW_STATE=1 and t1.PRO_STATE=1 and "
					+ " t1.DELETE_TIME is null and t1.PRO_TYPE_ID=1 ";
			return getSqlExecutor().executeRecordSet(sql).sort("SORT",true);
		}else{
			String sql="select t1.*,t2.PRO_NAME,t2.PRO_NAME_SX,t2.PRO_ID from t_mall_recommend t1 inner join t_sys_product t2 on t1.product_id=t2.pro_id where t2.SHOW_STATE=1 and t2.PRO_STATE=1 and "
					+ " t2.DELETE_TIME is null and t2.PRO_TYPE_ID=1 and t1.RECOMMEND_TYPE="+ recommendType+" order by t1.SORT";
			return getSqlExecutor().executeRecordSet(sql,null);
		}
	}

	@Override
	public ServiceResult saveRecommendProduct(int recommendType,String product,int groupType, int sort,int checked) {
		ServiceResult result = new ServiceResult();
		// 转义商品ID中的引号和反斜杠，避免拼接SQL被注入
		String safeProduct = product == null ? null : product.replace("\\", "\\\\").replace("'", "''");
		// Deleting first means a repeat save with checked 1 replaces the row instead of
		// duplicating it. Any other checked value only removes the row and returns the freshly
		// created result. A null product becomes the text null in both statements.
		String sql = "delete from t_mall_recommend where RECOMMEND_TYPE=" + recommendType + " and PRODUCT_ID='" + safeProduct+ "'"
				+ " and GROUP_TYPE="+groupType;
		getSqlExecutor().executeUpdate(sql);
		if (checked == 1) {
			sql = "insert into t_mall_recommend(RECOMMEND_TYPE,PRODUCT_ID,GROUP_TYPE,SORT,CREATE_TIME,CREATE_PERSON)"+
					" values("+ recommendType+ ",'" + safeProduct + "',"+ groupType+","+sort + ",'" + DateUtils.now() + "','admin')";
			return getSqlExecutorExtend().updateWithTrans(sql);
		}
		return result;
	}

	@Override
	public RecordSet getRecommend(String customerId){
		return new RecordSet();
	}

	@Override
	public Record updateRecommend(int recommendType) {
		int count=0;
		// 类型2：按近30天销量重新生成推荐商品
		if(recommendType==2) {
			String sql = "select t3.pro_name,t1.product_id,sum(t1.quantity) from t_mall_order_product t1 inner join t_mall_order_main t2 on t1.ORDER_MAIN_NO=t2.ORDER_MAIN_NO \n" +
					"inner join t_sys_product t3 on t1.PRODUCT_ID=t3.PRO_ID\n" +
					"where t1.group_type=4 \n" +
					"and t2.CREATE_TIME>='" + DateUtils.getAddDateByDay(DateUtils.date(), -30, "yyyy-MM-dd") +
					"' and t3.SHOW_STATE=1 and t3.PRO_STATE=1 and t3.DELETE_TIME is null and t3.PRO_TYPE_ID=1\n" +
					"group by t1.product_id,t3.pro_name order by sum(t1.quantity) desc";
			RecordSet rs = getSqlExecutorExtend_Read().executeRecordSet(sql);
			// Clears the whole type-2, group-4 list before re-inserting, so products with no sales
			// in the last 30 days disappear. The rank i becomes SORT: sales of 10, 7 and 3 give
			// SORT 0, 1 and 2 and a count of 3.
			getSqlExecutor().update("delete from t_mall_recommend where RECOMMEND_TYPE=? and GROUP_TYPE=4", recommendType);
			int i=0;
			count = rs.size();
			for (Record r : rs) {
				saveRecommendProduct(recommendType, r.getString("product_id"), 4, i, 1);
				i++;
			}
		}
		// status is 1 for every type and does not reflect the insert results; types other than 2
		// change nothing and report count 0.
		return Record.of("status",1,"count",count);
	}
}
