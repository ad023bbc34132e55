package com.app.render;

import javax.wireless.messaging.MessageConnection;

public final class Messaging {
   /** Saved alone in "mrwj_CFG". */
   public static byte configFlags;

   /** Sends GameSession.message; GameSession never assigns its connection, so nothing is sent. */
   public static final void send(MessageConnection connection) {
      // Nothing is sent unless both the connection and the message are set, and send errors are
      // only printed.
      if (connection != null && GameSession.message != null) {
         try {
            connection.send(GameSession.message);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
