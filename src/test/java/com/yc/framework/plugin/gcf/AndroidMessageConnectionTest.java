/*
 * Tests AndroidMessageConnection over Robolectric's SmsManager shadow. send blocks until the
 * SMS_SENT pending intent that the platform would fire comes back with a result code; the tests
 * fire it themselves, from the test thread while send runs on a worker, or from a helper thread
 * while send runs on the main thread. An SMS_RECEIVED intent given to SmsReceiverService must
 * reach the connection's listener and receive(). Sends of an unknown message type, sends the
 * platform reports as failed, and sends made while waitingForActivity is set must each throw
 * InterruptedIOException. The SmsManager shadow is swapped for SplittingSmsManager so that long
 * text is split as a device would split it.
 */
package com.yc.framework.plugin.gcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import com.yc.framework.plugin.sms.util.SmsReceiverService;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSmsManager;

import yc.plane.kehuan.game.Play;

/** Sending waits for the platform's SMS_SENT result; an incoming SMS reaches the listener. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w384dp-h640dp-mdpi", shadows = AndroidMessageConnectionTest.SplittingSmsManager.class)
public class AndroidMessageConnectionTest {
   /** A phone's SmsManager splits text into 160-character parts. */
   @Implements(SmsManager.class)
   public static class SplittingSmsManager extends ShadowSmsManager {
      /**
       * Cuts the text into 160-character parts with a shorter last one, so 350 characters give
       * 160, 160 and 30; empty text gives an empty list.
       */
      @Implementation
      protected ArrayList<String> divideMessage(String text) {
         ArrayList<String> parts = new ArrayList<>();
         for (int i = 0; i < text.length(); i += 160) {
            parts.add(text.substring(i, Math.min(text.length(), i + 160)));
         }
         return parts;
      }
   }

   private Play p;
   private AndroidMessageConnection c;
   /**
    * Extracted once per test instance; every "last sent" check below reads this shadow.
    */
   private final ShadowSmsManager sms = Shadow.extract(SmsManager.getDefault());

   /**
    * Takes the sent intent of the last text send, else of the last data send, else null; because
    * both are cleared before each send, a non-null result belongs to the current send.
    */
   private PendingIntent sentIntent() {
      return sms.getLastSentTextMessageParams() != null ? sms.getLastSentTextMessageParams().getSentIntent()
            : sms.getLastSentDataMessageParams() != null ? sms.getLastSentDataMessageParams().getSentIntent() : null;
   }

   /** Sends on a worker thread as the platform answers the sent intent with code (none if null). */
   private Throwable send(Message m, Integer code) throws Exception {
      // Clearing first stops the previous send's intent from being fired for this one.
      sms.clearLastSentTextMessageParams();
      sms.clearLastSentDataMessageParams();
      AtomicReference<Throwable> err = new AtomicReference<>();
      // send blocks until its result arrives, so it runs on a worker, and any throwable is kept
      // for the caller.
      Thread t = new Thread(() -> {
         try {
            c.send(m);
         } catch (Throwable e) {
            err.set(e);
         }
      });
      t.start();
      // With no code nothing is fired, for sends that must fail or return without sending.
      if (code != null) {
         assertTrue(p.until(() -> sentIntent() != null, 10000));
         sentIntent().send(p.activity, code, null);
      }
      // Returns null when send completed normally, or the throwable it raised.
      assertTrue("send returns", p.until(() -> !t.isAlive(), 10000));
      return err.get();
   }

   /** Sends on the main thread as another thread answers the sent intent; a send still waiting after 10 s is interrupted. */
   private Throwable sendOnMainThread(Message m) throws Exception {
      sms.clearLastSentTextMessageParams();
      sms.clearLastSentDataMessageParams();
      Thread main = Thread.currentThread();
      // Polls every 20 ms for up to 10 s for the sent intent, fires RESULT_OK, then waits 10 s; if
      // send has not returned by then, or there was nothing to fire, the main thread is
      // interrupted so that a stuck send cannot hang the test.
      Thread platform = new Thread(() -> {
         try {
            for (int t = 0; sentIntent() == null && t < 10000; t += 20) {
               Thread.sleep(20);
            }
            sentIntent().send(p.activity, Activity.RESULT_OK, null);
            Thread.sleep(10000);
         } catch (InterruptedException e) {
            return; // the send returned
         } catch (Exception e) {
            // nothing was sent to answer
         }
         main.interrupt();
      });
      platform.start();
      try {
         c.send(m);
         return null;
      } catch (Throwable e) {
         return e;
      } finally {
         // The helper is stopped and joined, and then any interrupt it left on the main thread is
         // cleared so that later waits on this thread are not cut short.
         platform.interrupt();
         platform.join();
         Thread.interrupted();
      }
   }

   @Test
   public void sendsReceivesAndReportsFailures() throws Exception {
      p = Play.start();
      // The address comes from the constructor here; the next connection has none, and each
      // message carries its own.
      c = new AndroidMessageConnection("sms://10086");
      TextMessage text = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
      text.setPayloadText("hello");
      assertNull(send(text, Activity.RESULT_OK));
      assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
      assertEquals("hello", sms.getLastSentTextMessageParams().getText());

      c = new AndroidMessageConnection(null);
      // The port in the address turns the binary message into a data SMS to port 16001.
      BinaryMessage bin = (BinaryMessage) c.newMessage(MessageConnection.BINARY_MESSAGE, "sms://5554:16001");
      bin.setPayloadData(new byte[] { 1, 2, 3 });
      assertNull(send(bin, Activity.RESULT_OK));
      assertEquals("5554", sms.getLastSentDataMessageParams().getDestinationAddress());
      assertEquals(16001, sms.getLastSentDataMessageParams().getDestinationPort());
      assertArrayEquals(new byte[] { 1, 2, 3 }, sms.getLastSentDataMessageParams().getData());

      // SMS-DELIVER from 10086, GSM 7-bit "hellohello" (3GPP 23.040).
      byte[] pdu = hex("0004058101 80F6 0000 21010100000000 0A E8329BFD4697D9EC37");
      AtomicReference<Message> seen = new AtomicReference<>();
      // The listener is handed the connection and calls receive() on it, keeping what it returns.
      c.setMessageListener(conn -> {
         try {
            seen.set(conn.receive());
         } catch (Exception e) {
            throw new AssertionError(e);
         }
      });
      Intent in = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Serializable) new Object[] { pdu });
      // The intent carries the PDU array under "pdus" and is delivered by starting the receiver
      // service directly.
      Robolectric.buildService(SmsReceiverService.class, in).create().startCommand(0, 1);
      assertTrue("the listener receives it", p.until(() -> seen.get() != null, 10000));
      assertEquals("10086", seen.get().getAddress());
      assertEquals("hellohello", ((TextMessage) seen.get()).getPayloadText());
      assertEquals("hellohello", ((TextMessage) c.receive()).getPayloadText());

      // A send on the main thread still sees the platform's result.
      text = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE, "sms://10086");
      text.setPayloadText("main");
      // The helper thread fires the result while send blocks the main thread; null means send
      // returned without throwing.
      assertNull(sendOnMainThread(text));
      assertEquals("main", sms.getLastSentTextMessageParams().getText());
      // A message of neither type: send reports a failure at once.
      assertTrue(send(new Message() {
         public String getAddress() {
            return "sms://10086";
         }

         public void setAddress(String address) {
         }
      }, null) instanceof InterruptedIOException);

      // The platform reports a failed send: send throws.
      text = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE, "sms://10086");
      text.setPayloadText("again");
      assertTrue(send(text, SmsManager.RESULT_ERROR_GENERIC_FAILURE) instanceof InterruptedIOException);
      // The Activator refuses activation: send throws and sends nothing.
      AndroidMessageConnection.waitingForActivity = true;
      assertTrue(send(text, null) instanceof InterruptedIOException);
      assertNull(sentIntent());
   }

   /**
    * Strips spaces and parses each pair of hex digits as one byte; the cast keeps the low 8 bits,
    * so "E8" becomes -24.
    */
   private static byte[] hex(String s) {
      s = s.replace(" ", "");
      byte[] b = new byte[s.length() / 2];
      for (int i = 0; i < b.length; i++) {
         b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
      }
      return b;
   }
}
