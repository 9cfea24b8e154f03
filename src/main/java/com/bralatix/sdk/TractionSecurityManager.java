package com.bralatix.sdk;

/**
 * The rights of the user a request runs as; the "Q" checks answer without throwing.
 */
public interface TractionSecurityManager {
	boolean checkServerAdminQ();
}
