package com.nordarex.tsdk.crypto
