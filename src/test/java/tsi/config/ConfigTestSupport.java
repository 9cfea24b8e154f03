package tsi.config;

import core.traction.Engine;
import core.traction.Traction;
import core.traction.server.Copy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;

import tsi.admin.ServerAdmin;
import tsi.atom.TsiDbAtoms;
import tsi.file.TsiDbFiles;
import tsi.http.TsiServletRequest;
import tsi.http.TsiServletResponse;
import tsi.sdk.Context_;

/**
 * Loads configuration folders as the server does: a copy of the shipped conf/ with test files added. After
 * each test class the shipped conf/ and data/ are loaded again, for the tests that follow.
 */
abstract class ConfigTestSupport {
	@AfterAll
	static void loadShipped() {
		load(Path.of("conf"));
	}

	/** Copies conf/ into dir and writes the files given as path, text, path, text, ... */
	static Path conf(Path dir, String... files) throws IOException {
		Copy.tree(Path.of("conf"), dir);
		for (int i = 0; i < files.length; i += 2) {
			Path to = dir.resolve(files[i]);
			Files.createDirectories(to.getParent());
			Files.writeString(to, files[i + 1]);
		}
		return dir;
	}

	/** A fresh start on the folder: its configuration system, server settings, users, and all factories, daemons stopped. */
	static Factories load(Path dir) {
		try {
			Engine.traction = new Traction(Traction.Type.NORMAL);
			Engine.atoms = TsiDbAtoms.load(Path.of("data"));
			Engine.files = new TsiDbFiles(Path.of("data"));
			ServerAdmin.getServerSettings().clear();
			Factories f = ConfigurationManager.createInstance(dir.toString());
			f.daemonFactory.shutdown();
			return f;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Context_ context(String url, String user) {
		return new Context_(new TsiServletRequest("test", url, Engine.atoms.getUser(user), null),
				new TsiServletResponse(new ByteArrayOutputStream()));
	}
}
