package standin;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** A test's own stand-in server, with the module's built classes as the plug-in, driven by console lines. */
public abstract class ServerSession {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	protected StandInServer server;

	/** Starts the server with the shipped config.yml, each setting line given replacing the line of the same key. */
	protected String start(String... settings) throws Exception {
		String config = new String(Files.readAllBytes(new File("target/classes/config.yml").toPath()));
		for (String setting : settings)
			config = config.replaceAll("(?m)^(\\s*)" + setting.split(":")[0] + ":.*$", "$1" + setting);
		File data = new File(dir.getRoot(), "plugins/ProtectBlock");
		data.mkdirs();
		Files.write(new File(data, "config.yml").toPath(), config.getBytes());
		server = new StandInServer(new File("target/classes"), dir.getRoot(), new PrintStream(OutputStream.nullOutputStream()));
		server.enable();
		return server.log.toString();
	}

	protected String run(String... lines) {
		StringBuilder out = new StringBuilder();
		for (String line : lines)
			out.append(server.run(line));
		return out.toString();
	}

	protected File data(String name) {
		return new File(dir.getRoot(), "plugins/ProtectBlock/" + name);
	}

	@After
	public void noHandlerFailed() {
		assertFalse(server.log.toString(), server.log.toString().contains("SEVERE"));
	}

	/** alice, bob and op1 online, alice's STONE protected at 1 64 1 */
	protected void aliceProtects(String... settings) throws Exception {
		start(settings);
		run("join alice", "join bob", "join op1 world op", "as alice pb-on", "place alice 1 64 1 STONE");
	}
}
