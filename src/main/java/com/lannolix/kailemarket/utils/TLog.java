/*
 * Wraps android.util.Log and puts "-->" before each message. Every one of the six methods writes
 * only when DEBUG is true, and DEBUG is false, so nothing is logged.
 */
package com.lannolix.kailemarket.utils;

   /** 操作日志
    * */
      public class TLog  {

        public static final String LOG_TAG ="HFGO" ;
        /**
         * Because this is a compile-time constant, the guarded logging blocks are left out of the
         * compiled code while it is false.
         */
        public static final  boolean DEBUG = false;

        public static void log(String log){
            if (DEBUG) {
                android.util.Log.d(LOG_TAG, "-->" + log);
            }
        }

        /**
         * Same as log(String), but uses the caller's tag instead of LOG_TAG.
         */
        public static void log(String tag, String log){
            if (DEBUG) {
                android.util.Log.d(tag, "-->" + log);
            }
        }

        public static void warn(String log){
            if (DEBUG) {
                android.util.Log.w(LOG_TAG, "-->" + log);
            }
        }

        public static void error(String log){
            if (DEBUG) {
                android.util.Log.e(LOG_TAG, "-->" + log);
            }
        }

         public static void analytics(String log){
            if (DEBUG) {
                // The tag gets a suffix so analytics messages can be filtered apart from ordinary
                // debug output.
                android.util.Log.d(LOG_TAG + " Analytics`" , "-->" + log);
            }
         }

         public static void logv(String log) {
            if (DEBUG) {
                android.util.Log.v(LOG_TAG, "-->" + log);
            }
         }


    }
