/*
 * Drives the 1.4 plug-in end to end and checks the text it prints. Each test starts the server
 * with start(), which returns the startup log, optionally with configuration lines such as
 * "OpsCanDestroyAllBlocks: false". It then feeds typed server lines to run(), which returns
 * everything printed in order, and asserts on that text or on files resolved by data(). A break
 * that was refused shows "[event] BlockBreakEvent cancelled", an allowed one contains "goes on",
 * and "block world x y z" prints the type left at a position. Tests that restart call run("stop")
 * first, because the save files are written on stop.
 */
package com.selvevex.ProtectBlock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.JobsOfBothVersions;

/** 1.4's jobs, driven through the stand-in server with the lines a person types. */
public class ProtectBlockTest extends JobsOfBothVersions {
	@Test
	public void startsStopsAndReadsItsSaveAgain() throws Exception {
		assertTrue(start().contains("[broadcast] \u00A7aProtect Block Version: 1.4. Enabled :D"));
		// The changelog exists right after start, but Save.dat is only checked after stop, since
		// stopping is what writes it.
		assertTrue(data("CHANGELOG.txt").exists());
		assertTrue(run("stop").contains("Protect Block Disabled D:"));
		assertTrue(data("Save.dat").exists());
		// The second start must find and read the Save.dat that the stop above wrote.
		assertTrue(start().contains("Have read save file."));
	}

	@Test
	public void protectionOnAndOff() throws Exception {
		start();
		run("join alice", "join bob");
		assertTrue(run("as alice pb-on").contains("[alice] \u00A7aThe blocks you place will now be protected :D"));
		run("place alice 1 64 1 STONE");
		// Both lines' output comes back joined: the refusal sent to bob, then the cancelled event,
		// then STONE from the block query, which proves the block is still there.
		String refused = run("break bob 1 64 1", "block world 1 64 1");
		assertTrue(refused, refused.contains("[bob] \u00A7dYou cannot destroy alice's block!\n[event] BlockBreakEvent cancelled\nSTONE"));
		// An owner may always break their own protected block.
		assertTrue(run("break alice 1 64 1").contains("goes on"));
		// After pb-off, only blocks placed from then on are unprotected, which is why the next
		// block goes at 2 64 2.
		assertTrue(run("as alice pb-off").contains("The blocks you place will not be protected"));
		run("place alice 2 64 2 STONE");
		assertTrue(run("break bob 2 64 2").contains("goes on"));
	}

	@Test
	public void opsAndListedPlayersOverride() throws Exception {
		aliceProtects();
		// With the default configuration an op may break alice's block.
		assertTrue(run("break op1 1 64 1").contains("goes on"));
		run("stop");
		// After a restart with ops switched off and bob listed, the refusal and the permission
		// trade places between op1 and bob.
		aliceProtects("OpsCanDestroyAllBlocks: false", "PeopleWhoCanDestroyBlocksEvenIfTheyAreProtected: [bob]");
		assertTrue(run("break op1 1 64 1").contains("cancelled"));
		assertTrue(run("break bob 1 64 1").contains("goes on"));
	}

	@Test
	public void friendsByAPlayer() throws Exception {
		aliceProtects();
		String added = run("as alice pb-friends add bob");
		assertTrue(added.contains("[alice] \u00A7dHave added bob to your friends list."));
		assertTrue(added.contains("[bob] \u00A7dalice has added you to their friends list."));
		run("place alice 2 64 2 STONE");
		// Friendship is checked when the block is broken, so bob may break alice's earlier block 1
		// 64 1 too.
		assertTrue(run("break bob 1 64 1").contains("goes on"));
		run("as alice pb-friends remove bob");
		// Once bob is removed, even a block placed while he was a friend is refused.
		assertTrue(run("break bob 2 64 2").contains("cancelled"));
		// Only players who are online can be added.
		assertTrue(run("as alice pb-friends add zed").contains("Player: zed is not online."));
		// With no sub-command, the usage line is printed.
		assertTrue(run("as alice pb-friends").contains("/ProtectBlock-Friends [Add, Remove]"));
	}

	@Test
	public void friendsFromTheConsole() throws Exception {
		aliceProtects();
		// From the console the owner is named first and the friend second.
		assertTrue(run("pb-friends add alice bob").contains("[console] \u00A7dHave added bob to alice's friends list."));
		assertTrue(run("break bob 1 64 1").contains("goes on"));
		run("place alice 1 64 1 STONE", "pb-friends remove alice bob");
		assertTrue(run("break bob 1 64 1").contains("cancelled"));
		// A console add with one name prints the usage.
		assertTrue(run("pb-friends add alice").contains("Add Player 2 to Player 1's friend list."));
	}

	@Test
	public void friendsListsAreKept() throws Exception {
		start();
		// "wait 3.5" lets server time pass, so the friends list has to be written by a periodic
		// save, not by stop.
		run("join alice", "join bob", "as alice pb-friends add bob", "wait 3.5");
		assertTrue("saved before any stop", data("Friends-Save/alice.dat").exists());
		run("stop");
		start();
		run("join alice", "join bob", "as alice pb-on", "place alice 1 64 1 STONE");
		assertTrue(run("break bob 1 64 1").contains("goes on"));
		run("stop");
		data("Friends-Save/alice.dat").delete();
		// The older text format is a count followed by one name per line. zed's file has the
		// unreadable count "x", which must only log an error and not stop the start.
		Files.write(data("Friends-Save/alice").toPath(), "2\nalice\nbob\n".getBytes());
		Files.write(data("Friends-Save/zed").toPath(), "x\n".getBytes());
		String log = start();
		assertTrue(log, log.contains("Converting alice's Friends Save...") && log.contains("Could not read zed's Friends Save."));
		run("join alice", "join bob", "as alice pb-on", "place alice 1 64 1 STONE");
		assertTrue(run("break bob 1 64 1").contains("goes on"));
		run("stop");
		// After the conversion, stop leaves only the .dat file.
		assertTrue(data("Friends-Save/alice.dat").exists() && !data("Friends-Save/alice").exists());
	}

	@Test
	public void autoProtectedBlocks() throws Exception {
		aliceProtects();
		// The op enables the world again, and a CHEST is then protected for bob even though he
		// never typed pb-on.
		run("as op1 pb-enable");
		assertTrue(run("place bob 5 64 5 CHEST").contains("[bob] \u00A7aBlock automatically protected."));
		assertTrue(run("break alice 5 64 5").contains("cancelled"));
	}

	@Test
	public void autoProtectionInDisabledWorldsFollowsItsSetting() throws Exception {
		aliceProtects();
		// In a disabled world, auto-protection still applies by default.
		run("as op1 pb-disable");
		assertTrue(run("place bob 5 64 5 CHEST").contains("Block automatically protected."));
		run("stop");
		// With AutoProtectedBlocksEvenInPBDisabledWorlds false, the chest in the disabled world
		// stays unprotected and alice may break it.
		aliceProtects("AutoProtectedBlocksEvenInPBDisabledWorlds: false");
		run("as op1 pb-disable");
		assertFalse(run("place bob 6 64 6 CHEST").contains("Block automatically protected."));
		assertTrue(run("break alice 6 64 6").contains("goes on"));
	}

	@Test
	public void explosionsSpareProtectedBlocks() throws Exception {
		start();
		run("join alice", "as alice pb-on", "place alice 10 64 10 STONE", "place alice 30 64 30 STONE", "as alice pb-off", "place alice 11 64 11 STONE");
		// The explosions are set off next to each placed block, and "wait 1" lets them go off
		// before the blocks are read.
		run("prime world 10 64 12 4", "prime world 30 64 32 4", "wait 1");
		// The exact output shows that the two blocks placed while protection was on survive, while
		// 11 64 11, placed after pb-off, becomes AIR.
		assertTrue(run("block world 10 64 10", "block world 30 64 30", "block world 11 64 11").equals("STONE\nSTONE\nAIR\n"));
	}

	@Test
	public void newPlayersAreRegisteredAndProtectedOnLogin() throws Exception {
		start();
		run("join carol", "join bob");
		assertTrue(run("as carol pb-on").contains("[carol] \u00A7aThe blocks you place will now be protected :D"));
		run("stop");
		// When the server is restarted with ProtectBlockIsEnabledOnLogin, a player who has not
		// joined before gets protection without typing pb-on.
		start("ProtectBlockIsEnabledOnLogin: true");
		run("join dave", "place dave 1 64 1 STONE");
		// The welcome arrives only after time passes, yet the block placed before it is already
		// protected.
		assertTrue(run("wait 3.5").contains("[dave] \u00A7aThe blocks you place will now be protected \nCourtesy of builder42 :D"));
		assertTrue(run("join bob", "break bob 1 64 1").contains("cancelled"));
	}

	@Test
	public void aboutReloadAndHelp() throws Exception {
		aliceProtects();
		assertTrue(run("as alice pb about").contains("[alice] \u00A7e Version: 1.4     Created by examplemaker"));
		assertTrue(run("pb about").contains("[console] \u00A7e Version: 1.4     Created by examplemaker"));
		// In 1.4 a bare pb prints this message.
		assertTrue(run("pb").contains("Too many arguments!"));
		assertTrue(run("pb reload").contains("[console] \u00A7aProtect Block reloaded :-)"));
		// Protection of alice's block survives the reload.
		assertTrue(run("break bob 1 64 1").contains("cancelled"));
		assertTrue(run("as alice pb-help").contains("[alice] \u00A7d/ProtectBlock-Disable - Turn Protect Block Off for a world."));
		assertTrue(run("pb-help").contains("[console] /ProtectBlock-Off - Turn Protect Block off"));
	}

	@Test
	public void protectionSurvivesARestartAndOldSavesAreConverted() throws Exception {
		aliceProtects();
		run("stop");
		start();
		run("join bob", "join alice");
		assertTrue(run("break bob 1 64 1").contains("cancelled"));
		run("place alice 2 64 2 STONE");
		assertTrue("alice's protection is still on", run("break bob 2 64 2").contains("cancelled"));
		run("stop");
		data("Save.dat").delete();
		// A save in the oldest text format, holding two blocks at 4 64 4 and 5 64 5 owned by alice
		// and olga in world.
		Files.write(data("save").toPath(), "2\n4.0 64.0 4.0 1\n5.0 64.0 5.0 1\n2\nCraftPlayer{name=alice}\nCraftPlayer{name=olga}\n2\nworld\nworld\n1\nalice\n1\ntrue\n".getBytes());
		assertTrue(start().contains("Have read save file. Converting..."));
		run("join bob");
		assertTrue(run("break bob 4 64 4").contains("BlockBreakEvent cancelled"));
		String olgasBlock = run("break bob 5 64 5");
		// olga has never had a friends list, yet her block must still be refused rather than
		// causing an error.
		assertTrue("olga has no friends list", olgasBlock.contains("You cannot destroy olga's block!") && olgasBlock.contains("cancelled"));
		// The old text save is deleted only at stop, after the new Save.dat has been written.
		assertTrue(run("stop").contains("Old save file deleted."));
		assertTrue(data("Save.dat").exists() && !data("save").exists());
	}

	@Test
	public void updateCheckAsksTheUpdateServer() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back below.
		HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The reply is kept in an array so the handler sees the change made later in the test.
		String[] latest = { "9\n9\n" };
		updates.createContext("/ProtectBlockLatestVersion", exchange -> {
			// The replies are ASCII, so the string length equals the byte count sent.
			exchange.sendResponseHeaders(200, latest[0].length());
			exchange.getResponseBody().write(latest[0].getBytes());
			exchange.close();
		});
		updates.start();
		// http.proxyPort is pointed at this server so the plug-in's update request reaches it. The
		// finally block sets it to 1, where nothing answers.
		System.setProperty("http.proxyPort", String.valueOf(updates.getAddress().getPort()));
		try {
			// The reply "9\n9\n" counts as newer than 1.4.
			assertTrue(start().contains("There is a newer version of Protect Block available to dowload from the forums."));
			// Ops who join are told about the update after a short wait.
			assertTrue(run("join op1 world op", "wait 1").contains("[op1] \u00A79There is a newer version"));
			run("stop");
			// The reply "1\n0\n" counts as not newer, so neither the log nor the joining op hears
			// of an update.
			latest[0] = "1\n0\n";
			assertFalse(start().contains("There is a newer version"));
			assertFalse(run("join op1 world op", "wait 1").contains("There is a newer version"));
			run("stop");
		} finally {
			updates.stop(0);
			System.setProperty("http.proxyPort", "1");
		}
		// With nothing answering on port 1, the plug-in logs that it could not check and still
		// starts.
		assertTrue(start().contains("Protect Block was unable to check for an update."));
	}
}
