package com.selvevex.ProtectBlock;

/**
 * Task that saves the friends lists.
 */
public class FriendSave implements Runnable {
	@Override
	public void run()
	{
		if(Friends.tempDebug)
		{
			ProtectBlock.log.info("Saving");
			// Logs save()'s true/false result only in debug mode; otherwise the result is dropped.
			ProtectBlock.log.info(Boolean.toString(Friends.save()));
		}
		else
		{
			Friends.save();
		}
	}
}
