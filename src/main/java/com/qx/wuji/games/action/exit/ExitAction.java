/*
 * Answers the runtime's exit query by finishing the current game activity, if one exists, without
 * showing the given title or button text.
 */
package com.qx.wuji.games.action.exit;

import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

public class ExitAction implements CocosGameRuntime.GameQueryExitListener {

    @Override
    public void onQueryExit(String title, String okText) {
        if (GameCoreRuntime.getInstance().getActivity() != null) {
            GameCoreRuntime.getInstance().getActivity().finish();
        }
    }
}
