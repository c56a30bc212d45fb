/*
 * Checks the login dialog's account picker, a popup ListView of stored accounts opened from
 * rl_account_layout. Picking a row fills the form. A row's delete icon, once confirmed in
 * BaseWarnDialog, removes the account from both the table and the list. The second test first
 * writes two older SQLite files with legacyDatabase, then calls initial and checks that their
 * accounts enter the picker exactly once. openPicker, names and deleteRow read the popup through
 * Robolectric's latest-popup shadow and bind rows straight from its adapter.
 */
package com.jalvaza.sdk.login;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvaza.sdk.SdkTestBase;
import com.jalvaza.sdk.db.dao.UserInfoDao;
import com.jalvaza.sdk.mvp.view.manager.DialogStack;
import com.jalvaza.sdk.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The stored-account picker of the login dialog, and accounts of the older SD-card databases. */
public class AccountPickerTest extends SdkTestBase {

    @Test
    public void pickFillsTheFormAndDeleteAsksThenRemovesTheAccount() {
        server.createAccount("player01", "secret1");
        server.createAccount("player02", "secret2");
        loggedIn("player01", "secret1");
        sdk.logout();
        Fragment login = shown("LoginNewDialog");
        type(login, "et_account", "player02");
        type(login, "et_password", "secret2");
        click(login, "tv_login");
        waitUntil(() -> loginResults.size() == 2);
        // The dialogs left from the second login are cleared before logging out again, so the next
        // login dialog is found fresh.
        DialogStack.getInstance().dismissAll();
        sdk.logout();
        login = shown("LoginNewDialog");

        ListView list = openPicker(login);
        // player02 logged in last, so it is listed first.
        assertEquals("[player02, player01]", names(list).toString());
        // Position 1 is player01, and picking it fills both the account and its saved password.
        list.performItemClick(null, 1, 1);
        assertEquals("player01", ((TextView) view(login, "et_account")).getText().toString());
        assertEquals("secret1", ((TextView) view(login, "et_password")).getText().toString());

        list = openPicker(login);
        // Deleting row 0, player02, is confirmed by a toast and leaves one row in both the list
        // and the table.
        deleteRow(list, 0);
        assertEquals("删除成功", lastToast());
        assertEquals("[player01]", names(list).toString());
        assertEquals(1, UserInfoDao.queryAll().size());
        // The popup is kept before the last delete so the test can check that it closes.
        PopupWindow popup = latestPopup();
        deleteRow(list, 0);
        assertEquals(0, UserInfoDao.queryAll().size());
        // Once no accounts are left, the picker popup is dismissed.
        assertFalse(popup.isShowing());
    }

    @Test
    public void legacyAccountsAreImportedOnceAndShowInThePicker() {
        // The first file's table has a short_uid column; the second uses upper-case names and has
        // none.
        legacyDatabase("baoruansdk.db", "create table user_info (username text, last_account_name text, password text,"
                + " mobile text, uid text, token text, lastLoginTime integer, short_uid text)",
                "insert into user_info values (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"olduser1", "olduser1", "pwd111", "", "30000001", "t1", 2000L, "300001"});
        legacyDatabase("baoruansdk_app.db", "create table USER_INFO (USERNAME text, LAST_ACCOUNT_NAME text, PASSWORD text,"
                + " MOBILE text, UID text, TOKEN text, LAST_LOGIN_TIME integer)",
                "insert into USER_INFO values (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"appuser2", "appuser2", "pwd222", "13800000002", "30000002", "t2", 1000L});
        initial();
        sdk.login(loginListener);
        Fragment login = shown("LoginNewDialog");
        // olduser1 fills the account field: its login time of 2000 is later than appuser2's 1000.
        assertEquals("olduser1", ((TextView) view(login, "et_account")).getText().toString());
        // The second account is listed under its mobile number. The first, whose mobile is empty,
        // is listed under its name.
        assertEquals("[olduser1, 13800000002]", names(openPicker(login)).toString());

        // a second login dialog imports nothing again
        DialogStack.getInstance().dismissAll();
        sdk.login(loginListener);
        assertEquals("[olduser1, 13800000002]", names(openPicker(shown("LoginNewDialog"))).toString());
    }

    private ListView openPicker(Fragment login) {
        click(login, "rl_account_layout");
        // The picker's content is read from the most recently shown PopupWindow.
        return (ListView) latestPopup().getContentView().findViewById(id("listview"));
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** the delete icon of a row, then 确定 in the confirm dialog */
    private void deleteRow(ListView list, int position) {
        // The row is bound fresh from the adapter, and its delete icon is clicked directly.
        list.getAdapter().getView(position, null, list).findViewById(id("iv_delete")).performClick();
        click(shown("BaseWarnDialog"), "tv_warn_confirm");
    }

    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(id("tv_item_name"))).getText().toString());
        }
        return names;
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void legacyDatabase(String file, String createSql, String insertSql, Object[] row) {
        // The file goes under jalvaza/lewan/sdk through StorageUtils.buildFilePath. The parent
        // directories are created first so openOrCreateDatabase has somewhere to write.
        File path = new File(StorageUtils.buildFilePath(file, "jalvaza", "lewan", "sdk"));
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL(createSql);
        // The row's values fill the ? placeholders in order.
        db.execSQL(insertSql, row);
        db.close();
    }
}
