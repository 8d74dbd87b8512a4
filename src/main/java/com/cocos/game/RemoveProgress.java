/*
 * One step of a GameRemoveTask removal: started, finished or failed, for one row.
 */
package com.cocos.game;

import com.cocos.game.content.model.AppRow;

class RemoveProgress {
    AppRow appRow;
    boolean isFailed;
    boolean isRemoving;
}
