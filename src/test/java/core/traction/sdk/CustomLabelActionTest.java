/*
 * Boots a server on the shipped data, loads its journal and builds a request context before any
 * test runs. The tests reclassify items of entries Sales1 and Sales2 through custom label actions.
 * Each action is either read from the journal's settings or built from adds and rems strings
 * through an in-memory property store. The tests check the labels an action would add and remove,
 * the labels stored after it executes, the replacement of bracketed variables, and saving, loading
 * and validating action settings.
 */
package core.traction.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralatix.sdk.CustomLabelAction;
import com.bralatix.sdk.Entry;
import com.bralatix.sdk.Item;
import com.bralatix.sdk.LabelName;
import com.bralatix.sdk.edit.NewSingleReclassify;
import com.bralatix.sdk.props.GetPutProperty;

import core.traction.Engine;
import core.traction.server.Server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tsi.sdk.Context_;
import tsi.sdk.JournalFixture;
import tsi.tsiDb;

/** Custom label actions from the journal's settings, applied to items of the shipped journal. */
class CustomLabelActionTest {
	static Context_ ctx;

	@BeforeAll
	static void boot() throws Exception {
		new Server().boot("conf", Path.of("data"));
		// Loads the journal from the same data after boot, using the Engine.atoms that boot
		// filled.
		Engine.journal = tsiDb.load(Path.of("data"), Engine.atoms);
		ctx = JournalFixture.ctx("/traction");
	}

	static Entry entry(String name) throws Exception {
		return ctx.getJournal().getEntry(Engine.atoms.getEntryId(name), ctx.getDefaultJournalRequest());
	}

	/**
	 * Turns labels into their rapid-selector strings, such as "Sales:done", so they can be
	 * compared as plain lists.
	 */
	static List<String> rs(Iterable<LabelName> labels) {
		List<String> ret = new ArrayList<>();
		labels.forEach(l -> ret.add(l.getRapidSelectorFormat()));
		return ret;
	}

	/**
	 * Builds an action with id 7 named Mine from the given adds and rems, loaded through a
	 * map-backed store.
	 */
	static CustomLabelAction_ action(String adds, String rems) {
		Map<String, String> m = new TreeMap<>(Map.of("id", "7", "name", "Mine", "adds", adds, "rems", rems));
		CustomLabelAction_ a = new CustomLabelAction_();
		a.loadInstance(store(m));
		return a;
	}

	/**
	 * Reads and writes go straight to m, so an action saved into the map can be loaded back from
	 * it.
	 */
	static GetPutProperty store(Map<String, String> m) {
		return new GetPutProperty() {
			@Override
			public String getProperty(String name) {
				return m.get(name);
			}

			@Override
			public Set<String> getPropertyNames() {
				return m.keySet();
			}

			@Override
			public void putProperty(String name, String value) {
				m.put(name, value);
			}
		};
	}

	@Test
	void doneFromTheJournalSettingsMarksAnItemDone() throws Exception {
		CustomLabelAction done = ctx.getJournal().getJournalProperties().getCustomLabelActionSet(ctx).findCustomLabelAction("2");
		Entry sales1 = entry("Sales1");
		Item title = sales1.getTitleItem();
		NewSingleReclassify r = done.getReclassification(sales1, title);
		assertEquals(List.of("Sales:done"), rs(r.getAddedLabels(title.getId())));
		assertEquals(List.of("Sales:todo"), rs(r.getRemovedLabels(title.getId())));
		// execute stores the change, which is then read back from the journal by the entry's fqid.
		done.execute(sales1, title);
		String labels = Engine.journal.getEntry(sales1.getTractionId().getFqid()).getLabelNames().toString();
		assertTrue(labels.contains("Sales:done") && !labels.contains("Sales:todo"), labels);
	}

	@Test
	void variablesAreReplacedAndAStrayBracketIsText() throws Exception {
		Entry sales2 = entry("Sales2");
		// Trace: [ep] and [entryproj] become the entry's project Sales, [user] becomes alice, and
		// [matchingproject] becomes Sales; the unknown [usr] stays as literal text.
		NewSingleReclassify r = action("+::[ep]:urgent +::[entryproj]:[user] +::Sales:[usr]", "::[matchingproject]:customer").getReclassification(sales2,
				sales2.getTitleItem());
		assertEquals(List.of("Sales:urgent", "Sales:alice", "Sales:[usr]"), rs(r.getAddedLabels(sales2.getTitleItem().getId())));
		assertEquals(List.of("Sales:customer"), rs(r.getRemovedLabels(sales2.getTitleItem().getId())));
		// A closing bracket with no opening bracket stays as part of the label name, giving
		// Sales:urgent].
		assertEquals(List.of("Sales:urgent]"), rs(action("+::Sales:urgent]", "").getReclassification(sales2, sales2.getTitleItem())
				.getAddedLabels(sales2.getTitleItem().getId())));
	}

	@Test
	void settingsAreSavedLoadedAndValidated() throws Exception {
		Map<String, String> m = new TreeMap<>();
		// defaultTodo(4) is saved into m and read back into a new action, whose name, adds and
		// icon come out unchanged.
		CustomLabelAction_.defaultTodo(4).saveInstance(store(m));
		CustomLabelAction_ back = new CustomLabelAction_();
		assertTrue(back.loadInstance(store(m)));
		assertEquals(List.of("To Do", "+::[matchingproj]:todo", "checkbox_off.gif"), List.of(back.getName(), back.getAdds(),
				back.getProperty("icon")));
		// A store without an id makes loadInstance return false.
		assertFalse(new CustomLabelAction_().loadInstance(store(new TreeMap<>())), "no id");
		back.validate(ctx);
		assertThrows(CustomLabelActionFormatException.class, () -> action("+todo", "").validate(ctx));
		assertThrows(CustomLabelActionFormatException.class, () -> action("", "::Nowhere:x").validate(ctx));
		assertThrows(CustomLabelActionFormatException.class, () -> {
			CustomLabelAction_ a = action("", "");
			// m still holds the saved To Do settings; a blank name reloaded over them fails
			// validation.
			m.put("name", " ");
			a.loadInstance(store(m));
			a.validate(ctx);
		});
	}
}
