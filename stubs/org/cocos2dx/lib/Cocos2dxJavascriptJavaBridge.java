// Stand-in for the Cocos2d-x script bridge (evaluates a string in the game's script engine).
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps and prints each script string it is handed, in order.
 */
public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> sEvaluated = new ArrayList<String>();

    /**
     * Only recorded and printed here; Cocos2d-x's native one runs it as script.
     */
    public static int evalString(String value) {
        synchronized (sEvaluated) {
            sEvaluated.add(value);
        }
        System.out.println("[script] " + value);
        return 0;
    }

    /**
     * The strings handed to evalString so far, oldest first.
     */
    public static List<String> getEvaluated() {
        synchronized (sEvaluated) {
            return new ArrayList<String>(sEvaluated);
        }
    }
}
