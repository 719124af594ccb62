package com.ixvarex.window;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 类名 ：FnView
 * 类描述 :对外调用，在Activity中创建 FnView，fnView.hide();fnView.show()即可
 * 所在包 ：com.ixvarex.window 
 */
public class FnView {
    private static ArrayList<AFManager> mActivityName = null;
    private Activity mActivityConActivity;
    private FloatView floatView;

    /**
     * A lazily created shared list; synchronized only for its creation.
     */
    public static synchronized ArrayList<AFManager> getInstance() {
        if (mActivityName == null) {
            mActivityName = new ArrayList<AFManager>();
        }
        return mActivityName;
    }

    public FnView(Activity mActivity) {
        // Only one FnView per activity class gets a floating view; later ones for the same activity
        // keep floatView null, so their show and hide do nothing. The FnView of an earlier activity
        // of that class (one destroyed without hide, as on rotation) is hidden and replaced.
        if (this.floatView == null) {
            boolean isNew = true;
            this.mActivityConActivity = mActivity;
            getInstance();
            for (int i = 0; i < getInstance().size(); i++) {
                if (((AFManager) getInstance().get(i)).mActivity.equals(mActivity.getComponentName().getClassName())) {
                    FnView registered = ((AFManager) getInstance().get(i)).mFnView;
                    if (registered.mActivityConActivity != mActivity) {
                        registered.hide();
                    } else {
                        isNew = false;
                    }
                    break;
                }
            }
            if (isNew) {
                this.floatView = new FloatView(mActivity);
                AFManager afMan = new AFManager();
                afMan.mActivity = mActivity.getComponentName().getClassName();
                afMan.mFnView = this;
                getInstance().add(afMan);
            }
        }
    }

    /**
     * Returns the registered FnView for the activity's class, or null when there is none.
     */
    public FnView getFnView(Activity mActivity) {
        for (int i = 0; i < getInstance().size(); i++) {
            if (((AFManager) getInstance().get(i)).mActivity.equals(mActivity.getComponentName().getClassName())) {
                return ((AFManager) getInstance().get(i)).mFnView;
            }
        }
        return null;
    }

    public void show() {
        if (this.floatView != null) {
            this.floatView.show();
        }
    }

    public void hide() {
        if (this.floatView != null) {
            for (int i = 0; i < getInstance().size(); i++) {
                if (((AFManager) getInstance().get(i)).mActivity.equals(this.mActivityConActivity.getComponentName().getClassName())) {
                    // Removing by index inside a forward loop skips the element that follows;
                    // there is at most one entry per class.
                    getInstance().remove(i);
                }
            }
            this.floatView.hide();
        }
    }
}
