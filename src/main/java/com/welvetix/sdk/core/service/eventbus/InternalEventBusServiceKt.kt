package com.welvetix.sdk.core.service.eventbus
