/*
 * Pairs a new ResultList with the renderer-priority-channel registry entry and the given source.
 */
package com.nordarex.tsdk.crypto

class RendererPriorityChannel(source: HolderSource) : BaseHolder<ResultList>(source, DefinitionRegistry.rendererPriorityChannelEntry(), ResultList())
