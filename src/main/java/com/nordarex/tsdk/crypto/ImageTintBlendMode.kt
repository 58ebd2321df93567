/*
 * Abstract processing component that keeps the DataSuffix given at construction; currentSuffix
 * returns it through the static dispatch.
 */
package com.nordarex.tsdk.crypto

abstract class ImageTintBlendMode(
  i: Int,
  private val suffix: DataSuffix,
) : ProcessingComponent(i) {

  fun currentSuffix(): DataSuffix = dispatch(arrayOf(this), 87115752, -87115752, System.identityHashCode(this)) as DataSuffix

  companion object {
    @JvmStatic
    fun dispatch(os: Array<Any>, i: Int, i1: Int, i2: Int): Any {
      val f1 = os[0]
      // The three int arguments are never read; the result depends only on os[0].
      f1 as ImageTintBlendMode
      return f1.suffix
    }
  }
}
