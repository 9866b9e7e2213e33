/*
 * Checks that stec.lang.Env reads key=value lines from the properties file named by the env system
 * property. A value keeps any later '=', so url=a=b gives "a=b". A line without '=' yields no key,
 * and envs lists only the two keys read, sorted here because their order is not fixed.
 */
package stec.lang;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

public class EnvTest {
	@Test
	public void readsTheFileNamedByTheEnvProperty() throws Exception {
		File file=File.createTempFile("env",".properties");
		file.deleteOnExit();
		Files.writeString(file.toPath(),"name=value\nno equals sign\nurl=a=b\n");
		System.setProperty("env",file.getPath());
		assertEquals("value",Env.get("name"));
		assertEquals("a=b",Env.get("url"));
		assertNull(Env.get("missing"));
		assertEquals("fallback",Env.get("missing","fallback"));
		List keys=Collections.list(Env.envs());
		Collections.sort(keys);
		assertEquals(List.of("name","url"),keys);
	}
}
