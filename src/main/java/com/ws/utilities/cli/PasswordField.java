package com.ws.utilities.cli;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a password typed after a prompt.
 */
public class PasswordField {

	/**
	 * Prints the prompt and reads one line, without echo where the stream is System.in and a
	 * console is present.
	 * 
	 * @return the line without its end, empty at the end of input
	 */
	public static char[] getPassword(InputStream in, String prompt) throws IOException {
		Console console = System.console();
		if (in == System.in && console != null) {
			char[] pwd = console.readPassword("%s", prompt);
			return pwd == null ? new char[0] : pwd;
		}
		System.out.print(prompt);
		System.out.flush();
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			line.write(c);
		}
		String pwd = line.toString();
		return (pwd.endsWith("\r") ? pwd.substring(0, pwd.length() - 1) : pwd).toCharArray();
	}
}
