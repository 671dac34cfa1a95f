package pl.belberex;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import pl.belberex.Managers.Manager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits on the paused main looper, through which Volley, AsyncTask and broadcasts deliver.
 */
public final class TestUtil {

    private TestUtil() {}

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every Manager started so far has finished. */
    public static void waitForSync() throws Exception {
        waitFor("managers", () -> Manager.getChildCount() == 0);
    }

    /** A local port that nothing listens on. */
    public static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
