// Stand-in for the Cocos2d-x engine's host activity (org.cocos2dx.lib). The engine itself, its GL
// view and the game's script runtime are not part of this project; this is a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Empty here, unlike Cocos2d-x, which builds its GL view.
 */
public class Cocos2dxActivity extends Activity {
}
