/*
 * Hosts the game side of an SDK integration, driven from onCreate. It builds two buttons, then
 * starts SDK initialisation, and starts a login with the shared listener only once initialisation
 * succeeds. The purchase button calls buy, which charges a fixed item under a fresh order id. The
 * switch-account button logs out, and once logout succeeds it logs in again with the same
 * listener. Every callback only prints its outcome.
 */
package com.jalvaza.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvaza.sdk.api.LewanSDK;
import com.jalvaza.sdk.api.callback.InitCallback;
import com.jalvaza.sdk.api.callback.LoginCallbackListener;
import com.jalvaza.sdk.api.callback.LoginOutCallback;
import com.jalvaza.sdk.api.callback.RechargeCallback;

/**
 * Example game host: the game's part only. It starts the SDK, logs in, and offers a purchase and a
 * switch of account, printing what each callback returns.
 */
public class GameActivity extends FragmentActivity {

    /**
     * One listener serves both the first login after initialisation and each re-login after a
     * switch of account, so both paths report the same way.
     */
    private final LoginCallbackListener loginListener = new LoginCallbackListener() {
        @Override
        public void onSuccess(String userId, String loginToken) {
            System.out.println("login: onSuccess userId=" + userId + " token=" + loginToken);
        }

        @Override
        public boolean onFail(String code) {
            System.out.println("login: onFail " + code);
            // The boolean goes back to the SDK; this example returns false for every code.
            return false;
        }

        @Override
        public void onCancel() {
            System.out.println("login: onCancel");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is a LinearLayout with two buttons built in code, with no layout resource
        // behind it.
        LinearLayout root = new LinearLayout(this);
        Button buy = new Button(this);
        buy.setText("购买 6 元礼包");
        buy.setOnClickListener(v -> buy());
        Button switchAccount = new Button(this);
        switchAccount.setText("切换账号");
        // Login is requested only inside exitSuccess, so a switch reopens login only after the SDK
        // reports the logout done; if that never arrives, no new login starts.
        switchAccount.setOnClickListener(v -> LewanSDK.getInstance().logout(new LoginOutCallback() {
            @Override
            public void exitSuccess() {
                System.out.println("logout: exitSuccess");
                LewanSDK.getInstance().login(loginListener);
            }
        }));
        root.addView(buy);
        root.addView(switchAccount);
        setContentView(root);

        // Kept in a final local so the anonymous InitCallback can call login on the same instance.
        final LewanSDK sdk = LewanSDK.getInstance();
        sdk.initial(this, new InitCallback() {
            @Override
            public void onSuccess() {
                System.out.println("initial: onSuccess");
                // Login waits for initialisation; on onFail only the message is printed and no
                // login is tried.
                sdk.login(loginListener);
            }

            @Override
            public void onFail(String message) {
                System.out.println("initial: onFail " + message);
            }
        });
        sdk.setmFragAct(this);
        sdk.setNotifyUrl("https://game.example/notify");
    }

    void buy() {
        // Arguments are the item name, the price as the string "6" and an order id made from the
        // current time in milliseconds, e.g. cp-order-1234567890123, so each click sends a new id.
        LewanSDK.getInstance().charge("6元礼包", "6", "cp-order-" + System.currentTimeMillis(), new RechargeCallback() {
            @Override
            public void paySuccess() {
                System.out.println("charge: paySuccess");
            }

            @Override
            public void payFail(String code, String msg) {
                System.out.println("charge: payFail " + code + " " + msg);
            }

            @Override
            public void payCancel() {
                System.out.println("charge: payCancel");
            }

            // A fourth outcome, kept apart from success, failure and cancel; this example only
            // prints it.
            @Override
            public void payDealing() {
                System.out.println("charge: payDealing");
            }
        });
    }
}
