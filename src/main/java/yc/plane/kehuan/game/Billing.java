/*
 * Runs SMS fee payments for the game. sendSMS records the billing point and passes its name (with
 * the current time appended), code, description and success tip to SMS.checkFee with a
 * BillingCallback, and gainGoods applies the purchase for curBillingID and saves. The parallel
 * arrays smsPrice, smsCode, smsName, smsDISC and smsTIPS are all indexed by the billing_ constants
 * 0 to 5, so a new billing point needs an entry in each array at the same index.
 */
package yc.plane.kehuan.game;

import android.app.Activity;

import cn.game189.sms.SMS;

import com.app.render.GameState;
import com.app.render.Hero;
import com.app.render.SaveManager;
import com.app.render.ScreenManager;

/**
 *计费系统   Sms支付系统
 */
public class Billing {
	/**
	 * INITIAL, DEALWITH, SUCCEED and FAIL are values for sms_value; sendSMS resets it to 0
	 * (INITIAL) and getResult returns it.
	 */
	public static final byte INITIAL = 0;

	public static final byte DEALWITH = 50;

	public static final byte SUCCEED = 100;

	public static final byte FAIL = -1;

	// 激活正版
	public final static int billing_ACTIVE = 0;

	// 死亡复活
	public final static int billing_DIE = 1;

	// 兑换水晶 
	public final static int billing_power = 2;

	// 蓝色幽灵
	public final static int billing_LSYL = 3;

	// 血色守卫
	public final static int billing_XSSW = 4;

	// 末日审判
	public final static int billing_MRSP = 5;

	// 当前支付返回值
	public static byte sms_value = 0;


	// 各个收费点价格
	public static int[] smsPrice = { 5, 2, 2, 2, 2, 2 };

	// 各收费点计费代码
	public static String[] smsCode = {
			"SMS_FEE_CODE_PLACEHOLDER_0",
			"SMS_FEE_CODE_PLACEHOLDER_1",
			"SMS_FEE_CODE_PLACEHOLDER_2",
			"SMS_FEE_CODE_PLACEHOLDER_3",
			"SMS_FEE_CODE_PLACEHOLDER_4",
			"SMS_FEE_CODE_PLACEHOLDER_5", };

	// 各收费点名字
	public static String[] smsName = new String[] { 
			"激活正版", 
			"死亡复活",
			"兑换水晶",
			"蓝色幽灵",
			"血色守卫",
			"末日审判" };

	// 各收费点信息
	public static String[] smsDISC = new String[]{
								"超炫丽的游戏画面，超爽快的射击感等你体验，更多的boss等你来消灭！本次购买需要支付信息费5元",
								"满状态复活。英雄怎能在这里倒下？爆发吧，世界需要你来拯救！本次购买需要支付信息费2元",
								"获得3000个能量水晶，可用于兑换强大的武器装备。本次购买需要支付信息费2元",
								"解锁僚机“蓝色幽灵”。装配最为先进的磁轨飞弹，每发都会对敌机照成毁灭性的打击。本次购买需要支付信息费2元",
								"解锁僚机“血色守卫”。蓄满能量的粒子射线炮可以毁灭前方范围内的任意敌人。本次购买需要支付信息费2元",
								"解锁僚机“末日审判”。拥有最为强大的火控弹幕系统，倾泻的弹幕瞬间将敌人化为灰烬。本次购买需要支付信息费2元"};

	// 各收费点成功短信提示
	public static String[] smsTIPS = new String[] { "恭喜短信发送成功,继续精彩的游戏之旅！",
			"恭喜短信发送成功,你复活成功，爆发吧，世界需要你来拯救！",
			"恭喜短信发送成功,你获得3000个能量水晶，兑换强大的武器装备吧！",
			"恭喜短信发送成功,拥有僚机“蓝色幽灵”，赶快去装备体验吧！",
			"恭喜短信发送成功,拥有僚机“血色守卫”，赶快去装备体验吧！",
			"恭喜短信发送成功,拥有僚机“末日审判”，赶快去装备体验吧！" };

	// 当前计费点ID
	public static int curBillingID = 0;

	// 计费点成功---选择生效方法改变库存
	public static void gainGoods() {
		// Uses curBillingID as left by the last sendSMS, so it must run after that call and before
		// another sendSMS changes it.
		switch (curBillingID) {
		// 激活正版
		case billing_ACTIVE: {
			ScreenManager.hasSms = true; 
		}
			break;
		// 死亡复活
		case billing_DIE: {
			GameState.switchState((byte) 3);
			// Restores stats[0] from stats[1].
			GameState.hero.stats[0] = GameState.hero.stats[1];
			ScreenManager.fedAmount = 3000;
			GameState.hero.setState((byte) 3);
			GameState.hero.clearFlags(64);
			Hero.attackActive = true;
			Hero.attackTimer = 100;
		}
			break;
		// 兑换水晶
		case billing_power:
		// 蓝色幽灵
		case billing_LSYL:
		// 血色守卫
		case billing_XSSW:
		// 末日审判
		case billing_MRSP: {
			// The four item points share this branch, so the reward comes from
			// ScreenManager.selectedItem rather than from the billing ID.
			ScreenManager.grantReward(ScreenManager.selectedItem);
		}
			break;
		}
		// Saves after every branch, and also for an ID outside 0 to 5, where nothing else changes.
		SaveManager.save("mrwj_SCORE");
	}

	// 取得当前计费点返回值
	public static byte getResult() {
		return sms_value;
	}

	
	// 发送计费短信
	public static void sendSMS(Activity act, int billingID) {
		// 初始化sms_value值
		sms_value = 0;

		curBillingID = billingID;

		Activity a;
		// A null Activity falls back to TruthXPlane.hostActivity.
		if (act == null)
			a = TruthXPlane.hostActivity;
		else
			a = act;
		// Appending the millisecond clock makes each request name differ between calls; a
		// billingID outside 0 to 5 throws ArrayIndexOutOfBoundsException here, after curBillingID
		// has already been set.
		SMS.checkFee(smsName[billingID] + System.currentTimeMillis(), a,
				new BillingCallback(), smsCode[billingID], smsDISC[billingID], smsTIPS[billingID]);
	}
}
