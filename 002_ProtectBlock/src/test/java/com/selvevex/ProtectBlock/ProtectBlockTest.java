/*
 * Drives the 1.5 plug-in end to end, mostly with its in-memory store and in the same way as the
 * 1.4 tests. start() returns the startup log, run() returns what the server printed, and data()
 * resolves files in the plug-in's folder. Results are read from the printed text, such as "[event]
 * BlockBreakEvent cancelled" or "goes on", and from block queries. aliceProtects() is expected to
 * leave alice's block at 1 64 1 refused to bob, with op1 present. Restarts always go through
 * run("stop") so the save is written. The last two tests switch SQLEnabled on: one needs a MariaDB
 * server on the local machine, and one points the plug-in at an unreachable port.
 */
package com.selvevex.ProtectBlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.JobsOfBothVersions;

/** 1.5's jobs in memory mode, driven through the stand-in server with the lines a person types. */
public class ProtectBlockTest extends JobsOfBothVersions {
	@Test
	public void startsStopsAndReadsItsSaveAgain() throws Exception {
		assertTrue(start().contains("[broadcast] \u00A7aProtect Block Version: 1.5. Enabled :D"));
		assertTrue(data("CHANGELOG.txt").exists());
		assertTrue(run("stop").contains("Protect Block Disabled D:"));
		// 1.5 writes Save.pb rather than 1.4's Save.dat.
		assertTrue(data("Save.pb").exists());
		// A restart that reads the new save must not report it as corrupted.
		assertFalse(start().contains("Save file corrupted?"));
	}

	@Test
	public void protectionOnAndOff() throws Exception {
		start();
		run("join alice", "join bob");
		assertTrue(run("as alice pb-on").contains("[alice] \u00A7aThe blocks you place will now be protected :D"));
		run("place alice 1 64 1 STONE");
		String refused = run("break bob 1 64 1", "block world 1 64 1");
		assertTrue(refused, refused.contains("[bob] \u00A79You cannot destroy alice's block!\n[event] BlockBreakEvent cancelled\nSTONE"));
		assertTrue(run("break alice 1 64 1").contains("goes on"));
		// Joining the numbers with no separator would give "16411" for both 1 64 11 and 16 4 11.
		// Here bob protects 16 4 11, and alice's block at 1 64 11 must still be refused to him as
		// hers, so the two keys must stay apart.
		run("as bob pb-on", "place alice 1 64 11 STONE", "place bob 16 4 11 STONE");
		assertTrue("1 64 11 and 16 4 11 are two blocks", run("break bob 1 64 11").contains("cancelled"));
		// After pb-off, alice's next block is free to break.
		run("as alice pb-off", "place alice 5 64 5 STONE");
		assertTrue(run("break bob 5 64 5").contains("goes on"));
	}

	@Test
	public void opsListedAndPermittedPlayersOverride() throws Exception {
		aliceProtects("PeopleWhoCanDestroyBlocksEvenIfTheyAreProtected: [carol]");
		// Three ways past protection are set up here: op1 by default, carol by the list, and dave
		// by the ProtectBlock.DestroyAllBlocks permission.
		run("join carol", "join dave", "perm dave ProtectBlock.DestroyAllBlocks", "place alice 5 64 5 STONE", "place alice 9 64 9 STONE");
		assertTrue(run("break op1 1 64 1").contains("goes on"));
		assertTrue(run("break carol 5 64 5").contains("goes on"));
		assertTrue(run("break dave 9 64 9").contains("goes on"));
		run("stop");
		aliceProtects("OpsCanDestroyAllBlocks: false");
		// With OpsCanDestroyAllBlocks false, op1 is refused even though carol's list is no longer
		// set.
		assertTrue(run("break op1 1 64 1").contains("cancelled"));
	}

	@Test
	public void nobodyBuildsOnAnothersBlockButHisFriendsAndOps() throws Exception {
		aliceProtects();
		// Placing against another player's protected block is cancelled, so the position stays
		// AIR.
		String refused = run("place bob 2 64 1 STONE", "block world 2 64 1");
		assertTrue(refused.contains("[bob] \u00A7cYou cannot place your block on somebody else's.\n[event] BlockPlaceEvent cancelled\nAIR"));
		// alice and op1 may place next to alice's block, and bob becomes alice's friend and turns
		// his protection on.
		run("place alice 2 64 1 STONE", "place op1 1 64 2 STONE", "as alice pb-friends add bob", "as bob pb-on");
		assertTrue(run("break bob 2 64 1").contains("goes on"));
		// As a friend, bob may both break alice's block and place next to it.
		assertTrue(run("place bob 0 64 1 STONE").contains("goes on"));
		// Friendship is one-way, so alice cannot break bob's new block.
		assertTrue(run("break alice 0 64 1").contains("You cannot destroy bob's block!"));
	}

	@Test
	public void fallingAndBlackListedBlocksAreNeverProtected() throws Exception {
		aliceProtects();
		run("place alice 5 64 5 SAND", "place alice 7 64 7 GRAVEL", "place alice 9 64 9 ANVIL", "place alice 11 64 11 TNT");
		// SAND, GRAVEL and ANVIL fall and TNT is on the default blacklist, so none of the four is
		// protected.
		assertFalse(run("break bob 5 64 5", "break bob 7 64 7", "break bob 9 64 9", "break bob 11 64 11").contains("cancelled"));
		run("stop");
		// With the blacklist switched off, TNT is protected like any other block.
		aliceProtects("BlockBlackListEnabled: false");
		run("place alice 13 64 13 TNT");
		assertTrue(run("break bob 13 64 13").contains("cancelled"));
	}

	@Test
	public void autoProtectedBlocksFollowTheirSetting() throws Exception {
		aliceProtects();
		// A chest is protected by default even for bob, who never typed pb-on.
		assertTrue(run("place bob 5 64 5 CHEST").contains("[bob] \u00A7aAuto-Protected block."));
		assertTrue(run("break alice 5 64 5").contains("cancelled"));
		run("stop");
		// With AutoProtectedBlocksEnabled false, the chest stays free to break.
		aliceProtects("AutoProtectedBlocksEnabled: false");
		assertFalse(run("place bob 7 64 7 CHEST").contains("Auto-Protected block."));
		assertTrue(run("break alice 7 64 7").contains("goes on"));
	}

	@Test
	public void friendsByAPlayer() throws Exception {
		aliceProtects();
		String added = run("as alice pb-friends add bob");
		assertTrue(added.contains("[alice] \u00A7dHave added bob to your friends list."));
		assertTrue(added.contains("[bob] \u00A7dalice has added you to their friends list."));
		// The list begins with a blank line and includes alice herself before bob, one message per
		// line.
		assertTrue(run("as alice pb-friends see").contains("[alice] \u00A7dYour friends: \n[alice] \u00A7d \n[alice] \u00A7dalice\n[alice] \u00A7dbob\n"));
		run("place alice 2 64 2 STONE");
		assertTrue(run("break bob 1 64 1").contains("goes on"));
		// Removing a name that is not on the list still reports the removal.
		assertTrue(run("as alice pb-friends remove zed").contains("Have removed zed from your friends list."));
		run("as alice pb-friends remove bob");
		assertTrue(run("break bob 2 64 2").contains("cancelled"));
		assertTrue(run("as alice pb-friends add zed").contains("Player: zed is not online."));
		assertTrue(run("as alice pb-friends").contains("/ProtectBlock-Friends [Add, Remove, See]"));
		// A player who gives two names gets the usage line instead of an add.
		assertTrue(run("as alice pb-friends add bob op1").contains("/ProtectBlock-Friends [Add, Remove, See]"));
	}

	@Test
	public void friendsFromTheConsole() throws Exception {
		aliceProtects();
		assertTrue(run("pb-friends add alice bob").contains("[console] \u00A7dHave added bob to alice's friends list."));
		// From the console, "see" needs the owner's name; without it the usage is printed, as
		// checked below.
		assertTrue(run("pb-friends see alice").contains("[console] \u00A7dalice friends: \n[console] \u00A7d \n[console] \u00A7dalice\n[console] \u00A7dbob\n"));
		assertTrue(run("break bob 1 64 1").contains("goes on"));
		run("place alice 1 64 1 STONE", "pb-friends remove alice bob");
		assertTrue(run("break bob 1 64 1").contains("cancelled"));
		// A console add with one name prints the usage.
		assertTrue(run("pb-friends add alice").contains("Add Player 2 to Player 1's friend list."));
		assertTrue(run("pb-friends see").contains("/ProtectBlock-Friends See [Player name]"));
	}

	@Test
	public void friendsListsAreKept() throws Exception {
		start();
		// The wait lets a periodic save write alice.dat before any stop.
		run("join alice", "join bob", "as alice pb-friends add bob", "wait 3.5");
		assertTrue("saved before any stop", data("Friends-Save/alice.dat").exists());
		run("stop");
		start();
		run("join alice", "join bob", "as alice pb-on", "place alice 1 64 1 STONE");
		assertTrue(run("break bob 1 64 1").contains("goes on"));
		run("stop");
		data("Friends-Save/alice.dat").delete();
		Files.write(data("Friends-Save/alice").toPath(), "2\nalice\nbob\n".getBytes());
		// A text-format friends file is converted on start and then works as before.
		assertTrue(start().contains("Converting alice's Friends Save..."));
		run("join alice", "join bob", "place alice 2 64 2 STONE");
		assertTrue(run("break bob 2 64 2").contains("goes on"));
		run("stop");
		// After the conversion, only the .dat form of the friends file is left.
		assertTrue(data("Friends-Save/alice.dat").exists() && !data("Friends-Save/alice").exists());
	}

	@Test
	public void explosionsNextToProtectedBlocksAreCancelled() throws Exception {
		aliceProtects();
		run("place bob 1 64 3 STONE", "place bob 20 64 20 STONE");
		// An explosion next to alice's block at 1 64 1 is cancelled as a whole, so bob's
		// unprotected block at 1 64 3 survives as well.
		assertTrue(run("prime world 1 64 2 3").contains("cancelled"));
		assertEquals("STONE\nSTONE\n", run("block world 1 64 1", "block world 1 64 3"));
		// Set off further away, at 1 64 5, it is still cancelled and alice's block remains.
		assertTrue(run("prime world 1 64 5 4", "block world 1 64 1").contains("cancelled\nSTONE"));
		// bob never turned protection on, so an explosion next to his block goes on and the block
		// becomes AIR.
		assertTrue(run("prime world 20 64 21 3").contains("goes on"));
		assertEquals("AIR\n", run("block world 20 64 20"));
	}

	@Test
	public void newPlayersAreRegisteredAndProtectedOnLogin() throws Exception {
		start();
		run("join carol", "join bob");
		assertTrue(run("as carol pb-on").contains("[carol] \u00A7aThe blocks you place will now be protected :D"));
		run("stop");
		start("ProtectBlockIsEnabledOnLogin: true");
		run("join dave", "place dave 1 64 1 STONE");
		// The welcome arrives after a delay, but the block placed before it is already protected.
		assertTrue(run("wait 3.5").contains("[dave] \u00A7aThe blocks you place will now be protected \nCourtesy of blockkeeper :D"));
		assertTrue(run("join bob", "break bob 1 64 1").contains("cancelled"));
	}

	@Test
	public void aboutReloadAndHelp() throws Exception {
		aliceProtects();
		assertTrue(run("as alice pb about").contains("[alice] \u00A7e Version: 1.5     Created by blockwright"));
		assertTrue(run("pb about").contains("[console] \u00A7e Version: 1.5     Created by blockwright"));
		// In 1.5 a bare pb prints the list of sub-commands.
		assertTrue(run("pb").contains("[console] \u00A7cProtectBlock [About, Reload]"));
		// A player can reload too, and protection survives the reload.
		assertTrue(run("as alice pb reload").contains("[alice] \u00A7aProtect Block reloaded :-)"));
		assertTrue(run("break bob 1 64 1").contains("cancelled"));
		assertTrue(run("as alice pb-help").contains("[alice] \u00A7d/ProtectBlock-Disable - Turn Protect Block Off for a world."));
		assertTrue(run("pb-help").contains("[console] /ProtectBlock-Off - Turn Protect Block off"));
	}

	@Test
	public void protectionPlayersAndWorldsSurviveARestart() throws Exception {
		aliceProtects();
		// One world is disabled by name and the current one by default, so the restart has to keep
		// both in the disabled list.
		run("as op1 pb-disable world_nether", "as op1 pb-disable");
		run("stop");
		start();
		run("join bob", "join alice");
		assertTrue(run("break bob 1 64 1").contains("cancelled"));
		run("place alice 2 64 2 STONE");
		// The world is still disabled after the restart, so the new block is not protected.
		assertTrue("world stays disabled", run("break bob 2 64 2").contains("goes on"));
		// op1 joins and enables the world again, after which alice's protection applies again.
		run("join op1 world op", "as op1 pb-enable", "place alice 3 64 3 STONE");
		assertTrue("alice's protection is still on", run("break bob 3 64 3").contains("cancelled"));
	}

	@Test
	public void savesOf14AreConverted() throws Exception {
		// The 1.4 save is written as eleven objects in the order named in the comment below.
		data("").mkdirs();
		try (ObjectOutputStream save = new ObjectOutputStream(new FileOutputStream(data("Save.dat")))) {
			// blockOwner, blockType, blockWorld, blockX, blockY, blockZ, isPBOn, players, playersOverride, worldEnabled, worldEnabledWorlds
			for (Object value : List.of(List.of("alice"), List.of(1), List.of("world"), List.of(4), List.of(64), List.of(4), List.of(true), List.of("alice"), List.of(), new HashMap<String, Boolean>(), List.of()))
				save.writeObject(value instanceof List ? new ArrayList<Object>((List<?>) value) : value);
		}
		assertTrue(start().contains("Have read save file."));
		run("join bob");
		assertTrue(run("break bob 4 64 4").contains("You cannot destroy alice's block!"));
		// The old Save.dat is removed only at stop, once Save.pb has been written.
		assertTrue(run("stop").contains("Old save file deleted."));
		assertTrue(data("Save.pb").exists() && !data("Save.dat").exists());
		data("Save.pb").delete();
		// The oldest text save, holding one block at 6 64 6 owned by alice, is converted as well.
		Files.write(data("save").toPath(), "1\n6.0 64.0 6.0 1\n1\nCraftPlayer{name=alice}\n1\nworld\n1\nalice\n1\ntrue\n".getBytes());
		assertTrue(start().contains("Have read save file. Converting..."));
		run("join bob");
		assertTrue(run("break bob 6 64 6").contains("You cannot destroy alice's block!"));
	}

	@Test
	public void updateCheckAsksTheUpdateServerWhenEnabled() throws Exception {
		HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] latest = { "9\n9\n" };
		updates.createContext("/ProtectBlockLatestVersion", exchange -> {
			exchange.sendResponseHeaders(200, latest[0].length());
			exchange.getResponseBody().write(latest[0].getBytes());
			exchange.close();
		});
		updates.start();
		System.setProperty("http.proxyPort", String.valueOf(updates.getAddress().getPort()));
		try {
			assertTrue(start().contains("There is a newer version of Protect Block available to dowload from the forums."));
			assertTrue(run("join op1 world op", "wait 1").contains("[op1] \u00A79There is a newer version"));
			run("stop");
			// A reply with only one line makes the check fail, so the plug-in logs that it was
			// unable to check.
			latest[0] = "9\n";
			assertTrue(start().contains("Protect Block was unable to check for an update."));
			run("stop");
			// With AutoUpdateCheckEnabled false, no request is made and neither message appears.
			String log = start("AutoUpdateCheckEnabled: false");
			assertFalse(log.contains("There is a newer version") || log.contains("unable to check"));
		} finally {
			updates.stop(0);
			System.setProperty("http.proxyPort", "1");
		}
	}

	/**
	 * Reads the owner stored for one key straight from the table, or gives null when no row
	 * exists.
	 */
	private static String owner(Connection db, String key) throws Exception {
		ResultSet row = db.createStatement().executeQuery("SELECT block_owner FROM PROTECTBLOCK WHERE block_key = '" + key + "'");
		return row.next() ? row.getString(1) : null;
	}

	@Test
	public void blocksAreKeptInTheSqlDatabase() throws Exception {
		// Keys join x, y, z and the world name's hashCode with ':', the same format the SQL table
		// uses.
		String key = "31:64:37:" + "world".hashCode();
		// Needs a MariaDB server on the local machine with a database named test.
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
			// Whether the table already existed decides the cleanup: delete only this test's row,
			// or drop the table the plug-in created.
			boolean existed = db.getMetaData().getTables(null, null, "PROTECTBLOCK", null).next();
			try {
				start("SQLEnabled: true");
				run("join alice", "join bob", "join carol world op", "as alice pb-on", "place alice 31 64 37 STONE");
				// The row is written at place time, so it is visible before any stop.
				assertEquals("alice", owner(db, key));
				String refused = run("break bob 31 64 37", "block world 31 64 37");
				assertTrue(refused, refused.contains("[bob] \u00A79You cannot destroy alice's block!\n[event] BlockBreakEvent cancelled\nSTONE"));
				// An op right-clicking with a WOOD_PICKAXE is told who owns the block.
				assertTrue(run("hold carol WOOD_PICKAXE", "click carol right 31 64 37").contains("This block belongs to: alice"));
				run("stop");
				// With SQL on, no Save.pb is written at stop.
				assertFalse(data("Save.pb").exists());
				start("SQLEnabled: true");
				run("join alice", "join bob");
				assertTrue(run("break bob 31 64 37").contains("cancelled"));
				assertTrue(run("break alice 31 64 37").contains("goes on"));
				// When the owner breaks the block, its row is deleted.
				assertEquals(null, owner(db, key));
			} finally {
				db.createStatement().execute(existed ? "DELETE FROM PROTECTBLOCK WHERE block_key = '" + key + "'" : "DROP TABLE IF EXISTS PROTECTBLOCK");
			}
		}
	}

	@Test
	public void anUnreachableSqlServerLeavesBlocksUnprotected() throws Exception {
		// Port 1 makes the connection fail.
		String log = start("SQLEnabled: true", "SQLPort: 1");
		assertTrue(log.contains("Protect Block ERROR - COULD NOT OPEN CONNECTION TO SQL DATABASE."));
		// The plug-in still enables after the SQL error, but protection then has nowhere to be
		// stored.
		assertTrue(log.contains("Protect Block Version: 1.5. Enabled :D"));
		run("join alice", "join bob", "as alice pb-on", "place alice 1 64 1 STONE");
		assertTrue(run("break bob 1 64 1").contains("goes on"));
	}
}
