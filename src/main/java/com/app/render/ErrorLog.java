/*
 * Prints error messages to standard output after a fixed prefix.
 */
package com.app.render;

public final class ErrorLog {
   public static void error(String message) {
      System.out.println("ERROR >> " + message);
   }
}
