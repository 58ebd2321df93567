package com.nordarex.tsdk.crypto

/** What [EuropeEndpoint] hands out for scroll events; its callers call no member of it. */
interface ScrollListener
