package yc.plane.kehuan.game;

import cn.game189.sms.SMSListener;

/**
 * 计费结果回调. SMS.checkFee answers on the thread that called Billing.sendSMS, which already
 * holds the canvas lock, so gainGoods changes the game state there.
 */
public class BillingCallback implements SMSListener {

	// 支付成功
	public void smsOK(String feeName) {
		// The result is recorded before the goods are given.
		Billing.sms_value = Billing.SUCCEED;
		Billing.gainGoods();
	}

	// 支付失败或取消
	public void smsFail(String feeName) {
		// Failure and cancellation both end here, and no goods are given.
		Billing.sms_value = Billing.FAIL;
	}
}
