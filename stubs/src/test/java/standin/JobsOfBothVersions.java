package standin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The jobs that ProtectBlock 1.4 and 1.5 do alike, with the same messages: each part's test runs them against its own classes. */
public abstract class JobsOfBothVersions extends ServerSession {
	@Test
	public void doorsChestsAndFurnacesOfOthersStayShut() throws Exception {
		aliceProtects();
		run("place alice 3 64 3 WOODEN_DOOR", "place alice 5 64 5 CHEST", "place alice 7 64 7 FURNACE");
		assertTrue(run("break bob 3 65 3").contains("cancelled"));
		assertTrue(run("click bob right 3 64 3").contains("[bob] \u00A79You cannot open alice's door.\n[event] PlayerInteractEvent cancelled"));
		assertTrue(run("click bob left 5 64 5").contains("You cannot open alice's chest."));
		assertTrue(run("click bob right 7 64 7").contains("You cannot use alice's furnace."));
		assertTrue(run("click alice right 5 64 5", "click op1 right 5 64 5").contains("goes on\n[event] PlayerInteractEvent goes on"));
		run("as alice pb-friends add bob");
		assertTrue(run("click bob right 5 64 5").contains("goes on"));
		run("stop");
		aliceProtects("FriendsListEnabled: false");
		run("place alice 8 64 8 CHEST");
		assertTrue(run("click bob right 8 64 8").contains("You cannot open alice's chest."));
	}

	@Test
	public void attachedBlocksLoseTheirProtectionWithTheirBase() throws Exception {
		aliceProtects();
		run("place alice 3 64 3 STONE", "place alice 3 65 3 TORCH", "hold op1 WOOD_PICKAXE");
		run("as alice pb-friends add bob", "as bob pb-on", "place bob 4 64 3 TORCH");
		assertTrue(run("click op1 right 3 65 3").contains("This block belongs to: alice"));
		run("break alice 3 64 3");
		assertTrue(run("click op1 right 3 65 3").contains("This block is not protected."));
		assertTrue("bob's torch beside it is not alice's", run("click op1 right 4 64 3").contains("This block belongs to: bob"));
	}

	@Test
	public void opsWithAWoodenPickaxeSeeTheOwner() throws Exception {
		aliceProtects();
		run("hold op1 WOOD_PICKAXE", "hold bob WOOD_PICKAXE");
		assertTrue(run("click op1 right 1 64 1").contains("[op1] \u00A79This block belongs to: alice"));
		assertTrue(run("click op1 right 9 64 9").contains("This block is not protected."));
		assertFalse(run("click bob right 1 64 1", "click bob right 9 64 9").contains("[bob]"));
	}

	@Test
	public void fireSparesProtectedBlocks() throws Exception {
		aliceProtects();
		assertTrue(run("burn world 1 64 1").contains("cancelled"));
		run("place op1 5 64 5 STONE");
		assertTrue(run("burn world 5 64 5", "block world 5 64 5").contains("goes on\nAIR"));
	}

	@Test
	public void worldsAreSwitchedByOps() throws Exception {
		aliceProtects();
		assertTrue("no world was switched yet", run("as op1 pb-disable all", "place alice 4 64 4 STONE", "break bob 4 64 4").contains("BlockBreakEvent goes on"));
		run("as op1 pb-enable all");
		assertTrue(run("as op1 pb-disable").contains("[broadcast] \u00A7eProtect Block disabled on world: world"));
		run("place alice 5 64 5 STONE");
		assertTrue(run("break bob 5 64 5").contains("goes on"));
		assertTrue(run("as op1 pb-enable").contains("Protect Block enabled on world: world"));
		run("place alice 5 64 5 STONE");
		assertTrue(run("break bob 5 64 5").contains("cancelled"));
		assertTrue(run("as op1 pb-disable all").contains("Protect Block disabled on all worlds."));
		run("place alice 7 64 7 STONE");
		assertTrue(run("break bob 7 64 7").contains("goes on"));
		assertTrue(run("as op1 pb-enable all").contains("Protect Block enabled on all worlds."));
		assertTrue(run("as op1 pb-enable some").contains("Incorrect argument, must be all"));
		assertTrue(run("as bob pb-disable").contains("[bob] \u00A7cYou do not have permission."));
	}
}
