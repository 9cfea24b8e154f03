package tsi.sdk;

/** The server's reference types. */
public class ReferenceType_ {
	/** The words that show a reference type to people. */
	public interface DisplayProperties {
		String getActiveVoiceVerb();

		String getPassiveVoiceVerb();

		String getDescription();
	}
}
