/*
 * Receives purchase SDK callbacks for an AlbumActivity. Billing and query results are built into
 * text that is printed to standard output, and both callbacks end by dismissing the activity's
 * progress dialog. Billing also clears Const.MM_BUYING. A successful billing broadcasts a refresh
 * to the content and MV pages through send, and initialization results are posted to the
 * IAPHandler as message 10000.
 */
package com.ralrelix.albumstore2.mm.inap;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.valvivia.albumstrore2.mm.AlbumActivity;
import com.valvivia.albumstrore2.mm.Const;
import com.ralrelix.albumstore2.page.AlbumContentPage;
import com.ralrelix.albumstore2.page.AlbumMvPage;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.ralrelix.data.Broad;

public class IAPListener implements OnPurchaseListener {
	
	private final String TAG = "IAPListener";
	
	private IAPHandler iapHandler;
	private AlbumActivity context;
	public IAPListener(Context context , IAPHandler iapHandler) {
		// The context must be an AlbumActivity, or this cast throws ClassCastException.
		this.context = (AlbumActivity) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);
		// Codes 102 and 104 count as success, and the page broadcasts go out only when the SDK
		// also supplies a result map. Any other code replaces the text with the SDK's reason.
		if(code == 102 || code == 104){
			//计费成功
			if (arg1 != null){
				send(AlbumContentPage.class, 4, 0);
				send(AlbumMvPage.class, 2, 0);
				String leftday = (String) arg1.get("LeftDay"); 
				if (leftday != null && leftday.trim().length() != 0){
					result += ",剩余时间 ： " + leftday;
				}
				
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0){
					result += ",OrderID ： " + orderID;
				}
				
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0){
					result += ",Paycode:" + paycode;
				}
				
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0){
					result += ",tradeID:" + tradeID;
				}
				
			}
		}else {
			result = "订购结果：" + Purchase.getReason(code);
		}
		// Cleared on every outcome, success or failure, before the dialog is dismissed.
		Const.MM_BUYING = false;
		context.dismissProgressDialog();
		System.out.println(result);
	}

	@Override
	public void onInitFinish(int code) {
		Log.e(TAG, "Init finish, status code = " + code);
		Message message = iapHandler.obtainMessage(10000);
		String result = "初始化结果：" + Purchase.getReason(code);
		message.obj = result;
		message.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {

        Log.d(TAG, "license finish, status code = " + code);
        iapHandler.obtainMessage(10002);
        String result = "查询成功,该商品已购买";
        // Code 101 means the item was already bought, and arg1 must then be non-null because it is
        // read without a check.
        if (code == 101) {
            // 查询到用户已经购买了该商品
            String leftday = (String) arg1.get("LeftDay");
            if (leftday != null && leftday.trim().length() != 0) {
                result += ",剩余时间 ： " + leftday;
            }

            String orderID = (String) arg1.get("OrderId");
            if (orderID != null && orderID.trim().length() != 0) {
                result += ",OrderID ： " + orderID;
            }

            String paycode = (String) arg1.get("Paycode");
            if (paycode != null && paycode.trim().length() != 0) {
                result += ",Paycode:" + paycode;
            }
        } else {
            result = "查询结果：" + Purchase.getReason(code);
        }
        System.out.println(result);
        context.dismissProgressDialog();
	}

	/**
	 * Broadcasts a Broad to receivers registered under the simple name of clzz. object must be
	 * non-null because its runtime class is recorded; for example, 0 is boxed and recorded as
	 * Integer.
	 */
	public void send(Class<?> clzz, int type, Object object) {
		Intent intent = new Intent(clzz.getSimpleName());
		Broad b = new Broad();
		b.setClazz(object.getClass());
		b.setType(type);
		b.setValue(object);
		intent.putExtra("data", b);
		context.sendBroadcast(intent);
	}

}
