package com.nordarex.tsdk.api.models
