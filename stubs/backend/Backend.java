// Stand-in for the app's web service (the account, picture and content hosts that
// app/ServiceCodes, net/HttpUtil, model/* and the AR and sticker code call), which can't be had.
// A small HTTP server with its state in memory; the system property magics.server points the
// app at it (see README).
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server. A request path is read as one of the app's resource roots ("/hatu/resource/" of
 * ServiceCodes, "/app/resource/" of net.HttpUtil) followed by a resource path, or as a file path
 * ("/img/res/..."); the handler registered for the longest matching prefix of the resource path
 * answers it. Each path family has its own handler; a new family is one more entry in
 * {@link #routes}.
 */
public final class Backend {
	public static final int DEFAULT_PORT = 8086;

	private static final List<String> RESOURCE_ROOTS = Arrays.asList("hatu/resource", "app/resource");

	private static HttpServer server;
	private static ExecutorService executor;
	private static Store store;

	private Backend() {
	}

	/** The handlers by resource path prefix. */
	private static Map<String, Handler> routes(Store store) {
		Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
		routes.put("huser", new AccountHandler(store));
		routes.put("huser/friends", new FriendsHandler(store));
		routes.put("huser/*/imGroup", new FriendsHandler(store));
		routes.put("huser/suggestion", new FeedbackHandler(store));
		routes.put("picture", new PictureHandler(store));
		routes.put("img/res", new FileHandler(store));
		routes.put("sticker", new StickerHandler(store));
		routes.put("facemagic", new FaceMagicHandler(store));
		routes.put("service/item/tag", new ArSceneHandler(store));
		routes.put("huser/*/moments", new MomentsHandler(store));
		routes.put("hmessage", new TextMessageHandler(store));
		routes.put("hmessage/*", new MomentsHandler(store));
		routes.put("hmessage/moments", new MomentsHandler(store));
		routes.put("hmessage/kaleidoscope", new MomentsHandler(store));
		routes.put("hmessage/recommend", new MomentsHandler(store));
		routes.put("hpraise", new PraiseHandler(store));
		routes.put("accusation", new AccusationHandler(store));
		routes.put("channel", new ChannelHandler(store));
		routes.put("huser/activity_daren_within_days", new TopListHandler(store));
		routes.put("magics/users", new UserCenterHandler(store));
		routes.put("magics/circles", new CircleListHandler(store));
		routes.put("magics/videos", new VideoHandler(store));
		routes.put("video", new VideoHandler(store));
		routes.put("magics/faces", new EmojiHandler(store));
		routes.put("magics/gifs", new EmojiHandler(store));
		routes.put("magics/emoticons", new EmojiHandler(store));
		routes.put("magics/groups", new EmojiHandler(store));
		routes.put("expression", new EmojiHandler(store));
		routes.put("api/ar", new ArHandler(store));
		routes.put("api/tags/root.json", new ArHandler(store));
		routes.put("api/statuses", new StatusesHandler(store));
		routes.put("api/comments", new CommentsHandler(store));
		routes.put("api/friendships", new FriendshipsHandler(store));
		routes.put("api/users", new UsersHandler(store));
		routes.put("api/auth", new AuthHandler(store));
		routes.put("api/messages", new NoticesHandler(store));
		routes.put("api/tags", new TagsHandler(store));
		routes.put("api/activities", new ActivitiesHandler(store));
		routes.put("api/scores", new ScoresHandler(store));
		return routes;
	}

	/**
	 * Starts the server on 127.0.0.1 at the port (0: any free port) with empty state and returns
	 * the port it listens on.
	 */
	public static synchronized int start(int port) throws IOException {
		stop();
		store = new Store();
		final Map<String, Handler> routes = routes(store);
		// Answers go out at once: with Nagle's algorithm a body written after its headers waits for
		// the client's delayed ACK (40 ms a request on a kept-alive connection, or a long stall).
		System.setProperty("sun.net.httpserver.nodelay", "true");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				dispatch(routes, new Exchange(exchange));
			} catch (Exchange.Failure f) {
				Exchange.sendError(exchange, f.status, f.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				Exchange.sendError(exchange, 500, "Internal error: " + e);
			} finally {
				exchange.close();
			}
		});
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
			store = null;
		}
	}

	/** The state of the running server (for tests), or null. */
	public static synchronized Store store() {
		return store;
	}

	private static void dispatch(Map<String, Handler> routes, Exchange ex) throws IOException {
		List<String> path = ex.segments();
		for (String root : RESOURCE_ROOTS) {
			List<String> rootSegments = split(root);
			if (startsWith(path, rootSegments)) {
				path = path.subList(rootSegments.size(), path.size());
				break;
			}
		}
		String best = null;
		for (String prefix : routes.keySet()) {
			if (startsWith(path, split(prefix)) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		if (best == null) {
			throw new Exchange.Failure(404, "No such resource: " + ex.path());
		}
		routes.get(best).handle(ex, new ArrayList<String>(path.subList(split(best).size(), path.size())));
	}

	private static List<String> split(String path) {
		List<String> segments = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (s.length() > 0) {
				segments.add(s);
			}
		}
		return segments;
	}

	/** A prefix segment "*" matches any one segment (e.g. huser/{@literal *}/moments). */
	private static boolean startsWith(List<String> path, List<String> prefix) {
		if (path.size() < prefix.size()) {
			return false;
		}
		for (int i = 0; i < prefix.size(); i++) {
			if (!prefix.get(i).equals("*") && !prefix.get(i).equals(path.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** java -cp ... backend.Backend [port] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		port = start(port);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + port
				+ " (run the app with -Dmagics.server=http://127.0.0.1:" + port + ")");
		Thread.currentThread().join();
	}

	/** One path family. path: the segments after the family's prefix. */
	interface Handler {
		void handle(Exchange ex, List<String> path) throws IOException;
	}
}
