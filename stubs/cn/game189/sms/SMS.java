// Stands in for the carrier billing service cn.game189.sms.SMS: sends nothing, charges nothing.
package cn.game189.sms;

import android.app.Activity;

public class SMS {
    private static boolean answerPaid;

    /** Only tests call this; nothing in the app does. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Answers at once on the caller's thread: the purchase was not made (smsFail) unless a test
     * has set it to answer paid (smsOK). Returns whether it was paid.
     */
    public static boolean checkFee(String feeName, Activity act, SMSListener l, String feeCode,
            String feeTip, String okTip) {
        if (answerPaid)
            l.smsOK(feeName);
        else
            l.smsFail(feeName);
        return answerPaid;
    }
}
