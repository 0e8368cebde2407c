package support;

import android.app.Dialog;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aw.minsu.MainActivity;
import com.aw.sdk.wxapi.WXEntryActivity;
import com.beldano.sdk.util.ResourceUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import app.adapter.LoginTypeListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Steps of the sign-in tests: rows of the login type lists, inputs, toasts, the login reaching the game. */
public final class SignIn {

    /** Taps the row of this login type in the dialog's list (laid out first). */
    public static void row(Dialog d, String list, String type) {
        AppHost.advance(600);
        RecyclerView rv = AppHost.view(d, list);
        int w = MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY);
        rv.measure(w, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 2000, 400);
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            if (type.equals(((LoginTypeListAdapter<?>) rv.getAdapter()).getItem(h.getAdapterPosition()))) {
                h.itemView.performClick();
                return;
            }
        }
        fail("no row " + type);
    }

    public static void type(Dialog d, String id, String text) {
        ((EditText) AppHost.view(d, id)).setText(text);
    }

    /** Clicks after the fast-click window, then runs what the click posted. */
    public static void tap(Dialog d, String id) {
        AppHost.advance(600);
        AppHost.click(d, id);
        AppHost.advance(0);
    }

    /** Asserts the latest toast is the string resource (or the text) given. */
    public static void toast(String nameOrText) {
        AppHost.advance(0);
        String s = nameOrText.startsWith("aw_") ? ResourceUtil.getString(nameOrText) : nameOrText;
        AppHost.idleUntil("toast " + s, () -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the n-th OnUserLogin; the server answers the game's token with the game's account. */
    public static String loggedIn(MainActivity main, int n) {
        AppHost.idleUntil("OnUserLogin " + n, () -> AppHost.unity("OnUserLogin").size() >= n);
        assertEquals(n, AppHost.unity("OnUserLogin").size());
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().getBaseUrl() + "/api/queryUserInfo").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("token=" + main.GetLoginToken()).getBytes());
            String data = JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONObject("data").getString("account");
            assertEquals(main.getAccount(), data);
            return data;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** WeChat's answer to an auth request, handed to the entry activity's response handler. */
    public static void wxAnswers(String code, String state) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.code = code;
        r.state = state;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(r);
    }

    private SignIn() {
    }
}
