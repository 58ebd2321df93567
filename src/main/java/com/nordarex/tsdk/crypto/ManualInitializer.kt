/*
 * Pairs a new EmvConfigHolder with the manual-initializer registry entry and the given source.
 */
package com.nordarex.tsdk.crypto

class ManualInitializer(source: HolderSource) : BaseHolder<EmvConfigHolder>(source, DefinitionRegistry.manualInitializerEntry(), EmvConfigHolder())
