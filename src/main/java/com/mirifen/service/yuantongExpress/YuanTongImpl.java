/*
 * Implements YuanTongLogic with an Initializable lifecycle. init builds a write and a read
 * connection factory, each paired with a database name from configuration, and destroy closes both
 * factories and clears the names. The two private helpers wrap each pair in a fresh SQLExecutor,
 * so they work only between init and destroy. The three logic methods return a new empty Record,
 * true, and a new empty RecordSet, without reading their arguments.
 */
package com.mirifen.service.yuantongExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.Initializable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YuanTongImpl implements YuanTongLogic, Initializable
{
	private ExecutorService pool;
	private final static Logger L = Logger.getLogger(YuanTongImpl.class);
	private ConnectionFactory connectionFactory;
	private String db;

	private ConnectionFactory read_connectionFactory;
	private String read_db;

	private static int JK_PRO_TYPE = 18;

	@Override
	public void init()
	{
		Configuration conf = GlobalConfig.get();
		this.pool = Executors.newCachedThreadPool();
		this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		// With no service.user.db key the name stays null; read.service.user.db below follows the
		// same rule.
		this.db = conf.getString("service.user.db", null);

		this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
		this.read_db = conf.getString("read.service.user.db", null);
	}

	@Override
	public void destroy()
	{
		this.connectionFactory = ConnectionFactory.close(connectionFactory);
		this.db = null;

		this.read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
		this.read_db = null;
	}

	/**
	 * Builds a new executor on the write pair for each call; after destroy the database name is
	 * null.
	 */
	private SQLExecutor getSqlExecutor()
	{
		return new SQLExecutor(connectionFactory, db);
	}

	private SQLExecutor read_getSqlExecutor()
	{
		return new SQLExecutor(read_connectionFactory, read_db);
	}

	@Override
	public Record createOrder(String ORDER_NO)
	{
		Record out_order = new Record();
		return out_order;
	}

	@Override
	public boolean reallySaveDeliverRouteImpl(String ORDER_NO, int status, String time, String msg)
	{
		return true;
	}


	@Override
	public RecordSet queryOrderRouteByOrderNo(String orderNo)
	{
		RecordSet rs = new RecordSet();
		return rs;
	}
}
