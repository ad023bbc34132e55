/*
 * Opens named resources through the shared loader and fills byte arrays from data streams,
 * ignoring read errors.
 */
package yc.resource;

import com.yc.framework.core.ResourceLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GRAS {
	static public InputStream getResourceAsStream(String filename) {
		InputStream in = null;
		try {
			in = ResourceLoader.instance.openStream(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays null if opening fails, after the stack trace is printed.
		return in;
	}

	static public void read(DataInputStream in, byte by[]) {
		try {
			in.readFully(by);
		} catch (IOException e) {
		}
	}
}
