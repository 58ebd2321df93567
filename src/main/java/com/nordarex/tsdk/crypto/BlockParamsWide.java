/*
 * Concrete parameter set taking all of its values from AbstractBlockParamsWide.
 */
package com.nordarex.tsdk.crypto;

public final class BlockParamsWide extends AbstractBlockParamsWide {

}
