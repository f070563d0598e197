// Stand-in for the engine's renderer: it only knows the size of the surface it draws on.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    private int mScreenWidth;
    private int mScreenHeight;

    void setScreenWidthAndHeight(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }
}
