package com.velvovel.lssypt.base;

/**
 * 同 {@link com.velvovel.lssypt.app.BaseOtherActivity}（通知选择部门、人员页面沿用此包名）
 */
public class BaseOtherActivity extends com.velvovel.lssypt.app.BaseOtherActivity {
}
