/*
 * Holds counts of pending items, with a parse method that decodes a whole stream as UTF-8 JSON.
 * parse fills only notice and workFlow, from the "NeedTodo" object. The three docExchange counts
 * stay at their default of 0 unless set through their setters.
 */
package com.velvovel.lssypt.bean;

import android.util.Log;

import cc.welnoro.moa.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办事宜数量
 */
public class TodoNumTip implements Serializable {

    private int notice; // 待阅事宜
    private int workFlow; // 待办事宜
    private int docExchangeOpenDoc;//公开进场
    private int docExchangeNotice;//公开进场通知
    private int docExchangeTask;//公开进场批示

    /**
     * The charset name passed to new String in parse. The bytes are decoded once, after the whole
     * stream is read.
     */
    public static final String UTF8 = "UTF-8";
    // xml节点
    public static final String NODE_ROOT = "Welnoro";

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getWorkFlow() {
        return workFlow;
    }

    public void setWorkFlow(int workFlow) {
        this.workFlow = workFlow;
    }

    public int getDocExchangeOpenDoc() {
        return docExchangeOpenDoc;
    }

    public void setDocExchangeOpenDoc(int docExchangeOpenDoc) {
        this.docExchangeOpenDoc = docExchangeOpenDoc;
    }

    public int getDocExchangeNotice() {
        return docExchangeNotice;
    }

    public void setDocExchangeNotice(int docExchangeNotice) {
        this.docExchangeNotice = docExchangeNotice;
    }

    public int getDocExchangeTask() {
        return docExchangeTask;
    }

    public void setDocExchangeTask(int docExchangeTask) {
        this.docExchangeTask = docExchangeTask;
    }


    /**
     * Does not close the stream, so closing it is left to the caller. An IOException from read
     * propagates before any parsing starts.
     */
    public static TodoNumTip parse(InputStream is) throws IOException, AppException {
        TodoNumTip termTip = new TodoNumTip();

        byte[] data = new byte[1024];
        int len = 0;
        StringBuffer sb = new StringBuffer();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = is.read(data)) != -1) {
            // Chunks are collected as bytes and decoded once as UTF-8 after the stream ends.
            bos.write(data, 0, len);
        }
        sb.append(new String(bos.toByteArray(), UTF8));

        String str = sb.toString();
        // Logs the full response text at info level under a fixed tag before parsing.
        Log.i("com.welnoro.jcxy", sb.toString());

        try {
            JSONObject jso = new JSONObject(str);
            // NeedTodo is read with getString and parsed again, which accepts either a nested
            // object or a string holding JSON, since getString turns an object into its text.
            JSONObject tempJson = new JSONObject(jso.getString("NeedTodo"));
            termTip.setNotice(tempJson.getInt("Notice"));
            termTip.setWorkFlow(tempJson.getInt("WorkFlow"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return termTip;
    }
}
