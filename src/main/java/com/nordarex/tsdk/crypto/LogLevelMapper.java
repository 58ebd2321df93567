package com.nordarex.tsdk.crypto;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class LogLevelMapper {

   /**
    * WARNING (900) gives 5, INFO (800) gives 4, and FINE (500) gives 3.
    */
   public static final int getLogLevel(LogRecord record) {
      return toLevel(record);
   }

   // Levels above INFO map to 5, INFO to 4, anything lower to 3.
   private static final int toLevel(LogRecord record) {
      if (record.getLevel().intValue() > Level.INFO.intValue()) {
         return 5;
      }
      return record.getLevel().intValue() != Level.INFO.intValue() ? 3 : 4;
   }
}
