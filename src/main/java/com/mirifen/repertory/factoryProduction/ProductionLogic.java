package com.mirifen.repertory.factoryProduction;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Contract for factory production: machines, mixing tanks, daily production plans, filling and
 * installation flows, quality checks and factory inventory. It extends the shared ProductionLogic
 * of the global v1 logic package, so query_productionPro and query_production_person redeclare
 * inherited methods and must keep their signatures matching the parent interface.
 */
public interface ProductionLogic extends com.beltabex.global.v1.logic.ProductionLogic {
	
	//生产机器-灌装机 类型 0:混料灌 1:灌装机 2:贷装罐
	public static final int hunLiaoGuan = 0;
	/**
	 * Machine type codes passed as the int type argument of query_machine_all and create_machine.
	 * The values 0, 1 and 2 come from the comment above; a new machine type needs a new distinct
	 * code here, and renumbering an existing one would change which stored machines each query
	 * returns.
	 */
	public static final int guanZhuangJi = 1;
	/**
	 * The highest type code declared here. No method in this interface checks its int type
	 * argument against the range 0 to 2, so an out-of-range value is not rejected by the
	 * signatures themselves.
	 */
	public static final int daiZhuangGuan = 2;
	
	
	/**
	 * 查询所有机器
	 * @return
	 */
	public RecordSet query_machine_all(int type);
	
	/**
	 * 混料罐记录
	 * @return
	 */
	public RecordSet query_mixed_material_all();
	
	/**
	 * 查询机器根据机器id
	 * @param proId
	 * @return
	 */
	public Record query_machine_by_id(String proId);
	
	/**
	 * 修改机器信息
	 * @param machineId
	 * @param name
	 * @param code
	 * @param remark
	 * @return
	 */
	public boolean update_machine_by_id(String machineId, String name, String code, String remark, int sort);
	
	/**
	 * 查询状态为待安装的灌装机信息
	 * @param searchDate 快速选择日期
	 * @return
	 */
	public RecordSet query_machine_waitingInstall(int searchDate);
	
	/**
	 * 查询状态为灌装中的灌装机信息
	 * @param searchDate 快速选择日期
	 * @return
	 */
	public RecordSet query_machine_fillingInstall(int searchDate);
	
	/**
	 * 混料灌出奶
	 * @return
	 */
	public boolean create_out_milk_type(JsonParams json);
	
	/**
	 * 查看待安装信息根据灌装安装时间
	 * @param installDate 安装时间
	 * @return
	 */
	public RecordSet query_waitingInstall_by_installDate(String installDate);
	
	/**
	 * 查询所有损耗类型
	 * @return
	 */
	public RecordSet query_lossType_all();
	
	/**
	 * 查询每日计划根据时间
	 * @param startDate 开始时间
	 * @return
	 */
	public Record query_plan_by_producedDate(String startDate, String endDate, int orderType);
	
	/**
	 * 查询生产计划pack套餐包的产品,生产计划使用每日生产计划id:plan_id
	 * @param planId
	 * @return
	 */
	public RecordSet queryProductionByPlanIdPackage(String planId);
	
	/**
	 * 查询生产计划多个套餐包根据planIds和产品下单量
	 * @param planIds
	 * @return
	 */
	public RecordSet queryProductionByPlanIdsPackage(String shId, String planIds, RecordSet orderProducts);
	
	
	/**
	 * 查询某一天生产计划关联的主产品信息
	 * @param planId
	 * @return
	 */
	public RecordSet queryProductionByPlanIdProduction(String planId);
	
	/**
	 * 查询某一天生产记录流程表的信息（非安装灌装和装矿泉水）
	 * @return
	 */
	public RecordSet queryProductionProOther(String proTypeName, String beginDate, String endDate, String flag);
	
	/**
	 * 查询某一天生产应该计划组装安装灌装的产品的记录
	 * @param planId :每日生产计划表总id
	 * @param proId:产品id
	 * @param type:0查询套餐包  1查询产品编号
	 * @return
	 */
	public Record query_proPlan_by_date(String planId, String proId, int type);
	
	/**
	 * 查询某天生产应该计划组装安装灌装的产品的记录,beginDate-endDate
	 * @param planId :每日生产计划表总id
	 * @param proId:产品id
	 * @param date:日期
	 * @param type:0查询套餐包  1查询产品编号
	 * @return
	 */
	public Record query_proPlan_by_between_date(String planId, String proId, String date, int type);
	
	/**
	 * 查询某个每日计划的套餐包信息，1.生产计划id，2.套餐包id
	 * @param planId
	 * @param package_id
	 * @return
	 */
	public Record queryPlanPackage(String planId, String package_id);
	
	/**
	 * 查询某个每日计划的套餐包其中一个产品信息，1.生产计划id，2.套餐包id，3.产品id
	 * @param planId
	 * @param produce_id
	 * @return
	 */
	public Record queryPlanProduct(String planId,String produce_id);
	
	/**
	 * 查询每日计划的生产计划中所有的组装数据
	 * @param planId :计划id
	 * @return
	 */
	public RecordSet queryPlanPackageRecs(String planId);
	/**
	 * 查询关联包装袋灌装的对象
	 * @param planId
	 * @return
	 */
	public RecordSet queryPlanProductRecs(String planId);
	/**
	 * 根据每日生产计划id查询数据
	 * @param planId
	 * @return
	 */
	public Record queryPlanById(String planId);
	
	/**
	 * 保存每日计划的生产计划
	 * @param planId
	 * @return
	 */
	public boolean create_production(String planId, String workshopId, String date, String creator);
	
	/**
	 * 保存生产计划出去日期、套餐包的字段
	 * @param planId
	 * @param package_id
	 * @param product_quantity--套餐包总的生产量
	 * @return
	 */
	public boolean savePlanPackageProduct(String planId, String package_id, BigDecimal plan_quantity, BigDecimal product_quantity,String remark);
	
	/**
	 * 删除生产计划，套餐包或者灌装机的id
	 * @param planId
	 * @param package_id
	 * @return
	 */
	public boolean deletePlanPackageProduct(String planId,String package_id);
	
	/**
	 * 清零生产计划，套餐包或灌装机计划数和实际生产数
	 * @param planId
	 * @return
	 */
	public boolean resetPlanPackageProduct(String planId);
	
	/**
	 * 更新每日计划的生产计划实际产量，不会更新生产主计划
	 * @param planId
	 * @return
	 */
	public boolean updatePlanPackageProductReal(String planId, String produce_id, BigDecimal realProduce_quantty,String remark);
	
	/**
	 * 更新生产计划数，不会更新生产主计划
	 * @param planId
	 * @return
	 */
	public boolean updatePlanPackageProductPlan(String planId, String produce_id, BigDecimal planProduce_quantty,String remark);
    
    /**
     * 创建灌装机
     * @param name
     * @param code
     * @param remark
     * @param type
     * @param sort
     * @return
     */
    public boolean create_machine(String name, String code, String remark, Long sort, int type);
    
    /**
     * 成品灌装时，从备货仓库扣除实际用量为0的产品
     * @param wlId
     * @param proId
     * @return 
     */
    public Transaction removeProductInventory(String wlId, String proId);
    
    /**
     * 更新生产流程 
     * @param pp_id 生产计划子流程Id
     * @param plan_id 生产计划主流程Id
     * @param worker 工人Id
     * @param operator 操作人Id
     * @return 正常返回true，参数错误返回false
     */
    public boolean update_production_pro_by_id(String pp_id, String plan_id, long supplyType, List machineIds, List ingredients, String worker, 
    									 String batch, String boxQuantity, String proDate, String operator, int flag);
    
    /**
     * 创建生产流程 1.新增产品或包装袋灌装。2.新增安装或灌装流水信息
     * @param pp_id 生产计划子流程Id
     * @param plan_id 生产计划主流程Id
     * @param kwId 货位Id
     * @param type 生产流程类型
     * @param worker 工人Id
     * @param operator 操作人Id
     * @return 正常返回十六进制UPID
     */
    public String create_production_pro(String pp_id, String plan_id, String kwId, long supplyType, long type, String worker,
    				List machineIds, List ingredients, 
    				String proId, String batch, String boxQuantity, String proDate, String operator, int flag);
    
    /**
     * 更新生产计划子流程数据，包含工人，产品名字，货位，箱数/吨数，实际生产数，合格数
     * @return 
     */
    public void update_productionPro_after(String pp_id, String content, BigDecimal instantProduction);
    
    /**
     * 保存出奶流水到产品表
     * @param name 产品名字
     * @param code 规格编号
     * @param batch 生产批次
     * @param quantity 产品数量
     * @param operator 操作人Id
     * @return
     */
    public Transaction saveProInventory(String name, String code, String batch, String quantity, String operator);
    
    /**
     * 保存流水信息
     * @param workshopId 车间id
     * @param fillingRecordId 灌装流水记录id
     * @param operator 操作人id
     * @param productionDate 流水生产日期
     * @param remark 备注
     * @return
     */
    public boolean save_log(String workshopId, String fillingRecordId, String operator, String productionDate, String remark);
    
    /**
     * 查询生产计划某一天某个产品对应流程的产量
     * @param planId
     * @param proPlanId
     * @param date
     * @return
     */
    public int query_productionProQuantity(String planId, String proPlanId, String date);
    
    /**
     * 查询生产计划某一天某个产品对应的流程记录
     * @param planId
     * @param proPlanId
     * @param date
     * @return
     */
    @Override
    public Record query_productionPro(String planId, String proPlanId, String date);
    
    /**
     * 保存损耗类型
     * @param name  损耗名字
     * @param remark 备注
     * @return
     */
    public boolean create_lossType(String name, String remark);
    
    /**
     * 根据损耗类型id修改对应损耗名字
     * @param lossTypeId 损耗类型id
     * @param name 损耗名称
     * @return
     */
    public boolean update_lossType(String lossTypeId, String name);
    
    /**
     * 根据灌装安装框Id(灌装ID)删除未灌装的机器内的灌装框数据
     * @param fillingId
     * @return
     */
    public boolean delete_filling_install_by_id(String fillingId);
    
    /**
     * 根据损耗类型Id删除损耗类型
     * @param lossTypeId 损耗类型Id
     * @return
     */
    public boolean remove_lossType_by_id(String lossTypeId);
    
    /**
     * 根据质检Id查询质检信息
     * @param checkId 质检Id
     * @return
     */
    public Record query_quality_check_by_id(String checkId);
    
    
    /**
     * 根据待安装Id更新待安装信息
     * @param productionId
     * @param foretastePeriod 试吃期
     * @param maturePeriod 成熟期
     * @return
     */
    public boolean update_waitingInstall(String productionId, String foretastePeriod, String maturePeriod, String installDate, 
    		List ingredient, List quantity, int installType);
    
    /**
     * 创建待安装信息
     * @param productionId
     * @param foretastePeriod
     * @param maturePeriod
     * @param installType 安装类型
     * @return
     */
    public boolean create_waitingInstall(String productionId, String foretastePeriod, String maturePeriod, String installDate,
    		List<String> ingredients, List<String> quantity, int installType);
    
    /**
     * 按分页条件查询待安装信息
     * @param productionId
     * @param maturePeriod
     * @param foretastePeriod
     * @param installStatus
     * @param start  开始起始页数
     * @param limit 分页
     * @return 
     */
    public Record query_waitingInstall_limit(String productionId, String foretastePeriod, String maturePeriod,
    									int installStatus, long start, long limit);

    /**
     * 混料罐添加混料原料
     * @param productId
     * @param model
     * @return
     */
    public boolean create_mixed_material(String productId, String model);
    
    /**
     * 查询混料罐全部原料
     * @return
     */
    public RecordSet query_mixed_machine_all();
    
    /**
     * 删除混料成分根据原料id
     * @param proId
     * @return
     */
    public boolean delete_mixed_type_by_wlId(String proId);
    
    /**
     * 修改混料罐灌装信息
     * @param fillingId 灌装id
     * @param beginTime 灌装开始时间
     * @param endTime 灌装结束时间
     * @param boxQuantity 箱子数量
     * @param remark 备注
     * @param unit 单位
     * @param flag 0:完成灌装中的流程
     * @return
     */
    public boolean update_fillingInstall(String fillingId, String beginTime, String endTime,
    		List machineIds,List ingredients,String boxQuantity, String remark, String unit, int flag);
    
    /**
     * 创建混料罐灌装
     * @param beginTime 灌装开始时间
     * @param endTime 灌装结束时间
     * @param boxQuantity 箱子数量
     * @param remark 备注
     * @param unit 单位
     * @param creatorId 创建人id
     * @param flag 0:进入灌装流程，1:创建数据后直接库存
     * @return
     */
    public boolean create_fillingInstall(String beginTime, String endTime, List machineIds, 
    		List ingredients, String boxQuantity, String remark, 
    		String unit, String creatorId, int flag);
    
    /**
     * 查询待安装数据根据生产批号(待灌装数据)
     * @param batchIds
     * @return
     */
    public RecordSet query_productionPro_by_planId(String... batchIds);
	
	/**
	 * 查询生产表根据主id
	 * @param productionId
	 * @return
	 */
	public Record query_production_by_planId(String productionId);
	
	/**
	 * 查询生产记录流水根据灌装日期
	 * @param start
	 * @param limit
	 * @param productionId
	 * @param beginTime
	 * @param endTime
	 * @param installType
	 * @return
	 */
	public Record query_productionPro_limit(long start, long limit, String productionId,
			String recordId, String machineId, String beginTime, 
			String endTime, int installType);
	
	/**
	 * 根据待安装表id和流程表id查询流水
	 * @param productionId
	 * @param planId
	 * @return
	 */
	public Record query_productionPro_by_planIdAndProId(String productionId, String planId);
	
	/**
	 * 更新备注
	 * @param qualityCheckId
	 * @param remark
	 * @return
	 */
	public boolean update_quality_check_remark(String qualityCheckId, String remark);
	
	/**
	 * 查询灌装安装框流水
	 * @param start
	 * @param limit
	 * @param pruductionId
	 * @param status
	 * @return
	 */
	public Record query_fillingInstall_limit(long start, long limit, String pruductionId, String recordId, List machineIds,
			List ingredients, String beginDate, String endDate, List status, int type);
	
	/**
	 * 创建生产人员
	 * @param name
	 * @param remark
	 * @return
	 */
	public boolean create_production_person(String name, String workshopId, String remark);
	
	/**
	 * 更新生产人员
	 * @param personId
	 * @param name
	 * @param remark
	 * @return
	 */
	public boolean update_production_person(String personId, String name, String remark);
	
    /**
     * 根据待安装Id删除待安装信息
     * @param installId
     * @return
     */
    public boolean delete_waitInstall(String installId);
    
    /**
     * 混料灌根据id删除混料成分配置
     * @return
     */
    public boolean delete_mixed_material_record(String mixedId);
	
	/**
	 * 删除生产人员
	 * @return
	 */
	public boolean delete_production_person(String personId);
	
	/**
	 * 查询未配置成生产人员的账号
	 * @param accountName
	 * @return
	 */
	public RecordSet query_production_unPerson(String accountName);
	
	/**
	 * mixin查询生产人员，全查询
	 * @param accountName user_account
	 * @return
	 */
	@Override
	public RecordSet query_production_person(String accountName);
	
	/**
	 * 删除试吃包装袋信息
	 * @param foretastePackId
	 * @return
	 */
	public boolean remove_foretaste(String foretastePackId, String remark, int channelType);
	
	/**
	 * 创建试吃包装袋信息
	 * @param ingredient
	 * @param quantity
	 * @param remark
	 * @param operator
	 * @param channelType
	 * @return
	 */
	public boolean create_foretaste(JSONArray ingredient, JSONArray quantity, 
			String remark, String operator, int channelType);
	
	/**
	 * 查询试吃包装袋根据时间，产品名
	 * @param start
	 * @param limit
	 * @param pruductionId
	 * @param beginDate
	 * @param endDate
	 * @param skuNo
	 * @param remark
	 * @return
	 */
	public Record query_quality_check_foretaste_limit(long start, long limit, 
			String pruductionId,String beginDate, String endDate,
			String skuNo, String remark, int channelType);
	
	/**
	 * 查询质检所有的流水
	 * @param start
	 * @param limit
	 * @param proName
	 * @param beginDate
	 * @param endDate
	 * @param proSkuNo
	 * @param remark
	 * @param name
	 * @return
	 */
	public Record query_quality_check_limit(long start, long limit, 
			String proName,String beginDate, String endDate,String proSkuNo, 
			String remark, String name, int channelType);
	
	/**
	 * 查询已经发货（邮寄客户）的各省统计数据，除去坏账，除去出现坏账数据在已经发货中的记录
	 * @param skuNo
	 * @return
	 */
	public Record query_sumProduct_groupBy_province(String skuNo, String bool, String type);
	
	/**
	 * 查询质检数据
	 * @param qualityType
	 * @param checkName
	 * @param channelType
	 * @return
	 */
	public RecordSet query_quality_check(String qualityType,String checkName,int channelType);
	
	/**
	 * 创建质检数据根据reserve_report_val表(原料库存质检报告中的指标项)
	 * @param checkId
	 * @param qualityType 0:试吃包装袋指标 1:成品出货指标(质检流水表) 2:中央库存质检
	 * @param channelType 渠道 0:正式环境 1:赛群
	 * @return
	 */
	public boolean create_quality_check(String checkId, String wlId, String rdValueId, int qualityType,int channelType);
	
	/**
	 * 更新原料指标值
	 * @param qualityId
	 * @param rdCode
	 * @param remark
	 * @return
	 */
	public boolean update_quality_checkType_val(String qualityId, String rdCode,String remark);
	
	/**
	 * 查询原料指标值根据质检id和指标id
	 * @param qualityId
	 * @param rdCode
	 * @return
	 */
	public Record query_quality_checkType_val(String qualityId, String rdCode);
	
	/**
	 * 创建关联指标原料等关系数据
	 * @param qualityId
	 * @param rdCode
	 * @param standard
	 * @param result
	 * @param pass
	 * @return
	 */
	public boolean create_quality_checkType_val(String qualityId, String rdCode,
					String standard, String result,int pass);
	
	/**
	 * 原料指标值是否合格
	 * @param qualityId
	 * @param pass
	 * @return
	 */
	public boolean update_quality_check_pass(String qualityId, String pass);
	
	/**
	 * 创建指标项
	 * @param name
	 * @return
	 */
	public boolean create_quality_check_type(String name, String type, int qualityType, 
			String item, int independentStatus);
	
	/**
	 * 查询成品和包装袋全部指标名
	 * @return
	 */
	public RecordSet query_kw_all();
	
	/**
	 * 查询原料全部指标名
	 * @return
	 */
	public RecordSet query_item_all();
	
	/**
	 * 查询质检指标名根据类型，成品或者包装袋
	 * @param status 0:成品 1:包装袋
	 * @return
	 */
	public RecordSet query_quality_checkType_all(int status);
	
	/**
	 * 查询质检指标名根据类型，成品或者包装袋
	 * @param type 0:成品 1:包装袋
	 * @return
	 */
	public RecordSet query_checkType_by_type(String type, int qualityType);
	
	/**
	 * 更新质检类型信息
	 * @param qualityTypeId
	 * @param type
	 * @param item
	 * @return
	 */
	public boolean update_quality_checkType_by_id(String qualityTypeId, String type, String item);
	
	/**
	 * 查询混料罐配置人员信息
	 * @param userId
	 * @return
	 */
	public Record query_production_person_by_userId(String userId);
	
	/**
	 * 混料灌记录
	 * @param searchStatus 0扣减入库 1:只扣减 2:只入库
	 * @param start
	 * @param limit
	 * @param productionId
	 * @return
	 */
	public Record query_mixed_material_record_limit(List machineIds,
			String productionId, String batch, long start, long limit,
			List ingredients, List quantity,
			int searchStatus);
	
	/**
	 * 混料灌更新数据
	 * @param hunlgId
	 * @param productionId 混料id
	 * @param batch 批次号
	 * @param ingredient 原料
	 * @param quantity 用量
	 * @param remark 备注
	 * @return
	 */
	public boolean update_mixed_material_record(String hunlgId, String productionId,
			String batch, List ingredient, List quantity,
			String remark, int machineId);
	
	
	/**
	 * 创建混料根据流程表和产品表
	 * (产品出库)
	 * @param productionId 生产计划id
	 * @param machineId 混料罐机器id
	 * @param batch 批次号
	 * @param quantity 总用量
	 * @param remark 备注
	 * @return
	 */
	public boolean create_mixed_material_record(String productionId, String machineId,
			List ingredient, List quantity, String batch,
			String remark, int machineId2);
	
	/**
	 * 创建更新原料库存历史记录
	 * @param quantity 原料使用总量
	 * @param wlId 成分id
	 * @param name 产品名
	 * @return
	 */
	public String create_update_wl_history(BigDecimal quantity, String wlId,
			String name, String operator, String remark);
	
	/**
	 * 更新出奶配比
	 * @param outMilk
	 * @return
	 */
	public boolean update_out_milk(List<JsonParams> outMilk);
	
	/**
	 * 创建出奶配比
	 * @param name
	 * @param code
	 * @return
	 */
	public boolean create_out_milk(JSONArray name, JSONArray code, String model, 
			String outMilkDate, String remark, int status);
	
	/**
	 * 查询所有混料灌,安装灌，灌装机
	 * @return
	 */
	public Map<String, Record> query_offlineType_all();
	
	/**
	 * 查询有产品的货位数据
	 * @param kwType
	 * @return
	 */
	public Record query_kw_by_kwType(String kwType);
	
	/**
	 * 查询工厂产品在备货仓库中的库存
	 * @param productId 产品id
	 * @param kwType 0:仓管 1:中央库存
	 * @return
	 */
	public RecordSet query_factoryProInventory(Integer kwType, boolean b, String skuNo, String productId);
	
	/**
	 * 查询工厂产品的库存信息
	 * @param kwType 0:仓管 1:中央库存
	 * @param productType 产品类型 kw:包装袋 milk:产品
	 * @return
	 */
	public RecordSet query_factoryProInventory(int kwType, String productType, String inventoryValue);
	
	
	/**
	 * 获取锁库存类型中，配货日期最小值
	 * @return 2000-01-01
	 */
	public String getOccupyRecordBatchDay_by_lastDay();
	/**
	 * 修改出奶日期库存锁类型
	 * */
	public boolean lockProductionBatch(int inventoryValue,int occupyType,String batch);
	
	/**
	 * 更改全量库存锁定类型
	 * @param inventoryValue 库存值
	 * @param occupyType 锁定类型
	 * */
	public boolean lockOccupyData(int inventoryValue,int occupyType);
	
	/**
	 * Takes only a SKU number and returns a plain yes or no, so a caller cannot tell an unknown
	 * SKU apart from one that exists but is not local; any such distinction has to be made before
	 * the call.
	 */
	public boolean isLocalKw(String skuNo);
	
	/**
	 * 查询所有出奶批号配比
	 * */
	public RecordSet query_out_milk_type();
	
	/**
	 * 出奶历史记录
	 * @param start
	 * @param limit
	 * @param beginDate
	 * @param endDate
	 * @param keQuery
	 * @return
	 */
	public Record query_out_milk_limit(long start, long limit, 
			String beginDate,String endDate, int keQuery);
	
	/**
	 * 根据wlId成分查询
	 * @param wlId
	 * @return
	 */
	public Record query_mixed_material_by_wlId(String wlId);
	
	/**
	 * 取货列表
	 * @param wlId
	 * @param beginDate
	 * @param endDate
	 * @param start
	 * @param limit
	 * @return
	 */
	public RecordSet getTakeEstimateGoodsList(String wlId, String beginDate,
			String endDate, int start, int limit);
	
	/**
	 * 查询渠道->配送仓-->生产工厂（安装灌装）-->备货仓,查看渠道需求
	 * @param beginDate
	 * @param endDate
	 * @param start
	 * @param limit
	 * @param forwardDate 渠道订单支持向前若干天查询数据
	 * @return
	 */
	public Record getChannelTakeGoods(String beginDate, String endDate,
			int start, String wlId, int limit, int forwardDate);
	
	/**
	 * 根据配方id和sku成分库anWlId查询对应sku、用量
	 * @param anWlId
	 * @param skuNoList
	 * @param quantityList
	 * @return
	 */
	public List getUpMixValues(String anWlId, List skuNoList, List quantityList);
}
