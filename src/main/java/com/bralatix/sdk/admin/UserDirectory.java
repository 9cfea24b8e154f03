package com.bralatix.sdk.admin;

/** A source of users and groups. */
public interface UserDirectory {
}
