/*
 * The MongoDB replacement: serves mongo-java-server's memory backend on a loopback port, so the
 * mod's Mongo store runs without a MongoDB server. mongo-java-server lacks the $bit update operator,
 * so badges fail on it (they work on the local store). Run it and point config.json's mongoUri at
 * the address it prints.
 */
package host;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoStandIn {
	private MongoStandIn() {}

	/** Serves on 127.0.0.1 at the port (0 picks a free one) and gives the connection string. */
	public static String start(int port) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		return "mongodb://127.0.0.1:" + server.getLocalAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 27017));
		Thread.currentThread().join();
	}
}
