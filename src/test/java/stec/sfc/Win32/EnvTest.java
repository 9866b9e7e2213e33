/*
 * Checks that Env sets, reads, lists and removes process environment variables, and that a failing
 * call raises Win32Exception and leaves the same code as the last error.
 */
package stec.sfc.Win32;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class EnvTest {
	@Test
	public void setsReadsListsAndExpandsVariables() throws Exception {
		Env.putEnv("SFC_TEST_NAME", "value");
		assertEquals("value", Env.getEnv("SFC_TEST_NAME"));
		assertTrue(Arrays.asList(Env.getEnv()).contains("SFC_TEST_NAME=value"));
		assertEquals("a value b %SFC_TEST_UNSET% c",
			System.expandEnvironmentVariables("a %SFC_TEST_NAME% b %SFC_TEST_UNSET% c"));
		// Putting null removes the variable, so the two-argument getEnv then returns its fallback.
		Env.putEnv("SFC_TEST_NAME", null);
		assertEquals("fallback", Env.getEnv("SFC_TEST_NAME", "fallback"));
	}

	@Test
	public void aFailingCallThrowsAndSetsTheLastError() {
		try {
			// A name containing '=' is rejected with code 87.
			Env.putEnv("A=B", "x");
			fail();
		} catch (Win32Exception e) {
			assertEquals(87, e.getErrorCode());
			assertEquals(87, System.getLastError());
		}
		System.setLastError(5);
		assertEquals(5, System.getLastError());
	}
}
