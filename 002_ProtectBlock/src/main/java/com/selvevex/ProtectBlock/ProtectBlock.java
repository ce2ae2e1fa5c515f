/*
 * Runs a Bukkit plugin that lets players protect the blocks they place, and keeps its settings and
 * per-player state in static fields that the other plugin classes read. On enable it sets
 * PBEvents.pB, copies the bundled config and changelog into the data folder if they are missing,
 * and reads config.yml into the static flags. It then registers the event listener, builds
 * BlockManagement and loads player and world state from the newest save format it finds. Player
 * and console commands change that state, and onDisable writes it back through saveAll.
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
	/**
	 * Read from "Debug-On" in onEnable and copied into PBEvents and Friends, so changing it later
	 * does not reach those classes.
	 */
	boolean debug = false;
	static Logger log;	
	public double version = 1.5;	
	/**
	 * Parallel to players: the flag at index f belongs to the name at index f, so every add or
	 * remove must touch both lists together.
	 */
	static List<Boolean> isPBOn = new ArrayList<Boolean>();	
	/**
	 * Starts from the config list in onEnable but is replaced by the copy in Save.pb when that
	 * file is loaded.
	 */
	static List<String> playersOverride;	
	static List<Material> autoBlocks = new ArrayList<Material>();	
	/**
	 * Maps a world name to whether protection applies there; onEnable adds any loaded world that
	 * is missing with the value true.
	 */
	static Map<String, Boolean> worldEnabled = new HashMap<String, Boolean>();	
	/**
	 * Names of worlds switched one at a time with ProtectBlock-Enable or ProtectBlock-Disable; the
	 * "all" forms only update worldEnabled.
	 */
	static List<String> worldEnabledWorlds = new ArrayList<String>();	
	static List<String> players = new ArrayList<String>();
	static boolean OpOverride = true;	
	static boolean isEnabledOnLogin;	
	/**
	 * Interval between friend saves in seconds; onEnable raises any configured value below 1000 to
	 * 1000.
	 */
	static int saveTimeSeconds = 20000;	
	static boolean friendListEnabled;
	static boolean isAutoProtectedBlocksEnabled;	
	static boolean blackList = true;	
	static List<Material> blackBlocks = new ArrayList<Material>();
	static File configFile;
	FileConfiguration config;	
	/**
	 * Set by checkForUpdate to true only when the fetched version is higher than version.
	 */
	static boolean update = false;	
	boolean canUpdate = true;
	//SQL
	boolean SqlEnabled = false;
	static BlockManagement bm;
	String SQLHost;
	String SQLPort;
	String SQLUsername;
	String SQLPassword;
	String SQLDatabase;
	static boolean SQLTableCreated = false;
	
	@Override
	public void onEnable() {
		log = getLogger();
		log.info("Protect Block Started.");
		configFile = new File(this.getDataFolder(), "config.yml");
		// Must come before firstRun, which is static and reaches the plugin instance only through
		// PBEvents.pB.
		PBEvents.pB = this;		
		
		//Checks if it is the first run and if so then makes the config file and copys the contents of the jar one.
		try {
			firstRun();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads config from a temporary copy of config.yml; every config read below needs this to
		// have run.
		reloadConfigYamls();
		OpOverride = config.getBoolean("ProtectBlock.Permissions.OpsCanDestroyAllBlocks");
		isEnabledOnLogin = config.getBoolean("ProtectBlockIsEnabledOnLogin");
		playersOverride = config.getStringList("PeopleWhoCanDestroyBlocksEvenIfTheyAreProtected");
		friendListEnabled = config.getBoolean("ProtectBlock.Permissions.FriendsListEnabled");
		saveTimeSeconds = config.getInt("SaveTime");
		// Clamps short intervals, so a SaveTime of 300 becomes 1000, which startFriendsSave turns
		// into a period of 20000 ticks.
		if(saveTimeSeconds < 1000){ saveTimeSeconds = 1000; }
		String tempAutoBlock = config.getString("AutoProtectedBlocks");
		isAutoProtectedBlocksEnabled = config.getBoolean("AutoProtectedBlocksEnabled");
		blackList = config.getBoolean("BlockBlackListEnabled");
		//SQL
		SqlEnabled = config.getBoolean("SQLEnabled");
		SQLHost = config.getString("SQLHost");
		SQLPort = config.getString("SQLPort");
		SQLUsername = config.getString("SQLUsername");
		SQLPassword = config.getString("SQLPassword");
		SQLDatabase = config.getString("SQLDatabase");
		canUpdate = config.getBoolean("AutoUpdateCheckEnabled");
		// AutoProtectedBlocks is a semicolon-separated list of numeric ids, so "4;5" yields two
		// entries, getMaterial(4) and getMaterial(5); Integer.parseInt throws on any entry that is
		// not a number.
		String[] autoBlockIds = tempAutoBlock.split(";");
		for(String id : autoBlockIds){
			autoBlocks.add(Material.getMaterial(Integer.parseInt(id)));
		}
		String[] blackBlockIds = config.getString("BlockBlackList").split(";");
		// The black list is parsed only when BlockBlackListEnabled is true, so blackBlocks stays
		// empty otherwise.
		if(blackList) for(String id : blackBlockIds){
			blackBlocks.add(Material.getMaterial(Integer.parseInt(id)));
		}
		
		debug = config.getBoolean("Debug-On");
		
		log.info("Config file loaded!");
		
		//Checks for and then creates the ProtectBlock folder
		this.getDataFolder().mkdir();
		
		//Sets up the Classes that need data folder access/Debug
		Friends.dataFolder = this.getDataFolder();
		// The debug flag is copied into the other classes by value, after it has been read from
		// the config.
		PBEvents.tempDebug = debug;
		Friends.tempDebug = debug;
				
		//Debug Message if enabled
		if(debug){
			this.getServer().broadcastMessage(ChatColor.RED + "Protect Block Debug-Mode Enabled!");
		}
		
		//Registers the PBEvents Class
		this.getServer().getPluginManager().registerEvents(new PBEvents(), this);
		
		//Checks if FriendsList is enabled and then enables it if true
		if(friendListEnabled){
			Friends.start();			
		}
				
		this.getServer().broadcastMessage(ChatColor.GREEN + "Protect Block Version: " + version + ". Enabled :D");

		log.info("Permission config loaded!");
		if(OpOverride){ 
			log.info("Op's can destroy protected blocks."); 
		}else{
			log.info("Op's cannot destroy protected blocks.");
		}
				
		if(isEnabledOnLogin){		
			log.info("ProtectBlock will be enabled on login");
		}else{		
			log.info("Users will have to manually turn ProtectBlock on.");	
		}
		//Start SQL if enabled
		bm = new BlockManagement(SqlEnabled, SQLHost, SQLPort, SQLUsername, SQLPassword, SQLDatabase);
		
		//Checks for and then loads the save file, then sets the static vars from it
		if(!SqlEnabled){
			File save;
			// Save files are tried newest format first: Save.pb is deserialized directly, while
			// Save.dat and save are handed to SaveConvert.
			if((save = new File(this.getDataFolder() + "/Save.pb")).exists()){
				try (FileInputStream fis = new FileInputStream(save);
				   	ObjectInputStream ois = new ObjectInputStream(fis)) {
				   	// Objects are read in the same order saveAll writes them, ending with the two
				   	// booleans; any change to one side must be made to the other.
				   	isPBOn = (List<Boolean>) ois.readObject();
				   	playersOverride = (List<String>) ois.readObject();
					players = (List<String>) ois.readObject();
					worldEnabled = (Map<String, Boolean>) ois.readObject();
					worldEnabledWorlds = (List<String>) ois.readObject();
					BlockManagement.blockStore = (Map) ois.readObject();
					SQLTableCreated = ois.readBoolean();
					SQLManagement.accessed = ois.readBoolean();
				}catch (FileNotFoundException e) {
					log.info("Save file not found!");
				}catch(IOException e) {
					log.info("Save file corrupted?");
					e.printStackTrace();
			    }catch (ClassNotFoundException e) {
					log.info("Internal Error Occurred.");
				}
			} else if ((save = new File(this.getDataFolder() + "/Save.dat")).exists()) {
					// Reached only when Save.pb is absent; saveAll later deletes Save.dat, so this
					// conversion runs at most until the next successful save.
					SaveConvert sc = new SaveConvert();
					sc.convertVersion3Save(this.getDataFolder());		
			}else if((save = new File(this.getDataFolder() + "/save")).exists()) {
				SaveConvert sc = new SaveConvert();
				sc.convertVersion2Save(this.getDataFolder());
			} else{
				log.info("Save File doesn't exist, will make one on disable.");
				// Adds a placeholder entry to both parallel lists at once so their indexes stay
				// aligned.
				players.add("temporaryUser");
				isPBOn.add(false);
			}
		}
		if(canUpdate){
			// Runs during enable with connect and read timeouts of 5000 ms each.
			checkForUpdate();
		}
		
		// Any online player missing from players gets an entry with protection off, which keeps
		// the ProtectBlock-On and ProtectBlock-Off lookups from failing for players who were
		// online before the plugin enabled.
		for(Player player : this.getServer().getOnlinePlayers()){
			if(!players.contains(player.getName())){
				players.add(player.getName());
				isPBOn.add(false);
			}
		}
		
		for(World world : this.getServer().getWorlds()){
			if(!worldEnabled.containsKey(world.getName())){
				worldEnabled.put(world.getName(), true);
			}
		}
	}

	@Override
	public void onDisable() {
		// The Friends flag is cleared before saving; saveAll must run before bm.end because it
		// reads the block store from bm.
		Friends.tempRunning = false;		
		saveAll();
		bm.end();
		log.info("Protect Block Disabled D:");
	}
	
	/**
	 * Returning true marks a command as handled, and returning false lets Bukkit show the
	 * command's usage text. The player branch matches command name and permission together, so a
	 * player who lacks the permission falls through to the final else and gets the refusal
	 * message.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		//If command sender is a player...
		if(sender instanceof Player){
			//Turns protect block on
			if(cmd.getName().equalsIgnoreCase("ProtectBlock-On") && sender.hasPermission("ProtectBlock.ProtectBlock-On")){
				// Finds the sender's index in players and sets the flag at the same index in
				// isPBOn; returns false when the sender has no entry.
				for(int f=0;f<players.size(); f++){
					if(sender.getServer().getPlayer(sender.getName()).getName().equals(players.get(f))){
						isPBOn.set(f, true);
						sender.sendMessage(ChatColor.GREEN + "The blocks you place will now be protected :D");
						return true;
					}
				}
				return false;
			//Turns protect block off
			}else if(cmd.getName().equalsIgnoreCase("ProtectBlock-off") && sender.hasPermission("ProtectBlock.ProtectBlock-Off")){
				for(int f=0;f<players.size(); f++){
					if(sender.getServer().getPlayer(sender.getName()).getName().equals(players.get(f))){
						isPBOn.set(f, false);
						sender.sendMessage(ChatColor.GREEN + "The blocks you place will not be protected");
						return true;
					}
				}
				return false;
			//Friends List command
			}else if (cmd.getName().equalsIgnoreCase("ProtectBlock-Friends") && sender.hasPermission("ProtectBlock.ProtectBlock-Friends")){
				if(friendListEnabled){
					// With one or two arguments, the first selects add, remove or see; any other
					// count prints the usage line.
					if(args.length < 1 || args.length > 2 || args[0].equalsIgnoreCase(null) || args[0].equalsIgnoreCase(" ")){
						sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends [Add, Remove, See]");
						return true;
					//Add command
					}else if(args[0].equalsIgnoreCase("add")){
						if(args.length < 2 || args[1].equals(null) || args[1].equalsIgnoreCase(" ")){
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Add [Player name]");
							return true;
						}else if(containsPlayer(this.getServer().getOnlinePlayers(), args[1])){
							Friends.addChild(sender.getName(), args[1]);
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have added " + args[1] + " to your friends list.");
							sender.getServer().getPlayer(args[1]).sendMessage(ChatColor.LIGHT_PURPLE + sender.getName() + " has added you to their friends list.");
							return true;
						}else{
							sender.sendMessage(ChatColor.RED + "Player: " + args[1] + " is not online.");
							return true;
						}
					//Remove command
					}else if(args[0].equalsIgnoreCase("remove")){
						if(args.length < 2 || args[1].equalsIgnoreCase(null) || args[1].equalsIgnoreCase(" ")){
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Remove [Player name]");
							return true;
						}else{
							// Unlike add, removal does not require the named player to be online.
							Friends.removeChild(sender.getName(), args[1]);
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have removed " + args[1] + " from your friends list.");
							Player removed = sender.getServer().getPlayer(args[1]);
							//The removed friend is only told when online
							if(removed != null){
								removed.sendMessage(ChatColor.LIGHT_PURPLE + sender.getName() + " has removed you from their friends list.");
							}
							return true;
						}
					//See command 
					}else if(args[0].equalsIgnoreCase("see")){
						if(args.length > 2 || args[0].equalsIgnoreCase(null) || args[0].equalsIgnoreCase(" ")){
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends See");
							return true;
						}else{
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Your friends: ");
							// Friend lists are keyed by owner name, and an owner with no entry
							// sees only the header line.
							if(Friends.getAllFathers().contains(sender.getName())){
								for(String friend : Friends.getChilds(sender.getName())){
									sender.sendMessage(ChatColor.LIGHT_PURPLE + friend);
								}
								return true;
							}else{ return true; }
						}	
					}
				}else{
					sender.sendMessage(ChatColor.RED + "The Protect Block Friends list system is not enabled on this server.");
				}
			//Help command												
			}else if(cmd.getName().equalsIgnoreCase("ProtectBlock-help") && sender.hasPermission("ProtectBlock.ProtectBlock-Help")){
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
			}else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Enable") && (sender.hasPermission("ProtectBlock.EnableDisable") || sender.isOp())){
				// Without arguments, only the sender's current world is switched on and recorded
				// in worldEnabledWorlds; "all" switches every loaded world in the map.
				if(args.length < 1){ 
					worldEnabled.put(((Player)sender).getWorld().getName(), true);
					if(!worldEnabledWorlds.contains(((Player)sender).getWorld().getName())){
						worldEnabledWorlds.add(((Player)sender).getWorld().getName());
					}
					sender.getServer().broadcastMessage(ChatColor.YELLOW + "Protect Block enabled on world: " + ((Player)sender).getWorld().getName());
					return true;
				}else{
					if(args[0].equalsIgnoreCase("all")){
						for(World world : getServer().getWorlds()){
									worldEnabled.put(world.getName(), true);
						}
						sender.sendMessage(ChatColor.YELLOW + "Protect Block enabled on all worlds. All blocks will be Protected.");
						return true;
					}else{
						sender.sendMessage(ChatColor.RED + "Incorrect argument, must be all");
						return true;
					}
				}
			}else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Disable") && (sender.hasPermission("ProtectBlock.EnableDisable") || sender.isOp())){
				// Same as ProtectBlock-Enable but stores false, so no blocks in that world are
				// treated as protected.
				if(args.length < 1){
					worldEnabled.put(((Player)sender).getWorld().getName(), false);
					if(!worldEnabledWorlds.contains(((Player)sender).getWorld().getName())){
						worldEnabledWorlds.add(((Player)sender).getWorld().getName());
					}
					sender.getServer().broadcastMessage(ChatColor.YELLOW + "Protect Block disabled on world: " + ((Player)sender).getWorld().getName());
					return true;
				}else{
					if(args[0].equalsIgnoreCase("all")){
						for(World world : getServer().getWorlds()){
									worldEnabled.put(world.getName(), false);
						}
						sender.sendMessage(ChatColor.YELLOW + "Protect Block disabled on all worlds. No blocks will be Protected.");
						return true;
					}else{
						sender.sendMessage(ChatColor.RED + "Incorrect argument, must be all");
						return true;
					}
				}
			}else if(cmd.getName().equalsIgnoreCase("ProtectBlock") && sender.hasPermission("ProtectBlock.ProtectBlock")){
				if(args.length != 1){
					sender.sendMessage(ChatColor.RED + "ProtectBlock [About, Reload]");
					return true;
				}else if(args[0].equalsIgnoreCase("about")){
					sender.sendMessage(ChatColor.YELLOW + " Version: " + version + "     Created by blockwright");
					return true;
				}else if(args[0].equalsIgnoreCase("reload")){
					// Reloads the whole server, which disables this plugin and runs onDisable and
					// onEnable again.
					this.getServer().reload();
					sender.sendMessage(ChatColor.GREEN + "Protect Block reloaded :-)");
					return true;
				}
				}else{
					sender.sendMessage(ChatColor.RED + "You do not have permission.");
				}

		//If command sender is the console...
		}else{
			// The console needs no permission checks, and its friends commands name the owner
			// explicitly as args[1].
			if(cmd.getName().equalsIgnoreCase("ProtectBlock")){
				if(args.length != 1){
					sender.sendMessage(ChatColor.RED + "ProtectBlock [About, Reload]");
					return true;
				}else if(args[0].equalsIgnoreCase("about")){
					sender.sendMessage(ChatColor.YELLOW + " Version: " + version + "     Created by blockwright");
					return true;
				}else if(args[0].equalsIgnoreCase("reload")){
					this.getServer().reload();
					sender.sendMessage(ChatColor.GREEN + "Protect Block reloaded :-)");
					return true;
				}
			} else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Help")){
				sender.sendMessage("---------- Protect Block Help ----------");
				sender.sendMessage("/ProtectBlock About - See about Protect Block.");
				sender.sendMessage("/ProtectBlock Reload - Reload Protect Block.");
				sender.sendMessage("/ProtectBlock-Friends - Edit the people that can destroy your blocks..");
				sender.sendMessage("/ProtectBlock-On - Turn Protect Block on");
				sender.sendMessage("/ProtectBlock-Off - Turn Protect Block off");
				sender.sendMessage("----------------------------------------");
				return true;
			} else if(cmd.getName().equalsIgnoreCase("ProtectBlock-Friends")){
				if(!friendListEnabled){
					sender.sendMessage(ChatColor.LIGHT_PURPLE + "Protect Block's Friends List is not enabled on this server.");
					return true;
				}else if(args.length < 1){
					sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends [Add, Remove, See]");
					return true;
				}else if (args[0].equalsIgnoreCase("add")){
					// Any exception here, such as a missing third argument, is caught and the
					// usage text is printed instead.
					try{
						if(args.length < 2 || args[1].equalsIgnoreCase(null) || args[1].equalsIgnoreCase(" ")){
							sender.sendMessage(ChatColor.GOLD + "Add Player 2 to Player 1's friend list.");
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock Add [Player 1] [Player 2]");
							return true;
						}else if(containsPlayer(this.getServer().getOnlinePlayers(), args[1]) && containsPlayer(this.getServer().getOnlinePlayers(), args[2])){
							Friends.addChild(args[1], args[2]);
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have added " + args[2] + " to " + args[1] + "'s friends list.");
							sender.getServer().getPlayer(args[1]).sendMessage(ChatColor.LIGHT_PURPLE + args[2] + " has been added to your friends list.");
							sender.getServer().getPlayer(args[2]).sendMessage(ChatColor.LIGHT_PURPLE + args[1] + " has added you to their friends list.");
							return true;
						}else{
							sender.sendMessage("Some of the Players are not online.");
							return true;
						}
					}catch(Exception e){
						sender.sendMessage(ChatColor.GOLD + "Add Player 2 to Player 1's friend list.");
						sender.sendMessage(ChatColor.GOLD + "/ProtectBlock Add [Player 1] [Player 2]");
						return true;
					}
				}else if(args[0].equalsIgnoreCase("remove")){
					try{
						if(args.length < 2 || args[1].equalsIgnoreCase(null) || args[1].equalsIgnoreCase(" ")){
							sender.sendMessage(ChatColor.GOLD + "Remove Player 2 from Player 1's friend list.");
							sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Remove [Player 1] [Player 2]");
							return true;
						}else{
							// Messages go only to the players who are online, found by the null
							// checks that follow.
							Friends.removeChild(args[1], args[2]);
							sender.sendMessage(ChatColor.LIGHT_PURPLE + "Have removed " + args[2] + " from " + args[1] + "'s friends list.");
							if(sender.getServer().getPlayer(args[1]) != null) sender.getServer().getPlayer(args[1]).sendMessage(ChatColor.LIGHT_PURPLE + args[2] + " has been removed from your friends list.");
							if(sender.getServer().getPlayer(args[2]) != null) sender.getServer().getPlayer(args[2]).sendMessage(ChatColor.LIGHT_PURPLE + args[1] + " has removed you from their friends list.");
							return true;
						}
					}catch(Exception e){
						sender.sendMessage(ChatColor.GOLD + "Remove Player 2 from Player 1's friend list.");
						sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends Remove [Player 1] [Player 2]");
						return true;
					}
				}else if(args[0].equalsIgnoreCase("see")){
					if(args.length < 2 || args[1].equalsIgnoreCase(null) || args[1].equalsIgnoreCase(" ")){
						sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends See [Player name]");
						return true;
					}else{
						sender.sendMessage(ChatColor.LIGHT_PURPLE + args[1] + " friends: ");
						if(Friends.getAllFathers().contains(args[1])){
							for(String friend : Friends.getChilds(args[1])){
								sender.sendMessage(ChatColor.LIGHT_PURPLE + friend);
							}
							return true;
						}else{ return true; }
					}
				}else if(args.length < 2 || args[0].equals(null) || args[0].equals(" ")){
					sender.sendMessage(ChatColor.GOLD + "/ProtectBlock-Friends [Add, Remove, See]");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Copies the bundled config.yml and CHANGELOG.txt into the data folder only when they are
	 * missing, and creates the folder first if needed; saveAll calls it again so deleted files are
	 * restored.
	 */
	private static void firstRun() throws Exception {
		if(!configFile.exists()){
	        if(!configFile.getParentFile().exists())
	        configFile.getParentFile().mkdirs();
	        copy(PBEvents.pB.getResource("config.yml"), configFile);
	    }
		File changelog = new File(PBEvents.pB.getDataFolder(), "CHANGELOG.txt");
		if(!changelog.exists()){
			copy(PBEvents.pB.getResource("CHANGELOG.txt"), changelog);
		}
	}

	/**
	 * Streams the input to the file in 1024-byte chunks until read returns -1. Both streams are
	 * closed by the try-with-resources, and errors are only printed, so a failed copy leaves a
	 * partial or missing file.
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
	 * Loads the config from a temporary copy of config.yml and then deletes the copy; configFile
	 * is set here if onEnable has not set it yet.
	 */
	public void reloadConfigYamls(){
		try{
			if(configFile == null){
		        configFile = new File(this.getDataFolder(), "config.yml");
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
	 * Static, so it reaches the config through PBEvents.pB and needs onEnable to have run first.
	 */
	public static void saveConfigYamls() {
	    try {
			File tempConfig = new File(PBEvents.pB.getDataFolder(), "configTemp.yml");			
		    copy(new FileInputStream(configFile), tempConfig);
			PBEvents.pB.config.save(tempConfig);
			tempConfig.delete();
	    }catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	

	//Used in onCommand() to check if a player given as an argument is online.
	public boolean containsPlayer(Player[] list, String name){
		for(Player player : list){
			if(player.getName().equals(name)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Repeats FriendSave off the main thread, first after 60 ticks and then every saveTimeSeconds
	 * * 20 ticks, which is saveTimeSeconds seconds at the nominal 20 ticks per second.
	 */
	public static void startFriendsSave(){
		PBEvents.pB.getServer().getScheduler().scheduleAsyncRepeatingTask(PBEvents.pB, new FriendSave(), 60, saveTimeSeconds * 20);
	}
	
	public String removePlayerTags(String name){
		// Strips the wrapper from a player's string form, so "CraftPlayer{name=Steve}" becomes
		// "Steve".
		return name.replace("CraftPlayer{name=", "").replace("}", "");
	}
		
	public void saveAll(){
		try {
			//Checks if the ProtectBlock folder has been made. If not, creates it.
			if(!PBEvents.pB.getDataFolder().exists()){
				PBEvents.pB.getDataFolder().mkdir();
			}		
			if(!SqlEnabled){
				// Writes the state in the fixed order that onEnable reads it back: five
				// collections, the block store and then two booleans.
				try (FileOutputStream fos = new FileOutputStream(PBEvents.pB.getDataFolder() + "/Save.pb");
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
					//Writes down important vars to Save.pb
				   	oos.writeObject(isPBOn);
				    oos.writeObject(playersOverride);
				    oos.writeObject(players);
				    oos.writeObject(worldEnabled);
				    oos.writeObject(worldEnabledWorlds);
				    oos.writeObject(bm.getBlockStore());
				    oos.writeBoolean(SQLTableCreated);	
				    oos.writeBoolean(SQLManagement.accessed);
				    oos.flush();
				}
			}
			//If there is a Save.dat then it is deleted.
			File oldSave = new File(PBEvents.pB.getDataFolder() + "/Save.dat");
				// Save.pb has just been written, so the older Save.dat is removed to stop onEnable
				// from converting it again.
				if(oldSave.delete()){
					log.info("Old save file deleted.");
				}
			try {
				firstRun();		
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Friend data is saved only when the friends system is on, matching Friends.start in
			// onEnable.
			saveConfigYamls();		
			if(friendListEnabled){
				Friends.save();
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public void checkForUpdate(){
		// If the fetch or the parse fails, latestVersion stays 0, so update ends up false.
		String tempVersion = null;		
		double latestVersion = 0;
		try {
			URL url = new URL("http://updates.example/ProtectBlockLatestVersion");
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStreamReader inputStream = new InputStreamReader(conn.getInputStream());
			try (Scanner in = new Scanner(inputStream)) {
				// The response is read as two lines joined by a dot, so the lines "1" and "6"
				// become 1.6, which is above 1.5 and sets update.
				tempVersion = in.nextLine();
				tempVersion = tempVersion + "." + in.nextLine();
			}
			inputStream.close();
			latestVersion = Double.parseDouble(tempVersion);
		} catch (MalformedURLException e) {
			log.info("Protect Block was unable to check for an update.");
		} catch (IOException e) {
			log.info("Protect Block was unable to check for an update.");
		} catch (NumberFormatException | NoSuchElementException e) {
			log.info("Protect Block was unable to check for an update.");
		}
		if(latestVersion > version){
			update = true;
			log.info(ChatColor.RED + "There is a newer version of Protect Block available to dowload from the forums.");
		}else{
			update = false;
		}
	}
}
