/*
 * Declares two callbacks: binding a DetailsTarget with DetailsParams and a start/end pair, and
 * detaching it.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public interface Callback2 {

  void onDetach(@NotNull DetailsTarget target);

  boolean onBind(@NotNull DetailsTarget target, @NotNull DetailsParams detailsParams,
      long start, long end);
}
