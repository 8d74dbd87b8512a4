package com.velvilor.wallet.framework.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.LoginParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bizbase.bean.SPPayCard;
import com.velvilor.wallet.bizbase.net.okhttp.NetClient;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.bean.SPStartPayParams;
import com.velvilor.wallet.pay.pay.respone.SPCashierRespone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import signin.HostSignIn;
import stubserver.WalletGateway;

@RunWith(RobolectricTestRunner.class)
public class SPSafeKeyboardTest {

    /** The key showing the digit (also used by the bank-card tests). */
    public static View key(View view, String digit) {
        if (view instanceof TextView && digit.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), digit);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void keyboardFillsItsBoxAndPostsTheTemporaryPassword() throws Exception {
        WalletHost.start();
        Application app = RuntimeEnvironment.getApplication();
        NetClient.getInstance().getClient(); // the client as the program's start made it
        // A host on the wallet's own gateway: there the keyboard posts the password to the gateway.
        LoginParams host = new LoginParams();
        host.appId = "WUJI";
        host.sessionKey = "blue";
        WalletApi.initWallet(app, host, new HostSignIn());
        SPStartPayParams pay = new SPStartPayParams();
        SPPayCard card = new SPPayCard();
        card.paymentType = "DEBIT";
        card.enabled = "Y";
        card.isDefault = "Y";
        card.desc = "储蓄卡(0001)";
        pay.cards = new ArrayList<>(Arrays.asList(card, SPPayCard.newCard("CALLAPPPAY")));
        pay.productInfo = new SPStartPayParams.ProductInfo();
        pay.additionalParams = new HashMap<>();
        SPPassWordActivity screen = Robolectric.buildActivity(SPPassWordActivity.class,
                new Intent(app, SPPassWordActivity.class).putExtra("payParams", pay).putExtra("prePayInfo", new Gson().fromJson(
                        "{resultCode:'0',resultObject:{outTradeNo:'T1',mchId:'10001',origOrderAmount:'100'}}", SPCashierRespone.class)))
                .setup().get();
        SPSafeKeyboard keyboard = (SPSafeKeyboard) screen.findViewById(R.id.wifipay_password_keyboard);

        for (char digit : "135790".toCharArray()) {
            key(keyboard, String.valueOf(digit)).performClick();
        }
        assertEquals(6, ((SPSixInputBox) screen.findViewById(R.id.wifpay_password_safe_input)).getCurrentLength());
        WalletHost.await(() -> keyboard.getPassword() != null);
        assertEquals(Base64.encodeToString("135790".getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                WalletGateway.temporaryPasswords.get(keyboard.getPassword()));
    }
}
