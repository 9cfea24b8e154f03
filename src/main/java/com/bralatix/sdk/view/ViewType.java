package com.bralatix.sdk.view;

/** View type names. */
public final class ViewType {
	private ViewType() {
	}

	/** The type of the GWT-RPC data view that serves a normal view type: "gwtrpc_" and the type. */
	public static String normalTypeToGwtrpcType(String type) {
		return "gwtrpc_" + type;
	}
}
