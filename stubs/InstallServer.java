// Stand-in for the install server behind RocketReferralReceiver.SERVER_URL
// (http://installs.example:8080/Rocket/install), which can't be had here; stubs/hosts points
// installs.example at this machine. Plain JDK: run it with `java stubs/InstallServer.java`.
// It takes the receiver's POST of {"client_id": ..., "referrer": ...}, records the report,
// prints it on one line and answers 200.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallServer
{
	private static final List<String[]> installs = new ArrayList<>();

	public static void main(String[] args) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/Rocket/install", exchange ->
		{
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String[] install = { field(body, "client_id"), field(body, "referrer") };
			synchronized (installs)
			{
				installs.add(install);
				System.out.println("install #" + installs.size() + ": client_id=" + install[0] + " referrer=" + install[1]);
			}
			byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.out.println("install server on http://127.0.0.1:8080/Rocket/install");
	}

	// The string value of a top-level JSON field, with its escapes undone; null when absent.
	private static String field(String json, String name)
	{
		Matcher value = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!value.find())
		{
			return null;
		}
		return Pattern.compile("\\\\(?:u([0-9a-fA-F]{4})|(.))").matcher(value.group(1)).replaceAll(escape ->
		{
			if (escape.group(1) != null)
			{
				return Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16)));
			}
			int control = "btnfr".indexOf(escape.group(2));
			return Matcher.quoteReplacement(control < 0 ? escape.group(2) : String.valueOf("\b\t\n\f\r".charAt(control)));
		});
	}
}
