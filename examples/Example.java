/*
 * Runs the library's jobs once and prints what they return; the README gives the command.
 */
import stec.lang.QuickSortStringArray;
import stec.sfc.Win32.Env;
import stec.sfc.Win32.System;

public class Example {
	public static void main(String[] args) throws Exception {
		java.lang.System.out.println("setting greeting: " + stec.lang.Env.get("greeting", "(no -Denv file)"));
		String[] names = new QuickSortStringArray().sortIgnoreCase(new String[] {"delta", "Alpha", "charlie", "Bravo"});
		java.lang.System.out.println("sorted: " + String.join(" ", names));
		Env.putEnv("EXAMPLE_NAME", "world");
		java.lang.System.out.println("expanded: " + System.expandEnvironmentVariables("hello %EXAMPLE_NAME%, %UNSET_NAME% stays"));
		java.lang.System.out.println("computer: " + System.getComputerName());
		java.lang.System.out.println("version: " + System.getMajorVersion() + "." + System.getMinorVersion() + "." + System.getBuildNumber()
			+ " (packed " + Integer.toHexString(System.getVersion()) + ")");
	}
}
