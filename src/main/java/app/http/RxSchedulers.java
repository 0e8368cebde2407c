package app.http;

import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.Executor;

/**
 * Where requests run (io) and where their results are delivered (main).
 */
public final class RxSchedulers {

    public static Executor io() {
        return AppExecutors.getInstance().networkIO();
    }

    public static Executor main() {
        return command -> MainLooper.getInstance().post(command);
    }
}
