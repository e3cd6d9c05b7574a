/*
 * Turns a Welnoro list reply into one page of WorkBench rows, together with its catalog, page size
 * and total count. parse creates the result before reading anything, so it never returns null.
 * Each DataRow start tag opens a WorkBench cursor, and the row's child tags fill it through
 * setters. The DataRow end tag appends the row and clears the cursor. Tags are matched by name
 * alone, case-insensitively, without tracking depth.
 */
package cc.welnoro.deptoa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One page of workbench rows parsed from a Welnoro XML reply. Fields left unset by the reply stay 0
 * or empty.
 */
public class WorkBenchList extends Entity {

    /**
     * String catalog keys; parse neither reads nor writes them.
     */
    public final static String CATALOG_WDZB = "MyDoc";
    public final static String CATALOG_YBJD = "EndDoc";
    public final static String CATALOG_WDDB = "Todo"; // 我的待办
    public final static String CATALOG_WDYB = "HadTodo"; // 我的已办
    public final static String CATALOG_BDBD = "BeEntrustDoc"; // 被代办的

    /**
     * The total reported by the Count element, which does not depend on how many rows were
     * actually parsed into workbenchlist.
     */
    private int workbenchCount;
    private List<WorkBench> workbenchlist = new ArrayList<WorkBench>();

    public int getCatalog() {
        return catalog;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getWorkBenchCount() {
        return workbenchCount;
    }

    public List<WorkBench> getWorkBenchlist() {
        return workbenchlist;
    }

    /**
     * Only parse fills these, from the Catalog and PageSize elements, since no setters exist.
     */
    private int catalog;
    private int pageSize;

    /**
     * 解析下列形式的xml数据
     * 
     * <Welnoro><Catalog>0</Catalog><PageSize>0</PageSize><Count>0</Count>
     * <DataRow><ID>1</ID><Subject></Subject><Number></Number>
     * <CurrentTaskName></CurrentTaskName><CREATE_TIME_></CREATE_TIME_>
     * <ProcDefID></ProcDefID><ProcInstID></ProcInstID>
     * <EntrustUser></EntrustUser> <PdfUrl></PdfUrl>
     * </DataRow>
     */
    public static WorkBenchList parse(InputStream inputStream) throws IOException, AppException {
        // No Welnoro root is required here. A reply without one still yields an empty list with
        // zero counts.
        WorkBenchList workbenchlist = new WorkBenchList();
        WorkBench workbench = null;
        XmlPullParser xmlParser = Xml.newPullParser();

        try {
            xmlParser.setInput(inputStream, "UTF-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = xmlParser.getName();
                switch (evtType) {
                case XmlPullParser.START_TAG:
                    // These three tags are tested before the row branch, so a Catalog, PageSize or
                    // Count nested inside a DataRow updates the list, not the row.
                    if (tag.equalsIgnoreCase("Catalog")) {
                        workbenchlist.catalog = StringUtils.toInt(xmlParser.nextText(), 0);
                    } else if (tag.equalsIgnoreCase("PageSize")) {
                        workbenchlist.pageSize = StringUtils.toInt(xmlParser.nextText(), 0);
                    } else if (tag.equalsIgnoreCase("Count")) {
                        workbenchlist.workbenchCount = StringUtils.toInt(xmlParser.nextText(), 0);
                    } else if (tag.equalsIgnoreCase("DataRow")) {
                        workbench = new WorkBench();
                    } else if (workbench != null) {
                        if (tag.equalsIgnoreCase("ID")) {
                            workbench.id = StringUtils.toInt(xmlParser.nextText(), 0);
                        } else if (tag.equalsIgnoreCase("Number")) {
                            String temp = xmlParser.nextText();
                            workbench.setNumber(temp);
                        } else if (tag.equalsIgnoreCase("Subject") || tag.equalsIgnoreCase("Name")) {
                            // nextText returns "" for an empty element, so temp is never null and
                            // the equals call below cannot fail.
                            String temp = xmlParser.nextText();
                            /* 服务器以字符串"null"表示空标题 */
                            if (temp.equals("null")) {
                                temp = "";
                            }
                            workbench.setTitle(temp);
                        } else if (tag.equalsIgnoreCase("CurrentTaskName")) {
                            workbench.setStatus(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("CREATE_TIME_")) {
                            workbench.setDate(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("AddTime")) {
                            workbench.setAddTime(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("ProcDefIDName")) {
                            workbench.setProcDefIDName(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("ContentForm")) {
                            workbench.setContent(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("ProcDefID") || tag.equalsIgnoreCase("PROC_DEF_ID_")) {
                            workbench.setProcDefID(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("ProcInstID") || tag.equalsIgnoreCase("PROC_INST_ID_")) {
                            workbench.setProcInstID(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("CurrentTaskUserName")) {
                            workbench.setCurrentTaskUserName(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("EntrustUser")) {
                            workbench.setEntrustUser(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("PdfUrl")) {
                            workbench.setPdfUrl(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("TaskType")) {
                            workbench.setTaskType(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("TaskTypeName")) {
                            workbench.setTaskTypeName(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("Priority")) {
                            workbench.setPriority(xmlParser.nextText());
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // A row is added only when its DataRow end tag arrives, so a row whose end tag
                    // never comes is not added.
                    if (tag.equalsIgnoreCase("DataRow") && workbench != null) {
                        workbenchlist.getWorkBenchlist().add(workbench);
                        workbench = null;
                    }
                    break;
                }
                evtType = xmlParser.next();
            }
        }

        catch (XmlPullParserException e) {
            // The stack trace goes to standard error before the exception is wrapped and rethrown.
            e.printStackTrace();
            throw AppException.xml(e);
        } finally {
            // The stream is closed on every path, including the rethrow above.
            inputStream.close();
        }
        return workbenchlist;
    }

}
