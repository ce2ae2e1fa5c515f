package com.selvevex.ProtectBlock;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Connection to the SQL database that stores the protected blocks.
 * Table PROTECTBLOCK: block_key (X, Y, Z and the World's Name Hash code joined together with ':'), block_owner, block_type.
 */
public class SQLManagement
{
	//has the database been reached?
	static boolean accessed = false;
	
	private String url;
	private String username;
	private String password;
	private Connection connection;
	
	SQLManagement(String host, String port, String username, String password, String database)
	{
		this.url = "jdbc:mariadb://" + host + ":" + port + "/" + database;
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Connect, and create the table when it is missing
	 * @throws SQLException
	 */
	public void open() throws SQLException
	{
		// accessed and the table flag change only after the connection is made; a failed connect
		// throws first.
		connection = DriverManager.getConnection(url, username, password);
		accessed = true;
		query("CREATE TABLE IF NOT EXISTS PROTECTBLOCK (block_key VARCHAR(255), block_owner VARCHAR(255), block_type INT);");
		ProtectBlock.SQLTableCreated = true;
	}
	
	/**
	 * Run a statement
	 * @param sql
	 * @return a copy of the result of a SELECT, that can be moved with first(); null for other statements
	 * @throws SQLException
	 */
	public ResultSet query(String sql) throws SQLException
	{
		try(Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY))
		{
			if(statement.execute(sql))
			{
				// Rows are copied because closing the statement at the end of this try also closes
				// its ResultSet.
				CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
				rows.populate(statement.getResultSet());
				return rows;
			}
			return null;
		}
	}
	
	public void close() throws SQLException
	{
		// Needs a successful open first; connection is null until then.
		connection.close();
	}
}
