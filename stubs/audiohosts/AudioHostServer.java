/*
 * Stand-in for the audio hosts that Player names (download.quran.islamway.net, islam-call.com),
 * which can't be reached here. A small HTTP server that serves the files of one folder by the
 * request's path, with Content-Length. The app reaches it as its HTTP proxy, through the JVM's
 * http.proxyHost and http.proxyPort settings, so Player's URLs stay as they are:
 * quran3/266/078.mp3 under the folder answers http://download.quran.islamway.net/quran3/266/078.mp3.
 *
 * Run alone: java stubs/audiohosts/AudioHostServer.java FOLDER PORT
 */
package audiohosts;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class AudioHostServer {

	/** Serves the files under root on this machine's loopback at port (0 picks a free one). */
	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			// Only the path is read, so every host maps to this one folder; the real hosts are
			// separate servers.
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream body = exchange.getResponseBody()) {
					Files.copy(file.toPath(), body);
				}
			}
			exchange.close();
		});
		// Player opens one connection for the length and a second for the body, so each
		// request gets a thread of its own.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " at localhost:" + server.getAddress().getPort());
	}
}
