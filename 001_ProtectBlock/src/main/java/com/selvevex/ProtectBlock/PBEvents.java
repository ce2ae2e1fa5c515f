/*
 * Keeps a per-block protection record as six parallel lists on ProtectBlock (blockX, blockY,
 * blockZ, blockType, blockOwner, blockWorld), where index i of every list describes the same
 * recorded block, so each add and each remove touches all six in step. Place events append
 * entries, break events remove them or cancel the break, and interact events refuse doors, chests
 * and furnaces to anyone who is neither the owner nor listed by Friends under the owner. When TNT
 * is primed, the protected spots inside its radius are captured with their data bytes, and a task
 * two ticks later rewrites their recorded type and data. Logins register players in the parallel
 * players/isPBOn lists and in the Friends fathers list. The static pB and playersOverride are only
 * read here, so they must be non-null before explosion, login or break events arrive.
 */
package com.selvevex.ProtectBlock;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Every handler and helper reads or writes the shared static lists on ProtectBlock, so any
 * instance of this listener sees the same protection record.
 */
public class PBEvents implements Listener
{
	/**
	 * Plugin handle used for getServer() and the scheduler; the explosion and login handlers
	 * dereference it, so it must be assigned before those events fire.
	 */
	static ProtectBlock pB;
	/**
	 * Copied from ProtectBlock by the constructor; a later change to ProtectBlock.OpOverride is
	 * not seen here until a new listener is constructed.
	 */
	static boolean OpOverride;
	/**
	 * Overwritten on every login with the joining player.
	 */
	static Player tempPlayer;
	/**
	 * Snapshot taken at construction; it decides whether onBreakBlock consults Friends before
	 * refusing a break and whether logins register friend-list fathers.
	 */
	static boolean tempFriendsListEnabled;
	/**
	 * Holds a back reference to this listener, though the checks in this class go through static
	 * Friends methods.
	 */
	Friends friends = new Friends();
	/**
	 * Names that may break any protected block; onBreakBlock calls contains on it whenever the
	 * record is non-empty, so it must hold a list by then.
	 */
	static List<String> playersOverride;
	/**
	 * Gates the optional info logging throughout the class.
	 */
	static boolean tempDebug = false;
	/**
	 * Rebuilt on every explosion prime with one Location per recorded entry, in record order.
	 */
	static List<Location> loc;
	/**
	 * The explosion handler declares a local list of the same name, and that local, not this
	 * field, is what its restore task reads.
	 */
	static List<Block> blocks;
	/**
	 * Snapshot of ProtectBlock.isEnabledOnLogin taken at construction.
	 */
	static boolean tempIsEnabledOnLogin;
	/**
	 * Data bytes appended by getExplosionArea in the same order as the blocks it returns, so index
	 * w here matches block w there; replaced by a fresh list at each explosion.
	 */
	static List<Byte> blockData;

	/**
	 * Copies the configuration flags into statics once, so they reflect ProtectBlock's values at
	 * the moment the listener is built.
	 */
	PBEvents()
	{
		// Links the Friends helper back to this listener before any event can use it.
		friends.pbEvents = this;
		
		tempFriendsListEnabled = ProtectBlock.friendListEnabled;
		tempIsEnabledOnLogin = ProtectBlock.isEnabledOnLogin;
		PBEvents.OpOverride = ProtectBlock.OpOverride;
	}

	/**
	 * Decides whether a break goes ahead and keeps the record in step with it: the owner's break
	 * drops the entry, override players clear it, friends of the owner may break, and everyone
	 * else is refused on the first matching entry.
	 */
	@EventHandler
	public void onBreakBlock(BlockBreakEvent event) 
	{
		// s walks the record; with an empty record the loop never runs and the break proceeds
		// untouched.
		int s=0;
		while(s<ProtectBlock.blockX.size())
		{
			// The owner breaking their own block drops its entry, with removeBlock also dropping
			// one attached neighbour, and the break stops the scan so the event stays uncancelled.
			if(ProtectBlock.blockX.get(s).equals(event.getBlock().getX()) && ProtectBlock.blockY.get(s).equals(event.getBlock().getY()) && ProtectBlock.blockZ.get(s).equals(event.getBlock().getZ()) && ProtectBlock.blockWorld.get(s).equals(event.getBlock().getWorld().getName()))
			{
				if(ProtectBlock.blockOwner.get(s).equals(event.getPlayer().getName()))
				{
					PBEvents.removeBlock(event.getBlock().getLocation(), event.getBlock().getWorld().getName());
					break;
				}
			}
			// This check is not tied to entry s matching the block, so an overriding player
			// reaches it on the very first pass and returns without the refusal branches ever
			// running.
			if((event.getPlayer().isOp() && PBEvents.OpOverride) || PBEvents.playersOverride.contains(event.getPlayer().getName()) || event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks"))
			{
				// Clears every entry found at the broken spot before returning, so the override
				// break leaves no stale protection behind.
				int j=0;
				while(j<ProtectBlock.blockX.size())
				{
					if(ProtectBlock.blockX.get(j).equals(event.getBlock().getX()) && ProtectBlock.blockY.get(j).equals(event.getBlock().getY()) && ProtectBlock.blockZ.get(j).equals(event.getBlock().getZ()) && ProtectBlock.blockWorld.get(j).equals(event.getBlock().getWorld().getName()))
						PBEvents.removeBlock(event.getBlock().getLocation(), event.getBlock().getWorld().getName());
					j++;
				}
				// Returning here lets the break proceed whether or not the block was protected.
				return;
			}
		// Reached only for non-owners, since the owner's case already left the loop; this branch
		// applies when the friend system is on.
		if(ProtectBlock.blockX.get(s).equals(event.getBlock().getX()) && ProtectBlock.blockY.get(s).equals(event.getBlock().getY()) && ProtectBlock.blockZ.get(s).equals(event.getBlock().getZ()) && ProtectBlock.blockWorld.get(s).equals(event.getBlock().getWorld().getName()) && tempFriendsListEnabled)
		{
				// When Friends reports the breaker under the owner's name, the entry is removed
				// and the break is explicitly allowed.
				if(Friends.getChildsContains(ProtectBlock.blockOwner.get(s), event.getPlayer().getName()))
				{
					// Forces the event through even if another listener cancelled it earlier.
					event.setCancelled(false);

					int j=0;
					while(j<ProtectBlock.blockX.size())
					{
						if(ProtectBlock.blockX.get(j).equals(event.getBlock().getX()) && ProtectBlock.blockY.get(j).equals(event.getBlock().getY()) && ProtectBlock.blockZ.get(j).equals(event.getBlock().getZ()) && ProtectBlock.blockWorld.get(j).equals(event.getBlock().getWorld().getName()))
						{
							removeBlock(event.getBlock().getLocation(), event.getBlock().getWorld().getName());
							break;
						}
						j++;
					}
					// friends of the owner may break the block
					return;
				}
			// Neither owner nor listed friend: the break is cancelled and the record stays as it
			// is.
			event.setCancelled(true);
			// getOwner returns the stored owner name with any CraftPlayer wrapper text stripped,
			// for the message.
			event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE+"You cannot destroy "+getOwner(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getWorld().getName())+"'s block!");
			// Stops at the first matching entry so the player gets one message even if several
			// entries share the spot.
			break;
		}
		
		else if(ProtectBlock.blockX.get(s).equals(event.getBlock().getX()) && ProtectBlock.blockY.get(s).equals(event.getBlock().getY()) && ProtectBlock.blockZ.get(s).equals(event.getBlock().getZ()) && ProtectBlock.blockWorld.get(s).equals(event.getBlock().getWorld().getName()))
		{
			// With the friend system off only the exact owner name passes; others are refused.
			if(!ProtectBlock.blockOwner.get(s).equals(event.getPlayer().getName()))
			{
				event.setCancelled(true);
				event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot destroy "+getOwner(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getLocation().getWorld().getName())+"'s block!");
				break;
			}
		}
		// Non-matching entries simply advance the scan.
		s++;
		}
	}
	/**
	 * Records placed blocks in two stages: automatic protection for configured block types, then
	 * per-player protection for players who switched it on; a placement onto an already recorded
	 * spot next to none of the placer's or the owner's friends' blocks is cancelled.
	 */
	@EventHandler
	public void onCreateBlock(BlockPlaceEvent event)
	{
		// Any exception from these checks, for example a null value when a world's Boolean is
		// unboxed, is handled by the catch below, which retries without the world conditions.
		try
		{
		// Auto protection needs the type in autoBlocks and the world listed in worldEnabled; then
		// either the global flag or that world's own flag is enough, so a world mapped to false
		// still auto-protects when isAutoProtectedBlocksEnabled is true, and an unlisted world is
		// skipped.
		if(ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && ProtectBlock.worldEnabled.containsKey(event.getPlayer().getWorld().getName()) && (ProtectBlock.isAutoProtectedBlocksEnabled || ProtectBlock.worldEnabled.get(event.getPlayer().getWorld().getName())))
		{
			// A true result here means the spot itself is already recorded and none of its six
			// neighbours belongs to the placer or to an owner whose Friends entry includes the
			// placer.
			if(!isSurroundingProtectedFriendsInvolved(event.getBlock(), event.getPlayer().getName()))
			{
			// Appends the new entry to all six lists at the same index, keeping them aligned.
			ProtectBlock.blockX.add(event.getBlock().getX());
			ProtectBlock.blockY.add(event.getBlock().getY());
			ProtectBlock.blockZ.add(event.getBlock().getZ());
			ProtectBlock.blockType.add(event.getBlock().getType().getId());
			ProtectBlock.blockOwner.add(event.getPlayer().getName());
			ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
			
			// doors also protect the block above them
			if(event.getBlock().getType() == Material.WOODEN_DOOR || event.getBlock().getType() == Material.IRON_DOOR_BLOCK)
			{

				// A door also gets a second entry one block higher, so both halves are found by
				// lookups such as the door check in onPlayerOpenChestDoor.
				ProtectBlock.blockX.add(event.getBlock().getX());
				ProtectBlock.blockY.add(event.getBlock().getY()+1);
				ProtectBlock.blockZ.add(event.getBlock().getZ());
				ProtectBlock.blockType.add(event.getBlock().getType().getId());
				ProtectBlock.blockOwner.add(event.getPlayer().getName());
				ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
				
			}
			
			// Only logged when debug is enabled.
			if(PBEvents.tempDebug)
				ProtectBlock.log.info("have added block "+event.getBlock().getTypeId()+"\t"+event.getBlock().getWorld().getName());
			// The return skips the manual-protection stage so an auto-protected block is not
			// recorded a second time.
			event.getPlayer().sendMessage(ChatColor.GREEN+"Block automatically protected.");
			// Only this success path returns; a refused placement falls through to the manual
			// stage below.
			return;
			}
			else
			{
				// The refusal message is sent before cancelling; execution continues after the try
				// block.
				event.getPlayer().sendMessage(ChatColor.YELLOW+"You cannot build on protected blocks.");
				event.setCancelled(true);
			}
	}
	}
		catch(Exception e)
		{
			// Fallback after an exception: only autoBlocks membership and the neighbour test
			// decide, the world map is not consulted.
			if(!isSurroundingProtectedFriendsInvolved(event.getBlock(), event.getPlayer().getName()) && ProtectBlock.autoBlocks.contains(event.getBlock().getType()))
			{
				// Same six-list append as the normal path, so an entry added here is
				// indistinguishable from the others.
				ProtectBlock.blockX.add(event.getBlock().getX());
				ProtectBlock.blockY.add(event.getBlock().getY());
				ProtectBlock.blockZ.add(event.getBlock().getZ());
				ProtectBlock.blockType.add(event.getBlock().getType().getId());
				ProtectBlock.blockOwner.add(event.getPlayer().getName());
				ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
				
				// As above, a door records its upper half one block higher.
				if(event.getBlock().getType() == Material.WOODEN_DOOR || event.getBlock().getType() == Material.IRON_DOOR_BLOCK)
				{
	
					ProtectBlock.blockX.add(event.getBlock().getX());
					ProtectBlock.blockY.add(event.getBlock().getY()+1);
					ProtectBlock.blockZ.add(event.getBlock().getZ());
					ProtectBlock.blockType.add(event.getBlock().getType().getId());
					ProtectBlock.blockOwner.add(event.getPlayer().getName());
					ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
					
				}
				if(PBEvents.tempDebug)
					ProtectBlock.log.info("have added block "+event.getBlock().getTypeId()+"\t"+event.getBlock().getWorld().getName());
				event.getPlayer().sendMessage(ChatColor.GREEN+"Block automatically protected.");
				return;
			}
			else
			{
				// The fallback also refuses when the type is not in autoBlocks, not only when
				// neighbours forbid it.
				event.getPlayer().sendMessage(ChatColor.YELLOW+"You cannot build on protected blocks.");
				event.setCancelled(true);
				if(PBEvents.tempDebug)
					ProtectBlock.log.info("Oops, an error. Don't worry though nothing bad will happen...");
			}
		}
		// Manual stage: a world listed in worldEnabled must be mapped to true, while a world
		// missing from the map still allows manual protection through the else branch.
		if(ProtectBlock.worldEnabled.containsKey(event.getPlayer().getWorld().getName()))
		{
		// Unboxing this Boolean throws if the world maps to null.
		if(ProtectBlock.worldEnabled.get(event.getPlayer().getWorld().getName()))
		{
		// k walks players, whose index k lines up with the isPBOn flag for that player.
		int k=0;
		while(k<ProtectBlock.players.size())
		{
		// Every matching name is handled, so a name registered twice records the block twice.
		if(ProtectBlock.players.get(k).equals(event.getPlayer().getName()))
		{
			// Fire is never recorded, even for players with protection switched on.
			if(ProtectBlock.isPBOn.get(k)==true && !event.getBlock().getType().equals(Material.FIRE))
			{
				
				// Same neighbour test as in the auto stage; a block already recorded there will be
				// rejected again here.
				if(!isSurroundingProtectedFriendsInvolved(event.getBlock(), event.getPlayer().getName()))
				{
					ProtectBlock.blockX.add(event.getBlock().getX());
					ProtectBlock.blockY.add(event.getBlock().getY());
					ProtectBlock.blockZ.add(event.getBlock().getZ());
					ProtectBlock.blockType.add(event.getBlock().getType().getId());
					ProtectBlock.blockOwner.add(event.getPlayer().getName());
					ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
					
					if(event.getBlock().getType() == Material.WOODEN_DOOR || event.getBlock().getType() == Material.IRON_DOOR_BLOCK)
					{
						ProtectBlock.blockX.add(event.getBlock().getX());
						ProtectBlock.blockY.add(event.getBlock().getY()+1);
						ProtectBlock.blockZ.add(event.getBlock().getZ());
						ProtectBlock.blockType.add(event.getBlock().getType().getId());
						ProtectBlock.blockOwner.add(event.getPlayer().getName());
						ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
					}
					if(PBEvents.tempDebug)
						ProtectBlock.log.info("have added block "+event.getBlock().getTypeId()+"\t"+event.getBlock().getWorld().getName());
					
				}
				
				else
				{
					event.getPlayer().sendMessage(ChatColor.YELLOW+"You cannot build on protected blocks.");
					event.setCancelled(true);
				}
			}
		}
		k++;
		}
		}
		}
		else
		{
		// Worlds missing from worldEnabled run the same per-player logic without any world flag.
		for(int h=0; h<ProtectBlock.players.size(); h++)
		{
			if(ProtectBlock.players.get(h).equals(event.getPlayer().getName()))
			{
				// isPBOn.get(h) pairs with players.get(h); the two lists must keep equal length.
				if(ProtectBlock.isPBOn.get(h)==true && !event.getBlock().getType().equals(Material.FIRE))
				{
					
					if(!isSurroundingProtectedFriendsInvolved(event.getBlock(), event.getPlayer().getName()))
					{
						ProtectBlock.blockX.add(event.getBlock().getX());
						ProtectBlock.blockY.add(event.getBlock().getY());
						ProtectBlock.blockZ.add(event.getBlock().getZ());
						ProtectBlock.blockType.add(event.getBlock().getType().getId());
						ProtectBlock.blockOwner.add(event.getPlayer().getName());
						ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
						
						if(event.getBlock().getType() == Material.WOODEN_DOOR || event.getBlock().getType() == Material.IRON_DOOR_BLOCK)
						{
							ProtectBlock.blockX.add(event.getBlock().getX());
							ProtectBlock.blockY.add(event.getBlock().getY()+1);
							ProtectBlock.blockZ.add(event.getBlock().getZ());
							ProtectBlock.blockType.add(event.getBlock().getType().getId());
							ProtectBlock.blockOwner.add(event.getPlayer().getName());
							ProtectBlock.blockWorld.add(event.getBlock().getWorld().getName());
						}
						if(PBEvents.tempDebug)
							ProtectBlock.log.info("have added block "+event.getBlock().getTypeId()+"\t"+event.getBlock().getWorld().getName());
						
					}
					
					else
					{
						event.getPlayer().sendMessage(ChatColor.YELLOW+"You cannot build on protected blocks.");
						event.setCancelled(true);
					}
				}
			}
		}
	}
	
	}
	/**
	 * Inspection tool: a privileged right-click with a wooden pickaxe reports the block's owner
	 * instead of acting on the block.
	 */
	@EventHandler
     public void onPlayerUse(PlayerInteractEvent event)
     {
		// Operators or holders of ProtectBlock.CanSee only; others pass through with no effect
		// from this handler.
		if(event.getPlayer().isOp() || event.getPlayer().hasPermission("ProtectBlock.CanSee"))
		{
          // Only a right-click on a block while holding a wooden pickaxe triggers the report.
          if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getPlayer().getItemInHand().getType().equals(Material.WOOD_PICKAXE))
          {
        // Both outcomes cancel the interaction, so the inspection click never places or uses
        // anything.
        if(PBEvents.isProtected(event.getClickedBlock()))
        {
        	 	 // isProtected has just confirmed an entry, so getOwner returns a recorded name
        	 	 // rather than its "Null" fallback.
        	 	 event.setCancelled(true);
          		 event.getPlayer().sendMessage(ChatColor.BLUE+"This block belongs to: "+PBEvents.getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName()));
          }
          	else
          	{
          		event.getPlayer().sendMessage(ChatColor.BLUE+"This block is not protected.");
          		event.setCancelled(true);
          	}
		}
          }
     }
	/**
	 * Guards wooden doors, chests and furnaces: a left or right click by someone who is not the
	 * owner, not listed under the owner by Friends, not an operator and without
	 * ProtectBlock.CanSee is cancelled.
	 */
	@EventHandler
	public void onPlayerOpenChestDoor(PlayerInteractEvent event)
	{
			// Both block-click actions carry a clicked block, so getClickedBlock is non-null in
			// this branch.
			if(event.getAction().equals(Action.LEFT_CLICK_BLOCK) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK))
			{
			// Only wooden doors are checked here; the door's two recorded entries let either half
			// be recognised.
			if(event.getClickedBlock().getType() == Material.WOODEN_DOOR)
			{
				// An unrecorded door is left alone.
				if(PBEvents.isProtected(event.getClickedBlock()))
				{	
					// The owner always passes.
					if(PBEvents.getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName()).equals(event.getPlayer().getName())==false)
					{
						// Friends listed under the owner pass as well.
						if(Friends.getChildsContains(PBEvents.getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getLocation().getWorld().getName()), event.getPlayer().getName())==false)
						{
							// Operators and CanSee holders bypass the lock, the same privilege the
							// inspection tool uses.
							if(event.getPlayer().isOp()==false && event.getPlayer().hasPermission("ProtectBlock.CanSee")==false)
							{
								event.setCancelled(true);
								event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot open "+getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName())+"'s door.");
							}
						}
					}
				}
			}
			else if(event.getClickedBlock().getState() instanceof Chest)
			{
				// Chests use the same owner, friend and privilege chain as doors.
				if(PBEvents.isProtected(event.getClickedBlock()))
				{
					if(PBEvents.getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName()).equals(event.getPlayer().getName())==false)
					{
						if(Friends.getChildsContains(PBEvents.getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName()), event.getPlayer().getName())==false)
						{
							if(event.getPlayer().isOp()==false && event.getPlayer().hasPermission("ProtectBlock.CanSee")==false)
							{
								event.setCancelled(true);
								event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot open "+getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName())+"'s chest.");
							}
						}
					}
				}
			}
			else if(event.getClickedBlock().getState() instanceof Furnace)
			{
				if(PBEvents.isProtected(event.getClickedBlock()))
				{
					if(PBEvents.getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getLocation().getWorld().getName()).equals(event.getPlayer().getName())==false)
					{
						if(Friends.getChildsContains(PBEvents.getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName()), event.getPlayer().getName())==false)
						{
							if(event.getPlayer().isOp()==false && event.getPlayer().hasPermission("ProtectBlock.CanSee")==false)
							{
								event.setCancelled(true);
								event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot use "+getOwner(event.getClickedBlock().getX(), event.getClickedBlock().getY(), event.getClickedBlock().getZ(), event.getClickedBlock().getWorld().getName())+"'s furnace.");
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Snapshots the recorded spots inside the blast radius, then two ticks later restores each
	 * one's recorded type and captured data byte, turning recorded TNT to air instead.
	 */
	@EventHandler
	public void onExplosionPrime(final ExplosionPrimeEvent e)
	{
		// Only logged when debug is enabled.
		if(tempDebug)
				ProtectBlock.log.info("Have primed TNT!");
		// Built fresh each time so the list reflects the record as it is when this TNT is primed.
		loc = new ArrayList<Location>();
		// One Location per entry, with the world resolved by name through the server.
		for(int count=0; count<ProtectBlock.blockX.size();count++)
		{
			loc.add(new Location(pB.getServer().getWorld(ProtectBlock.blockWorld.get(count)),ProtectBlock.blockX.get(count),ProtectBlock.blockY.get(count),ProtectBlock.blockZ.get(count)));
			if(tempDebug)
				ProtectBlock.log.info("World: "+pB.getServer().getWorld(ProtectBlock.blockWorld.get(count)));
		}
		
		
		// Reset before getExplosionArea appends to it, so its indexes match the returned block
		// list.
		blockData=new ArrayList<Byte>();
		// The radius is truncated to an int, so 4.0 stays 4 and 2.5 becomes 2 before the sphere
		// test.
		final List<Block> blocks = getExplosionArea(e.getEntity().getLocation(), (int) e.getRadius(), loc);
		// Captures this explosion's list; a later prime replaces the static field, but this task
		// keeps its own reference.
		final List<Byte> restoreData = blockData;
		
		// restore the protected blocks shortly after the explosion has destroyed them, on the main thread
		pB.getServer().getScheduler().scheduleSyncDelayedTask(pB, new Runnable()
		{
			// Runs on the server thread two ticks after the prime, once the explosion has
			// destroyed the blocks.
			@Override
			public void run()   
			{
				// w indexes both blocks and restoreData, which were filled together.
				for(int w=0; w<blocks.size(); w++)
				{
					// Each captured block is matched back to its record entry to find the type to
					// restore.
					for(int a=0; a<ProtectBlock.blockX.size(); a++)
					{
					// Entry coordinates unbox against the block's ints, so this compares values,
					// not references.
					if(ProtectBlock.blockX.get(a)==blocks.get(w).getX() && ProtectBlock.blockY.get(a)==blocks.get(w).getY() && ProtectBlock.blockZ.get(a)==blocks.get(w).getZ() && ProtectBlock.blockWorld.get(a).equals(blocks.get(w).getWorld().getName()))
					{
						// A recorded TNT entry is not restored; its spot is cleared to air
						// instead.
						if(!Material.getMaterial(ProtectBlock.blockType.get(a)).equals(Material.TNT))
						{
							// The type comes from the record and the data byte from the snapshot,
							// so, for example, a protected chest comes back as a chest with the
							// data byte it had at prime time.
							blocks.get(w).setType(Material.getMaterial(ProtectBlock.blockType.get(a)));
						    // Data is applied after setType so it lands on the restored material.
						    blocks.get(w).setData(restoreData.get(w));
							if(tempDebug)
								ProtectBlock.log.info("Have setb block to: "+ProtectBlock.blockType.get(a));
						}
						else
						{
							// Setting air leaves the TNT entry in the record.
							blocks.get(w).setType(Material.AIR);
							if(tempDebug)
								ProtectBlock.log.info("Have setb TNT block to: "+"AIR");
						}
					}
					}
				}
			}
		}, 2);
	}
	
	/**
	 * Returns the Block for each given location in the origin's world that lies strictly inside a
	 * sphere of the given radius, appending each one's current data byte to the static blockData
	 * in the same order.
	 */
	public ArrayList<Block> getExplosionArea(Location originBlock, int radius, List<Location> affectedBlocks) {
        ArrayList<Block> blocks = new ArrayList<Block>();

        for (Location l : affectedBlocks)
        {
            // World objects are compared by reference, so locations whose world could not be
            // resolved are skipped.
            if (originBlock.getWorld() == l.getWorld()) 
            {
                int x = l.getBlockX();
                int y = l.getBlockY();
                int z = l.getBlockZ();
                // The distance runs from the origin's exact coordinates to the block's integer
                // corner: origin (0.5, 64, 0.5), radius 4 and block (3, 64, 0) give 6.25 + 0 +
                // 0.25 = 6.5 < 16, included, while (4, 64, 3) gives 12.25 + 0 + 6.25 = 18.5,
                // excluded.
                boolean block = Math
                        .pow((x - originBlock.getX()), 2)
                        + Math.pow(y - originBlock.getY(), 2)
                        + Math.pow(z - originBlock.getZ(), 2)
                        < Math.pow(radius, 2);
                // Logs each inclusion test when debug is on.
                if (tempDebug)
                	ProtectBlock.log.info(Boolean.toString(block));
                // Only included blocks add to both lists, keeping blocks and blockData the same
                // length.
                if(block) {
                    blocks.add(l.getBlock());
                    blocks.get(blocks.size() - 1).setData(l.getBlock().getData());
                    // This is the byte the restore task writes back later; it must be read now,
                    // before the blast alters the block.
                    blockData.add(l.getBlock().getData());
                    // Logged on every inclusion, independent of the debug flag.
                    ProtectBlock.log.info("Have added location: "+l.getBlock());
                }
            }
        }

        // Empty when nothing recorded lies within the radius, and the restore task then does
        // nothing.
        return blocks;
    }
	/**
	 * Fire never consumes a recorded block, whoever owns it.
	 */
	@EventHandler
	public void onBlockBurn(BlockBurnEvent e)
	{
		for(int d=0;d<ProtectBlock.blockX.size();d++)
		{
			// Every entry is checked, so duplicates at one spot are harmless.
			if(ProtectBlock.blockX.get(d) == e.getBlock().getX() && ProtectBlock.blockY.get(d) == e.getBlock().getY() && ProtectBlock.blockZ.get(d) == e.getBlock().getZ() && ProtectBlock.blockWorld.get(d).equals(e.getBlock().getWorld().getName()))
			{
				// Cancelling keeps the block; the record entry is untouched.
				e.setCancelled(true);
			}
		}
	}
	 /**
	  * Registers the joining player in players/isPBOn, optionally turns their protection on, adds
	  * them to the Friends fathers list, and tells operators about an update.
	  */
	 @EventHandler
     public synchronized void onPlayerLogin(final PlayerLoginEvent event)
     {
		 // hg drives the registration scan, i the enable-on-login scan.
		 int hg=0;
		 int i=0;

		 // Overwritten on each login; synchronized keeps two logins from writing it at once.
		 tempPlayer = event.getPlayer();
		  // With an empty players list this loop never runs, so nothing is appended in this step.
		  while(hg<ProtectBlock.players.size())
		  {
			  // At the last index a non-matching name appends the player; e.g. with [A, B] and C
			  // joining, hg 1 appends C, then hg 2 finds C and logs the already-registered line
			  // before breaking.
			  if(hg==ProtectBlock.players.size()-1 && ProtectBlock.players.get(hg).equals(event.getPlayer().getName())==false)
			  {
				  ProtectBlock.players.add(event.getPlayer().getName());
				  ProtectBlock.isPBOn.add(false);
			  }
			  else if(ProtectBlock.players.get(hg).equals(event.getPlayer().getName()))
			  {
				  // Reached both for returning players and, on the next pass, for a player just
				  // appended.
				  ProtectBlock.log.info(ProtectBlock.players.get(hg)+" is already registered with Protect Block");  
				  // Stops the scan so the player is not appended again.
				  break;
			  }
			  hg++;
		  }
		  // Every index holding the player's name is switched on, not only the first.
		  if(tempIsEnabledOnLogin)
		  {
		  	while(i<ProtectBlock.players.size())
		  	{
		  		if(event.getPlayer().getName().equals(ProtectBlock.players.get(i)))
		  		{
		  			// Keeps isPBOn aligned with players by index; the flag is what onCreateBlock
		  			// reads.
		  			ProtectBlock.isPBOn.set(i,true);
		  			// Scheduled 60 ticks later on an asynchronous thread, which then waits another
		  			// 100 ms before messaging.
		  			pB.getServer().getScheduler().scheduleAsyncDelayedTask(pB, new Runnable()
		  			{
		  				public void run()
		  				{
		  					try {
		  						// An interrupt only prints a trace; the message is still sent.
		  						Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		  					event.getPlayer().sendMessage(ChatColor.GREEN+"The blocks you place will now be protected \nCourtesy of builder42 :D");
		  				}
		  			}, 60);
		  		}
		  		i++;
		  	}
		  }
		  
			// Friends registration only happens while the friend list feature is enabled.
			if(tempFriendsListEnabled)
			{
				// An empty fathers list takes the first player directly.
				if(Friends.getAllFathers().size()==0)
				{
					Friends.addFather(event.getPlayer().getName());
					ProtectBlock.log.info("Have added first Player to ProtectBlock Friends Lists System");
				}
				else
				{
					// containsPlayer compares exact names, so only unseen names are added.
					if(containsPlayer(Friends.getAllFathers(), event.getPlayer().getName())==false)
					{
						Friends.addFather(event.getPlayer().getName());
						ProtectBlock.log.info("Have added "+event.getPlayer().getName()+" to ProtectBlock Friends List System");
					}
				}
			}
			  // Operators are told about an update only while ProtectBlock.update is set.
			  if(event.getPlayer().isOp() && ProtectBlock.update)
			  {
				  // A plain thread waits 800 ms before sending, outside the server scheduler.
				  new Thread()
				  {
					  public void run()
					  {
					  try {
						  Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					  	event.getPlayer().sendMessage(ChatColor.BLUE+"There is a newer version of Protect Block available to dowload from the forums.");
					  }
				  }.start();
			  }
     }
	/**
	 * Exact, case-sensitive name match; an empty list returns false.
	 */
	public static boolean containsPlayer(List<String> list, String name)
	{
	for(final String current : list)
		if(current.equals(name))
			return true;
		return false;
	}
	/**
	 * Removes the first entry at loc and, if the same owner also holds a neighbouring door, torch,
	 * trapdoor, redstone dust or redstone torch as the first owned neighbour found, removes that
	 * neighbour's entry too.
	 */
	public static void removeBlock(Location loc, String worldName)
	{
		// Only the first match is removed because the method returns right after it.
		for(int i=0; i<ProtectBlock.blockX.size(); i++)
		{
			if(ProtectBlock.blockX.get(i).equals(loc.getBlockX()) && ProtectBlock.blockY.get(i).equals(loc.getBlockY()) && ProtectBlock.blockZ.get(i).equals(loc.getBlockZ()) && ProtectBlock.blockWorld.get(i).equals(worldName))
			{
				// The owner is read before removal, since the neighbour lookup needs it
				// afterwards.
				String owner = getOwner(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ(), worldName);
				// All six removals use the same index so the lists stay aligned.
				ProtectBlock.blockX.remove(i);
				ProtectBlock.blockY.remove(i);
				ProtectBlock.blockZ.remove(i);
				ProtectBlock.blockType.remove(i);
				ProtectBlock.blockWorld.remove(i);
				ProtectBlock.blockOwner.remove(i);
				// also drop the protection of attached neighbours such as doors, torches and redstone
				if(isSurroundingProtectedFriendsNotInvolved(loc.getBlock(), owner).startsWith("true"))
				{
					// Only the first owned neighbour in the order +x, -x, +y, -y, +z, -z is
					// considered: if the owner holds a stone block at +x and a torch above, the
					// stone is reported and nothing extra is removed.
					String[] neighbour = isSurroundingProtectedFriendsNotInvolved(loc.getBlock(), owner).split(":");
					// The side code picks the offset: 1 above, 2 +x, 3 below, 4 -x, 5 +z, 6 -z.
					switch(Integer.parseInt(neighbour[1]))
					{
					// Above: for example a door's upper half or a torch standing on the broken
					// block.
					case 1:
						// The type is the neighbour's current world type, not the recorded one.
						if(Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.WOODEN_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.IRON_DOOR_BLOCK || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TORCH || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TRAP_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_ON || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_OFF)
							simpleRemoveBlock(new Location(loc.getWorld(), loc.getX(), loc.getY()+1, loc.getZ()), worldName);
					// simpleRemoveBlock does no neighbour step, so the cascade stops after one
					// level.
					break;
					case 2:
						if(Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.WOODEN_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.IRON_DOOR_BLOCK || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TORCH || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TRAP_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_ON || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_OFF)
							simpleRemoveBlock(new Location(loc.getWorld(), loc.getX()+1, loc.getY(), loc.getZ()), worldName);
					break;
					case 3:
						if(Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.WOODEN_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.IRON_DOOR_BLOCK || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TORCH || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TRAP_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_ON || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_OFF)
							simpleRemoveBlock(new Location(loc.getWorld(), loc.getX(), loc.getY()-1, loc.getZ()), worldName);
					break;
					case 4:
						if(Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.WOODEN_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.IRON_DOOR_BLOCK || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TORCH || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TRAP_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_ON || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_OFF)
							simpleRemoveBlock(new Location(loc.getWorld(), loc.getX()-1, loc.getY(), loc.getZ()), worldName);
					break;
					case 5:
						if(Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.WOODEN_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.IRON_DOOR_BLOCK || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TORCH || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TRAP_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_ON || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_OFF)
							simpleRemoveBlock(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ()+1), worldName);
					break;
					case 6:
						if(Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.WOODEN_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.IRON_DOOR_BLOCK || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TORCH || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.TRAP_DOOR || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_ON || Material.getMaterial(Integer.parseInt(neighbour[2])) == Material.REDSTONE_TORCH_OFF)
							simpleRemoveBlock(new Location(loc.getWorld(), loc.getX(), loc.getY(), loc.getZ()-1), worldName);
					break;
					// Only reached for side codes outside 1 to 6, which
					// isSurroundingProtectedFriendsNotInvolved never produces.
					default:
						if(tempDebug)
							ProtectBlock.log.info("No blocks removed");
					break;
					}
				}
				// Requests a JVM garbage collection after each removal.
				System.gc();
				if(tempDebug)
					ProtectBlock.log.info("Have removed block: "+loc.getBlock());
				// Returning here means nothing happens when no entry matched loc.
				return;
			}
			
		}

	}
	/**
	 * Linear scan for the first entry at the coordinates in the named world.
	 */
	public static String getOwner(int x, int y, int z, String world)
	{
		// Runs in time proportional to the record size, as do isProtected and isProtectedByUser.
		for(int h=0; h<ProtectBlock.blockX.size(); h++)
		{
			if(ProtectBlock.blockX.get(h).equals(x) && ProtectBlock.blockY.get(h).equals(y) && ProtectBlock.blockZ.get(h).equals(z) && ProtectBlock.blockWorld.get(h).equals(world))
			{
					// Strips a CraftPlayer{name=...} wrapper if one was stored, returning the bare
					// name.
					return ProtectBlock.blockOwner.get(h).replace("CraftPlayer{name=", "").replace("}", "");
			}
			
		}
		// Returns the string "Null", not a null reference, so callers can call equals on the
		// result safely.
		return "Null";
	}
	/**
	 * True as soon as any entry matches the block's coordinates and world name, regardless of
	 * owner.
	 */
	public static boolean isProtected(Block block)
	{
		for(int h=0; h<ProtectBlock.blockX.size(); h++)
		{
			if(ProtectBlock.blockX.get(h).equals(block.getX()) && ProtectBlock.blockY.get(h).equals(block.getY()) && ProtectBlock.blockZ.get(h).equals(block.getZ()) && ProtectBlock.blockWorld.get(h).equals(block.getWorld().getName()))
			{
				if(tempDebug)
					ProtectBlock.log.info("Block is protected.");
				return true;
			}
		}
		if(tempDebug)
			ProtectBlock.log.info("Block is not protected.");
		return false;
	}
	/**
	 * Like isProtected but the stored owner must equal player exactly, without the wrapper
	 * stripping getOwner applies.
	 */
	public boolean isProtectedByUser(Block block, String player)
	{
		for(int h=0; h<ProtectBlock.blockX.size(); h++)
		{
			if(ProtectBlock.blockX.get(h).equals(block.getX()) && ProtectBlock.blockY.get(h).equals(block.getY()) && ProtectBlock.blockZ.get(h).equals(block.getZ()) && ProtectBlock.blockWorld.get(h).equals(block.getWorld().getName()) && ProtectBlock.blockOwner.get(h).equals(player))
			{
				if(tempDebug)
					ProtectBlock.log.info("Block is protected.");
				return true;
			}
		}
		if(tempDebug)
			ProtectBlock.log.info("Block is not protected.");
		return false;
	}
	/**
	 * True only when the block's own spot is already recorded and, for all six neighbours, the
	 * placer neither owns that neighbour nor is listed by Friends under its owner; any owned or
	 * friendly neighbour makes it false.
	 */
	public boolean isSurroundingProtectedFriendsInvolved(Block block, String placer)
	{
		// A spot with no entry returns false at once, so ordinary placements on fresh ground are
		// never refused by this test.
		if(isProtected(block))
		{
			// For an unrecorded neighbour getOwner yields "Null", which is what Friends is asked
			// about.
			if(!isProtectedByUser(new Location(block.getWorld(), block.getLocation().getX()+1, block.getLocation().getY(), block.getLocation().getZ()).getBlock(), placer) && !Friends.getChildsContains(getOwner(block.getX()+1, block.getY(), block.getZ(),block.getWorld().getName()), placer))
			{
				// The repeated checks of the same block are always true here, since the outer one
				// already passed.
				if(isProtected(block))
				{
					if(!isProtectedByUser(new Location(block.getWorld(), block.getLocation().getX()-1, block.getLocation().getY(), block.getLocation().getZ()).getBlock(), placer) && !Friends.getChildsContains(getOwner(block.getX()-1, block.getY(), block.getZ(), block.getWorld().getName()), placer))
					{
						if(isProtected(block))
						{
							if(!isProtectedByUser(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY()+1, block.getLocation().getZ()).getBlock(), placer) && !Friends.getChildsContains(getOwner(block.getX(), block.getY()+1, block.getZ(), block.getWorld().getName()), placer))
							{
								if(isProtected(block))
								{
									if(!isProtectedByUser(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY()-1, block.getLocation().getZ()).getBlock(), placer) && !Friends.getChildsContains(getOwner(block.getX(), block.getY()-1, block.getZ(), block.getWorld().getName()), placer))
									{
										if(isProtected(block))
										{
											if(!isProtectedByUser(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()+1).getBlock(), placer) && !Friends.getChildsContains(getOwner(block.getX(), block.getY(), block.getZ()+1, block.getWorld().getName()), placer))
											{
												if(isProtected(block))
												{
													if(!isProtectedByUser(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()-1).getBlock(), placer) && !Friends.getChildsContains(getOwner(block.getX(), block.getY(), block.getZ()-1, block.getWorld().getName()), placer))
													{
														// Reached only when all six neighbours failed both
														// the ownership and the friend test.
														return true;
													}
													else
														return false;
												}
												else
													return false;
											}
											else
												return false;
										}
										else
											return false;
									}
									else
										return false;
								}
								else
									return false;
							}
							else
								return false;
						}
						else
							return false;
					}
					else
						return false;
				}
				else
					return false;
			}
			else
				return false;
		}
		else 
			return false;
	}
	/**
	 * Reports the first neighbour recorded for the given owner name, checked in the order +x, -x,
	 * +y, -y, +z, -z, as "true:side:typeId".
	 */
	public static String isSurroundingProtectedFriendsNotInvolved(Block block, String placer)
	{
		// the result is "true:<side>:<type id>" for the first neighbour that placer protects, "false:1:0" otherwise
      	if(getOwner(block.getX()+1, block.getY(), block.getZ(), block.getWorld().getName()).equals(placer))
      	{
      		// The unary plus has no effect; the type id is read from the world at the neighbour
      		// now.
      		return "true:2:"+new Location(block.getWorld(), +block.getLocation().getX()+1, block.getLocation().getY(), block.getLocation().getZ()).getBlock().getTypeId();
      	}
      	else if(getOwner(block.getX()-1, block.getY(), block.getZ(), block.getWorld().getName()).equals(placer))
      	{
      		return "true:4:"+new Location(block.getWorld(), +block.getLocation().getX()-1, block.getLocation().getY(), block.getLocation().getZ()).getBlock().getTypeId();
      	}
      	else if(getOwner(block.getX(), block.getY()+1, block.getZ(), block.getWorld().getName()).equals(placer))
      	{
      		return "true:1:"+new Location(block.getWorld(), +block.getLocation().getX(), block.getLocation().getY()+1, block.getLocation().getZ()).getBlock().getTypeId();
      	}
      	else if(getOwner(block.getX(), block.getY()-1, block.getZ(), block.getWorld().getName()).equals(placer))
      	{
      		return "true:3:"+new Location(block.getWorld(), +block.getLocation().getX(), block.getLocation().getY()-1, block.getLocation().getZ()).getBlock().getTypeId();
      	}
      	else if(getOwner(block.getX(), block.getY(), block.getZ()+1, block.getWorld().getName()).equals(placer))
      	{
      		return "true:5:"+new Location(block.getWorld(), +block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()+1).getBlock().getTypeId();
      	}
      	else if(getOwner(block.getX(), block.getY(), block.getZ()-1, block.getWorld().getName()).equals(placer))
      	{
      		return "true:6:"+new Location(block.getWorld(), +block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()-1).getBlock().getTypeId();
      	}
		
		// The fallback starts with "false", so removeBlock never parses it.
		return "false:1:0";
	}
	/**
	 * Removes only the first entry at loc, with no neighbour handling, which is what stops
	 * removeBlock from cascading further.
	 */
	public static void simpleRemoveBlock(Location loc, String worldName)
	{
		for(int i=0; i<ProtectBlock.blockX.size(); i++)
		{
			// Same match on coordinates and world name as removeBlock.
			if(ProtectBlock.blockX.get(i).equals(loc.getBlockX()) && ProtectBlock.blockY.get(i).equals(loc.getBlockY()) && ProtectBlock.blockZ.get(i).equals(loc.getBlockZ()) && ProtectBlock.blockWorld.get(i).equals(worldName))
			{
				ProtectBlock.blockX.remove(i);
				ProtectBlock.blockY.remove(i);
				ProtectBlock.blockZ.remove(i);
				ProtectBlock.blockType.remove(i);
				ProtectBlock.blockWorld.remove(i);
				ProtectBlock.blockOwner.remove(i);

				if(tempDebug)
					ProtectBlock.log.info("Have simple-removed block: "+loc.getBlock());
				// Returning right after the removal avoids continuing a scan over the shifted
				// lists.
				return;
			}
		}

	}
	
}
