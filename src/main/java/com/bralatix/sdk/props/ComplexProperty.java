package com.bralatix.sdk.props;

/** An object stored as several properties. */
public interface ComplexProperty {
	/** Reads the object; false if the store holds none. */
	boolean loadInstance(GetProperty props);

	void saveInstance(GetPutProperty store);
}
