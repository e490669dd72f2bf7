/*
 * Stand-in for the house-ad server that com.lanvinex.ad.AdView reads (an outside service that
 * can't be had here); it is not that server. Run it with `java stubs/AdServer.java <port>` and
 * point the JVM's proxy settings at it (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>): it
 * then gets the absolute URI and serves by its path. It answers GET /banner/<application> with a
 * 320x50 PNG made for that application, and nothing else.
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import javax.imageio.ImageIO;

public class AdServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/banner/", exchange -> {
			if (!"GET".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(405, -1);
				exchange.close();
				return;
			}
			String application = exchange.getRequestURI().getPath().substring("/banner/".length());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(banner(application), "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		});
		server.start();
		System.out.println("AdServer listening on localhost:" + args[0]);
	}

	/**
	 * A background in a colour taken from the application's name, with one bar for each of its
	 * letters.
	 */
	private static BufferedImage banner(String application) {
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(application.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 320, 50);
		g.setColor(Color.WHITE);
		for (int i = 0; i < application.length() && i < 32; i++)
			g.fillRect(8 + i * 10, 48 - application.charAt(i) % 40, 6, application.charAt(i) % 40);
		g.dispose();
		return image;
	}
}
