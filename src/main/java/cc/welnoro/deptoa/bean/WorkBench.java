/*
 * Maps an XML response onto a WorkBench record describing a workflow item: identifiers, process
 * definition and instance ids, status, dates, users, content and a PDF link. parse scans
 * pull-parser events, opens the record at one named start tag and then routes each recognised tag
 * to a setter, keeping every value as a string except the numeric id. Tag names match ignoring
 * case, alternative spellings map onto the two process id fields, and end tags are ignored, so the
 * record has no closing boundary.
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
 * 工作台实体类
 * 
 */
@SuppressWarnings("serial")
public class WorkBench extends Entity {

	/**
	 * parse starts a record at the Welnoro tag, not at this one.
	 */
	public final static String NODE_START = "DataRow";
	/**
	 * Compared with equalsIgnoreCase in parse, so "Id" or "id" also matches this constant.
	 */
	public final static String NODE_ID = "ID";
	public final static String NODE_NUMBER = "Number";
	public final static String NODE_TITLE = "Subject";
	public final static String NODE_STATUS = "CurrentTaskName";
	/**
	 * The date text is stored as received, with no date parsing.
	 */
	public final static String NODE_DATE = "CREATE_TIME_";
	public final static String NODE_ADDTIME = "AddTime";
	public final static String NODE_PROCDEF = "ProcDefIDName";
	public final static String NODE_CONTENT = "ContentForm";
	/**
	 * parse also accepts PROC_DEF_ID_ and WF_ProcDefID for this field, and likewise PROC_INST_ID_
	 * and WF_ProcInstID for ProcInstID.
	 */
	public final static String NODE_PROCDEFID = "ProcDefID";
	public final static String NODE_PROCINSTID = "ProcInstID";
	public final static String NODE_TASKUSERNAME = "CurrentTaskUserName";
	public final static String NODE_ENTRUSTUSER = "EntrustUser";
	public final static String NODE_PDFURL = "PdfUrl";
	public final static String NODE_PRIORITY = "Priority";
	public final static String NODE_WORKFLOWREMARKLISTL = "WorkflowRemarkList";
	public final static String NODE_TASKTYPE = "TaskType";
	public final static String NODE_TASKTYPENAME= "TaskTypeName";
	
	/**
	 * String codes distinct from the tag names above; parse does not compare tags against them.
	 */
	public final static String WORKBENCHTYPE_WDGZ = "Favorite";
	public final static String WORKBENCHTYPE_WDDB = "Todo";
	public final static String WORKBENCHTYPE_WDZB = "MyDoc";
	public final static String WORKBENCHTYPE_BDBD = "BeEntrustDoc";
	public final static String WORKBENCHTYPE_WDYB = "HadTodo";
	public final static String WORKBENCHTYPE_YBJD = "EndDoc";

	/**
	 * Parsed fields hold element text verbatim; nextText returns an empty string for an empty
	 * element, so <Subject/> gives "" while a missing tag leaves null.
	 */
	private String title;
	private String number;
	private String procDefID;
	private String procInstID;
	private String status;	
	private String procDefIDName;
	private String date;
	private String addTime;
	private String currentTaskUserName;
	private String entrustUser;
	private String content;
	private String pdfUrl;
	private String priority;
	private String workflowRemarkList;
	private String taskType;
	private String taskTypeName;
	/**
	 * Not filled by parse, so it is false on each new record and changes only through
	 * setCheckedStatus.
	 */
	private boolean checkedStatus;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public String getProcDefID() {
		return procDefID;
	}
	
	public void setProcDefID(String procDefID) {
		this.procDefID = procDefID;
	}
	
	public String getProcInstID() {
		return procInstID;
	}
	
	public void setProcInstID(String procInstID) {
		this.procInstID = procInstID;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getProcDefIDName() {
		return procDefIDName;
	}
	
	public void setProcDefIDName(String procDefIDName) {
		this.procDefIDName = procDefIDName;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getAddTime() {
		return addTime;
	}
	
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	public String getCurrentTaskUserName() {
		return currentTaskUserName;
	}
	
	public void setCurrentTaskUserName(String currentTaskUserName) {
		this.currentTaskUserName = currentTaskUserName;
	}
	
	public String getEntrustUser() {
		return entrustUser;
	}
	
	public void setEntrustUser(String entrustUser) {
		this.entrustUser = entrustUser;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getPdfUrl() {
		return pdfUrl;
	}
	
	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}
	
	public String getPriority() {
		return priority;
	}
	
	public void setPriority(String priority) {
		this.priority = priority;
	}
	
	public String getWorkflowRemarkList() {
		return workflowRemarkList;
	}
	
	public void setWorkflowRemarkList(String workflowRemarkList) {
		this.workflowRemarkList = workflowRemarkList;
	}
	
	public String getTaskType() {
		return taskType;
	}
	
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	
	public String getTaskTypeName() {
		return taskTypeName;
	}

	public void setTaskTypeName(String taskTypeName) {
		this.taskTypeName = taskTypeName;
	}
	
	public void setCheckedStatus(boolean checkedStatus) {
		this.checkedStatus = checkedStatus;
	}
	
	public boolean isCheckedStatus() {
		return checkedStatus;
	}

	/**
	 * Builds a single WorkBench from the document and always closes the stream. Returns null when
	 * no Welnoro element appears. Fields are overwritten by every matching tag, so when several
	 * rows are present, each field keeps the last value seen.
	 */
	public static WorkBench parse(InputStream inputStream) throws IOException,
			AppException {
		// Null until the opening tag is seen; any field tag before that is skipped.
		WorkBench workbench = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, but only the tag cases read it.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// A second Welnoro tag starts a fresh object and discards the fields read so
					// far.
					if (tag.equalsIgnoreCase("Welnoro")) {
						workbench = new WorkBench();
					} else if (workbench != null) {
						if (tag.equalsIgnoreCase(NODE_ID)) {
							// The id is the one numeric field, converted with 0 as toInt's
							// fallback. nextText leaves the parser on the field's end tag, and an
							// element holding child elements makes it throw, which surfaces as an
							// AppException.
							workbench.id = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase(NODE_NUMBER)) {
							workbench.setNumber(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_TITLE)) {
							workbench.setTitle(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_STATUS)) {
							workbench.setStatus(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_DATE)) {
							workbench.setDate(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_ADDTIME)) {
							workbench.setAddTime(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PROCDEF)) {
							workbench.setProcDefIDName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_CONTENT)) {
							workbench.setContent(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PROCDEFID) || tag.equalsIgnoreCase("PROC_DEF_ID_") || tag.equalsIgnoreCase("WF_ProcDefID")) {
							workbench.setProcDefID(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PROCINSTID) || tag.equalsIgnoreCase("PROC_INST_ID_") || tag.equalsIgnoreCase("WF_ProcInstID")) {
							workbench.setProcInstID(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_TASKUSERNAME)) {
							workbench.setCurrentTaskUserName(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_ENTRUSTUSER)) {
							workbench.setEntrustUser(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PDFURL)) {
							workbench.setPdfUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_PRIORITY)) {
							workbench.setPriority(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_WORKFLOWREMARKLISTL)) {
							workbench.setWorkflowRemarkList(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_TASKTYPE)) {
							workbench.setTaskType(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase(NODE_TASKTYPENAME)) {
							workbench.setTaskTypeName(xmlParser.nextText());
						}
					}
					break;
				// Nothing closes the record here, so tags after the opening element's end still
				// write into the current object.
				case XmlPullParser.END_TAG:
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Only parser errors are wrapped; an IOException from the stream reaches the caller
			// unchanged after the finally block closes it.
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return workbench;
	}
}
