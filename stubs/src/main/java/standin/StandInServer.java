/*
 * Stand-in for the Minecraft server (CraftBukkit), not the real one: it hosts one plug-in jar
 * and plays the world from lines typed on standard input, so that a plug-in can be started and tried here.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
	private final File pluginFile;
	private final File baseDir;
	private final PrintStream out;
	/** Everything the server has printed. */
	public final StringBuffer log = new StringBuffer();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, OnlinePlayer> players = new LinkedHashMap<String, OnlinePlayer>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final List<Future<?>> tasks = new CopyOnWriteArrayList<Future<?>>();
	/** Sync tasks whose delay is over: the thread that runs the console lines runs them, as a server's main thread does. */
	private final BlockingQueue<Runnable> due = new LinkedBlockingQueue<Runnable>();
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, task -> {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	});
	private Map<String, Map<String, Object>> commands;
	private Map<String, Map<String, Object>> permissions;
	private String name;
	private JavaPlugin plugin;
	private boolean stopped;

	/**
	 * Unlike Bukkit's console, which as an op still lacks any permission whose default is false,
	 * this sender has every permission.
	 */
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}

		public Server getServer() {
			return StandInServer.this;
		}

		public boolean isOp() {
			return true;
		}
	};

	public StandInServer(File pluginFile, File baseDir, PrintStream out) {
		this.pluginFile = pluginFile;
		this.baseDir = baseDir;
		this.out = out;
		for (String world : new String[] { "world", "world_nether", "world_the_end" })
			worlds.put(world, new World(world));
	}

	/** java -jar stand-in-server.jar PLUGIN.jar: reads console lines until `stop` or the end of input. */
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File(args[0]), new File("."), System.out);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (!server.stopped && (line = in.readLine()) != null)
			server.run(line);
		if (!server.stopped)
			server.run("stop");
		System.exit(0);
	}

	public synchronized void print(String line) {
		out.println(line);
		log.append(line).append('\n');
	}

	private void report(String what, Throwable problem) {
		StringWriter trace = new StringWriter();
		problem.printStackTrace(new PrintWriter(trace));
		print("[SEVERE] " + what + ": " + trace.toString().trim());
	}

	/** Loads the plug-in in a class loader of its own, so that its classes start with fresh static state. */
	@SuppressWarnings("unchecked")
	public void enable() throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginFile.toURI().toURL() }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(className)) {
					Class<?> loaded = findLoadedClass(className);
					if (loaded != null)
						return loaded;
					try {
						return findClass(className);
					} catch (ClassNotFoundException e) {
						return super.loadClass(className, resolve);
					}
				}
			}
		};
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		name = (String) description.get("name");
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		permissions = (Map<String, Map<String, Object>>) description.get("permissions");
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(baseDir, "plugins/" + name), logger, loader);
		print("Enabling " + name + " v" + description.get("version"));
		plugin.onEnable();
	}

	public void disable() {
		print("Disabling " + name);
		try {
			plugin.onDisable();
		} finally {
			for (Future<?> task : tasks)
				task.cancel(false);
			tasks.clear();
			due.clear();
			listeners.clear();
		}
	}

	/** Runs one console line; returns what the server printed meanwhile. */
	public String run(String line) {
		int from = log.length();
		try {
			for (Runnable task; (task = due.poll()) != null;)
				task.run();
			execute(line.trim().split("\\s+"));
		} catch (Exception e) {
			report("Could not run '" + line + "'", e);
		}
		return log.substring(from);
	}

	private void execute(String[] words) throws Exception {
		switch (words[0]) {
		case "":
			break;
		case "join":
			OnlinePlayer joining = new OnlinePlayer(words[1], world(words.length > 2 ? words[2] : "world"), words.length > 3 && words[3].equals("op"));
			call(new PlayerLoginEvent(joining));
			players.put(joining.getName(), joining);
			break;
		case "as":
			dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
			break;
		case "perm":
			player(words[1]).granted.add(words[2]);
			break;
		case "hold":
			player(words[1]).hand = new ItemStack(Material.valueOf(words[2]));
			break;
		case "place":
			OnlinePlayer placer = player(words[1]);
			Block placed = block(placer.getWorld(), words, 2);
			Material before = placed.getType();
			byte data = placed.getData();
			placed.setType(Material.valueOf(words[5]));
			if (happens(new BlockPlaceEvent(placed, placer)))
				break;
			placed.setType(before);
			placed.setData(data);
			break;
		case "break":
			OnlinePlayer breaker = player(words[1]);
			Block broken = block(breaker.getWorld(), words, 2);
			if (happens(new BlockBreakEvent(broken, breaker)))
				broken.setType(Material.AIR);
			break;
		case "click":
			OnlinePlayer clicker = player(words[1]);
			happens(new PlayerInteractEvent(clicker, words[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(clicker.getWorld(), words, 3)));
			break;
		case "prime":
			explode(world(words[1]), block(world(words[1]), words, 2).getLocation(), Integer.parseInt(words[5]));
			break;
		case "burn":
			Block burning = block(world(words[1]), words, 2);
			if (happens(new BlockBurnEvent(burning)))
				burning.setType(Material.AIR);
			break;
		case "block":
			print(block(world(words[1]), words, 2).getType().toString());
			break;
		case "wait":
			long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				Runnable task = due.poll(left, TimeUnit.MILLISECONDS);
				if (task != null)
					task.run();
			}
			break;
		case "reload":
			reload();
			break;
		case "stop":
			stopped = true;
			disable();
			scheduler.shutdownNow();
			break;
		default:
			dispatch(console, words);
		}
	}

	private void explode(World world, Location at, int radius) {
		Entity tnt = new Entity() {
			public Location getLocation() {
				return at;
			}

			public World getWorld() {
				return world;
			}
		};
		// Unlike a real explosion, no EntityExplodeEvent follows and no block resists or is spared
		// by chance: every block in the sphere turns to air, so radius 1 clears 7 blocks, the
		// centre and its six face neighbours.
		if (!happens(new ExplosionPrimeEvent(tnt, radius)))
			return;
		for (int x = -radius; x <= radius; x++)
			for (int y = -radius; y <= radius; y++)
				for (int z = -radius; z <= radius; z++)
					if (x * x + y * y + z * z <= radius * radius)
						world.getBlockAt(at.getBlockX() + x, at.getBlockY() + y, at.getBlockZ() + z).setType(Material.AIR);
	}

	private World world(String name) {
		if (!worlds.containsKey(name))
			throw new IllegalArgumentException("no world " + name);
		return worlds.get(name);
	}

	private OnlinePlayer player(String name) {
		if (!players.containsKey(name))
			throw new IllegalArgumentException(name + " is not online");
		return players.get(name);
	}

	private static Block block(World world, String[] words, int from) {
		return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
	}

	/** Passes the event to the listeners, prints whether it was cancelled and returns true when it goes on. */
	private boolean happens(Event event) {
		call(event);
		print("[event] " + event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " goes on"));
		return !event.isCancelled();
	}

	/**
	 * Unlike Bukkit, which sorts handlers by priority and skips cancelled events for
	 * ignoreCancelled handlers, this looks handlers up by reflection on each call and runs them in
	 * registration order.
	 */
	private void call(Event event) {
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event))
					try {
						method.invoke(listener, event);
					} catch (Exception e) {
						report("Could not pass " + event.getClass().getSimpleName() + " to " + name, e.getCause() == null ? e : e.getCause());
					}
	}

	private void dispatch(CommandSender sender, String[] words) {
		// Unlike Bukkit, a command's permission key in plugin.yml is not checked before onCommand
		// runs.
		for (Map.Entry<String, Map<String, Object>> command : commands.entrySet()) {
			boolean named = command.getKey().equalsIgnoreCase(words[0]);
			for (Object alias : (List<?>) command.getValue().get("aliases"))
				named |= alias.toString().equalsIgnoreCase(words[0]);
			if (named) {
				if (!plugin.onCommand(sender, new Command(command.getKey()), words[0], Arrays.copyOfRange(words, 1, words.length)))
					sender.sendMessage(String.valueOf(command.getValue().get("usage")).replace("<command>", words[0]));
				return;
			}
		}
		sender.sendMessage("Unknown command: " + words[0]);
	}

	/** Declared `default: true` everyone has; `op`, or not declared, ops have; `false` nobody; granted ones the player has. */
	private boolean permitted(OnlinePlayer player, String permission) {
		// Unlike Bukkit, a default of notop gives the permission to no one here, and child
		// permissions are not followed.
		Map<String, Object> declared = permissions == null ? null : permissions.get(permission);
		String given = declared == null ? "op" : String.valueOf(declared.get("default"));
		return player.granted.contains(permission) || given.equals("true") || given.equals("op") && player.isOp();
	}

	public void broadcastMessage(String message) {
		print("[broadcast] " + message);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public BukkitScheduler getScheduler() {
		return this;
	}

	public void reload() {
		disable();
		try {
			enable();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	private Runnable guarded(Runnable task) {
		return () -> {
			try {
				task.run();
			} catch (RuntimeException e) {
				report("A task of " + name + " failed", e);
			}
		};
	}

	/**
	 * Unlike Bukkit's unique task ids, the id returned is the task list's size, which starts over
	 * after disable; a due sync task runs only when the next console line or a wait runs, not on a
	 * 50 ms tick.
	 */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(scheduler.schedule(() -> due.add(guarded(task)), delay * 50, TimeUnit.MILLISECONDS));
		return tasks.size();
	}

	public int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		tasks.add(scheduler.schedule(guarded(task), delay * 50, TimeUnit.MILLISECONDS));
		return tasks.size();
	}

	public int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(scheduler.scheduleAtFixedRate(guarded(task), delay * 50, period * 50, TimeUnit.MILLISECONDS));
		return tasks.size();
	}

	private class OnlinePlayer implements Player {
		private final String name;
		private final World world;
		private final boolean op;
		final Set<String> granted = new HashSet<String>();
		ItemStack hand = new ItemStack(Material.AIR);

		OnlinePlayer(String name, World world, boolean op) {
			this.name = name;
			this.world = world;
			this.op = op;
		}

		public void sendMessage(String message) {
			print("[" + name + "] " + message);
		}

		public boolean hasPermission(String permission) {
			return permitted(this, permission);
		}

		public String getName() {
			return name;
		}

		public Server getServer() {
			return StandInServer.this;
		}

		public boolean isOp() {
			return op;
		}

		/**
		 * Every player stands at 0, 64, 0 of its world here, wherever it has placed or clicked.
		 */
		public Location getLocation() {
			return new Location(world, 0, 64, 0);
		}

		public World getWorld() {
			return world;
		}

		public ItemStack getItemInHand() {
			return hand;
		}
	}
}
