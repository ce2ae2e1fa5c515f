package com.selvevex.ProtectBlock;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Management of Protected Blocks.
 * This class can use a SQL Database or memory for storing the blocks
 * 
 * Important!
 * -Call end() on disable.
 */
public class BlockManagement
{
	/**
	 * Storage of Blocks when running in memory mode
	 * Format: ["blockKey" - X, Y, Z and the World's Name Hash code joined together with ':'] [Map: "owner": put(owner), "type": put(Integer block type)]
	 */
	static Map<String, HashMap<String, Object>> blockStore = new HashMap<String, HashMap<String, Object>>();
	
	//Should be using SQL for storage?
	private boolean sqlEnabled = true;
	
	//sql connection object
	SQLManagement sql;
	
	/**
	 * Start the block management, opening the SQL connection when SQL storage is enabled.
	 */
	BlockManagement(boolean enableSql, String host, String port, String username, String password, String database)
	{
		// This is fixed for the object's lifetime. SQL mode never reads or writes blockStore, and
		// memory mode never touches sql.
		sqlEnabled = enableSql;
		
		// sql stays null in memory mode, and every use of it sits inside an sqlEnabled branch.
		if(sqlEnabled)
		{
			//init mysql obj
			sql = new SQLManagement(host, port, username, password, database);
		}
		
		
		ProtectBlock.log.info("PB Block management started.");
		
		//if using sql
		if (sqlEnabled)
		{
			//connect
			try
			{
				// If opening fails, SQL mode stays on. Every later query then fails in its own try
				// block, so isProtected reports false and getOwner reports "Not Protected.".
				sql.open();
				if(PBEvents.tempDebug){ProtectBlock.log.info("Connected to SQL Databse.");}
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Protect Block ERROR - COULD NOT OPEN CONNECTION TO SQL DATABASE.");
			}
		}
	}
	
	/**
	 * Add a block, needs to hve owner and block as arguments
	 * @param block
	 * @param owner 
	 */
	public void addBlock(Block block, String owner)
	{
		//if using sql
		if (sqlEnabled)
		{
			// The key is x:y:z followed by the hashCode of the world name, e.g. block (10, 64, -5)
			// gives "10:64:-5:" and then that hash. Every method here must build it the same way
			// or lookups miss. Columns are key, owner and type id, in that order.
			try
			{
				//escape the owner name for the SQL string literal
				sql.query("INSERT INTO PROTECTBLOCK VALUES('" + String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode() + "', '" + owner.replace("\\", "\\\\").replace("'", "''") + "', " + block.getType().getId() + ");");
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//not using sql
		else
		{
			//store a map holding the owner and the type id under the block key
			blockStore.put(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode(), new HashMap<String, Object>());
			// put replaces any entry already at this key, so adding the same block again
			// overwrites its owner and type.
			blockStore.get(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode()).put( "owner", owner);
			blockStore.get(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode()).put( "type", block.getType().getId());
		}
	}
	
	/**
	 * Remove a block, needs to have a block as the argument
	 * @param block
	 */
	public void removeBlock(Block block)
	{
		//if using sql
		if (sqlEnabled)
		{
			try
			{
				// A key with no matching row deletes nothing.
				sql.query("DELETE FROM PROTECTBLOCK WHERE block_key = '" + String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode() + "';");
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//not using sql
		else
		{
			//look to see if it contains that key
			if (!blockStore.containsKey(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode()))
			{
				//no
				return;
			}
			//if it has it
			else
			{
				blockStore.remove(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode());
			}
		}
	}
	
	/**
	 * Add a block, needs to hve owner and block as arguments
	 * @param x
	 * @param y
	 * @param z
	 * @param typeId
	 * @param owner 
	 * @param world 
	 */
	public void addBlock(int x, int y, int z,  int typeId, String owner, World world)
	{
		//if using sql
		if (sqlEnabled)
		{
			// Uses the same key and column layout as addBlock(Block, String).
			try
			{
				//escape the owner name for the SQL string literal
				sql.query("INSERT INTO PROTECTBLOCK VALUES('" + String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode() + "', '" + owner.replace("\\", "\\\\").replace("'", "''") + "', " + typeId + ");");
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//not using sql
		else
		{
			//store a map holding the owner and the type id under the block key
			blockStore.put(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode(), new HashMap<String, Object>());
			// Follows the same overwrite rule as the Block overload.
			blockStore.get(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode()).put( "owner", owner);
			blockStore.get(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode()).put( "type", typeId);
		}
	}
	
	/**
	 * Remove a block, needs to have a block as the argument
	 * @param x
	 * @param y
	 * @param z
	 * @param world
	 */
	public void removeBlock(int x, int y, int z, World world)
	{
		//if using sql
		if (sqlEnabled)
		{
			try
			{
				sql.query("DELETE FROM PROTECTBLOCK WHERE block_key = '" + String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode() + "';");
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//not using sql
		else
		{
			//look to see if it contains that key
			if (!blockStore.containsKey(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode()))
			{
				//no
				return;
			}
			//if it has it
			else
			{
				blockStore.remove(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode());
			}
		}
	}
	
	/**
	 * Check if a block is protected
	 * @param block
	 * @return
	 */
	public boolean isProtected(Block block)
	{
		//if using sql
		if (sqlEnabled)
		{
			try
			{
				// Only whether a first row exists matters; any further matching rows are ignored.
				ResultSet result = sql.query("SELECT block_key FROM PROTECTBLOCK WHERE block_key = '" + String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode() + "';");
				
				//if there is a result, return true
				if(!result.first())
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			catch (Exception e)
			{
				// Falls through to the final return, so a failed query reads as unprotected.
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//if not using sql
		else
		{
			//check if the contins key
			if (!blockStore.containsKey(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode()))
			{
				//no
				return false;
			}
			//yes
			else
			{
				return true;
			}
		}
		
		//something went wrong
		return false;
	}

	/**
	 * Check if a block is protected
	 * @param x
	 * @param y
	 * @param z
	 * @param world
	 * @return
	 */
	public boolean isProtected(int x, int y, int z, World world)
	{
		//if using sql
		if (sqlEnabled)
		{
			try
			{
				ResultSet result = sql.query("SELECT block_key FROM PROTECTBLOCK WHERE block_key = '" + String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode() + "';");
				
				//if there is a result, return true
				if(!result.first())
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//if not using sql
		else
		{
			//check if the contins key
			if (!blockStore.containsKey(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode()))
			{
				//no
				return false;
			}
			//yes
			else
			{
				return true;
			}
		}
		
		//something went wrong
		return false;
	}	
	
	/**
	 * Get the owner for a protected block
	 * @param block
	 * @return
	 */
	public String getOwner(Block block)
	{
		//if using sql
		if (sqlEnabled)
		{
			try
			{
				// Selects the whole row so the block_owner column can be read below.
				ResultSet result = sql.query("SELECT * FROM PROTECTBLOCK WHERE block_key = '" + String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode() + "';");
				
				//if there is a result, return the owner
				if(!result.first())
				{
					// This same text is returned for a missing block and, via the fall-through,
					// after a query error.
					return "Not Protected.";
				}
				else
				{
					return result.getString("block_owner");
				}
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//not using sql
		else
		{
			//check if it is protected
			//look to see if it contains that key
			if (!blockStore.containsKey(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode()))
			{
				//no
				return "Not Protected.";
			}
			//if it has it
			else
			{
				// The cast holds because addBlock always stores the owner String under "owner".
				return (String) blockStore.get(String.valueOf(block.getX()) + ":" + String.valueOf(block.getY()) + ":" + String.valueOf(block.getZ()) + ":" + block.getWorld().getName().hashCode()).get( "owner");
			}
		}
		
		//something went wrong
		return "Not Protected.";
	}
	
	/**
	 * Get the owner for a protected block
	 * @param x
	 * @param y
	 * @param z
	 * @param world
	 * @return
	 */
	public String getOwner(int x, int y, int z, World world)
	{
		//if using sql
		if (sqlEnabled)
		{
			try
			{
				ResultSet result = sql.query("SELECT * FROM PROTECTBLOCK WHERE block_key = '" + String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode() + "';");
				
				//if there is a result, return the owner
				if(!result.first())
				{
					return "Not Protected.";
				}
				else
				{
					return result.getString("block_owner");
				}
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to query SQL database.");
			}
		}
		//not using sql
		else
		{
			//check if this in protected
			//look to see if it contains that key
			if (!blockStore.containsKey(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode()))
			{
				//no
				return "Not Protected.";
			}
			//if it has it
			else
			{
				return (String) blockStore.get(String.valueOf(x) + ":" + String.valueOf(y) + ":" + String.valueOf(z) + ":" + world.getName().hashCode()).get( "owner");
			}
		}
		
		//something went wrong
		return "Not Protected.";
	}
	
	/**
	 * a method to return the complete block store. useful for doing things to the whole list in one go. (backup, etc).
	 * this method is ofcourse not useful when working with SQL.
	 * @return
	 */
	public Map<String, HashMap<String, Object>> getBlockStore()
	{
		// Returns the live static map shared by all instances, so changes made through it change
		// the store. In SQL mode this class never adds to it.
		return blockStore;
	}
	
	
	/**
	 * Close the connection to the SQL server.
	 * Has to be used on disable
	 */
	public void end()
	{
		//only when using sql
		if (sqlEnabled)
		{
			//close the connection
			try 
			{
				// Runs even if open() failed. Any exception is caught and logged, but the debug
				// line below still reports the connection as closed.
				sql.close();
			}
			catch (Exception e)
			{
				ProtectBlock.log.info("Was unable to close conncetion to SQL Server.");
			}
			//log
			if(PBEvents.tempDebug){ProtectBlock.log.info("Closed connection to SQL Server.");}
		}

	}
}
