package com.nordarex.tsdk.api.callbacks
