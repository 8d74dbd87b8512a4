/*
 * Removes installed games for one user in the background: for each app id that has a provider row
 * it deletes the package and data files, drops the row, and deletes the app directory once no rows
 * for that app remain. Each step is reported as a RemoveProgress through publishProgress, which
 * notifyProgress turns into start, finish or failure calls on the listener on the main thread. The
 * array of removed ids reaches onSuccess only when no found game failed.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.util.Log;

import com.cocos.game.content.ProviderAppHelper;
import com.cocos.game.content.model.AppRow;
import com.cocos.game.storage.FileUtils;

import java.util.ArrayList;

class GameRemoveTask extends AsyncTask<RemoveParams, RemoveProgress, String[]> {
    private String TAG = GameRemoveTask.class.getSimpleName();
    private CocosGameRuntime.GameRemoveListener removeListener;

    GameRemoveTask(CocosGameRuntime.GameRemoveListener listener) {
        removeListener = listener;
    }

    @Override
    protected String[] doInBackground(RemoveParams... params) {
        return removeGames(params);
    }

    @Override
    protected void onProgressUpdate(RemoveProgress... values) {
        notifyProgress(values);
    }

    @Override
    protected void onPostExecute(String[] appIDList) {
        notifySuccess(appIDList);
    }

    protected String[] removeGames(RemoveParams... obj) {
        String[] removeList = null;
        // The arrays in RemoveParams are read in parallel by index, so apkPaths, dataPaths and
        // appDirs must each be at least as long as appIDs.
        RemoveParams param = obj[0];
        String[] appIDList = param.appIDs;
        String userID = param.userID;
        ArrayList<String> removeArray = new ArrayList<>();

        int count = appIDList.length;
        for (int i =0; i < count; i++ ) {
            // 通过 provider 查找
            // 基于 provider 中的 row 数据判断是否移除
            // 根据不同的情况操作文件移除并反馈成功
            String appID = appIDList[i];
            AppRow row = ProviderAppHelper.getAppRowByUserIDAndAppID(userID, appID);
            // Ids with no row for this user are skipped without any progress report and are absent
            // from the result.
            if(row != null){
                // 通知 UI 进入等待
                RemoveProgress pro = new RemoveProgress();
                pro.isRemoving = true;
                pro.appRow = row;
                // Delivered through publishProgress, so onRemoveStart runs on the main thread.
                publishProgress(pro);

                String apk = param.apkPaths[i];
                String data = param.dataPaths[i];
                boolean fileSucceed = true;
                // If the package file cannot be deleted the data file is not tried, because ||
                // stops at the first false.
                if(!FileUtils.deleteFile(apk) || !FileUtils.deleteFile(data)){
                    fileSucceed = false;
                }

                if(!fileSucceed) {
                    RemoveProgress pro2 = new RemoveProgress();
                    pro2.isFailed = true;
                    pro2.appRow = row;
                    publishProgress(pro2);
                    // Returning null ends the loop; rows already removed for earlier ids stay
                    // removed, and notifySuccess ignores null, so onSuccess is not called.
                    return removeList;
                }else {
                    // 移除 provider 中对应的 appID 并记录
                    ProviderAppHelper.removeAppRow(userID, appID);
                    removeArray.add(appID);

                    String appDir = param.appDirs[i];
                    // The directory is deleted only when getPeopleCount reports no remaining rows
                    // for the app id and the directory exists; otherwise the game just counts as
                    // finished.
                    int count2 = ProviderAppHelper.getPeopleCount(appID);
                    if(count2 == 0 && FileUtils.exists(appDir)) {
                        RemoveProgress pro3 = new RemoveProgress();
                        pro3.appRow = row;
                        if(!FileUtils.deleteFile(appDir)){
                            pro3.isFailed = true;
                            publishProgress(pro3);
                            return removeList;
                        }else{
                            pro3.isRemoving = false;
                            publishProgress(pro3);
                        }
                    }else {
                        RemoveProgress pro3 = new RemoveProgress();
                        pro3.appRow = row;
                        pro3.isRemoving = false;
                        publishProgress(pro3);
                    }
                }
            }
        }
        removeList = removeArray.toArray(new String[removeArray.size()]);
        return removeList;
    }

    /**
     * isFailed takes priority over isRemoving; exceptions from the listener are logged rather than
     * passed on.
     */
    protected void notifyProgress(RemoveProgress... values) {
        try {
            RemoveProgress pro = values[0];
            if(!pro.isFailed){
                if(pro.isRemoving){
                    removeListener.onRemoveStart(pro.appRow.appID, pro.appRow.extend);
                }else {
                    removeListener.onRemoveFinish(pro.appRow.appID, pro.appRow.extend);
                }
            }else {
                IllegalArgumentException e = new IllegalArgumentException(String.format("removeGameList remove file fail that appID :%s and extra : %s", pro.appRow.appID,pro.appRow.extend));
                removeListener.onFailure(e);
            }
        } catch(Exception e) {
            Log.e(TAG, "onProgressUpdate e:" + e);
        }
    }

    protected void notifySuccess(String[] appIDList) {
        if (appIDList != null) {
            try {
                removeListener.onSuccess(appIDList);
            } catch(Exception e) {
                Log.e(TAG, "onPostExecute e:" + e);
            }
        }
    }
}
