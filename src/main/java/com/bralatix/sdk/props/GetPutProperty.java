package com.bralatix.sdk.props;

/** Read and write access to named string properties. */
public interface GetPutProperty extends GetProperty {
	void putProperty(String name, String value);
}
