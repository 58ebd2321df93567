package com.welvetix.sdk.core.type

/**
 * Defines the available environments.
 */
enum class Environment {
	/**
	 * Staging environment.
	 */
	Staging,

	/**
	 * Production environment.
	 */
	Production,
}
