// Stand-in for the Cocos2d-x script bridge: there is no script engine, so each script the game
// would evaluate is logged under the tag Cocos2dxJS, where a run or a test can read it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJS";

    public static int evalString(String value) {
        Log.i(TAG, value);
        // Fixed 0; Cocos2d-x runs the script in its engine.
        return 0;
    }
}
