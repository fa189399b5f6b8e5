/*
 * Detects a Unity build by searching the app's asset tree for a file named "unity default
 * resources". When it is found, initUnityPlayer pulls the UnityPlayer out of the given context by
 * reflection and passes it to SPGameSdk. containsFileInAssets walks the assets depth-first and
 * uses isDirectory to decide which entries to descend into.
 */
package com.taldalia.sdk;

import android.content.Context;
import android.content.res.AssetManager;

import com.taldalia.sdk.log.TaldaLiaLog;
import com.zaldenia.sdk.SPGameSdk;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 一些附加功能
 *
 */
public class FetureUtils {

    /**
     * 判断当前游戏是否是Unity游戏
     */
    public static boolean checkUnityEngine(Context context) {
        boolean isUnity = false;
        try {
            // The empty path lists the asset root, and any IOException during the walk is printed
            // and counts as not Unity.
            isUnity = containsFileInAssets(context.getAssets(), "", "unity default resources");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isUnity;
    }

    private static boolean containsFileInAssets(AssetManager assetManager, String path, String target) throws IOException {
        // 获取当前目录下的所有文件和文件夹
        String[] fileList = assetManager.list(path);
        if (fileList == null) {
            return false;
        }
        // The search is depth-first: a subfolder with no match does not end the loop, which moves
        // on to the next sibling. Each entry is tested by name before it is descended into.
        for (String fileName : fileList) {
            // 如果当前文件是目标文件，返回 true
            String currentPath = "".equals(path) ? fileName : path + "/" + fileName;
            // Only the bare name is compared with target, so a match in any subfolder counts;
            // currentPath is needed just to list that subfolder next.
            if (fileName.equals(target)) {
                return true;
            }
            // 如果当前文件是目录，递归搜索子目录
            if (isDirectory(assetManager, currentPath) && containsFileInAssets(assetManager, currentPath, target)) {
                return true;
            }
        }
        // 没有找到目标文件，返回 false
        return false;
    }


    /**
     * 判断当前资源是否是文件夹
     */
    private static boolean isDirectory(AssetManager assetManager, String path) {
        try {
            String[] files = assetManager.list(path);
            // Listing a file gives no entries, so both files and empty folders count as
            // non-directories here.
            //判断当前资源是否是目录
            return files != null && files.length > 0;
        } catch (IOException e) {
            //文件不存在或不是目录
        }
        return false;
    }

    /**
     * 初始化Unity环境
     */
    public static void initUnityPlayer(Context context) {
        try {
            // 仅在Unity游戏中执行
            if (!FetureUtils.checkUnityEngine(context)) return;
            // getDeclaredField sees only fields declared by that exact class, so the loop climbs
            // the class hierarchy from the context's runtime class. It stops when a UnityPlayer
            // value is found or when getSuperclass returns null after Object.
            Class<?> targetClass = context.getClass();
            TaldaLiaLog.d("targetClass=" + targetClass.toString());
            // 沿继承链查找 mUnityPlayer 字段
            while (targetClass != null) {
                try {
                    Field protectedField = targetClass.getDeclaredField("mUnityPlayer");
                    TaldaLiaLog.d("protectedField=" + protectedField.toString());
                    protectedField.setAccessible(true);
                    Object uinityPlayer = protectedField.get(context);
                    TaldaLiaLog.d("uinityPlayer=" + uinityPlayer.toString());
                    // The search stops at the first class whose mUnityPlayer holds a UnityPlayer,
                    // while a value of any other type sends it on to the superclass.
                    if (uinityPlayer instanceof UnityPlayer) {
                        TaldaLiaLog.d("执行setmUnityPlayer...");
                        SPGameSdk.GAME_SDK.setmUnityPlayer((UnityPlayer) uinityPlayer);
                        break;
                    } else {
                        targetClass = targetClass.getSuperclass();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    targetClass = targetClass.getSuperclass();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
