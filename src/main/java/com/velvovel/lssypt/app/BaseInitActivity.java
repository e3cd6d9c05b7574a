package com.velvovel.lssypt.app;

import android.app.Activity;

/**
 * 登录前后初始化类页面（如设备登记备案）的基类：不带ActionBar样式
 */
public class BaseInitActivity extends Activity {
}
