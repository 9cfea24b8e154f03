package core.traction.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Copies of the shipped folders, for tests that change them. */
public final class Copy {
	private Copy() {
	}

	/** Copies the folder's tree into dest, made as needed, and answers dest. */
	public static Path tree(Path folder, Path dest) throws IOException {
		try (Stream<Path> all = Files.walk(folder)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path to = dest.resolve(folder.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		return dest;
	}
}
