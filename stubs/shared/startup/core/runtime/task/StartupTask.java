// Stand-in for an outside start-up library's task runner (referenced nowhere else).
package shared.startup.core.runtime.task;

public class StartupTask {

    private static boolean sRan;

    public static void run() {
        sRan = true;
    }
}
