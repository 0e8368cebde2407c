/*
 * Shared helpers for the account tests, used through static import. post sends a form body
 * straight to the server's /api/ endpoints. registerWithPhone uses post to create finder01 and
 * bind PHONE, so it needs server() to be set up first. The other helpers type into dialog fields,
 * wait for a toast, read the clipboard and complete a login on an open account dialog.
 */
package app.account;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aw.minsu.MainActivity;
import com.beldano.sdk.util.MD5Util;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static support.AppHost.*;

/** Steps the account tests share. */
final class AccountSteps {
    /**
     * IMEI is the device id sent on register. PHONE is the number bound by registerWithPhone and
     * typed into the phone dialogs.
     */
    static final String IMEI = "860000000000017", PHONE = "13912345678";

    /** A request straight to the stand-in server. */
    static JSONObject post(String api, String... kv) {
        try {
            StringBuilder b = new StringBuilder();
            // kv is read as alternating key/value pairs joined as written, so post("x", "a", "1",
            // "b", "2") sends "a=1&b=2&", with the trailing '&' left in place.
            for (int i = 0; i < kv.length; i += 2) b.append(kv[i]).append('=').append(kv[i + 1]).append('&');
            HttpURLConnection c = (HttpURLConnection) new URL(server().getBaseUrl() + "/api/" + api).openConnection();
            // setDoOutput makes HttpURLConnection send the body, which turns the request into a
            // POST to base + "/api/" + api.
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(b.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The whole response is read and parsed as JSON. Any failure, including an HTTP error
            // that makes getInputStream throw, ends as the RuntimeException below.
            return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers finder01 (password old12345) on this device's IMEI and binds PHONE to it. */
    static void registerWithPhone() {
        // The password is sent as its MD5, as the dialogs do, and the token comes from data.token
        // of the register reply.
        String token = post("register", "account", "finder01", "password", MD5Util.md5Encode("old12345"), "imei", IMEI)
                .getJSONObject("data").getString("token");
        // Binding needs a code that was sent first; server().lastCode(PHONE) gives the code the
        // server made for that number.
        post("sendVerifyCodeBindPhone", "token", token, "phone", PHONE);
        post("bindPhone", "token", token, "phone", PHONE, "captcha", server().lastCode(PHONE));
    }

    static void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    static void toast(String expected) {
        // Waits, under the label "toast ...", until the newest toast text equals expected exactly.
        idleUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String clip() {
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Logs in on the account dialog with the account it shows. */
    static void loginWith(Dialog login, String pw) {
        type(login, "et_pw", pw);
        // The agreement box is clicked only when it is not already selected, so a box that is
        // already ticked is left as it is.
        if (!view(login, "iv_select").isSelected()) click(login, "iv_select");
        click(login, "tv_login");
        // Once dataBean is set, the logged-in account must equal what the dialog's et_account
        // field shows.
        idleUntil("login", () -> MainActivity.dataBean != null);
        assertEquals(text(login, "et_account"), MainActivity.dataBean.account);
    }
}
