package core.traction.sdk;

/** What the wrapper of an entry iterator does to it. */
public enum StandardIteratorWrapperOption {
	APPLY_SORT_ORDER, DO_NOT_SORT, MAXIMUM_RESULTS_CAP, DO_NOT_SKIP_ENTRIES, SKIP_TO_START_OFFSET
}
