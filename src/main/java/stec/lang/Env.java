/*
 * Loads key=value pairs from the file named by the "env" system property into one shared table,
 * then answers lookups and key listings from it. Both get and envs call init lazily on first use.
 * init assigns the table before reading, so a missing property or missing file leaves it empty,
 * and no later call rereads the file.
 */
package stec.lang;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class Env {
	private static Hashtable envs=null;
	private static final void init() throws Exception {
		if (envs!=null)
			return;
		envs=new Hashtable();
		String fileName=System.getProperty("env");
		if (fileName==null)
			return;
		File file=new File(fileName);
		if (!file.exists())
			return;
		String line; int offset;
		BufferedReader reader=null;
		try {
			reader=new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			while((line=reader.readLine())!=null) {
				offset=line.indexOf("=");
				// offset>0 skips lines with no '=' and lines that start with '='. The value keeps
				// everything after the first '=', so "a=b=c" maps a to "b=c".
				if (offset>0)
					envs.put(line.substring(0,offset),line.substring(offset+1));
			}
		} finally {
			if (reader!=null)
				reader.close();
		}
	}

	public static String get(String key) throws Exception {
		return get(key,null);
	}

	public static synchronized String get(String key,String defaultValue) throws Exception {
		if (envs==null)
			init();
		Object obj=envs.get(key);
		if (obj==null)
			return defaultValue;
		return (String)obj;
	}

	public static synchronized Enumeration envs() throws Exception {
		if (envs==null)
			init();
		return envs.keys();
	}
}
