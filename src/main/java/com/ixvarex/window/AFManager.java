package com.ixvarex.window;

/**
 * 类名 ：AFManager
 * 类描述 :记录所有FnView的实例，防止重复显示
 * 所在包 ：com.ixvarex.window 
 */
class AFManager {
/**
 * One entry per activity class name; mActivity is compared against
 * getComponentName().getClassName() in FnView.
 */
String mActivity;
FnView mFnView;

}
