/*
 * Input for GameRemoveTask: arrays indexed like appIDs, plus one user id.
 */
package com.cocos.game;

class RemoveParams {
    String[] appIDs;
    String[] apkPaths;
    String[] dataPaths;
    String[] appDirs;
    String userID;
}
