/*
 * Builds the SQL for stock-count sheets and their lines through the SqlEx builder. Reads run at
 * once and return beans, while each write only returns a Transaction that has no effect until the
 * caller runs it, so several writes can be committed together. Each id, code or time placed in a
 * WHERE clause goes through escape, except the id list of removeItemByReItemId. Header reads skip
 * rows with DELETE_TIME set, because removeById only stamps that column. subTotalQuantity writes
 * raw SQL instead and formats amounts with num, so a null line amount subtracts 0.
 */
package com.beltabex.service.storage.review.dao;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.storage.review.bean.ReviewBean;
import com.beltabex.service.storage.review.bean.ReviewItemBean;
import com.beltabex.service.storage.review.bean.bo.ReviewBO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 盘点单: erp_storage_review and its lines erp_storage_review_item. Writes come back as
 * Transactions for the service to commit together.
 */
@Repository
public class ReviewDao {

    /**
     * Table names used by every statement below. The line table is tied to a sheet only through
     * its REVIEW_ID column.
     */
    private static final String REVIEW = "erp_storage_review";
    private static final String REVIEW_ITEM = "erp_storage_review_item";

    // 转义拼接进SQL字符串的值
    private static String escape(String value) {
        // Doubles backslashes and single quotes so a value cannot end the quoted literal early;
        // for example a'b\c becomes a''b\\c. A null stays null, and Java string concatenation then
        // writes the text null inside the quotes, so a null id matches only a row whose value is
        // that text.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns the live sheet with this id, limited to one row; a soft-deleted sheet with the same
     * id is not found.
     */
    public ReviewBean getById(String id) {
        return SqlEx.dql().select("*").from(REVIEW)
                .where("REVIEW_ID = '" + escape(id) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toEntity(ReviewBean.class);
    }

    /**
     * Looks a sheet up by its code and skips soft-deleted rows, so a code used by a removed sheet
     * can be found again only if a new live sheet takes it.
     */
    public ReviewBean getByCode(String code) {
        return SqlEx.dql().select("*").from(REVIEW)
                .where("REVIEW_CODE = '" + escape(code) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toEntity(ReviewBean.class);
    }

    /**
     * Sheets of the date range (BILL_TIME, inclusive) or of one code; factId 999 means every
     * factory, any other value keeps the warehouses of that factory.
     */
    public List<ReviewBean> getList(String code, String beginTime, String endTime, int factId) {
        // A non-empty code wins over the date range: with code A1 and both times set, only
        // REVIEW_CODE = 'A1' is applied and both BILL_TIME bounds are dropped. Empty strings count
        // as absent, just like null.
        boolean hasCode = code != null && !code.isEmpty();
        // factId is an int and is placed in the subquery without quotes; the factory filter still
        // applies when a code is given. Results come newest BILL_TIME first.
        return SqlEx.dql().select("*").from(REVIEW)
                .where("DELETE_TIME IS NULL")
                .andIf(hasCode, "REVIEW_CODE = '" + escape(code) + "'")
                .andIf(!hasCode && beginTime != null && !beginTime.isEmpty(), "BILL_TIME >= '" + escape(beginTime) + "'")
                .andIf(!hasCode && endTime != null && !endTime.isEmpty(), "BILL_TIME <= '" + escape(endTime) + "'")
                .andIf(factId != 999, "HOUSE_ID IN (SELECT KW_ID FROM t_sys_kw WHERE FACTID = " + factId + ")")
                .orderBy("BILL_TIME DESC")
                .toEntityList(ReviewBean.class);
    }

    /**
     * The other live sheets of the warehouse whose bill day is the same as or later than billTime's.
     */
    public List<ReviewBean> getOtherGreaterTime(String reviewCode, String houseId, String billTime) {
        // Keeps only the first ten characters, so for a value with a time part the lower bound
        // becomes the bare date prefix and earlier hours of that same day also match. A null
        // value, or one shorter than ten characters, is used unchanged.
        String day = billTime == null || billTime.length() < 10 ? billTime : billTime.substring(0, 10);
        // A null or empty reviewCode drops the exclusion, so the sheet being checked is returned
        // along with the others of the warehouse.
        return SqlEx.dql().select("*").from(REVIEW)
                .where("DELETE_TIME IS NULL")
                .andIf(reviewCode != null && !reviewCode.isEmpty(), "REVIEW_CODE != '" + escape(reviewCode) + "'")
                .and("HOUSE_ID = '" + escape(houseId) + "'")
                .and("BILL_TIME >= '" + escape(day) + "'")
                .toEntityList(ReviewBean.class);
    }

    /**
     * Filters on REVIEW_ID only and gives no ORDER BY, so the lines come back in no stated order.
     */
    public List<ReviewItemBean> getItemById(String reviewId) {
        return SqlEx.dql().select("*").from(REVIEW_ITEM)
                .where("REVIEW_ID = '" + escape(reviewId) + "'")
                .toEntityList(ReviewItemBean.class);
    }

    /**
     * Finds a line by its own id without looking at its sheet, so lines of a soft-deleted sheet
     * are still returned.
     */
    public ReviewItemBean getItemByReItemId(String reItemId) {
        return SqlEx.dql().select("*").from(REVIEW_ITEM)
                .where("RE_ITEM_ID = '" + escape(reItemId) + "'")
                .limit(1L)
                .toEntity(ReviewItemBean.class);
    }

    /**
     * Inserts the header exactly as given: id, code, status and create time must already be set on
     * e, and the totals are written as passed rather than summed from the lines here.
     */
    public Transaction create(ReviewBO e) {
        return SqlEx.insert(REVIEW).columnAndValue(
                "REVIEW_ID", e.getReviewId(),
                "REVIEW_CODE", e.getReviewCode(),
                "STATUS", e.getStatus(),
                "BILL_TIME", e.getBillTime(),
                "DEPARTMENT_ID", e.getDepartmentId(),
                "DEPARTMENT_NAME", e.getDepartmentName(),
                "OPERATE_USER_ID", e.getOperateUserId(),
                "OPERATE_USER_NAME", e.getOperateUserName(),
                "CREATE_TIME", e.getCreateTime(),
                "CREATE_USER_ID", e.getCreateUserId(),
                "REMARK", e.getRemark(),
                "HOUSE_ID", e.getHouseId(),
                "HOUSE_NAME", e.getHouseName(),
                "TOTAL_BOOK_QUANTITY", e.getTotalBookQuantity(),
                "TOTAL_BOOK_UNIT_PRICE", e.getTotalBookUnitPrice(),
                "TOTAL_BOOK_PRICE", e.getTotalBookPrice(),
                "TOTAL_TRUE_QUANTITY", e.getTotalTrueQuantity(),
                "TOTAL_TRUE_UNIT_PRICE", e.getTotalTrueUnitPrice(),
                "TOTAL_TRUE_PRICE", e.getTotalTruePrice(),
                "TOTAL_ADD_QUANTITY", e.getTotalAddQuantity(),
                "TOTAL_ADD_UNIT_PRICE", e.getTotalAddUnitPrice(),
                "TOTAL_ADD_PRICE", e.getTotalAddPrice(),
                "TOTAL_SUB_QUANTITY", e.getTotalSubQuantity(),
                "TOTAL_SUB_UNIT_PRICE", e.getTotalSubUnitPrice(),
                "TOTAL_SUB_PRICE", e.getTotalSubPrice()
        ).toTransaction();
    }

    /** Header fields and totals; id, code, status and creator stay as stored. */
    public Transaction update(ReviewBO e) {
        // Overwrites the listed columns by REVIEW_ID without checking DELETE_TIME, so a
        // soft-deleted sheet still takes the update. The totals are replaced outright, not
        // adjusted.
        return SqlEx.update(REVIEW).columnAndValue(
                "BILL_TIME", e.getBillTime(),
                "DEPARTMENT_ID", e.getDepartmentId(),
                "DEPARTMENT_NAME", e.getDepartmentName(),
                "OPERATE_USER_ID", e.getOperateUserId(),
                "OPERATE_USER_NAME", e.getOperateUserName(),
                "REMARK", e.getRemark(),
                "HOUSE_ID", e.getHouseId(),
                "HOUSE_NAME", e.getHouseName(),
                "TOTAL_BOOK_QUANTITY", e.getTotalBookQuantity(),
                "TOTAL_BOOK_UNIT_PRICE", e.getTotalBookUnitPrice(),
                "TOTAL_BOOK_PRICE", e.getTotalBookPrice(),
                "TOTAL_TRUE_QUANTITY", e.getTotalTrueQuantity(),
                "TOTAL_TRUE_UNIT_PRICE", e.getTotalTrueUnitPrice(),
                "TOTAL_TRUE_PRICE", e.getTotalTruePrice(),
                "TOTAL_ADD_QUANTITY", e.getTotalAddQuantity(),
                "TOTAL_ADD_UNIT_PRICE", e.getTotalAddUnitPrice(),
                "TOTAL_ADD_PRICE", e.getTotalAddPrice(),
                "TOTAL_SUB_QUANTITY", e.getTotalSubQuantity(),
                "TOTAL_SUB_UNIT_PRICE", e.getTotalSubUnitPrice(),
                "TOTAL_SUB_PRICE", e.getTotalSubPrice()
        ).where("REVIEW_ID = '" + escape(e.getReviewId()) + "'").toTransaction();
    }

    /**
     * Sets only STATUS and does not look at the current value or DELETE_TIME, so any checks on the
     * move from one status to another lie with the caller.
     */
    public Transaction updateStatus(String reviewId, int status) {
        return SqlEx.update(REVIEW).columnAndValue("STATUS", status)
                .where("REVIEW_ID = '" + escape(reviewId) + "'").toTransaction();
    }

    /** Soft delete: only DELETE_TIME is stamped. */
    public Transaction removeById(String reviewId) {
        // The stamp is taken from DateUtils.now() when this Transaction is built, not when it
        // runs. The sheet's lines are left in place.
        return SqlEx.update(REVIEW).columnAndValue("DELETE_TIME", DateUtils.now())
                .where("REVIEW_ID = '" + escape(reviewId) + "'").toTransaction();
    }

    public Transaction createItem(List<ReviewItemBean> list) {
        // Adds one INSERT per line to a single Transaction; an empty list gives an empty
        // transaction. RE_ITEM_ID and REVIEW_ID must already be set on each bean, and the header
        // totals are not touched.
        Transaction tr = SqlEx.transaction();
        for (ReviewItemBean e : list) {
            tr.addEx(SqlEx.insert(REVIEW_ITEM).columnAndValue(
                    "RE_ITEM_ID", e.getReItemId(),
                    "REVIEW_ID", e.getReviewId(),
                    "RACK_ID", e.getRackId(),
                    "RACK_NAME", e.getRackName(),
                    "PRODUCTION_DATE", e.getProductionDate(),
                    "ITEM_ID", e.getItemId(),
                    "ITEM_NAME", e.getItemName(),
                    "ITEM_TYPE_ID", e.getItemTypeId(),
                    "ITEM_TYPE_NAME", e.getItemTypeName(),
                    "UNIT_ID", e.getUnitId(),
                    "UNIT_NAME", e.getUnitName(),
                    "SPEC", e.getSpec(),
                    "BOOK_QUANTITY", e.getBookQuantity(),
                    "BOOK_PRICE", e.getBookPrice(),
                    "BOOK_UNIT_PRICE", e.getBookUnitPrice(),
                    "TRUE_QUANTITY", e.getTrueQuantity(),
                    "TRUE_PRICE", e.getTruePrice(),
                    "TRUE_UNIT_PRICE", e.getTrueUnitPrice(),
                    "ADD_QUANTITY", e.getAddQuantity(),
                    "ADD_UNIT_PRICE", e.getAddUnitPrice(),
                    "ADD_PRICE", e.getAddPrice(),
                    "SUB_QUANTITY", e.getSubQuantity(),
                    "SUB_UNIT_PRICE", e.getSubUnitPrice(),
                    "SUB_PRICE", e.getSubPrice()));
        }
        return tr;
    }

    public Transaction updateItem(List<ReviewItemBean> list) {
        // Adds one UPDATE per line, keyed by RE_ITEM_ID. REVIEW_ID is not among the written
        // columns, so a line stays on its sheet. In SQL terms, an id that matches no row just
        // changes nothing.
        Transaction tr = SqlEx.transaction();
        for (ReviewItemBean e : list) {
            tr.addEx(SqlEx.update(REVIEW_ITEM).columnAndValue(
                    "RACK_ID", e.getRackId(),
                    "RACK_NAME", e.getRackName(),
                    "PRODUCTION_DATE", e.getProductionDate(),
                    "ITEM_ID", e.getItemId(),
                    "ITEM_NAME", e.getItemName(),
                    "ITEM_TYPE_ID", e.getItemTypeId(),
                    "ITEM_TYPE_NAME", e.getItemTypeName(),
                    "UNIT_ID", e.getUnitId(),
                    "UNIT_NAME", e.getUnitName(),
                    "SPEC", e.getSpec(),
                    "BOOK_QUANTITY", e.getBookQuantity(),
                    "BOOK_PRICE", e.getBookPrice(),
                    "BOOK_UNIT_PRICE", e.getBookUnitPrice(),
                    "TRUE_QUANTITY", e.getTrueQuantity(),
                    "TRUE_PRICE", e.getTruePrice(),
                    "TRUE_UNIT_PRICE", e.getTrueUnitPrice(),
                    "ADD_QUANTITY", e.getAddQuantity(),
                    "ADD_UNIT_PRICE", e.getAddUnitPrice(),
                    "ADD_PRICE", e.getAddPrice(),
                    "SUB_QUANTITY", e.getSubQuantity(),
                    "SUB_UNIT_PRICE", e.getSubUnitPrice(),
                    "SUB_PRICE", e.getSubPrice())
                    .where("RE_ITEM_ID = '" + escape(e.getReItemId()) + "'"));
        }
        return tr;
    }

    /** Deletes the lines with these ids; an empty list gives an empty transaction. */
    public Transaction removeItemByReItemId(List<?> reItemIdList) {
        Transaction tr = SqlEx.transaction();
        List<String> ids = new ArrayList<>();
        // Skips null entries and turns the rest to text with toString, so numeric ids are accepted
        // as well as strings.
        for (Object id : reItemIdList) {
            if (id != null) ids.add(id.toString());
        }
        // Returning early avoids building RE_ITEM_ID IN (), which SQL does not accept.
        if (ids.isEmpty()) {
            return tr;
        }
        // The ids go through SqlUtils.joinStrUnique rather than escape, so their quoting is
        // whatever that helper produces.
        return tr.addEx(SqlEx.delete(REVIEW_ITEM).where("RE_ITEM_ID IN (" + SqlUtils.joinStrUnique(",", ids) + ")"));
    }

    /** Takes the line's book, true, add and sub amounts off the sheet's totals. */
    public Transaction subTotalQuantity(ReviewItemBean e) {
        // Subtracts inside the database, so it works against the stored totals rather than a copy
        // the caller holds; running it twice subtracts twice. For a line with book quantity 3 and
        // a null true price, TOTAL_BOOK_QUANTITY drops by 3 and TOTAL_TRUE_PRICE by 0. The
        // unit-price totals are reduced the same way as the sums.
        String sql = "UPDATE " + REVIEW + " SET "
                + "TOTAL_BOOK_QUANTITY = TOTAL_BOOK_QUANTITY - " + num(e.getBookQuantity()) + ", "
                + "TOTAL_BOOK_PRICE = TOTAL_BOOK_PRICE - " + num(e.getBookPrice()) + ", "
                + "TOTAL_BOOK_UNIT_PRICE = TOTAL_BOOK_UNIT_PRICE - " + num(e.getBookUnitPrice()) + ", "
                + "TOTAL_TRUE_QUANTITY = TOTAL_TRUE_QUANTITY - " + num(e.getTrueQuantity()) + ", "
                + "TOTAL_TRUE_PRICE = TOTAL_TRUE_PRICE - " + num(e.getTruePrice()) + ", "
                + "TOTAL_TRUE_UNIT_PRICE = TOTAL_TRUE_UNIT_PRICE - " + num(e.getTrueUnitPrice()) + ", "
                + "TOTAL_ADD_QUANTITY = TOTAL_ADD_QUANTITY - " + num(e.getAddQuantity()) + ", "
                + "TOTAL_ADD_PRICE = TOTAL_ADD_PRICE - " + num(e.getAddPrice()) + ", "
                + "TOTAL_ADD_UNIT_PRICE = TOTAL_ADD_UNIT_PRICE - " + num(e.getAddUnitPrice()) + ", "
                + "TOTAL_SUB_QUANTITY = TOTAL_SUB_QUANTITY - " + num(e.getSubQuantity()) + ", "
                + "TOTAL_SUB_PRICE = TOTAL_SUB_PRICE - " + num(e.getSubPrice()) + ", "
                + "TOTAL_SUB_UNIT_PRICE = TOTAL_SUB_UNIT_PRICE - " + num(e.getSubUnitPrice())
                + " WHERE REVIEW_ID = '" + escape(e.getReviewId()) + "'";
        // addStr takes the finished SQL text as it is, unlike the builder calls used by the other
        // writes.
        return SqlEx.transaction().addStr(sql);
    }

    // a BigDecimal written as a plain number, null as 0
    private static String num(java.math.BigDecimal v) {
        // toPlainString avoids exponent notation, so new BigDecimal("1E+3") is written as 1000 and
        // stays a plain numeric literal in the SQL.
        return v == null ? "0" : v.toPlainString();
    }
}
