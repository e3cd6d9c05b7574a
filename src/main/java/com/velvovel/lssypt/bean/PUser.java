/*
 * Extends User with profile fields, tokens and a gesture flag, and reads a user from a JSON
 * response stream. parse fills only userCode, userName, realName, bearerToken and rongcloudToken
 * from the "entity" object. The outcome goes into the Result set through setValidate, which
 * callers check through getValidate. The remaining profile fields are set only through their
 * setters, and gestureEnabled starts false.
 */
package com.velvovel.lssypt.bean;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.bean.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品用户对象 继承了User抽象类
 */
public class PUser extends User {

    private String userCode;
    private String realName;// 真实姓名
    private String groupCode;// 管理组
    private String groupName;// 管理组名称
    private String mobile;// 手机号码
    private String officeTel;// 办公电话
    private String vMobile;// 虚拟手机号码
    private String bearerToken;//ESB身份认证Token
    private String rongcloudToken;//融云移动服务通信Token
    private boolean gestureEnabled=false;//true 运行上次的手势密码,false 提醒输入手势密码



    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public String getRongCloudToken() {
        return rongcloudToken;
    }

    public void setRongcloudToken(String rongcloudToken) {
        this.rongcloudToken = rongcloudToken;
    }

    /**
     * realName is overridden so it reads and writes this class's own field, which parse fills from
     * the entity.
     */
    @Override
    public String getRealName() {
        return realName;
    }

    @Override
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOfficeTel() {
        return officeTel;
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    public String getVMobile() {
        return vMobile;
    }

    public void setVMobile(String vMobile) {
        this.vMobile = vMobile;
    }


    /**
     * Reads the whole stream and always closes it. A "result" object sets the status and message;
     * if "entity" is present it overrides the status with 1; with neither the status is -1.
     */
    public static User parse(InputStream is) throws IOException, AppException {
        PUser user = new PUser();
        Result res = new Result();
        // The stream is read in chunks of 1024 bytes into bos until read returns -1.
        byte[] data = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        JSONObject ss;
        try {
            while ((len = is.read(data)) != -1) {
                // Collects the raw bytes; they are decoded once with the platform charset after the loop.
                bos.write(data, 0, len);
            }
            String str = new String(bos.toByteArray());
            ss = new JSONObject(str.toString());
            // The Result is attached whenever a non-null "result" object exists, even without a
            // status. When there is a status, it is also copied into the code, and a missing or
            // empty message is replaced by the fixed fallback text.
            if (ss.has("result") && !ss.isNull("result")) {
                JSONObject jso = ss.getJSONObject("result");
                if (jso.has("status") && !jso.isNull("status")) {
                    // A non-numeric status throws NumberFormatException, which is not caught here
                    // and leaves the method, although the finally block still closes the stream.
                    res.setStatus(Integer.parseInt(jso.getString("status")));
                    res.setCode(res.getStatus()); // the status is the server's result code (-1001: device not registered)
                    String valMsg = "";
                    if (jso.has("message") && !jso.isNull("message")) {
                        valMsg = jso.getString("message");
                    }
                    valMsg = "".equals(valMsg) ? "用户信息有误" : valMsg;
                    res.setMessage(valMsg);
                }
                user.setValidate(res);
            }
            // The same Result object is reused, so a message from "result" is kept while the
            // status is forced to 1. Each of the five entity keys is required: a missing one
            // throws JSONException, and the user is returned with status 1 and only the fields set
            // before it.
            if (ss.has("entity") && !ss.isNull("entity")) {
                res.setStatus(1);
                user.setValidate(res);
                JSONObject jso = ss.getJSONObject("entity");
                user.setUserCode(jso.getString("userCode"));
                user.setUserName(jso.getString("userName"));
                user.setRealName(jso.getString("realName"));
                user.setBearerToken(jso.getString("bearerToken"));
                user.setRongcloudToken(jso.getString("rongcloudToken"));
            } else if (user.getValidate() == null) {
                res.setStatus(-1);
                res.setMessage("用户信息错误");
                user.setValidate(res);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including an IOException from read, so the caller must not
            // reuse the stream afterwards.
            is.close();
        }
        return user;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }
}
