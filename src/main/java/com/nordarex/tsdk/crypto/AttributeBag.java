/*
 * Holds a Hashtable and a Vector side by side; the public constructor starts both empty and
 * nothing else here reads or changes them.
 */
package com.nordarex.tsdk.crypto;

import java.util.Hashtable;
import java.util.Vector;

public final class AttributeBag
	implements Marker3
{
	private Hashtable table;
	private Vector list;

	public AttributeBag()
	{
		this(new Hashtable(), new Vector());
	}

	private AttributeBag(
		Hashtable attrs,
		Vector   order)
	{
		this.table = attrs;
		this.list = order;
	}
}
