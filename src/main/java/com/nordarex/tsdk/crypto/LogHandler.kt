package com.nordarex.tsdk.crypto

import java.util.logging.Handler
import java.util.logging.LogRecord

/** Hands the records of the loggers [LogConfig] configures to logcat, at the level [LogLevelMapper] gives. */
object LogHandler : Handler() {
    override fun publish(record: LogRecord) {
        LogConfig.log(record.loggerName, LogLevelMapper.getLogLevel(record), record.message, record.thrown)
    }

    override fun flush() {}

    override fun close() {}
}
