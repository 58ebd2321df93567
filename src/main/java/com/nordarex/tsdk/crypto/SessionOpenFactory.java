package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

/**
 * Creates or opens a session for a DetailsTarget subtype. Both calls return an EventResult.
 */
public interface SessionOpenFactory<D extends DetailsTarget> {

  @NotNull
  EventResult create(@NotNull D d, @NotNull FactoryContext context);

  @NotNull
  EventResult open(@NotNull D d, @NotNull FactoryContext context);
}
