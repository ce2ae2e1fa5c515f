/*
 * Enforces block ownership on a Bukkit server: placing a block can record the placer as its owner,
 * and breaking, opening, burning and exploding near recorded blocks are checked against that
 * record. Shared state sits mainly in statics of ProtectBlock (the block store bm, the parallel
 * lists players and isPBOn, the world and block-type sets) and in the Friends father/child lists,
 * which every handler reads or writes directly. onPlayerLogin has to run for a player before the
 * placement handler can protect that player's blocks, since it adds the name and on/off flag that
 * the placement loops look up by index. Breaking an owned block goes through removeBlock, which
 * can also drop one dependent neighbour found by isSurroundingProtectedFriendsNotInvolved.
 */
package com.selvevex.ProtectBlock;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Entity;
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

public class PBEvents implements Listener {

	/**
	 * When true, extra progress lines are written to ProtectBlock.log by the explosion handler and
	 * by removeBlock.
	 */
	static boolean tempDebug=false;
	/**
	 * Plugin instance handed to the scheduler in onPlayerLogin; it must be non-null before a login
	 * with the on-login option is handled, or that scheduler call throws a NullPointerException.
	 */
	static ProtectBlock pB;
	/**
	 * Copied from ProtectBlock.OpOverride by the constructor; when true, any operator may break
	 * any protected block.
	 */
	static boolean OpOverride=false;
	/**
	 * Player from the most recent PlayerLoginEvent, overwritten on every login.
	 */
	static Player tempPlayer;
	/**
	 * Copied by the constructor; gates the friends check in onBreakBlock and the Friends
	 * registration at login.
	 */
	static boolean tempFriendsListEnabled=false;
	/**
	 * Copied by the constructor; when true, a logging-in player's protection flag is switched on.
	 */
	static boolean tempIsEnabledOnLogin=false;

	/**
	 * Snapshots three ProtectBlock settings into the shared statics. They are copied values, so a
	 * later change to ProtectBlock's fields is not seen here until another instance is built.
	 */
	PBEvents(){
	  this.tempFriendsListEnabled=ProtectBlock.friendListEnabled;
	  this.tempIsEnabledOnLogin=ProtectBlock.isEnabledOnLogin;
	  this.OpOverride=ProtectBlock.OpOverride;
	}

	/**
	 * Decides whether a protected block may be broken, testing in turn: the owner, an override
	 * (operator with OpOverride, a name in playersOverride, or the DestroyAllBlocks permission),
	 * then the owner's friends when that list is on. An allowed break leaves the event running and
	 * drops the record through removeBlock; a refused one is cancelled with a message. Unprotected
	 * blocks pass untouched.
	 */
	@EventHandler
	public void onBreakBlock(BlockBreakEvent event){

		if(ProtectBlock.bm.isProtected(event.getBlock())){
		    // Names are compared with String.equals, so the match is exact and case-sensitive.
		    if(ProtectBlock.bm.getOwner(event.getBlock()).equals(event.getPlayer().getName())){
		    	removeBlock(event.getBlock(), event.getBlock().getWorld().getName());
		    	
		    }else if((event.getPlayer().isOp()) && OpOverride||(ProtectBlock.playersOverride.contains(event.getPlayer().getName())||event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks"))){
		    	// The same cleanup as for the owner, so the record goes away together with the
		    	// block whoever breaks it.
		    	removeBlock(event.getBlock(), event.getBlock().getWorld().getName());
		    }else if(tempFriendsListEnabled && Friends.getAllFathers().contains(ProtectBlock.bm.getOwner(event.getBlock()))){
		    	// Allowed only when the breaking player is in this owner's child list; being a
		    	// friend of some other owner does not count.
		    	if(Friends.getChildsContains(ProtectBlock.bm.getOwner(event.getBlock()), event.getPlayer().getName())){
		    	  removeBlock(event.getBlock(), event.getBlock().getWorld().getName());
		    	}else{
		    		event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot destroy "+ProtectBlock.bm.getOwner(event.getBlock())+"'s block!");
                	// Cancelling keeps the block in the world, so its protection record remains
                	// accurate.
                	event.setCancelled(true);
		    	}
		    }else{
			  // Reached when friends are off, or the owner has no entry among the fathers.
			  event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot destroy "+ProtectBlock.bm.getOwner(event.getBlock())+"'s block!");
			  event.setCancelled(true);
		    }
		}
		
	}
	
	/**
	 * Checks the six face neighbours of the placed block in the order x+1, x−1, y+1, y−1, z+1,
	 * z−1, and only the first protected one found is judged. If its owner is the placer, has the
	 * placer as a child, or the placer is an operator or holds DestroyAllBlocks, the new block may
	 * be protected; otherwise the placement is cancelled. Example: placing at (10,64,5) with only
	 * (10,63,5) owned by someone else, by a non-operator, fails the first three checks, matches
	 * y−1 and is cancelled.
	 */
	@EventHandler
	public void onCreateBlock(BlockPlaceEvent event){
		
		// Each of the six branches repeats the same body with a different neighbour offset, and
		// the no-neighbour branch repeats the same loop, so a change to the rules has to be copied
		// into all seven.
		if(ProtectBlock.bm.isProtected(event.getBlock().getX()+1, event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getWorld())){

			// Unlike onBreakBlock, this test reads neither tempFriendsListEnabled nor OpOverride:
			// any operator passes, and the owner's child list is asked whatever the friends
			// setting.
			if(ProtectBlock.bm.getOwner(event.getBlock().getX()+1, event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getWorld()).equals(event.getPlayer().getName())||Friends.getChildsContains((ProtectBlock.bm.getOwner(event.getBlock().getX()+1, event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getWorld())), event.getPlayer().getName())||event.getPlayer().isOp()||event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks")) {
				// players and isPBOn are filled together at login, so index g of one matches index
				// g of the other. A player who never logged in is not found, and the block stays
				// unprotected.
				for(int g=0; g<ProtectBlock.players.size(); g++){
			// Manual protection: needs the player's flag on, the world set in worldEnabled, and a
			// type that is not sand, gravel, anvil or listed in blackBlocks.
			if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.isPBOn.get(g) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());

				//If a door, protect the block above as well
				if(event.getBlock().getType()==Material.IRON_DOOR_BLOCK || event.getBlock().getType()==Material.WOODEN_DOOR){
				  // The block above gets the same type id and owner as the door block just placed.
				  ProtectBlock.bm.addBlock(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getTypeId(), event.getPlayer().getName(), event.getBlock().getWorld());
				}
				// The name is stored once at login, so after the first match nothing further in
				// the list can match.
				return;
			}else if( ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && ProtectBlock.isAutoProtectedBlocksEnabled && ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				// Auto-protection: reached when the manual test fails (for example, the flag is
				// off) but auto-protect is enabled and the type is in autoBlocks. The same sand,
				// gravel, anvil and blacklist exclusions apply, and a door gets no extra record
				// above it on this path.
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				event.getPlayer().sendMessage(ChatColor.GREEN+"Auto-Protected block.");			
				return;
		    }
			 }
			}else{
			// Cancelling before the message means the block never appears and nothing is recorded
			// for it.
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You cannot place your block on somebody else's.");
		}
		}else if(ProtectBlock.bm.isProtected(event.getBlock().getX()-1, event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getWorld())){

			// x−1 neighbour, judged by the same rules as the x+1 branch.
			if(ProtectBlock.bm.getOwner(event.getBlock().getX()-1, event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getWorld()).equals(event.getPlayer().getName())||Friends.getChildsContains((ProtectBlock.bm.getOwner(event.getBlock().getX()-1, event.getBlock().getY(), event.getBlock().getZ(), event.getBlock().getWorld())), event.getPlayer().getName())||event.getPlayer().isOp()||event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks"))  {
				for(int g=0; g<ProtectBlock.players.size(); g++){
			if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.isPBOn.get(g) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());

				//If a door, protect the block above as well
				if(event.getBlock().getType()==Material.IRON_DOOR_BLOCK || event.getBlock().getType()==Material.WOODEN_DOOR){
				  ProtectBlock.bm.addBlock(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getTypeId(), event.getPlayer().getName(), event.getBlock().getWorld());
				}
				return;
			}else if( ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && ProtectBlock.isAutoProtectedBlocksEnabled && ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL  && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				event.getPlayer().sendMessage(ChatColor.GREEN+"Auto-Protected block.");
													
				return;
		    }
			 }
			}else{
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You cannot place your block on somebody else's.");
		}
		}else if(ProtectBlock.bm.isProtected(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getWorld())){
			
			// y+1 neighbour, the block directly above the placed one.
			if(ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getWorld()).equals(event.getPlayer().getName())||Friends.getChildsContains((ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getWorld())), event.getPlayer().getName())||event.getPlayer().isOp()||event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks")) {
					for(int g=0; g<ProtectBlock.players.size(); g++){
				if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.isPBOn.get(g) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
					ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());

				//If a door, protect the block above as well
				if(event.getBlock().getType()==Material.IRON_DOOR_BLOCK || event.getBlock().getType()==Material.WOODEN_DOOR){
				  ProtectBlock.bm.addBlock(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getTypeId(), event.getPlayer().getName(), event.getBlock().getWorld());
				}
				return;
			}else if( ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && ProtectBlock.isAutoProtectedBlocksEnabled && ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				event.getPlayer().sendMessage(ChatColor.GREEN+"Auto-Protected block.");
				return;
		    }
			 }
			}else{
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You cannot place your block on somebody else's.");
		}
	
		}else if(ProtectBlock.bm.isProtected(event.getBlock().getX(), event.getBlock().getY()-1, event.getBlock().getZ(), event.getBlock().getWorld())){
			
			// y−1 neighbour, the block directly below the placed one.
			if(ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY()-1, event.getBlock().getZ(), event.getBlock().getWorld()).equals(event.getPlayer().getName())||Friends.getChildsContains((ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY()-1, event.getBlock().getZ(), event.getBlock().getWorld())), event.getPlayer().getName())||event.getPlayer().isOp()||event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks")) {
				for(int g=0; g<ProtectBlock.players.size(); g++){
			if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.isPBOn.get(g) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL  && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				//If a door, protect the block above as well
				if(event.getBlock().getType()==Material.IRON_DOOR_BLOCK || event.getBlock().getType()==Material.WOODEN_DOOR){
				  ProtectBlock.bm.addBlock(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getTypeId(),event.getPlayer().getName(), event.getBlock().getWorld());
				}
				return;
			}else if( ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && ProtectBlock.isAutoProtectedBlocksEnabled && ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				event.getPlayer().sendMessage(ChatColor.GREEN+"Auto-Protected block.");
				return;
		    }
			 }
			}else{
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You cannot place your block on somebody else's.");
		}
	
		}else if(ProtectBlock.bm.isProtected(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ()+1, event.getBlock().getWorld())){
			
			// z+1 neighbour.
			if(ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ()+1, event.getBlock().getWorld()).equals(event.getPlayer().getName())||Friends.getChildsContains((ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ()+1, event.getBlock().getWorld())), event.getPlayer().getName())||event.getPlayer().isOp()||event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks")) {
				for(int g=0; g<ProtectBlock.players.size(); g++){
			if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.isPBOn.get(g) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL  && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				//If a door, protect the block above as well
				if(event.getBlock().getType()==Material.IRON_DOOR_BLOCK || event.getBlock().getType()==Material.WOODEN_DOOR){
				  ProtectBlock.bm.addBlock(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getTypeId(), event.getPlayer().getName(), event.getBlock().getWorld());
				}
				return;
			}else if( ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && ProtectBlock.isAutoProtectedBlocksEnabled && ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				event.getPlayer().sendMessage(ChatColor.GREEN+"Auto-Protected block.");
				return;
		    }
			 }
			}else{
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You cannot place your block on somebody else's.");
		}
	
		}else if(ProtectBlock.bm.isProtected(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ()-1, event.getBlock().getWorld())){
			
			// z−1 neighbour, the last of the six to be checked.
			if(ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ()-1, event.getBlock().getWorld()).equals(event.getPlayer().getName())||(Friends.getChildsContains((ProtectBlock.bm.getOwner(event.getBlock().getX(), event.getBlock().getY(), event.getBlock().getZ()-1, event.getBlock().getWorld())), event.getPlayer().getName()))||event.getPlayer().isOp()||event.getPlayer().hasPermission("ProtectBlock.DestroyAllBlocks")) {
				for(int g=0; g<ProtectBlock.players.size(); g++){
			if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.isPBOn.get(g) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				//If a door, protect the block above as well
				if(event.getBlock().getType()==Material.IRON_DOOR_BLOCK || event.getBlock().getType()==Material.WOODEN_DOOR){
				  ProtectBlock.bm.addBlock(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getTypeId(), event.getPlayer().getName(), event.getBlock().getWorld());
				}
				
				return;
			}else if( ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && ProtectBlock.isAutoProtectedBlocksEnabled && ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
				ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
				event.getPlayer().sendMessage(ChatColor.GREEN+"Auto-Protected block.");
				return;
		    }
			 }
			}else{
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.RED+"You cannot place your block on somebody else's.");
		}
		}else{
			// No protected neighbour: only the protection loop runs, and this path never cancels
			// the placement.
			for(int g=0; g<ProtectBlock.players.size(); g++){
		if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.isPBOn.get(g) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
			ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
			//If a door, protect the block above as well
			if(event.getBlock().getType()==Material.IRON_DOOR_BLOCK || event.getBlock().getType()==Material.WOODEN_DOOR){
			  ProtectBlock.bm.addBlock(event.getBlock().getX(), event.getBlock().getY()+1, event.getBlock().getZ(), event.getBlock().getTypeId(), event.getPlayer().getName(), event.getBlock().getWorld());
			}
			return;
		}else if(ProtectBlock.players.get(g).equals(event.getPlayer().getName()) && ProtectBlock.worldEnabled.get(event.getBlock().getWorld().getName()) && ProtectBlock.isAutoProtectedBlocksEnabled && ProtectBlock.autoBlocks.contains(event.getBlock().getType()) && event.getBlock().getType()!=Material.SAND && event.getBlock().getType()!=Material.GRAVEL && event.getBlock().getType()!=Material.ANVIL && !ProtectBlock.blackBlocks.contains(event.getBlock().getType())){
			// Auto-protected blocks are recorded even when the player's own flag is off, as long
			// as auto-protect is enabled.
			ProtectBlock.bm.addBlock(event.getBlock(), event.getPlayer().getName());
			event.getPlayer().sendMessage(ChatColor.GREEN+"Auto-Protected block.");
			return;
	    }
	  }
	}
		
	}
	
	/**
	 * Owner lookup tool: for an operator or a holder of CanSee, right-clicking a block with a
	 * wooden pickaxe reports its owner or that it is unprotected. The event is cancelled either
	 * way, so the click has no other effect; other players and other items are ignored. The same
	 * event is also delivered to onPlayerOpenChestDoor.
	 */
	@EventHandler
	public void onPlayerUse(PlayerInteractEvent event){
		
		if(event.getPlayer().isOp()|| event.getPlayer().hasPermission("ProtectBlock.CanSee")){
		  // Only RIGHT_CLICK_BLOCK qualifies, so clicks in air, which have no clicked block, never
		  // reach getClickedBlock.
		  if(event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getPlayer().getItemInHand().getType().equals(Material.WOOD_PICKAXE)){
			if(ProtectBlock.bm.isProtected(event.getClickedBlock())){
			  event.setCancelled(true);
		      event.getPlayer().sendMessage(ChatColor.BLUE+"This block belongs to: "+ProtectBlock.bm.getOwner(event.getClickedBlock()));
			}else{
			  event.getPlayer().sendMessage(ChatColor.BLUE+"This block is not protected.");
			  event.setCancelled(true);
			}	
		  }
		 }
	}
	
	/**
	 * Guards wooden doors, chests and furnaces on a left or right click of a block. Access is
	 * granted to the owner, a child in the owner's friends list, an operator, or a holder of
	 * CanSee; anyone else has the event cancelled and is told whose block it is. Unprotected
	 * blocks are open to all.
	 */
	@EventHandler
	public void onPlayerOpenChestDoor(PlayerInteractEvent event){
		
	  // Restricting to block actions keeps getClickedBlock non-null for the checks below.
	  if(event.getAction().equals(Action.LEFT_CLICK_BLOCK)||event.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
		  if(event.getClickedBlock().getType()==Material.WOODEN_DOOR){
              // The condition lists the allowed cases, and the empty branch lets them through.
              if(!ProtectBlock.bm.isProtected(event.getClickedBlock()) || ProtectBlock.bm.getOwner(event.getClickedBlock()).equals(event.getPlayer().getName())||(Friends.getChildsContains(ProtectBlock.bm.getOwner(event.getClickedBlock()), event.getPlayer().getName())||event.getPlayer().isOp()||event.getPlayer().hasPermission("ProtectBlock.CanSee"))) {
              }else{
                event.setCancelled(true);
              event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot open "+ProtectBlock.bm.getOwner(event.getClickedBlock())+"'s door.");
              }
		  }else if(event.getClickedBlock().getState() instanceof Chest){
              if(ProtectBlock.bm.isProtected(event.getClickedBlock())){
               // Negated form of the door test: cancel only when the player is none of owner,
               // friend child, operator or CanSee holder.
               if(!ProtectBlock.bm.getOwner(event.getClickedBlock()).equals(event.getPlayer().getName())&&(!Friends.getChildsContains(ProtectBlock.bm.getOwner(event.getClickedBlock()), event.getPlayer().getName())&&!event.getPlayer().isOp()&&!event.getPlayer().hasPermission("ProtectBlock.CanSee"))){
            	  event.setCancelled(true);
 		          event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot open "+ProtectBlock.bm.getOwner(event.getClickedBlock())+"'s chest.");
               }
                
              }
		  }else if(event.getClickedBlock().getState() instanceof Furnace){
              // Furnaces follow the same access rule as chests.
              if(ProtectBlock.bm.isProtected(event.getClickedBlock())){
               if(!ProtectBlock.bm.getOwner(event.getClickedBlock()).equals(event.getPlayer().getName())&&(!Friends.getChildsContains(ProtectBlock.bm.getOwner(event.getClickedBlock()), event.getPlayer().getName())&&!event.getPlayer().isOp()&&!event.getPlayer().hasPermission("ProtectBlock.CanSee"))){
            	  event.setCancelled(true);
     		      event.getPlayer().sendMessage(ChatColor.BLUE+"You cannot use "+ProtectBlock.bm.getOwner(event.getClickedBlock())+"'s furnace.");
               }
                
              }
		  }
		}
		
	}
	
	/**
	 * Cancels an explosion before it goes off if any protected block is near the primed entity:
	 * first the six face neighbours of its position, then every block within a sphere of the
	 * rounded-up radius. Example: radius 3.2 becomes 4, the loops walk 9×9×9 = 729 offsets, and an
	 * offset such as (2,2,2), with 4+4+4 = 12 ≤ 16, is tested while (3,3,0), with 18, is skipped.
	 */
	@EventHandler
	public void onExplosionPrime(ExplosionPrimeEvent e){
	  if(tempDebug){
		 ProtectBlock.log.info("Have primed TNT!");
	  }
	  // The face check uses the entity's exact position, while the sphere below works from whole
	  // block coordinates.
	  if(isSurroundingProtected(e.getEntity())){
		 e.setCancelled(true);
	  }  
	  //so does a protected block further away within the explosion's radius
	  int radius=(int) Math.ceil(e.getRadius());
	  Location at=e.getEntity().getLocation();
	  for(int x=-radius; x<=radius; x++){
		 for(int y=-radius; y<=radius; y++){
			for(int z=-radius; z<=radius; z++){
			   // Once the event is cancelled, the isCancelled test short-circuits the rest, so no
			   // more lookups are made, though the loops still run to the end.
			   if(!e.isCancelled() && x*x+y*y+z*z<=radius*radius && ProtectBlock.bm.isProtected(at.getBlockX()+x, at.getBlockY()+y, at.getBlockZ()+z, e.getEntity().getWorld())){
				  e.setCancelled(true);
			   }
			}
		 }
	  }
	}

	/**
	 * Fire cannot consume a protected block: its burn event is cancelled, while unprotected blocks
	 * burn as usual.
	 */
	@EventHandler
	public void onBlockBurn(BlockBurnEvent e){
      if(ProtectBlock.bm.isProtected(e.getBlock())){
    	 e.setCancelled(true);
      }
	}

	/**
	 * Registers the player on each login: a new name is added to players with a matching false in
	 * isPBOn, keeping both lists the same length. With the on-login option, the flag at that index
	 * is set true and a notice follows later. With friends on, the name joins the Friends fathers
	 * once, and operators are told about an update when ProtectBlock.update is set.
	 */
	@EventHandler
	public void onPlayerLogin(final PlayerLoginEvent event){
		tempPlayer=event.getPlayer();
		// A repeat login keeps the existing index and flag and only logs a line.
		if(!ProtectBlock.players.contains(event.getPlayer().getName())){
			ProtectBlock.players.add(event.getPlayer().getName());
			ProtectBlock.isPBOn.add(false);
			     
		}else{
			ProtectBlock.log.info(event.getPlayer().getName()+" is already registered with Protect Block");
		}
		if(tempIsEnabledOnLogin){
			// The search finds the entry just added or the existing one; its position in players
			// is the index to set in isPBOn.
			for(int f=0; f<ProtectBlock.players.size(); f++){
				   if(event.getPlayer().getName().equals(ProtectBlock.players.get(f))){
				    ProtectBlock.isPBOn.set(f, true);
				    // The task runs off the main thread after 60 server ticks (three seconds at
				    // the normal 20 ticks a second), then waits a further 100 ms before sending
				    // the message.
				    pB.getServer().getScheduler().scheduleAsyncDelayedTask(pB, new Runnable() {
						 @Override
						public void run() {
							  try{
								   Thread.sleep(100);
							  }catch(InterruptedException e){
								 e.printStackTrace();
							  }
				      event.getPlayer().sendMessage(ChatColor.GREEN+"The blocks you place will now be protected \nCourtesy of blockkeeper :D");
							 }
						}, 60);
			      }
			    }
		}
		
		
		// Both branches add the name exactly once; the empty-list branch differs only in its log
		// line.
		if(tempFriendsListEnabled){
			if(Friends.getAllFathers().size()!=0){
			  if(!Friends.getAllFathers().contains(event.getPlayer().getName())){
				 Friends.addFather(event.getPlayer().getName());
				 ProtectBlock.log.info("Have added "+event.getPlayer().getName()+" to ProtectBlock Friends List System");
			  }
			}else{
				Friends.addFather(event.getPlayer().getName());
				ProtectBlock.log.info("Have added first Player to ProtectBlock Friends Lists System");
			}
	    }
		
		
		if(event.getPlayer().isOp()){
			if(ProtectBlock.update){
			    // A separate thread waits 100 ms and then messages the operator, so the login
			    // handler does not wait for the send.
			    new Thread(){
			        @Override
					public void run() {
			                try{
			                     Thread.sleep(100);
			                } catch(InterruptedException e){
			                   e.printStackTrace();
			                }
			                event.getPlayer().sendMessage(ChatColor.BLUE+"There is a newer version of Protect Block available to dowload from the forums.");
			        }
				}.start();
			}
			
		}
		
	}
	
	
	
	
	
	
	//////////////OTHER METHODS/////////////
	
	
	public static void removeBlock(Block block, String worldName){
		
		if(ProtectBlock.bm.isProtected(block)){
		}
		
		
		// Drops the protection of a broken block and, if the first face neighbour owned by the
		// same player is a WOODEN_DOOR, IRON_DOOR_BLOCK, TORCH, TRAP_DOOR, REDSTONE or a redstone
		// torch, drops that neighbour's protection too. The owner is read before the removal
		// because the neighbour search compares against it.
		String owner=ProtectBlock.bm.getOwner(block);
		ProtectBlock.bm.removeBlock(block);
		
		
		// Only the first owned neighbour in search order is considered; if it is not one of the
		// listed types, nothing else is removed, even when a later neighbour would qualify.
		if((isSurroundingProtectedFriendsNotInvolved(block, owner).startsWith("true"))){
			// Example: "true:1:<id>" splits into ["true", "1", "<id>"], so neighbour[1] selects
			// the switch case and neighbour[2] is the type id given to Material.getMaterial.
			String[] neighbour= isSurroundingProtectedFriendsNotInvolved(block, owner).split(":");
			// Side codes: 1 is y+1, 2 is x+1, 3 is y−1, 4 is x−1, 5 is z+1 and 6 is z−1, matching
			// the strings built by isSurroundingProtectedFriendsNotInvolved.
			switch(Integer.parseInt(neighbour[1])){
			case 1: if(Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.WOODEN_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.IRON_DOOR_BLOCK||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TORCH||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TRAP_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_ON||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_OFF){
			          ProtectBlock.bm.removeBlock(block.getX(), block.getY()+1, block.getZ(), block.getWorld()); 
			    } 
			        break;
			case 2: if(Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.WOODEN_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.IRON_DOOR_BLOCK||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TORCH||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TRAP_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_ON||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_OFF){
		              ProtectBlock.bm.removeBlock(block.getX()+1, block.getY(), block.getZ(), block.getWorld()); 
		        }
		            break;
			case 3: if(Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.WOODEN_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.IRON_DOOR_BLOCK||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TORCH||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TRAP_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_ON||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_OFF){
		              ProtectBlock.bm.removeBlock(block.getX(), block.getY()-1, block.getZ(), block.getWorld()); 
		        }
		            break;
			case 4: if(Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.WOODEN_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.IRON_DOOR_BLOCK||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TORCH||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TRAP_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_ON||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_OFF){
		              ProtectBlock.bm.removeBlock(block.getX()-1, block.getY(), block.getZ(), block.getWorld()); 
		        }
		            break;
			case 5: if(Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.WOODEN_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.IRON_DOOR_BLOCK||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TORCH||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TRAP_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_ON||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_OFF){
		              ProtectBlock.bm.removeBlock(block.getX(), block.getY(), block.getZ()+1, block.getWorld()); 
		        }
		            break;
			case 6: if(Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.WOODEN_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.IRON_DOOR_BLOCK||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TORCH||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.TRAP_DOOR||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_ON||Material.getMaterial(Integer.parseInt(neighbour[2]))==Material.REDSTONE_TORCH_OFF){
		              ProtectBlock.bm.removeBlock(block.getX(), block.getY(), block.getZ()-1, block.getWorld()); 
		        }
		            break;
		    default:if(tempDebug){
		              ProtectBlock.log.info("No blocks removed");
		            }
		            break;
			}
		  }	
		if(tempDebug){
			ProtectBlock.log.info("Have removed block: "+block);
		}
		
	}
	

	//Returns "true:<side>:<typeId>" for the first neighbour found that placer protects, else "false:1:0"
	public static String isSurroundingProtectedFriendsNotInvolved(Block block, String placer){

		// Tests the faces in the order x+1, x−1, y+1, y−1, z+1, z−1 and returns at the first whose
		// owner equals placer, so the side codes appear in the order 2, 4, 1, 3, 5, 6. Each
		// Location is built from the block's whole-number corner, so getBlock lands exactly on the
		// neighbour.
		if(ProtectBlock.bm.getOwner(new Location(block.getWorld(), block.getLocation().getX()+1, block.getLocation().getY(), block.getLocation().getZ()).getBlock()).equals(placer)){
			return "true:2:"+new Location(block.getWorld(), block.getLocation().getX()+1, block.getLocation().getY(), block.getLocation().getZ()).getBlock().getTypeId();
		}else if(ProtectBlock.bm.getOwner(new Location(block.getWorld(), block.getLocation().getX()-1, block.getLocation().getY(), block.getLocation().getZ()).getBlock()).equals(placer)){
		   return "true:4:"+new Location(block.getWorld(), block.getLocation().getX()-1, block.getLocation().getY(), block.getLocation().getZ()).getBlock().getTypeId();
		}else if(ProtectBlock.bm.getOwner(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY()+1, block.getLocation().getZ()).getBlock()).equals(placer)){
		   return "true:1:"+new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY()+1, block.getLocation().getZ()).getBlock().getTypeId();
		}else if(ProtectBlock.bm.getOwner(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY()-1, block.getLocation().getZ()).getBlock()).equals(placer)){
		   return "true:3:"+new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY()-1, block.getLocation().getZ()).getBlock().getTypeId();
		}else if(ProtectBlock.bm.getOwner(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()+1).getBlock()).equals(placer)){
		   return "true:5:"+new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()+1).getBlock().getTypeId();
		}else if(ProtectBlock.bm.getOwner(new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()-1).getBlock()).equals(placer)){
		   return "true:6:"+new Location(block.getWorld(), block.getLocation().getX(), block.getLocation().getY(), block.getLocation().getZ()-1).getBlock().getTypeId();
		}else {
			// The "1" and "0" here are not read by removeBlock, which checks the "true" prefix
			// before splitting.
			return "false:1:0";
		}
	}
	

	/**
	 * Reports whether any of the six blocks one unit from the entity along an axis is protected,
	 * returning at the first hit. The entity's position is fractional, so each Location resolves
	 * to the block containing that point: for an entity at (10.5, 64.0, 3.5), the x+1 probe is
	 * block (11, 64, 3).
	 */
	public static boolean isSurroundingProtected(Entity entity){

		if(ProtectBlock.bm.isProtected(new Location(entity.getWorld(), entity.getLocation().getX()+1, entity.getLocation().getY(), entity.getLocation().getZ()).getBlock())){
			return true;
		}else if(ProtectBlock.bm.isProtected(new Location(entity.getWorld(), entity.getLocation().getX()-1, entity.getLocation().getY(), entity.getLocation().getZ()).getBlock())){
		   return true;
		}else if(ProtectBlock.bm.isProtected(new Location(entity.getWorld(), entity.getLocation().getX(), entity.getLocation().getY()+1, entity.getLocation().getZ()).getBlock())){
		   return true;
		}else if(ProtectBlock.bm.isProtected(new Location(entity.getWorld(), entity.getLocation().getX(), entity.getLocation().getY()-1, entity.getLocation().getZ()).getBlock())){
		   return true;
		}else if(ProtectBlock.bm.isProtected(new Location(entity.getWorld(), entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()+1).getBlock())){
		   return true;
		}else if(ProtectBlock.bm.isProtected(new Location(entity.getWorld(), entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ()-1).getBlock())){
		   return true;
		}else {
		   return false;
		}
	}
    
	
}
