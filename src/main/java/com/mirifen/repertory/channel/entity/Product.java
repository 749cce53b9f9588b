/*
 * Keeps stock counters per product id for one kwId, date and partnerNo: a Record maps each id to
 * its own Record holding quantity, occupy and estimate values. Every setter and getter goes
 * through getPro, which creates an empty entry the first time an id is seen, so even reading an
 * unknown id adds it to keySet and makes isEmpty false. each and format hand every id to a
 * callback as a Node, whose getters read back through the outer Product, and toList flattens the
 * entries into rows.
 */
package com.mirifen.repertory.channel.entity;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.Tools;

import java.util.Map;
import java.util.Set;

public class Product {
    /**
     * Alias of this that lets Node call the outer getters that take a product id.
     */
    private Product the = this;
    private Record product = new Record(); // proid quantity occupy estimate
    private String kwId;
    private String date;
    private String partnerNo;
    private RecordSet estimateTable;
    private RecordSet occupyTable;
    private String offlineTypeId;

    /**
     * Keys under which each product's counters are stored inside its Record; toList reads them
     * back through getInt.
     */
    private String quantityId = "quantity";
    private String occupyId = "occupy";
    private String estimateId = "estimate";

    public Product() {
    }

    public Product(String offlineTypeId) {
        this.offlineTypeId = offlineTypeId;
    }

    public Product(String offlineTypeId, String kwId, String date, String partnerNo, RecordSet estimateTable, RecordSet occupyTable) {
        this.offlineTypeId = offlineTypeId;
        this.date = date;
        this.kwId = kwId;
        this.estimateTable = estimateTable;
        this.occupyTable = occupyTable;
        this.partnerNo = partnerNo;
    }

    public String getKwId() {
        return kwId;
    }

    public String getDate() {
        return date;
    }

    public boolean isEmpty() {
        return product.isEmpty();
    }

    public void setQuantity(String proId, int quantity) {
        getPro(proId).put(quantityId, quantity);
    }

    public void setOccupy(String proId, int quantity) {
        getPro(proId).put(occupyId, quantity);
    }

    public void setEstimate(String proId, int quantity) {
        getPro(proId).put(estimateId, quantity);
    }

    public String getOfflineTypeId() {
        return offlineTypeId;
    }

    public Node getNode(String proId) {
        return new Node(proId);
    }

    public Set<String> keySet() {
        return product.keySet();
    }

    /**
     * Reads through getPro, so asking for an id that was never set inserts an empty Record for it.
     */
    public Integer getQuantity(String proId) {
        return (int) getPro(proId).getInt(quantityId);
    }

    public Integer getOccupy(String proId) {
        return (int) getPro(proId).getInt(occupyId);
    }

    public Integer getEstimate(String proId) {
        return (int) getPro(proId).getInt(estimateId);
    }

    /**
     * Returns the existing Record for proId, or stores and returns a new one, so writes through
     * the returned Record land in the map.
     */
    private Record getPro(String proId) {
        Object pro = product.get(proId);
        if (pro != null) {
            return (Record) pro;
        }

        // 新建一个r
        Record r = new Record();
        product.put(proId, r);
        return r;
    }

    public RecordSet getEstimateTable() {
        return estimateTable;
    }

    public RecordSet getOccupyTable() {
        return occupyTable;
    }

    public Record toMap() {
        return product;
    }

    /**
     * Each entry's value is taken as a Record through Tools.safe, given PRO_ID from its map key
     * and PRO_COUNT, OCCUPY_COUNT and ESTIMATE_COUNT from its three counters, then added in the
     * map's iteration order.
     */
    public RecordSet toList() {
        RecordSet rs = new RecordSet();

        for (Map.Entry<String, Object> e : product.entrySet()) {
            Record v = Tools.safe(e.getValue(), Record.class);
            v.set("PRO_ID", e.getKey())
                    .set("PRO_COUNT", v.getInt(quantityId))
                    .set("OCCUPY_COUNT", v.getInt(occupyId))
                    .set("ESTIMATE_COUNT", v.getInt(estimateId));
            rs.add(v);
        }

        return rs;
    }

    /**
     * The Node the callback returns is ignored; only its side effects count.
     */
    public void each(Function<Node, Node> call) {
        for (String proId : keySet()) {
            call.call(getNode(proId));
        }
    }

    public RecordSet format(Function<Node, Record> call) {
        RecordSet rs = new RecordSet();

        for (String proId : keySet()) {
            rs.add(call.call(getNode(proId)));
        }

        return rs;
    }

    public class Node {
        private String proId;

        public Node(String proId) {
            this.proId = proId;
        }

        /**
         * Counts rows of estimateTable whose DATE equals this Product's date and whose PRO_ID
         * equals this node's id; this needs an estimateTable, which only the six-argument
         * constructor sets.
         */
        public boolean isExistEstimate() {
            return getEstimateTable().findEq("DATE", date, "PRO_ID", proId).size() > 0;
        }

        public t_sys_product getPro() {
            return GlobalLogics.getSysProduct().getProductById(getProId());
        }

        public String getProId() {
            return proId;
        }

        public Integer getQuantity() {
            return the.getQuantity(proId);
        }

        public Integer getOccupy() {
            return the.getOccupy(proId);
        }

        public Integer getEstimate() {
            return the.getEstimate(proId);
        }

    }

    @Override
    public String toString() {
        return JsonUtils.toJson(product, false);
    }
}
