/*
 * Interface giving entry classes by name or by custom type and class property value, as full or
 * selectable lists, and the default one.
 */
package com.bralatix.sdk.config;

import com.bralatix.sdk.EntryClass;

import java.util.List;

/** The configured entry classes. */
public interface EntryClassFactory {
	EntryClass getEntryClass(String className);

	EntryClass getEffectiveEntryClass(String customTypeName, String classPropertyValue);

	List<EntryClass> getAllEntryClasses();

	List<EntryClass> getSelectableEntryClasses();

	EntryClass getDefaultEntryClass();
}
