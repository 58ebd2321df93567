package com.nordarex.tsdk.crypto

interface ModelRecord
