/*
 * Every read of params calls source.load() again and builds a fresh ParamsModel with
 * ParamsFactory; nothing is cached.
 */
package com.nordarex.tsdk.crypto

internal class LayoutParamsProvider(private val source: ParamSource) : ParamsSource {

    override val params: ParamsModel
        get() = ParamsFactory.build(source.load())
}
