package core.traction.journal.admin;

/** A journal as the source of journal setting changes. */
public interface JournalInfo<J extends JournalInfo<J>> {
}
