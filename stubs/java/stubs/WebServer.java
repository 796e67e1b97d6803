// Stands in for the game's web host: a static file server (the JDK's com.sun.net.httpserver) on
// 127.0.0.1 serving stubs/web/ - the web settings CSV, the lobby CSV, their images and downloads.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebServer {
	private HttpServer _mServer = null;

	/** Serves the files under inDir at http://127.0.0.1:inPort/ (GET; 404 for a missing file). */
	public WebServer Start(int inPort, String inDir) throws IOException {
		final File root = new File(inDir);
		_mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", inPort), 0);
		_mServer.createContext("/", ex -> {
			File f = new File(root, ex.getRequestURI().getPath());
			byte[] data = "GET".equals(ex.getRequestMethod()) && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			ex.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
			if (data != null) {
				try (OutputStream out = ex.getResponseBody()) {
					out.write(data);
				}
			}
			ex.close();
		});
		_mServer.start();
		return this;
	}

	public void Stop() {
		_mServer.stop(0);
	}
}
