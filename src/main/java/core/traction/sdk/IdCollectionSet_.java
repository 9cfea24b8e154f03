package core.traction.sdk;

import com.bralatix.sdk.CIdCollection;
import com.bralatix.sdk.IdCollectionSet;
import com.bralatix.sdk.iter.CIdCollectionIterator;
import com.bralatix.sdk.props.SimpleProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import tsi.sdk.admin.AdminRecord_;
import tsi.sdk.props.UserPropChanges;

/**
 * A user's id collections as the user's data stores them: their count under "collections", each under
 * "collections.N."; "collection" names the current one (else the first, else a new empty one).
 */
public final class IdCollectionSet_ implements IdCollectionSet {
	private static final String COLLECTIONS = "collections";
	private final UserPropChanges store;
	private final List<IdCollection_> collections = new ArrayList<>();

	public IdCollectionSet_(UserPropChanges store) {
		this.store = store;
		int n = SimpleProperties.loadInt(store, COLLECTIONS, 0);
		for (int i = 0; i < n; i++) {
			IdCollection_ c = new IdCollection_();
			if (c.loadInstance(store.getPrefix(COLLECTIONS + "." + i))) {
				this.collections.add(c);
			}
		}
	}

	@Override
	public CIdCollectionIterator getIdCollections() {
		Iterator<IdCollection_> it = this.collections.iterator();
		return new CIdCollectionIterator() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public CIdCollection next() {
				return it.next();
			}
		};
	}

	@Override
	public IdCollection_ getCollection(String title) {
		return this.collections.stream().filter(c -> Objects.equals(title, c.getTitle())).findFirst().orElse(null);
	}

	@Override
	public IdCollection_ getCurrent() {
		String title = this.store.getProperty("collection");
		IdCollection_ c = title == null ? null : getCollection(title);
		if (c == null) {
			c = this.collections.isEmpty() ? new IdCollection_() : this.collections.get(0);
		}
		return c;
	}

	/** Adds a collection, or replaces the one with its old title (a copy's), and commits the set to the user's data. */
	public void save(IdCollection_ collection) {
		IdCollection_ old = getCollection(collection.getOldTitle() != null ? collection.getOldTitle() : collection.getTitle());
		if (old != null) {
			this.collections.set(this.collections.indexOf(old), collection);
		} else {
			this.collections.add(collection);
		}
		SimpleProperties.saveInt(this.store, COLLECTIONS, this.collections.size());
		for (int i = 0; i < this.collections.size(); i++) {
			this.collections.get(i).saveInstance(this.store.getPrefix(COLLECTIONS + "." + i));
		}
		this.store.commitChanges(AdminRecord_.createInstance());
	}
}
