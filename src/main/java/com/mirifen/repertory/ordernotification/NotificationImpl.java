/*
 * Records and looks up order notifications in one table. Writes go through a connection on the
 * database named by service.user.db, and reads go through one on read.service.user.db. init must
 * run before any query, because it fills in the factories and database names that each SQLExecutor
 * is built from; destroy closes both factories. String values are spliced into the SQL text after
 * escapeSqlString. canSendNotify builds on existsNotifi and allows a send only when no row matches
 * the order number, send type and notification type.
 */
package com.mirifen.repertory.ordernotification;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;

public class NotificationImpl implements NotificationLogic, Initializable {
    
    private static final Logger L = Logger.getLogger(NotificationImpl.class);
    
    private ConnectionFactory    connectionFactory;
    private String                db;
    private ConnectionFactory    read_connectionFactory;
    private String                read_db;
    
    
    private String              notificationTable  = "t_mall_order_notification";
    
    public void init()
    {
        Configuration conf = GlobalConfig.get();
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        // Both factories come from the same "dbcp" name and only the database name differs; that
        // name is null if its key is absent.
        db = conf.getString("service.user.db", null);
        
        read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        read_db = conf.getString("read.service.user.db", null);
    }
    
    public void destroy()
    {
        notificationTable = null;
        
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;
        
        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }
    
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(this.connectionFactory, this.db);
    }
    
    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(this.read_connectionFactory, this.read_db);
    }

    private static String escapeSqlString(String value) {
        // Doubles backslashes and single quotes so the value stays inside its quoted literal, for
        // example it's becomes it''s; a null argument becomes the text null through
        // String.valueOf.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }
    
	@Override
	public boolean saveNotification(String ORDER_NO,String CUSTOMER_ID,String CONSIGNEE_PHONE,int SEND_TYPE,int NOTIFI_TYPE,String CONTENT) {

		// SEND_TYPE and NOTIFI_TYPE are written as quoted literals, and the id and CREATE_TIME
		// come from RandomUtils and DateUtils rather than from the caller.
		String sql = "INSERT INTO " + this.notificationTable +
        		" (NOTIFI_ID, ORDER_NO,CUSTOMER_ID,CONSIGNEE_PHONE,SEND_TYPE,NOTIFI_TYPE,CREATE_TIME,CONTENT) VALUES " +
        		"('" + RandomUtils.generateId() + "','"+ escapeSqlString(ORDER_NO) +"','"+ escapeSqlString(CUSTOMER_ID) +"','"+ escapeSqlString(CONSIGNEE_PHONE) +"','"+ SEND_TYPE +"','"+ NOTIFI_TYPE +"','"+ DateUtils.now() +"','"+ escapeSqlString(CONTENT) +"') ";
		SQLExecutor se = this.getSqlExecutor();
		long n = se.executeUpdate(sql);
		// True when the insert reports at least one affected row.
		return n > 0;
	}

	@Override
	public Record existsNotifi(String ORDER_NO,int SEND_TYPE,int NOTIFI_TYPE) {
		String sql = "SELECT ORDER_NO FROM " + this.notificationTable + 
				" WHERE ORDER_NO='" + escapeSqlString(ORDER_NO) + "' AND SEND_TYPE=" + SEND_TYPE + " AND NOTIFI_TYPE=" + NOTIFI_TYPE + " ";
		SQLExecutor se = this.read_getSqlExecutor();
		Record rec = se.executeRecord(sql, null);
		return rec;
	}

	@Override
	public boolean canSendNotify(String ORDER_NO, int SEND_TYPE,int NOTIFI_TYPE) {
		// A send is allowed only when the lookup finds no matching row, and that lookup reads
		// through the read connection.
		return this.existsNotifi(ORDER_NO, SEND_TYPE, NOTIFI_TYPE).isEmpty();
	}

	@Override
	public RecordSet getAllNotifi(String ORDER_NO) {
		SQLExecutor se = this.read_getSqlExecutor();
		// Newest notifications come first, ordered by CREATE_TIME.
		String sql = "SELECT * FROM " + this.notificationTable + "  WHERE ORDER_NO='" + escapeSqlString(ORDER_NO)  + "' ORDER BY CREATE_TIME DESC";
		RecordSet recs = se.executeRecordSet(sql,null);
		return recs;
	}

}
