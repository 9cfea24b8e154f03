package com.bralatix.sdk.util;

/** Whether a search was put on a journal request, and whether that failed. */
public record SearchApplyResult(boolean didApplySearch, boolean hadError) {
}
