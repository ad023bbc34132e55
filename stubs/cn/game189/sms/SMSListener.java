// Stands in for the carrier billing SDK's purchase listener (cn.game189.sms); its own design.
package cn.game189.sms;

public interface SMSListener {
    /** The purchase named feeName was paid. */
    void smsOK(String feeName);

    /** The purchase named feeName was not made. */
    void smsFail(String feeName);
}
