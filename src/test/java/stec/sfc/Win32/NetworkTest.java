/*
 * Checks Network against the shares listed in the file under SFC_STUB_DIR. It covers connecting a
 * local name to a share, resolving it to remote and universal names, listing shares, providers,
 * domains and neighborhood, and deleting the connection. Each failure is an IOException whose
 * message ends with its code.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class NetworkTest {
	static final int LANMAN = 0x20000;

	@Test
	public void sharesConnectResolveAndList() throws Exception {
		// Each line is name=path; a path may itself contain '=', as /srv/a=b shows.
		Files.writeString(Path.of(java.lang.System.getenv("SFC_STUB_DIR"), "shares"), "docs=/srv/docs\npublic=/srv/a=b\n");
		// The local name "N<nanoTime>:" is unique per run, so a connection left from an earlier
		// run cannot collide.
		String host = Network.getHostname(), server = "\\\\" + host, local = "N" + java.lang.System.nanoTime() + ":";
		assertEquals(System.getComputerName(), host);
		assertEquals(java.lang.System.getProperty("user.name"), Network.getUserName());

		Network.addConnection(local, server + "\\docs", false);
		assertEquals(server + "\\docs", Network.getRemoteName(local));
		// The universal name swaps the local name for the connected share and keeps the rest of
		// the path.
		assertEquals(server + "\\docs\\notes\\a.txt", Network.getUniversalName(local + "\\notes\\a.txt"));
		assertEquals(java.lang.System.getProperty("user.name"), Network.getUserName(local));
		// A local name already connected fails with 85, an unknown share with 67, and another
		// server with 53.
		assertIOCode(85, () -> Network.addConnection(local, server + "\\public", false));
		assertIOCode(67, () -> Network.addConnection(null, server + "\\missing", false));
		assertIOCode(53, () -> Network.addConnection(null, "\\\\elsewhere\\docs", false));

		// Remote shares come out as server\name followed by their comment, which here holds the
		// shared path.
		assertEquals(List.of(server + "\\docs /srv/docs", server + "\\public /srv/a=b"), list(Network.getRemoteShares(server)));
		assertTrue(list(Network.getLocalShares()).contains(local + " " + server + "\\docs"));
		String provider = Network.getProvider(LANMAN);
		assertEquals(List.of(provider), list(Network.getProviders()));
		NetworkResourceEnumerator domains = Network.getDomains(provider);
		assertTrue(domains.next());
		assertEquals(NetworkResourceDisplayType.DOMAIN, domains.getDisplayType());
		assertFalse(domains.next());
		domains.close();
		assertEquals(List.of(server), list(Network.getNeighborhoodResources()));
		assertIOCode(1200, () -> Network.getProvider(0x30000));
		assertIOCode(53, () -> Network.getRemoteShares("\\\\elsewhere"));

		Network.deleteConnection(local, false, false);
		// Once deleted, the local name is unknown to every call, each failing with 2250.
		assertIOCode(2250, () -> Network.getRemoteName(local));
		assertIOCode(2250, () -> Network.getUniversalName(local + "\\notes"));
		assertIOCode(2250, () -> Network.deleteConnection(local, true, false));
	}

	/**
	 * Shares print their local and remote names when connected locally, otherwise their remote
	 * name and comment; other resources print their remote name. The enumerator is closed once it
	 * is exhausted.
	 */
	static List<String> list(NetworkResourceEnumerator resources) throws IOException {
		List<String> names = new ArrayList<>();
		while (resources.next())
			names.add(resources.getDisplayType() == NetworkResourceDisplayType.SHARE
				? (resources.getLocalName() != null ? resources.getLocalName() + " " + resources.getRemoteName() : resources.getRemoteName() + " " + resources.getComment())
				: resources.getRemoteName());
		resources.close();
		return names;
	}

	/**
	 * Passes only when the call throws IOException whose message ends with ": " and the code.
	 */
	static void assertIOCode(int code, SystemTest.Call call) throws Exception {
		try {
			call.run();
			fail("no IOException " + code);
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(": " + code));
		}
	}
}
