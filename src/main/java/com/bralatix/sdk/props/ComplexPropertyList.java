package com.bralatix.sdk.props;

import com.bralatix.sdk.TractionId;

import java.util.List;

/** Lists stored in properties: the count under the key, each element under key, separator and index. */
public final class ComplexPropertyList {
	private ComplexPropertyList() {
	}

	/** Ids are stored by FQID, other values as their string. */
	public static <T> void saveList(String key, GetPutProperty store, Class<T> type, List<T> list, char separator) {
		SimpleProperties.saveInt(store, key, list.size());
		for (int i = 0; i < list.size(); i++) {
			T e = list.get(i);
			store.putProperty(key + separator + i, e instanceof TractionId t ? String.valueOf(t.getFqid()) : String.valueOf(e));
		}
	}
}
