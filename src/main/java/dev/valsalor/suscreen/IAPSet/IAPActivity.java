/*
 * Offers a one-time upgrade to a pro version through the platform's in-app billing service.
 * onCreate binds to the billing service and shows a full-screen dialog. Tapping the upgrade button
 * runs checkPurchases, which asks the service for the product's details and launches its buy flow;
 * onActivityResult then records a completed purchase. The billingService field is filled in only
 * by the connection callback, and checkPurchases uses it directly. Success on either path stores
 * the pro-version preference and shows a long toast.
 */
package dev.valsalor.suscreen.IAPSet;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;

import dev.valsalor.suscreen.R;
import dev.valsalor.suscreen.toast.CustomToast;
import dev.valsalor.suscreen.settings.AppConstants;
import dev.valsalor.suscreen.settings.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick tells the dialog's two buttons apart by view ID.
 */
public class IAPActivity extends Activity implements View.OnClickListener{

    Dialog upgradeDialog;
    TextView upgradeButton,cancelButton;
    /**
     * The single product identifier used both to request details and to match the returned
     * entries; only a details entry whose productId equals it starts a purchase.
     */
    String productId = "example.smartscreen.pro";
    PreferenceHelper prefs;
    /**
     * Billing interface taken from the bound service; it is null until onServiceConnected runs and
     * becomes null again after a disconnect.
     */
    IInAppBillingService billingService;
    ServiceConnection serviceConnection;
    LayoutInflater inflater;
    CustomToast messageHelper;


    /**
     * Builds a title-less dialog that fills the screen over a transparent, dimmed background and
     * cannot be dismissed by touching outside it, so its two buttons are the way out, and both are
     * routed to onClick.
     */
    public void showUpgradeDialog() {
        upgradeDialog = new Dialog(this);
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeDialog.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        upgradeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        upgradeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // An alpha of zero makes the window background fully transparent, so only the layout's own
        // drawing and the dim behind it show.
        upgradeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        upgradeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        upgradeDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        upgradeDialog.setContentView(R.layout.dialog_iap);
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeButton = (TextView) upgradeDialog.findViewById(R.id.bt_upgradePro);
        upgradeButton.setOnClickListener(this);
        cancelButton = (TextView) upgradeDialog.findViewById(R.id.bt_canclePro);
        cancelButton.setOnClickListener(this);
        upgradeDialog.show();
    }


    /**
     * Works in stages: owned purchases, then product details for productId, then a buy intent for
     * the matching entry. API version 3 is passed to each call, and a response code of 0 means
     * success; any other code skips that stage without a message.
     */
    public void checkPurchases(){
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        Bundle query = new Bundle();
        // getSkuDetails reads this key to know which products to describe.
        query.putStringArrayList("ITEM_ID_LIST", skuList);

        try{
            Bundle purchases = billingService.getPurchases(3, getPackageName(), "inapp", null);
            if (purchases.getInt("RESPONSE_CODE") == 0)
            {
                ArrayList<String> ownedSkus = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE");
                String continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");

                for (int i = 0; i < purchaseDataList.size(); ++i)
                {
                    String purchaseData = purchaseDataList.get(i);
                }
            }

            Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", query);
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                for (String thisResponse : responseList) {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    // Several entries can come back; only the one for productId goes on, and its
                    // price is only printed.
                    if (sku.equals(productId)) {
                        System.out.println("price " + price);
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                                sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        // When the bundle carries no BUY_INTENT, the pro flag is set at once
                        // instead of a purchase screen being launched.
                        if (pendingIntent == null) {
                            messageHelper.showLongToast(getResources().getString(R.string.tv_upgradeSuccessfully));
                            prefs.setBoolean(AppConstants.KEY_PRO_VERSION,true);
                        } else {
                            // Request code 1001 ties the purchase screen's result to the matching
                            // check in onActivityResult.
                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                    1001, new Intent(),
                                    Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        }
                    }
                }
            }
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the return from the purchase screen. Only RESULT_OK with purchase data that parses
     * as JSON containing productId marks the app as pro. Any exception, including one from a null
     * data intent, is swallowed, so a cancelled or failed purchase leaves the preference
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001){
            try{
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == RESULT_OK){
                    try{
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        messageHelper.showLongToast(getResources().getString(R.string.tv_upgradeSuccessfully));
                        prefs.setBoolean(AppConstants.KEY_PRO_VERSION,true);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e){}
        }
    }


    /**
     * Upgrade starts the purchase check and then closes the dialog while the activity stays open
     * to receive the result; cancel closes the dialog and finishes the activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==upgradeButton.getId()){
            checkPurchases();
            upgradeDialog.dismiss();
        }
        if (v.getId()==cancelButton.getId()){
            upgradeDialog.dismiss();
            finish();
        }
    }



    /**
     * Binding is asynchronous, so the dialog can already be on screen before onServiceConnected
     * has set billingService.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceHelper(getApplicationContext());
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, which the platform requires for
        // binding to services on Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        inflater = (LayoutInflater) this.getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
        messageHelper = new CustomToast(getApplicationContext(),inflater);

        showUpgradeDialog();
    }

    /**
     * Unbinding depends on billingService being non-null, so it happens only if the connection
     * callback ran and no disconnect cleared it afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingService != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
