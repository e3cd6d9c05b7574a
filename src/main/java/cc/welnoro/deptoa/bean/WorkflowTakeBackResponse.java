/*
 * Reads the reply to a workflow take-back request. parse starts a response at the Welnoro start
 * tag, then copies Status, Message, TakeBackStatus and the three SMS notice fields from matching
 * elements until the document ends. Only Status is converted to an int; the other fields keep
 * their raw text.
 */
package cc.welnoro.deptoa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Result of a workflow take-back request, parsed from a Welnoro XML reply.
 */
public class WorkflowTakeBackResponse extends Entity {

    /**
     * 解析Xml Key
     */
    private static final String NODE_START = "Welnoro";

    private static final long serialVersionUID = -3447843312335981856L;

    /**
     * Holds the value of the Status element and stays 0 when the reply has none.
     */
    private int status;
    private String message;
    private String takeBackStatus;
    private String smsNoticeUser;
    private String smsNoticeMobile;
    private String smsNoticeContent;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTakeBackStatus() {
        return takeBackStatus;
    }

    public void setTakeBackStatus(String takeBackStatus) {
        this.takeBackStatus = takeBackStatus;
    }

    public String getSmsNoticeUser() {
        return smsNoticeUser;
    }

    public void setSmsNoticeUser(String smsNoticeUser) {
        this.smsNoticeUser = smsNoticeUser;
    }

    public String getSmsNoticeMobile() {
        return smsNoticeMobile;
    }

    public void setSmsNoticeMobile(String smsNoticeMobile) {
        this.smsNoticeMobile = smsNoticeMobile;
    }

    public String getSmsNoticeContent() {
        return smsNoticeContent;
    }

    public void setSmsNoticeContent(String smsNoticeContent) {
        this.smsNoticeContent = smsNoticeContent;
    }

    /**
     * Returns null if the reply has no Welnoro element. The stream is always closed afterwards. A
     * second Welnoro start tag discards fields read so far.
     */
    public static WorkflowTakeBackResponse parse(InputStream inputStream) throws IOException, AppException {

        WorkflowTakeBackResponse rsp = null;
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(inputStream, "UTF-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = xmlParser.getName();
                switch (evtType) {
                case XmlPullParser.START_TAG:
                    // The break leaves the switch, so the Welnoro tag itself is never matched
                    // against the field names below.
                    if (tag.equalsIgnoreCase(NODE_START)) {
                        rsp = new WorkflowTakeBackResponse();
                        break;
                    }
                    // Any tags that come before the Welnoro start are skipped.
                    if (rsp == null)
                        break;

                    // Matching ignores nesting depth, so a Status tag anywhere below the root sets
                    // the field. A repeated tag overwrites the earlier value.
                    if ("Status".equalsIgnoreCase(tag)) {
                        rsp.status = StringUtils.toInt(xmlParser.nextText(), 0);
                    } else if ("Message".equalsIgnoreCase(tag)) {
                        rsp.message = xmlParser.nextText();
                    } else if ("TakeBackStatus".equalsIgnoreCase(tag)) {
                        rsp.takeBackStatus = xmlParser.nextText();
                    } else if ("SmsNoticeUser".equalsIgnoreCase(tag)) {
                        rsp.smsNoticeUser = xmlParser.nextText();
                    } else if ("SmsNoticeMobile".equalsIgnoreCase(tag)) {
                        rsp.smsNoticeMobile = xmlParser.nextText();
                    } else if ("SmsNoticeContent".equalsIgnoreCase(tag)) {
                        rsp.smsNoticeContent = xmlParser.nextText();
                    }
                    break;

                // None of the fields has child elements, so end tags need no handling. nextText
                // has already moved the parser onto each field's end tag.
                case XmlPullParser.END_TAG:
                    break;
                }
                evtType = xmlParser.next();
            }
        }

        catch (XmlPullParserException e) {
            throw AppException.xml(e);
        } finally {
            inputStream.close();
        }
        return rsp;
    }

}
