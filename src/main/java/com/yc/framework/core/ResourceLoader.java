package com.yc.framework.core;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the game's jar paths ("/bin/...") from the assets, each file read whole so that skip and
 * read never come up short.
 */
public class ResourceLoader {
	public static ResourceLoader instance;

	private final AssetManager assets;

	ResourceLoader(AssetManager assets) {
		this.assets = assets;
	}

	public InputStream openStream(String name) throws IOException {
		// "/bin/a.png" opens the asset "bin/a.png".
		InputStream in = assets.open(name.startsWith("/") ? name.substring(1) : name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			// Ends at -1, the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			// Closed even when a read fails; the IOException still propagates.
			in.close();
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
}
