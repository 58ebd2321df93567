/*
 * Contract for any object that supplies a non-null java.util.Date on request.
 */
package com.nordarex.tsdk.crypto;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface DateSource {

    @NotNull
    Date getDate();
}
