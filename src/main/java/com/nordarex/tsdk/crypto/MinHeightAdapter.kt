package com.nordarex.tsdk.crypto

public class MinHeightAdapter(context: HolderContext) : BaseHolder<MinHeightValue>(context,
        Registry.minHeightEntry(), MinHeightValue())
