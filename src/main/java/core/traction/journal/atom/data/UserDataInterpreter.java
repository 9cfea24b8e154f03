package core.traction.journal.atom.data;

import com.bralatix.sdk.skin.Skin;

import java.util.Properties;

import tsi.config.ConfigurationManager;
import tsi.sdk.Context_;

/**
 * Reads a user's stored data: full name, e-mail address, digest skin.
 */
public final class UserDataInterpreter {
	private final Properties data;

	public UserDataInterpreter(Properties data) {
		this.data = data;
	}

	public String getFullName() {
		return this.data.getProperty("fullname");
	}

	public String getPreferredEmail() {
		return this.data.getProperty("email");
	}

	/** The digest skin the user chose, or the default digest skin. */
	public Skin getDigest(Context_ ctx) {
		return ConfigurationManager.getDigestSkinFactory().getSkinOrDefault(ctx, this.data.getProperty("digest"),
				Skin.SelectionSource.PREFERENCE);
	}
}
