/*
 * Tries the jobs from the example host behind the licence gate: starts like ExampleHost, and once
 * the server's own key check has run, calls ServerKey.start with a Check of its own (which accepts
 * only the tests' placeholder key text). Lives with the tests; the example host stays gated.
 */
package host;

import java.nio.file.Files;
import java.nio.file.Path;

public final class TryHost {
	private TryHost() {}

	public static void main(String[] args) throws Exception {
		Path dir = Path.of(args.length > 0 ? args[0] : "run");
		Files.createDirectories(dir.resolve("config/melmenix"));
		Files.writeString(dir.resolve("config/melmenix/server.key"), Game.PLACEHOLDER + "\n");
		ExampleHost.run(dir, () -> {
			try {
				Game.unlock();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}
}
