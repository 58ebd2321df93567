package com.nordarex.tsdk.crypto

public class MinHeightAdapter(context: Binder) : BaseHolder<MinHeightValue>(context,
        Registry.minHeightEntry(), MinHeightValue())
