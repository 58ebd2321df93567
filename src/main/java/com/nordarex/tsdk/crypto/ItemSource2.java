/*
 * Declares a source that returns non-null lists of primary and secondary items.
 */
package com.nordarex.tsdk.crypto;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ItemSource2 {

  @NotNull
  List<PrimaryItem> primaryItems();

  @NotNull
  List<SecondaryItem> secondaryItems();
}
