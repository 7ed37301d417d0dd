// A stand-in for the app's usage-stats server, which can't be had here.
// Run: java stubs/StatsServer.java [port]   (localhost, port 8080 unless given)
// It answers the app's ping (/ping.php?t=<install|ping>&p=<package>&v=<version code>&u=<device id>),
// also as a proxy request with the absolute URL, counts installs and pings per package,
// prints one line per ping and answers 200.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StatsServer
{
	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Map<String, int[]> counts = new HashMap<>();
		
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/ping.php", exchange -> {
			Map<String, String> values = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			
			if (query != null) for (String pair : query.split("&"))
			{
				String[] keyValue = pair.split("=", 2);
				values.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			
			synchronized (counts)
			{
				int[] count = counts.computeIfAbsent(values.get("p"), p -> new int[2]);
				count["install".equals(values.get("t")) ? 0 : 1]++;
				System.out.println("t=" + values.get("t") + " p=" + values.get("p") + " v=" + values.get("v") + " u=" + values.get("u")
						+ " installs=" + count[0] + " pings=" + count[1]);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Stats server listening on localhost:" + port);
	}
}
