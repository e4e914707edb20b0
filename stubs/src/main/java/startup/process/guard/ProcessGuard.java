// Stand-in for the keep-alive library that runs a guard process beside the app. No guard process
// is started here, so no process is ever the guard one and install has nothing to set up.
package startup.process.guard;

import android.content.Context;

public class ProcessGuard {

    public static boolean isGuardProcess(Context context) {
        return false;
    }

    public static void install(Context context) {
    }
}
