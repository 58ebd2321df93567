/*
 * Member-less singleton ParamTag, built through ParamTag's no-argument constructor.
 */
package com.nordarex.tsdk.crypto

object ChildClickHandler : ParamTag()
