// Stand-in for the native core bridge the device-id module calls into (a JNI library not in this build).
package bridge.core.api;

/**
 * The caller takes each opcode call and answers null (no native core to run it).
 */
public class CoreBridge {
    private static final CoreBridge INSTANCE = new CoreBridge();
    private final Caller caller = new Caller();

    private CoreBridge() {
    }

    public static CoreBridge getInstance() {
        return INSTANCE;
    }

    public Caller getCaller() {
        return caller;
    }

    public static class Caller {
        Caller() {
        }

        public Object dfpCall(int opcode, Object[] args) {
            return null;
        }
    }
}
