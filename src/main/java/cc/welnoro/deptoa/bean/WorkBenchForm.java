/*
 * Reads one Welnoro XML reply into a single workbench form by walking the pull-parser events once.
 * Text elements fill the form's scalar fields. UserTask, OutgoingTransition and Button elements
 * each build a nested object between their start and end tags. Three local cursors hold the object
 * being filled: a start tag opens a cursor, and the matching end tag hands the object to the form
 * and clears the cursor. While a cursor is open, any unmatched child tag is routed to it ahead of
 * the later branches, so element nesting decides where each value lands.
 */
package cc.welnoro.deptoa.bean;

import android.util.Xml;

import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Form detail for one workbench item, built by parse from a Welnoro XML reply. The lists and
 * userTask start non-null so callers can iterate or read them even when the reply has no matching
 * elements.
 */
public class WorkBenchForm extends Entity {
	private String content;
	private String pdfUrl;
	private String workflowRemarkList;
	/**
	 * parse appends one entry here for each closed OutgoingTransition element, in document order;
	 * the setter replaces the whole list that parse appends to.
	 */
	private List<OutgoingTransition> outgoingTransition = new ArrayList<WorkBenchForm.OutgoingTransition>();
	/**
	 * Stays this empty instance, with null fields, unless a UserTask element closes during parse.
	 */
	private UserTask userTask = new UserTask();
	/**
	 * Holds Remark texts in document order; it is exposed through getTmpRemark and setTmpRemark
	 * rather than under the field's own name.
	 */
	private List<String> remark = new ArrayList<String>();
	private List<FormButton> formButton = new ArrayList<WorkBenchForm.FormButton>();
	private String approvalMsg;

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

	public String getWorkflowRemarkList() {
		return workflowRemarkList;
	}

	public void setWorkflowRemarkList(String workflowRemarkList) {
		this.workflowRemarkList = workflowRemarkList;
	}

	public List<OutgoingTransition> getOutgoingTransition() {
		return outgoingTransition;
	}

	public void setOutgoingTransition(List<OutgoingTransition> outgoingTransition) {
		this.outgoingTransition = outgoingTransition;
	}

	public UserTask getUserTask() {
		return userTask;
	}

	public void setUserTask(UserTask userTask) {
		this.userTask = userTask;
	}

	public List<String> getTmpRemark() {
		return remark;
	}

	public void setTmpRemark(List<String> remark) {
		this.remark = remark;
	}

	public List<FormButton> getFormButton() {
		return formButton;
	}

	public void setFormButton(List<FormButton> formButton) {
		this.formButton = formButton;
	}

	public String getApprovalMsg() {
		return approvalMsg;
	}

	public void setApprovalMsg(String approvalMsg) {
		this.approvalMsg = approvalMsg;
	}

	/**
	 * Returns null when no Welnoro start tag appears, since every other element is ignored until
	 * one has been seen. The stream is always closed, even on failure. Parser errors are rethrown
	 * as AppException.xml.
	 */
	public static WorkBenchForm parse(InputStream inputStream) throws IOException, AppException {
		// The three cursors below are null outside their container elements, and the form itself
		// stays null until the Welnoro start tag.
		WorkBenchForm workbenchform = null;
		OutgoingTransition outgoingTransition = null;
		UserTask userTask = null;
		FormButton formButton = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// For events such as START_DOCUMENT or TEXT the name is null, but tag is only
				// dereferenced in the START_TAG and END_TAG cases.
				String tag = xmlParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// A second Welnoro element starts a new form and drops everything read so far.
					if (tag.equalsIgnoreCase("Welnoro")) {
						workbenchform = new WorkBenchForm();
					} else if (workbenchform != null) {
						if (tag.equalsIgnoreCase("ContentForm")) {
							// nextText leaves the parser on this element's END_TAG, so the loop's
							// next() steps past it. Only container end tags ever reach the END_TAG
							// case below.
							workbenchform.setContent(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("PdfUrl")) {
							workbenchform.setPdfUrl(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("WorkflowRemarkList")) {
							workbenchform.setWorkflowRemarkList(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("WorkBenchID")) {
							// id is not declared in this class; it is inherited from Entity and
							// written directly.
							workbenchform.id = StringUtils.toInt(xmlParser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("ApprovalMsg")) {
							workbenchform.setApprovalMsg(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("UserTask")) {
							// The form-level tags tested above still match inside a UserTask
							// element, because they are checked first.
							userTask = new UserTask();
						} else if (userTask != null) {
							if (tag.equalsIgnoreCase("TaskDefKey")) {
								userTask.taskDefKey = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("TaskName")) {
								userTask.taskName = xmlParser.nextText();
							}
						} else if (tag.equalsIgnoreCase("OutgoingTransition")) {
							outgoingTransition = new OutgoingTransition();
						} else if (outgoingTransition != null) {
							if (tag.equalsIgnoreCase("ID")) {
								outgoingTransition.id = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("Name")) {
								outgoingTransition.name = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("IsSelected")) {
								// isSelected, the user counts and the other flags keep the raw
								// element text, with no conversion.
								outgoingTransition.isSelected = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("RouterType")) {
								outgoingTransition.routerType = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("TaskDefKey")) {
								outgoingTransition.taskDefKey = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("TaskName")) {
								outgoingTransition.taskName = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("SelectOther")) {
								outgoingTransition.selectOther = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("SelectAll")) {
								outgoingTransition.selectAll = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("UserNames")) {
								// The plural UserNames and RealNames elements each feed a singular
								// field as one unsplit string.
								outgoingTransition.userName = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("RealNames")) {
								outgoingTransition.realName = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("MinUserNum")) {
								outgoingTransition.minUserNum = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("MaxUserNum")) {
								outgoingTransition.maxUserNum = xmlParser.nextText();
							}
						} else if (tag.equalsIgnoreCase("Remark")) {
							// Each Remark appends a new entry, so repeated elements are all kept
							// in order. An empty element adds an empty string, since nextText
							// returns "" for it.
							workbenchform.getTmpRemark().add(xmlParser.nextText());
						} else if (tag.equalsIgnoreCase("Button")) {
							formButton = new FormButton();
						} else if (formButton != null) {
							if (tag.equalsIgnoreCase("ID")) {
								formButton.id = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("Text")) {
								formButton.text = xmlParser.nextText();
							} else if (tag.equalsIgnoreCase("Action")) {
								formButton.action = xmlParser.nextText();
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Requiring both to be non-null makes a stray end tag harmless when its start
					// was never seen or came before the Welnoro tag.
					if (tag.equalsIgnoreCase("OutgoingTransition") && workbenchform != null && outgoingTransition != null) {
						workbenchform.getOutgoingTransition().add(outgoingTransition);
						// Clearing the cursor lets the Remark and Button branches above match
						// again.
						outgoingTransition = null;
					} else if (tag.equalsIgnoreCase("UserTask") && workbenchform != null && userTask != null) {
						// Each closed UserTask replaces the one set before it, including the empty
						// default.
						workbenchform.setUserTask(userTask);
						userTask = null;
					} else if (tag.equalsIgnoreCase("Button") && workbenchform != null && formButton != null) {
						workbenchform.getFormButton().add(formButton);
						formButton = null;
					}
					break;
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return workbenchform;
	}

	/**
	 * Holds one outgoing transition. All of its fields are public raw strings that parse assigns
	 * directly.
	 */
	public static class OutgoingTransition implements Serializable {
		public String id;
		public String name;
		public String isSelected;
		public String routerType;
		public String taskDefKey;
		public String taskName;
		public String selectOther;
		public String selectAll;
		public String userName;
		public String realName;
		public String minUserNum;
		public String maxUserNum;
	}

	/**
	 * Holds the current task's key and name; both stay null if the reply omits them.
	 */
	public static class UserTask implements Serializable {
		public String taskDefKey;
		public String taskName;
	}

	/**
	 * Holds one form button as raw id, text and action strings.
	 */
	public static class FormButton implements Serializable {
		public String id;
		public String text;
		public String action;
	}

}
