/*
 * Runs a Bukkit plugin that keeps per-block ownership records, per-player protection toggles, a
 * friends list and per-world enable flags, and answers the ProtectBlock commands. onEnable
 * publishes this instance to PBEvents.pB, copies default files, reads config.yml through a
 * temporary copy, registers PBEvents, optionally starts Friends, and then loads records from the
 * serialized Save.dat or, failing that, from a legacy plain-text "save" file. All records live in
 * static lists so the static save methods and other classes can reach them without an instance.
 * onDisable calls saveAll, which writes the same eleven objects in the order onEnable reads them
 * back.
 */
package com.selvevex.ProtectBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtectBlock extends JavaPlugin{
	
	//For debugging.
	boolean debug = false;
	
	/**
	 * Static so static methods such as saveAll can log; it stays null until onEnable assigns it.
	 */
	static Logger log;
	/**
	 * Compared in checkForUpdate against the version read remotely, and shown in the about reply
	 * and the enable broadcast.
	 */
	public double version = 1.4;
	
	//AutoProtected Blocks
	static boolean isAutoProtectedBlocksEnabled;
	
	//On Enable
	@Override
	public void onEnable(){		
		// Assigned first because every later step in onEnable may log.
		log = this.getLogger();
		log.info("Protect Block Started.");
		// Must be set before firstRun, which tests whether this file exists.
		configFile = new File(this.getDataFolder(), CONFIGFILE);
		// firstRun, copy targets and the static save methods all reach the plugin through
		// PBEvents.pB, so it is set before any of them runs.
		PBEvents.pB = this;
		// A failure here is only printed; enabling carries on, and reloadConfigYamls below then
		// prints its own error if config.yml is still missing.
		try {
			firstRun();
		} catch (Exception e1) {
			e1.printStackTrace();
		}		
		// Fills config, which the next lines read; without it every getBoolean call would hit a
		// null config.
		this.reloadConfigYamls();
		OpOverride  = config.getBoolean("ProtectBlock.Permissions.OpsCanDestroyAllBlocks");
		isEnabledOnLogin = config.getBoolean("ProtectBlockIsEnabledOnLogin");
		playersOverride = config.getStringList("PeopleWhoCanDestroyBlocksEvenIfTheyAreProtected");
		friendListEnabled = config.getBoolean("ProtectBlock.Permissions.FriendsListEnabled");
		saveTimeSeconds = config.getInt("SaveTime");
		String tempAutoBlock = config.getString("AutoProtectedBlocks");
		isAutoProtectedBlocksEnabled = config.getBoolean("AutoProtectedBlocksEvenInPBDisabledWorlds");
		// AutoProtectedBlocks holds numeric ids joined by ';'. For example, "1;4" adds two
		// materials; a non-numeric piece makes parseInt throw, and nothing in onEnable catches
		// that.
		String[] autoBlockIds = tempAutoBlock.split(";");
		for(String id : autoBlockIds){
			autoBlocks.add(Material.getMaterial(Integer.parseInt(id)));
		}		
		// PBEvents keeps the list read from config; the later read from Save.dat replaces only
		// this class's field.
		PBEvents.playersOverride = playersOverride;
		debug = config.getBoolean("Debug-On");
		log.info("Config file loaded!");
		//----------------------------------------------Load Save.dat----------------------------------------------
		this.getDataFolder().mkdir();
		Friends.dataFolder = this.getDataFolder();
		PBEvents.tempDebug = debug;
		Friends.tempDebug = debug;
		if(debug){
			getServer().broadcastMessage(ChatColor.RED + "Protect Block Debug-Mode Enabled!");
		}
		getServer().getPluginManager().registerEvents(new PBEvents(), this);
		// The same flag guards Friends.save in saveAll, so saving only happens when starting did.
		if(friendListEnabled)
			Friends.start();
		
		getServer().broadcastMessage(ChatColor.GREEN + "Protect Block Version: " + version + ". Enabled :D");
		log.info("Permission config loaded!");
		if(OpOverride)
			log.info("Op's can destroy protected blocks.");
		else
			log.info("Op's cannot destroy protected blocks.");
		if(isEnabledOnLogin)
			log.info("ProtectBlock will be enabled on login");
		else
			log.info("Users will have to manually turn ProtectBlock on.");
		//Load the file in to memory
		File save;
		// Save.dat takes priority; the legacy "save" text file is read only when Save.dat is
		// absent. The assignment inside the condition leaves the chosen file in save.
		if((save = new File(this.getDataFolder() + "/Save.dat")).exists()){
			try (FileInputStream fis = new FileInputStream(this.getDataFolder()+"/Save.dat");
				ObjectInputStream ois = new ObjectInputStream(fis)) {
				// The read order must match the writeObject order in saveAll exactly; reading in a
				// different order would, for example, put owner names into the world list.
				blockOwner = (List<String>) ois.readObject();
				blockType = (List<Integer>) ois.readObject();
				blockWorld = (List<String>) ois.readObject();
				blockX = (List<Integer>) ois.readObject();
				blockY = (List<Integer>) ois.readObject();
				blockZ = (List<Integer>) ois.readObject();
				isPBOn = (List<Boolean>) ois.readObject();
				players = (List<String>) ois.readObject();
				// Replaces the list taken from config with the one stored in the file.
				playersOverride = (List<String>) ois.readObject();
				worldEnabled = (Map<String, Boolean>) ois.readObject();
				worldEnabledWorlds = (List<String>) ois.readObject();
				log.info("Have read save file.");
			} catch (FileNotFoundException e) {
				log.info("Save file not found!"); //Can't reach here
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				// ClassNotFoundException is reported as a corrupted file; the lists keep whatever
				// was read before the failure.
				log.info("Save file corrupted?");
				e.printStackTrace();
			}
		}
		else if((save = new File(this.getDataFolder() + "/save")).exists()){
			// Legacy layout: a block count, then per block x, y and z as decimals and an integer
			// type; then counted sections, one entry per line, for owners, worlds, player names
			// and on/off flags.
			try{
				//Scanner to read the save file (alt)
				Scanner saveRead = new Scanner(save);
				//Start reading from the save file
				int protectedBlockSize = saveRead.nextInt();
				// Consumes the rest of the count line so the loop starts reading tokens on the
				// next line.
				saveRead.nextLine();
				for(int count = 0; count <protectedBlockSize; count++){
					// The cast truncates toward zero. For example, 12.9 becomes 12 and -3.7
					// becomes -3.
					blockX.add((int)saveRead.nextDouble());
					blockY.add((int)saveRead.nextDouble());
					blockZ.add((int)saveRead.nextDouble());
					blockType.add(saveRead.nextInt());
				}
				// Consumes the rest of the last block line before the owner count is read.
				saveRead.nextLine();
				int blockOwnerSize = saveRead.nextInt();
				saveRead.nextLine();
				for(int a = 0; a < blockOwnerSize; a++) {
					// Owners may be stored in a wrapped form; removePlayerTags reduces them to
					// bare names.
					blockOwner.add(this.removePlayerTags(saveRead.nextLine()));
				}
				// No skip is needed here because the last nextLine in the owner loop already left
				// the scanner at the start of the world count line.
				int blockWorldSize = saveRead.nextInt();
				saveRead.nextLine();
				for(int h = 0; h < blockWorldSize; h++){
					blockWorld.add(saveRead.nextLine());
				}
				int isPBOnPlayersSize = saveRead.nextInt();
				saveRead.nextLine();
				for(int e = 0; e < isPBOnPlayersSize; e++){
					players.add(this.removePlayerTags(saveRead.nextLine()));
				}
				int isPBOnSize = saveRead.nextInt();
				saveRead.nextLine();
				for(int q = 0; q < isPBOnSize; q++){
					// parseBoolean gives true only for "true" in any case; every other line
					// becomes false.
					isPBOn.add(Boolean.parseBoolean(saveRead.nextLine()));
				}
				// After this conversion, saveAll writes Save.dat and deletes "save", so the text
				// reader runs only once.
				saveRead.close();
				log.info("Have read save file. Converting...");
			}catch(FileNotFoundException e){
					log.info("Save file not found!");
			}
		}else{
			//File not found so arrays will need populating.		
			log.info("Save File doesn't exist, will make one on disable.");
			// A placeholder entry keeps players and isPBOn the same length when there is no saved
			// data.
			players.add("temporaryUser");
			isPBOn.add(false);
		}	
		//Check for update
		this.checkForUpdate();	
		//----------------------------------------------Load Save.dat----------------------------------------------		
		for(Player player : this.getServer().getOnlinePlayers()){
			// Players already online (for example after a server reload) are added with protection
			// off, so onCommand can find them; each name is added to both lists together to keep
			// the indexes aligned.
			if(!players.contains(player.getName())){
				players.add(player.getName());
				isPBOn.add(false);
			}
		}
	}
	@Override
	public void onDisable(){
		// Cleared before saving so that Friends sees the plugin is stopping.
		Friends.tempRunning = false;
		ProtectBlock.saveAll();
		log.info("Protect Block Disabled D:");
	}
	
	/**
	 * Replaced by the config key SaveTime. startFriendsSave multiplies it by 20 ticks per second,
	 * so 2000 gives a period of 40000 ticks.
	 */
	static int saveTimeSeconds = 2000;//Seconds
	//Player list has names only
   static List<Integer> blockX = new ArrayList<Integer>();
   /**
    * blockX, blockY, blockZ, blockType, blockOwner and blockWorld are parallel: one index across
    * all six describes one block. The legacy loader fills coordinates and type in one loop, but
    * fills owners and worlds from their own counted sections.
    */
   static List<Integer> blockY = new ArrayList<Integer>();
   static List<Integer> blockZ = new ArrayList<Integer>();
   static List<Integer> blockType = new ArrayList<Integer>();
   static List<String> blockOwner = new ArrayList<String>();
   /**
    * Aligned by index with isPBOn: the flag at index f belongs to the name at index f, and
    * onCommand relies on this.
    */
   static List<String> players = new ArrayList<String>();//Players so far for ProtectBlock boolean
   static List<Boolean> isPBOn = new ArrayList<Boolean>();
   static List<String> blockWorld = new ArrayList<String>();
   /**
    * Null until onEnable reads it from config, and it may later be replaced from Save.dat.
    */
   static List<String> playersOverride;//Players who can destroy blocks reguardless
   static List<Material> autoBlocks = new ArrayList<Material>();
   /**
    * Maps a world name to its enabled flag. worldEnabledWorlds only records worlds that were set
    * one at a time with a no-argument Enable or Disable; the "all" form updates only this map.
    */
   static Map<String, Boolean> worldEnabled = new HashMap<String, Boolean>();
   static List<String> worldEnabledWorlds = new ArrayList<String>();
   
   /**
    * Read from config in onEnable; it decides whether Friends starts, whether friend commands work
    * and whether Friends.save runs.
    */
   static boolean friendListEnabled;
   
   //Op Override
   static boolean OpOverride = true;
   /**
    * Read from config and only logged in the code shown here.
    */
   static boolean isEnabledOnLogin;
   
   /**
    * Static so the static saveConfigYamls can copy it.
    */
   static File configFile;
   
   /**
    * An instance field, which saveConfigYamls reaches through PBEvents.pB.config.
    */
   FileConfiguration config;
   private static final String CONFIGFILE = "config.yml";
	/**
	 * Set by checkForUpdate to true only when the remote version is higher than version.
	 */
	static boolean update = false;
	
	/**
	 * Players must match both the command name and its permission. If no branch matches, the
	 * player is told they lack permission. The console branch has no permission checks. A false
	 * return makes Bukkit show the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if(sender instanceof Player){
			if(cmd.getName().equalsIgnoreCase("ProtectBlock-On") && sender.hasPermission("ProtectBlock.ProtectBlock-On")){
				for(int f = 0; f < players.size(); f++){
					// Looks up the sender's index in players. If the name is not there, the loop
					// ends and false is returned without changing any flag.
					if(sender.getServer().getPlayer(sender.getName()).getName().equals(players.get(f))){
						isPBOn.set(f, true);
						sender.sendMessage(ChatColor.GREEN + "The blocks you place will now be protected :D");
						return true;
					}
				}
				return false;
			}
			else if(cmd.getName().equalsIgnoreCase("ProtectBlock-off") && sender.hasPermission("ProtectBlock.ProtectBlock-Off")){
				for(int f = 0; f < players.size(); f++){
					if(sender.getServer().getPlayer(sender.getName()).getName().equals(players.get(f))){
						isPBOn.set(f, false);
						sender.sendMessage(ChatColor.GREEN + "The blocks you place will not be protected");
						return true;
					}
				}
				return false;
			}
			else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Friends") && sender.hasPermission("ProtectBlock.ProtectBlock-Friends")){
				if(friendListEnabled){
					// Shows usage when there is no argument or the argument is a single space.
					if(args.length < 1 || args[0].equalsIgnoreCase(null) || args[0].equalsIgnoreCase(" ")){
						sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends [Add, Remove]");
						return true;
					}
					// A first argument other than add or remove matches neither branch and reaches
					// the final return false.
					if(args[0].equalsIgnoreCase("add")){
						if(!(args.length < 2) && !args[1].equals(null) && !args[1].equalsIgnoreCase(" ")){
							// The friend must be online, because the next lines notify them
							// through getPlayer.
							if(containsPlayer(getServer().getOnlinePlayers(), args[1])){
								// The sender's name is passed first and the named player second.
								Friends.addChild(sender.getName(), args[1]);
								sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have added " + args[1] + " to your friends list.");							
								sender.getServer().getPlayer(args[1]).sendMessage(ChatColor.LIGHT_PURPLE + sender.getName() + " has added you to their friends list.");
								return true;
							}
							else{
								sender.sendMessage(ChatColor.RED + "Player: " + args[1] + " is not online.");
								return true;
							}
						}
						else{
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Add [Player name]");
							return true;
						}
					}
					else if(args[0].equalsIgnoreCase("remove")){
						if(!(args.length < 2) && !args[1].equalsIgnoreCase(null) && !args[1].equalsIgnoreCase(" ")){
							if(containsPlayer(getServer().getOnlinePlayers(), args[1])){
								Friends.removeChild(sender.getName(), args[1]);
								sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have removed " + args[1] + " from your friends list.");							
								sender.getServer().getPlayer(args[1]).sendMessage(ChatColor.LIGHT_PURPLE + sender.getName() + " has removed you from their friends list.");
								return true;
							}
							else{
								sender.sendMessage(ChatColor.RED + "Player: " + args[1] + " is not online.");
								return true;
							}
						}
						else{
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Remove [Player name]");
							return true;
						}
					}
				}else{
					// After this message there is no return, so the method ends with false.
					sender.sendMessage(ChatColor.RED + "The Protect Block Friends list system is not enabled on this server.");
				}
			}	
			else if(cmd.getName().equalsIgnoreCase("ProtectBlock-help") && sender.hasPermission("ProtectBlock.ProtectBlock-Help")){
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "---------- Protect Block Help ----------");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "###### You can replace the words /ProtectBlock with /pb for example, /pb-help or /pb reload. #######");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock-Help - See Protect Block help.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock About - See about Protect Block.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock Reload - Reload Protect Block.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock-Friends - Edit the people that can destroy your blocks..");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock-On - Turn Protect Block on.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock-Off - Turn Protect Block off");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock-Enable - Turn Protect Block On for a world.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "/ProtectBlock-Disable - Turn Protect Block Off for a world.");
				sender.sendMessage(ChatColor.LIGHT_PURPLE + "----------------------------------------");
				return true;
			}
			else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Enable") && (sender.hasPermission("ProtectBlock.EnableDisable") || sender.isOp())){				
				if(args.length < 1){
					// With no arguments only the sender's current world changes, and the change is
					// broadcast to the whole server.
					worldEnabled.put(((Player)sender).getWorld().getName(), true);
					if(!worldEnabledWorlds.contains(((Player)sender).getWorld().getName()))
						worldEnabledWorlds.add(((Player)sender).getWorld().getName());
					sender.getServer().broadcastMessage(ChatColor.YELLOW + "Protect Block enabled on world: " + ((Player)sender).getWorld().getName());
					return true;
				}
				else{
					// "all" sets every loaded world to true in worldEnabled; any other argument
					// only gets an error message.
					if(args[0].equalsIgnoreCase("all")){
						for(World world : getServer().getWorlds()){
							worldEnabled.put(world.getName(), true);
						}
						sender.sendMessage(ChatColor.YELLOW + "Protect Block enabled on all worlds. All blocks will be Protected.");
						return true;
					}
					else{
						sender.sendMessage(ChatColor.RED + "Incorrect argument, must be all");
						return true;
					}
				}
			}
			else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Disable") && (sender.hasPermission("ProtectBlock.EnableDisable") || sender.isOp())){				
				if(args.length < 1){
					// Mirrors the Enable branch, with the flag set to false.
					worldEnabled.put(((Player)sender).getWorld().getName(), false);
					if(!worldEnabledWorlds.contains(((Player)sender).getWorld().getName()))
						worldEnabledWorlds.add(((Player)sender).getWorld().getName());
					sender.getServer().broadcastMessage(ChatColor.YELLOW + "Protect Block disabled on world: " + ((Player)sender).getWorld().getName());
					return true;
				}
				else{
					if(args[0].equalsIgnoreCase("all")){						
						for(World world : getServer().getWorlds()){
							worldEnabled.put(world.getName(), false);
						}						
						sender.sendMessage(ChatColor.YELLOW + "Protect Block disabled on all worlds. No blocks will be Protected.");
						return true;
					}
					else{
						sender.sendMessage(ChatColor.RED + "Incorrect argument, must be all");
						return true;
					}
				}
			}
			else if(cmd.getName().equalsIgnoreCase("ProtectBlock") && sender.hasPermission("ProtectBlock.ProtectBlock")){
				// Any count other than one gets this reply, including zero arguments.
				if(args.length != 1){
					sender.sendMessage(ChatColor.RED + "Too many arguments!");
					return true;
				}
				// A single argument other than about or reload falls through to return false.
				if(args[0].equalsIgnoreCase("about")){
					sender.sendMessage(ChatColor.YELLOW + " Version: " + version + "     Created by examplemaker");
					return true;
				}
				else if(args[0].equalsIgnoreCase("reload")){
					// A Bukkit server reload restarts every plugin, so onDisable saves the data
					// and onEnable loads it again.
					this.getServer().reload();
					sender.sendMessage(ChatColor.GREEN + "Protect Block reloaded :-)");
					return true;
				}
			}else sender.sendMessage(ChatColor.RED + "You do not have permission.");	
		}else{
			// Console commands take the same about and reload actions without any permission
			// check.
			if(cmd.getName().equalsIgnoreCase("ProtectBlock")){
				if(args.length != 1){
					sender.sendMessage(ChatColor.RED + "Too many arguments!");
					return true;
				}
				if(args[0].equalsIgnoreCase("about")){
					sender.sendMessage(ChatColor.YELLOW + " Version: " + version + "     Created by examplemaker");
					return true;
				}
				else if(args[0].equalsIgnoreCase("reload")){
					this.getServer().reload();
					sender.sendMessage(ChatColor.GREEN + "Protect Block reloaded :-)");
					return true;
				}
			}
			if(cmd.getName().equalsIgnoreCase("ProtectBlock-Help")){
				sender.sendMessage("---------- Protect Block Help ----------");
				sender.sendMessage("/ProtectBlock About - See about Protect Block.");
				sender.sendMessage("/ProtectBlock Reload - Reload Protect Block.");
				sender.sendMessage("/ProtectBlock-Friends - Edit the people that can destroy your blocks..");
				sender.sendMessage("/ProtectBlock-On - Turn Protect Block on");
				sender.sendMessage("/ProtectBlock-Off - Turn Protect Block off");
				sender.sendMessage("----------------------------------------");
				return true;
			}
			else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Friends")){
				if(!friendListEnabled){
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "Protect Block's Friends List is not enabled on this server.");
					return true;
				}else{
					if(args.length < 1){
						sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends [Add, Remove]");
						return true;
					}
					else if(args[0].equalsIgnoreCase("add")){
						// Console form: args[1] names the list owner and args[2] the friend. With
						// only two arguments, args[2] throws ArrayIndexOutOfBoundsException, and
						// the catch below turns that into the usage message.
						try{
							if(!(args.length < 2) && !args[1].equalsIgnoreCase(null) && !args[1].equalsIgnoreCase(" ")){
								if(containsPlayer(getServer().getOnlinePlayers(), args[1]) && containsPlayer(getServer().getOnlinePlayers(), args[2])){
									Friends.addChild(args[1], args[2]);
									sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have added " + args[2] + " to " + args[1] + "'s friends list.");
									sender.getServer().getPlayer(args[1]).sendMessage(ChatColor.LIGHT_PURPLE + args[2] + " has been added to your friends list.");
									sender.getServer().getPlayer(args[2]).sendMessage(ChatColor.LIGHT_PURPLE + args[1] + " has added you to their friends list.");
									return true;
								}
								else{
									sender.sendMessage("Some of the Players are not online.");
									return true;
								}
							}else{
								sender.sendMessage(ChatColor.GOLD + "Add Player 2 to Player 1's friend list.");
								sender.sendMessage(ChatColor.GOLD + "/ProtectBlock Add [Player 1] [Player 2]");
								return true;
							}
							
						}catch(Exception e){
							sender.sendMessage(ChatColor.GOLD + "Add Player 2 to Player 1's friend list.");
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock Add [Player 1] [Player 2]");
							return true;
						}
					}
					else if(args[0].equalsIgnoreCase("remove")){
						try{
							if(!(args.length < 2) && !args[1].equalsIgnoreCase(null) && !args[1].equalsIgnoreCase(" ")){
								if(containsPlayer(getServer().getOnlinePlayers(), args[1]) && containsPlayer(getServer().getOnlinePlayers(), args[2])){
									Friends.removeChild(args[1], args[2]);
									sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have removed " + args[2] + " from " + args[1] + "'s friends list.");
									sender.getServer().getPlayer(args[1]).sendMessage(ChatColor.LIGHT_PURPLE + args[2] + " has been removed from your friends list.");
									sender.getServer().getPlayer(args[2]).sendMessage(ChatColor.LIGHT_PURPLE + args[1] + " has removed you from their friends list.");
									return true;
								}
								else{
									sender.sendMessage("Some of the Players are not online.");
									return true;
								}
							}else{
								sender.sendMessage(ChatColor.GOLD + "Remove Player 2 from Player 1's friend list.");
								sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Remove [Player 1] [Player 2]");
								return true;
							}
							
						}catch(Exception e){
							sender.sendMessage(ChatColor.GOLD + "Remove Player 2 from Player 1's friend list.");
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Remove [Player 1] [Player 2]");
							return true;
						}
					}else if(!(args.length < 1) && !args[0].equals(null) && !args[0].equals(" ")){
					}else{
						sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends [Add or Remove]");
						return true;
					}
				}
			}
		}
		return false; 
	}
	
	/**
	 * Copies the bundled config.yml and CHANGELOG.txt out of the jar only when they are missing,
	 * so files edited by the user are kept.
	 */
	private static void firstRun() throws Exception {
		if(!configFile.exists()){
			if(!configFile.getParentFile().exists())
				configFile.getParentFile().mkdirs();
				// Runs whenever config.yml is missing; the if just above guards only the mkdirs
				// call.
				copy(PBEvents.pB.getResource("config.yml"), configFile);
		}
		File changelog = new File(PBEvents.pB.getDataFolder(), "CHANGELOG.txt");
	        if(!changelog.exists()){
	        	copy(PBEvents.pB.getResource("CHANGELOG.txt"), changelog);
	        }
	}
	    /**
	     * Streams in 1024-byte chunks until read returns -1. The try-with-resources closes both
	     * the given stream and the output. Errors are printed, not thrown, so callers cannot tell
	     * whether the copy failed.
	     */
	    private static void copy(InputStream in, File file) {
	        try (in; OutputStream out = new FileOutputStream(file)) {
	            byte[] buf = new byte[1024];
	            int len;
	            while((len=in.read(buf))>0){
	                out.write(buf,0,len);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
	/**
	 * Parses config through a temporary copy, configTemp.yml, which is deleted after loading. If
	 * config.yml cannot be opened, the error is printed and config keeps its previous value, which
	 * is null on the first load.
	 */
	public void reloadConfigYamls(){
		try{
		if (configFile == null) {
		         configFile = new File(this.getDataFolder(), CONFIGFILE);
	       }
		File tempConfig = new File(this.getDataFolder(), "configTemp.yml");
		copy(new FileInputStream(configFile), tempConfig);
		config = YamlConfiguration.loadConfiguration(tempConfig);
		tempConfig.delete();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same configTemp.yml name as reloadConfigYamls and deletes it afterwards.
	 * PBEvents.pB must already be set.
	 */
	public static void saveConfigYamls() {
		try {
			File tempConfig = new File(PBEvents.pB.getDataFolder(), "configTemp.yml");
			copy(new FileInputStream(configFile), tempConfig);
			PBEvents.pB.config.save(tempConfig);
			tempConfig.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Matches names exactly, with case, against the array of online players.
	 */
	public boolean containsPlayer(Player[] list, String name){
		for(Player player : list){
			if(player.getName().equals(name))
				return true;
		}
		return false;
	}
	public static void startFriendsSave(){
		// Runs FriendSave asynchronously after 60 ticks (3 seconds at 20 ticks per second), then
		// every saveTimeSeconds*20 ticks.
		PBEvents.pB.getServer().getScheduler().scheduleAsyncRepeatingTask(PBEvents.pB, new FriendSave(), 60L, (saveTimeSeconds*20));//Delay of 3 seconds
	}

	/*
	 * Gets a saved player and removes the user tag from them. Simplifies conversion from save to save.dat
	 */
	public String removePlayerTags(String name){
		// For example, "CraftPlayer{name=Steve}" becomes "Steve". A plain name passes through
		// unchanged, but any '}' inside it is also removed.
		return name.replace("CraftPlayer{name=", "").replace("}", "");
	}	
	/**
	 * Static so onDisable and scheduled code can save without an instance; everything it needs is
	 * reached through PBEvents.pB and the static fields.
	 */
	public static void saveAll(){
		try {				
			if(!PBEvents.pB.getDataFolder().exists())
				PBEvents.pB.getDataFolder().mkdir();
			try (FileOutputStream fos= new FileOutputStream(PBEvents.pB.getDataFolder() + "/Save.dat");
				ObjectOutputStream oos= new ObjectOutputStream(fos)) {
				// These writes must stay in the same order as the reads in onEnable.
				oos.writeObject(blockOwner);
				oos.writeObject(blockType);
				oos.writeObject(blockWorld);
				oos.writeObject(blockX);
				oos.writeObject(blockY);
				oos.writeObject(blockZ);
				oos.writeObject(isPBOn);
				oos.writeObject(players);
				oos.writeObject(playersOverride);
				oos.writeObject(worldEnabled);
				oos.writeObject(worldEnabledWorlds);
				oos.flush();
			}
			File oldSave = new File(PBEvents.pB.getDataFolder() + "/save");
			// delete returns false when the file is already gone, so the message is logged only on
			// the first save after a legacy conversion.
			if(oldSave.delete()){
				log.info("Old save file deleted.");
			}
			try {
				// Restores config.yml or CHANGELOG.txt if either was removed while the server was
				// running.
				firstRun();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			saveConfigYamls();
			if(friendListEnabled)
				Friends.save();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads two lines, a major and a minor number, joins them with a dot and parses the result as
	 * a double. For example, "1" and "5" give 1.5, which is above 1.4, so update becomes true. "1"
	 * and "10" give 1.1, because the minor part is read as a decimal fraction.
	 */
	public void checkForUpdate(){
		/*
		 * Connection Variables
		 */
			URL url = null;
			URLConnection conn = null;
		/*
		 * Stream variables
		 */
			InputStreamReader inputStream = null;
			Scanner in = null;
		/*
		 * Version Variables
		 */
			String tempVersion = null;
			double latestVersion = 0;
		try {	
			url = new URL("http://updates.example/ProtectBlockLatestVersion");
			conn = url.openConnection();
			// Both timeouts are 5000 ms, which limits how long onEnable can wait on the network.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			inputStream = new InputStreamReader(conn.getInputStream());
			in = new Scanner(inputStream);
			//The 2 lines after take the Major and Minor version and merge them
			tempVersion = in.nextLine(); //Major version. Example, 3.Minor version = 4. 3.4
			tempVersion = tempVersion + "." + in.nextLine(); //Now merging.
			//Clean up
			in.close();			
			inputStream.close();
			//Parse the version
			latestVersion = Double.parseDouble(tempVersion);		
		}catch (MalformedURLException e) {
			log.info("Protect Block was unable to check for an update.");
		} catch (IOException e) {
			log.info("Protect Block was unable to check for an update.");
		}catch (NumberFormatException | NoSuchElementException e){
			log.info("Protect Block was unable to check for an update.");
		}
		if(latestVersion > version){
			update = true;
			// The color code is written into the log text as part of the string.
			log.info(ChatColor.RED + "There is a newer version of Protect Block available to dowload from the forums.");
		}else{
			update = false;
		}
			
	}

}
