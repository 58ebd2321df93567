/*
 * Adds no members to BaseConfig and only gives that contract a separate type.
 */
package com.nordarex.tsdk.crypto;

public interface SessionConfig extends BaseConfig {
}
