/*
 * Collects SQL strings, plus named child transactions, and runs them all as one batch through the
 * shared SqlEx executor. getSqlAll flattens this transaction's list first, then each child's, in
 * insertion order and depth first. commit sends that list to sqlExe_updateWithTrans, or returns an
 * empty ServiceResult when it is empty, and always closes afterward. Closing hands any key taken
 * by open back to the static KeyManager and drops the lists, so each transaction commits at most
 * once.
 */
package com.mirifen.repertory.channel.utils.sql;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.beltabex.global.base.common.lock.Key;
import com.beltabex.global.base.common.lock.KeyManager;
import com.beltabex.global.base.common.lock.KeyManagerImpl;
import com.beltabex.global.base.common.lock.Lock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Transaction implements Serializable {

    /**
     * Shared by all instances: open takes a Key for a Lock, and close returns it.
     */
    static KeyManager keyManager = new KeyManagerImpl();
    private List<String> sql_exe = new ArrayList<>();
    private Map<String, Transaction> transactions;
    private Object dynamicData;
    private boolean close = false;
    private Key key;

    public Key open(Lock lock){
        Key key = getKeyManager().getKey(lock);
        this.key = key;
        return key;
    }


    /**
     * Stores the argument's toString, so a SqlEx is rendered at this moment and later builder
     * changes are not seen.
     */
    public Transaction addEx(Object sql) {
        sql_exe.add(sql.toString());
        return this;
    }

    public Transaction addIf(boolean is, Object sql) {
        if (is) {
            sql_exe.add(sql.toString());
        }
        return this;
    }

    public Transaction addStr(String sql) {
        sql_exe.add(sql);
        return this;
    }

    public Transaction getTr(String key) {
        return transactions.get(key);
    }

    /** 增加或覆盖Transaction */
    public Transaction putTr(String key, Transaction transaction) {
        check(transaction);
        // The child map is created on first use and keeps insertion order; an existing key is
        // overwritten.
        if (transactions == null) transactions = new LinkedHashMap<>();
        transactions.put(key, transaction);
        return this;
    }

    /** 增加Transaction */
    public Transaction putTr(Transaction transaction) {
        int size = 0;
        if (transactions != null) size = transactions.size();
        // The generated name uses the current child count, so with two children the new one is
        // stored under "事物2".
        return putTr("事物" + size, transaction);
    }

    public Transaction addAll(List sql) {
        for (Object s : sql) {
            addStr(s.toString());
        }
        return this;
    }

    public <T> T  getDynamicData() {
        return (T) dynamicData;
    }

    public Transaction setDynamicData(Object dynamicData) {
        this.dynamicData = dynamicData;
        return this;
    }

    /** 执行事务 执行后关闭 */
    public ServiceResult commit() {
        // A second commit, or any commit after close, throws.
        if (this.close) throw new ServerException("事物已关闭");
        try {
            List<String> sql = getSqlAll();

            return sql.isEmpty() ? new ServiceResult() : SqlEx.getExe().sqlExe_updateWithTrans(sql);
        } finally {
            // Runs whether the batch succeeded or threw.
            close();
        }
    }

    public List<String> getSql() {
        return sql_exe;
    }

    public List<String> getSqlAll() {
        List<String> sql = new ArrayList<>();

        sql.addAll(sql_exe);
        if (transactions != null) {
            for (Map.Entry<String, Transaction> e : transactions.entrySet()) {
                sql.addAll(e.getValue().getSqlAll());
            }
        }
        return sql;
    }
    private KeyManager getKeyManager(){
        return keyManager;
    }
    private Key getKey(){
        return key;
    }
    private void close() {
        // Errors while closing are printed and swallowed; the closed flag is set only after the
        // lists are released.
        try {
            getKeyManager().backKey(getKey());
            key  = null  ;
            if (transactions != null) {
                transactions.clear();
                transactions = null;
            }
            sql_exe.clear();
            sql_exe = null;
            this.close = true;
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /** 检测传入事物是否包含自己 */
    private void check(Transaction transaction) {
        // Rejects this transaction itself, one sharing the same child map, or one whose direct
        // children include this. Deeper descendants are not examined, and a transaction without
        // children is accepted outright.
        Map<String, Transaction> transactionMap = transaction.transactions;
        //无依附关系
        if (transactionMap == null) return;

        if (this == transaction || transactionMap == transactions) {
            throw new ServerException("不能传入自己");
        }

        for (Map.Entry<String, Transaction> e : transactionMap.entrySet()) {
            if (this == e.getValue()) {
                throw new ServerException("不能包含自己");
            }
        }
    }

    // 对比功能不可靠 仅对比SQL数与是否包含相同key

    @Override
    public boolean equals(Object obj) {
        // Equal when both flattened lists have the same length and every child name of the other
        // also exists here; the SQL text itself is not compared.
        if (obj instanceof Transaction) {
            Transaction tr = (Transaction) obj;
            List<String> thatSql = tr.getSqlAll();
            List<String> thisSql = getSqlAll();
            if (thisSql.size() != thatSql.size()) {
                return false;
            }

            if (thisSql.isEmpty() && thatSql.isEmpty()) {
                return true;
            }

            if (tr.transactions != null) {
                for (Map.Entry<String, Transaction> e : tr.transactions.entrySet()) {
                    if (transactions == null || !transactions.containsKey(e.getKey())) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        if (close) return "close";
        List<String> list = new ArrayList<>();
        ;
        // Shows each transaction's own list size, not including its children's lists, e.g. " this
        // = 2 , 事物0 = 1 ".
        list.add("this = " + getSql().size());

        if (transactions != null) {
            for (Map.Entry<String, Transaction> e : transactions.entrySet()) {
                list.add(e.getKey() + " = " + e.getValue().getSql().size());
            }
        }
        return " " + SqlUtils.joinUnique(" , ", list) + " ";
    }
}
