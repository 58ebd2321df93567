package com.nordarex.tsdk.crypto

class ModelRecord
