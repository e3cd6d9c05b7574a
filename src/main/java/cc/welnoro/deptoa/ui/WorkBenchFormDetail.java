/*
 * Shows the next-step routing screen for a workflow task and submits the chosen route, its
 * participants and a remark. onCreate reads a WorkBenchForm and a parameter map from the launching
 * Intent. createTaskForm then builds the whole form in code: one selector per outgoing transition
 * in llOgt, one participant panel per transition in llOgts, and a remark box fed by a spinner. The
 * "更多+" links open a user picker whose answer comes back through onActivityResult, which adds
 * checkboxes to the panel found by a numeric view id. The submit listener walks these same view
 * trees, checks participant counts, adds the WF_ keys to the shared params map and posts it on a
 * background thread.
 */
package cc.welnoro.deptoa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.welnoro.deptoa.DeptAppContext;
import cc.welnoro.deptoa.bean.WorkBenchForm;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.bean.UserList;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkBenchFormDetail extends BaseActivity {
	// 数据加载状态标识常量
	private static final int DATA_LOAD_ING = 0x001;
	/**
	 * Passed to headButtonSwitch; together with DATA_LOAD_ING these pick which of the scroll area,
	 * progress bar, refresh icon and footer are shown.
	 */
	private static final int DATA_LOAD_COMPLETE = 0x002;
	private static final int DATA_LOAD_FAIL = 0x003;

	/**
	 * Task form taken from the Intent extra "WorkBench"; its outgoing transitions, preset remarks
	 * and form buttons drive everything createTaskForm builds.
	 */
	private WorkBenchForm workbench;

	private ImageView mRefresh, mBack;
	private Handler mHandler;
	private ProgressBar mProgressbar;
	private ScrollView mScrollView;
	/**
	 * llOgt holds the route selectors (CheckBoxes and at most one RadioGroup) and llOgts holds one
	 * participant panel per transition; the submit listener reads both trees.
	 */
	private LinearLayout mFooter,mLinearLayout,llOgt,llOgts;
	private RadioButton mSubmit;
	private TextView mApprovalMsg;

	/**
	 * Set in onCreate before any view is built; the submit thread calls workflowSaveDocument on
	 * it.
	 */
	private static DeptAppContext appContext;// 全局Context
	/**
	 * Parameter map from the Intent extra "Params"; submit adds the WF_ entries to this same map
	 * and sends all of it, so the caller's own keys go along.
	 */
	HashMap<String, Object> params;
	/**
	 * Single RadioGroup shared by every routerType 2 transition, so only one of those routes can
	 * be checked; created lazily in createTaskForm.
	 */
	private RadioGroup rg ;
	private String[] users;
	/**
	 * Next view id for a participant container. Each panel's container gets the current value and
	 * its hidden user-name TextView gets that value plus 9999, e.g. first panel: container 10000,
	 * TextView 19999, then the counter moves to 10001. The counter is never reset, so a refresh
	 * hands out new ids.
	 */
	private int llID = 10000;
	/**
	 * Remark box, recreated on every build; its text is sent as WF_Remark.
	 */
	private EditText etTrk;
	private InputMethodManager imm;
	/**
	 * Records which kind of route is active: true while checkbox routes are in use, false after a
	 * radio route was picked. The listeners in createTaskForm flip it so radio routes and
	 * routerType 3 checkbox routes exclude each other.
	 */
	private boolean isCheckBoxEnable = true;

	/**
	 * Validates the selection and submits it. First it collects the tags (username$taskDefKey) of
	 * every checked participant CheckBox in visible panels; then it walks the route selectors,
	 * building comma-led id lists and checking participant counts for each chosen node.
	 */
	private View.OnClickListener submitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String errorStr = "没有指定任务处理人";
			ArrayList<String> userList = new ArrayList<String>();
			boolean breakFlag = false;
			// Hidden panels belong to routes not chosen, so their checked users are skipped.
			// Inside a panel only LinearLayout children are searched (preset list and picker
			// container); the RelativeLayout title bar is not.
			for (int i = 0; i < llOgts.getChildCount(); i++) {
				LinearLayout ll = (LinearLayout) llOgts.getChildAt(i);
				if (ll.getVisibility() == View.VISIBLE) {
					for (int k = 0; k < ll.getChildCount(); k++) {
						if (ll.getChildAt(k) instanceof LinearLayout) {
							LinearLayout ll1 = (LinearLayout) ll.getChildAt(k);
							for (int j = 0; j < ll1.getChildCount(); j++) {
								if (ll1.getChildAt(j) instanceof CheckBox) {
									CheckBox cb = (CheckBox) ll1.getChildAt(j);
									if (cb.isChecked()) {
										userList.add(cb.getTag().toString());
									}
								}
							}
						}
					}

				}
			}
			// Each chosen route adds a leading comma plus its value, e.g. ",f1,f2"; that is why
			// both go through subStringByStart with 1 before sending.
			String flowIDs = "";
			String nodeIDs = "";
			for (int i = 0; i < llOgt.getChildCount(); i++) {
					// A RadioGroup child holds the routerType 2 routes; a direct CheckBox child is
					// a routerType 1 or 3 route. Each selector carries its OutgoingTransition as
					// tag.
					if (llOgt.getChildAt(i) instanceof RadioGroup){
						RadioGroup rg = (RadioGroup) llOgt.getChildAt(i);
						for(int j=0;j<rg.getChildCount();j++){
							RadioButton rb = (RadioButton)rg.getChildAt(j);
							if(rb.isChecked()){
								WorkBenchForm.OutgoingTransition ogt = (WorkBenchForm.OutgoingTransition) rb.getTag();
								flowIDs += "," + ogt.id;
								nodeIDs += "," + ogt.taskDefKey;
								// Counts are enforced only for nodes that came with a user list.
								if (ogt.userName != null) {
									int tempCount = 0;
									for (int k = 0; k < userList.size(); k++) {
										// Counts collected tags ending in "$" plus this node key.
										// Example: tags zhang$t2 and
										// li$t3 with taskDefKey t2 give tempCount 1; with
										// maxUserNum 2 and minUserNum 1 the node passes.
										if (userList.get(k).toString().endsWith("$" + ogt.taskDefKey)) {
											tempCount++;
										}
									}
									if (tempCount > StringUtils.toInt(ogt.maxUserNum)) {
										errorStr = "环节(" + ogt.taskName + ")超出最大可选参与人数!";
										breakFlag = true;
										// Leaves only the radio-button loop; breakFlag then ends
										// the outer loop below.
										break;
									}
									if (tempCount < StringUtils.toInt(ogt.minUserNum)) {
										errorStr = "环节(" + ogt.taskName + ")少于最小参与人数!";
										breakFlag = true;
										break;
									}
								}
							}
						}
					} else if (llOgt.getChildAt(i) instanceof CheckBox){
							CheckBox cb = (CheckBox) llOgt.getChildAt(i);
							if (cb.isChecked()){
								WorkBenchForm.OutgoingTransition ogt = (WorkBenchForm.OutgoingTransition) cb.getTag();
								flowIDs += "," + ogt.id;
								nodeIDs += "," + ogt.taskDefKey;
								if (ogt.userName != null) {
									int tempCount = 0;
									for (int k = 0; k < userList.size(); k++) {
										if (userList.get(k).toString().endsWith("$" + ogt.taskDefKey)) {
											tempCount++;
										}
									}
									if (tempCount > StringUtils.toInt(ogt.maxUserNum)) {
										errorStr = "环节(" + ogt.taskName + ")超出最大可选参与人数!";
										breakFlag = true;
										// Here break ends the outer loop directly, since no inner
										// loop encloses it.
										break;
									}
									if (tempCount < StringUtils.toInt(ogt.minUserNum)) {
										errorStr = "环节(" + ogt.taskName + ")少于最小参与人数!";
										breakFlag = true;
										break;
									}
								}
							}
					}
				// Stops at the first failing node so errorStr names that node.
				if(breakFlag){
					break;
				}
			}
			// No route chosen at all; this message replaces any count error set above.
			if("".equals(flowIDs)){
				errorStr = "请选择后续环节";
				breakFlag= true;
            }
			if(!breakFlag) {
				params.put("WF_NextFlowId", StringUtils.subStringByStart(flowIDs, 1));
				params.put("WF_NextNodeId", StringUtils.subStringByStart(nodeIDs, 1));
				// Every collected participant, from all visible panels, is sent as one comma list
				// of username$taskDefKey tags.
				String userStr = "";
				for (int j = 0; j < userList.size(); j++) {
					userStr = userStr + "," + userList.get(j).toString();
				}
				params.put("WF_NextUserList", StringUtils.subStringByStart(userStr.toString(), 1));
				params.put("WF_Action", "GoToNextNode");
				params.put("WF_Remark", etTrk.getText().toString());
				// Created on the UI thread during the click, so handleMessage runs there and may
				// show toasts and finish the activity.
				final Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// A non-negative status counts as success: show the server message, report
						// RESULT_OK to the caller and close. -1 carries an AppException to show;
						// any other negative status does nothing.
						if (msg.what >= 0) {
							Result res = (Result) msg.obj;
							UIHelper.ToastMessage(WorkBenchFormDetail.this, res.getMessage());
							setResult(RESULT_OK);
							finish();
						} else if (msg.what == -1 && msg.obj instanceof AppException) {
							((AppException) msg.obj).makeToast(WorkBenchFormDetail.this);
						}
					}
				};
				// The save call runs off the UI thread; its outcome returns only through the
				// Handler message.
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						try {
							Result res = appContext.workflowSaveDocument(params);
							// The server status becomes msg.what, which selects the Handler
							// branch.
							msg.what = (res != null) ? res.getStatus() : -1;
							msg.obj = (res != null) ? res : 0;
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						}
						mHandler.sendMessage(msg);
					}
				}.start();
			}else{
				UIHelper.ToastMessage(WorkBenchFormDetail.this, errorStr);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workbench_form_detail);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		appContext = (DeptAppContext) getApplication();
		// initView must run first: createTaskForm reads workbench and the view fields it assigns.
		initView();
		createTaskForm();
	}

	private void initView() {
		// createTaskForm dereferences this without a null check, so the caller must supply the
		// extra.
		workbench = (WorkBenchForm) getIntent().getSerializableExtra("WorkBench");
		params = (HashMap<String, Object>) getIntent().getSerializableExtra("Params");
		mBack = (ImageView) findViewById(R.id.workbench_form_detail_back);
		mRefresh = (ImageView) findViewById(R.id.workbench_form_detail_refresh);
		mProgressbar = (ProgressBar) findViewById(R.id.workbench_form_detail_head_progress);
		mScrollView = (ScrollView) findViewById(R.id.workbench_form_detail_scrollview);
		mFooter = (LinearLayout) findViewById(R.id.workbench_form_detail_footer);
		mSubmit = (RadioButton) findViewById(R.id.workbench_detail_footbar_submit);
		mApprovalMsg = (TextView) findViewById(R.id.workbench_form_approvalmsg);
		mLinearLayout = (LinearLayout) findViewById(R.id.workbench_form_linearlayout);
		mBack.setOnClickListener(UIHelper.finish(this));
		mRefresh.setOnClickListener(refreshClickListener);
		mSubmit.setOnClickListener(submitOnClickListener);
	}

	/**
	 * Refresh rebuilds the form from the same workbench object; nothing is fetched again.
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			createTaskForm();
		}
	};

	/**
	 * Builds the form from workbench in code. Everything runs synchronously on the UI thread, so
	 * the loading state set first is replaced by the complete state at the end of this same call.
	 * Earlier content is removed first, so every rebuild starts from an empty layout.
	 */
	private void createTaskForm() {
		headButtonSwitch(DATA_LOAD_ING);
		mApprovalMsg.setPadding(10, 0, 0, 0);
		mApprovalMsg.setText(workbench.getApprovalMsg() + "(当前节点：" + workbench.getUserTask().taskName + ")：");
		mLinearLayout.removeAllViews();
		// the old radio group was removed with the views above
		rg = null;
		LinearLayout ll;
		ll = new LinearLayout(this);
		ll.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(0, 10, 0, 0);
		TextView tv = new TextView(this);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setText("请选择后继节点：");
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(18);
		tv.setPadding(10, 5, 0, 5);
		tv.setBackgroundResource(R.color.workbench_form_title_bg);
		ll.addView(tv);
		// Route selectors go here; submit tells them apart by type (RadioGroup or CheckBox).
		llOgt = new LinearLayout(this);
		llOgt.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llOgt.setOrientation(LinearLayout.VERTICAL);
		llOgt.setPadding(10, 0, 0, 0);
		ll.addView(llOgt);
		// Panels are added in transition order, one per routerType 1, 2 or 3 transition.
		llOgts = new LinearLayout(this);
		llOgts.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llOgts.setOrientation(LinearLayout.VERTICAL);
		llOgts.setPadding(10, 0, 0, 0);
		ll.addView(llOgts);
		mLinearLayout.addView(ll);
		// One selector and one participant panel per outgoing transition. routerType chooses the
		// kind: 1 a fixed, always-checked route, 2 one choice among radio routes, 3 an optional
		// checkbox route. Any other value, or one toInt cannot read (default 0), adds nothing.
		for (final WorkBenchForm.OutgoingTransition ogt : workbench.getOutgoingTransition()) {
			final LinearLayout ll1;
			final LinearLayout lln1;
			final LinearLayout llc1;
			final TextView tvl1;
			final RelativeLayout llTv1;
			final TextView tvUserName1;
			switch (StringUtils.toInt(ogt.routerType,0)){
				case 1: {
					final CheckBox cb1 = new CheckBox(this);
					cb1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					cb1.setText(ogt.name);
					cb1.setTextSize(15);
					cb1.setTextColor(Color.BLACK);
					cb1.setButtonDrawable(R.drawable.checkbox_selector);
					// Checked and disabled so the user cannot drop this route by tapping it; it
					// counts as chosen at submit.
					cb1.setChecked(true);
					cb1.setEnabled(false);
					cb1.setTag(ogt);
					llOgt.addView(cb1);
					ll1 = new LinearLayout(this);
					ll1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ll1.setOrientation(LinearLayout.VERTICAL);
					ll1.setPadding(0, 10, 0, 0);
					llTv1 = new RelativeLayout(this);
					llTv1.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					llTv1.setBackgroundResource(R.color.workbench_form_title_bg);
					tvl1 = new TextView(this);
					tvl1.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					tvl1.setText(ogt.taskName);
					tvl1.setTextColor(Color.BLACK);
					tvl1.setTextSize(18);
					tvl1.setPadding(10, 5, 0, 5);
					llTv1.addView(tvl1);
					ll1.addView(llTv1);
					lln1 = new LinearLayout(this);
					lln1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					lln1.setOrientation(LinearLayout.VERTICAL);
					lln1.setPadding(10, 0, 0, 0);
					tvUserName1 = new TextView(this);
					tvUserName1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					tvUserName1.setVisibility(View.GONE);
					tvUserName1.setText(ogt.userName);
					// Set before the increment below, so this TextView's id is the container's id
					// plus 9999; onActivityResult finds it that way.
					tvUserName1.setId(llID + 9999);
					lln1.addView(tvUserName1);
					if (!StringUtils.isEmpty(ogt.realName)) {
						// realName and userName are read as parallel comma lists: the i-th real
						// name labels a CheckBox tagged with the i-th user name.
						final String[] realnames1 = ogt.realName.split(",");
						final String[] usernames1 = ogt.userName.split(",");
						for (int i = 0; i < realnames1.length; i++) {
							final CheckBox cbn1 = new CheckBox(this);
							cbn1.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							cbn1.setText(realnames1[i]);
							cbn1.setTextSize(15);
							cbn1.setTextColor(Color.BLACK);
							cbn1.setButtonDrawable(R.drawable.checkbox_selector);
							// selectAll 1 preselects every listed participant.
							cbn1.setChecked(StringUtils.toInt(ogt.selectAll, 0) == 1);
							// The tag format username$taskDefKey is what submit counts per node
							// and what onActivityResult splits at "$".
							cbn1.setTag(usernames1[i] + "$" + ogt.taskDefKey);
							lln1.addView(cbn1);
						}
					}
					llc1 = new LinearLayout(this);
					llc1.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					llc1.setOrientation(LinearLayout.VERTICAL);
					llc1.setPadding(10, 0, 0, 0);
					// This container receives picker-added users; its OutgoingTransition tag lets
					// onActivityResult find the node key.
					llc1.setId(llID++);
					llc1.setTag(ogt);
					ll1.addView(lln1);
					ll1.addView(llc1);
					llOgts.addView(ll1);
					// selectOther 1 adds the "更多+" link that opens the user picker.
					if (StringUtils.toInt(ogt.selectOther, 0) == 1) {
						TextView tvMore1 = new TextView(this);
						RelativeLayout.LayoutParams lpTvMore1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lpTvMore1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tvMore1.setLayoutParams(lpTvMore1);
						tvMore1.setText("更多+");
						tvMore1.setTextColor(Color.BLACK);
						tvMore1.setTextSize(18);
						tvMore1.setPadding(0, 5, 10, 5);
						tvMore1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Passes the container id and the current user list; the picker's
								// answer returns through onActivityResult with that id as LLID.
								UIHelper.showUserSelect(WorkBenchFormDetail.this, llc1.getId(), tvUserName1.getText().toString());
							}
						});
						llTv1.addView(tvMore1);
					}
					// A route without a user list shows no panel, so submit collects no users for
					// it.
					if (ogt.userName == null) {
						ll1.setVisibility(View.GONE);
					}
				} break;
				case 2: {
					// Reset to null at the top of createTaskForm, so the first routerType 2
					// transition of each build creates the group.
					if(rg==null){
						rg = new RadioGroup(this);
						rg.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						llOgt.addView(rg);
					}
					final RadioButton rb2 = new RadioButton(this);
					rb2.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					rb2.setText(ogt.name);
					rb2.setTextSize(15);
					rb2.setTextColor(Color.BLACK);
					rb2.setButtonDrawable(R.drawable.radiobutton_selector);
					rb2.setTag(ogt);
					rg.addView(rb2);
					final LinearLayout ll2 = new LinearLayout(this);
					ll2.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					ll2.setOrientation(LinearLayout.VERTICAL);
					ll2.setPadding(0, 10, 0, 0);
					// Hidden until its radio button is checked; submit skips hidden panels.
					ll2.setVisibility(View.GONE);
					final RelativeLayout llTv2 = new RelativeLayout(this);
					llTv2.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					llTv2.setBackgroundResource(R.color.workbench_form_title_bg);
					final TextView tvl2 = new TextView(this);
					tvl2.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					tvl2.setText(ogt.taskName);
					tvl2.setTextColor(Color.BLACK);
					tvl2.setTextSize(18);
					tvl2.setPadding(10, 5, 0, 5);
					llTv2.addView(tvl2);
					ll2.addView(llTv2);
					final  LinearLayout lln2 = new LinearLayout(this);
					lln2.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					lln2.setOrientation(LinearLayout.VERTICAL);
					lln2.setPadding(10, 0, 0, 0);
					final TextView tvUserName2 = new TextView(this);
					tvUserName2.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					tvUserName2.setVisibility(View.GONE);
					tvUserName2.setText(ogt.userName);
					tvUserName2.setId(llID + 9999);
					lln2.addView(tvUserName2);
					if (!StringUtils.isEmpty(ogt.realName)) {
						final String[] realnames2 = ogt.realName.split(",");
						final String[] usernames2 = ogt.userName.split(",");
						for (int i = 0; i < realnames2.length; i++) {
							final CheckBox cbn2 = new CheckBox(this);
							cbn2.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							cbn2.setText(realnames2[i]);
							cbn2.setTextSize(15);
							cbn2.setTextColor(Color.BLACK);
							cbn2.setButtonDrawable(R.drawable.checkbox_selector);
							cbn2.setChecked(StringUtils.toInt(ogt.selectAll, 0) == 1);
							cbn2.setTag(usernames2[i] + "$" + ogt.taskDefKey);
							lln2.addView(cbn2);
						}
					}
					final LinearLayout llc2 = new LinearLayout(this);
					llc2.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					llc2.setOrientation(LinearLayout.VERTICAL);
					llc2.setPadding(10, 0, 0, 0);
					llc2.setId(llID++);
					llc2.setTag(ogt);
					ll2.addView(lln2);
					ll2.addView(llc2);
					llOgts.addView(ll2);
					if (StringUtils.toInt(ogt.selectOther, 0) == 1) {
						TextView tvMore2 = new TextView(this);
						RelativeLayout.LayoutParams lpTvMore2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lpTvMore2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						tvMore2.setLayoutParams(lpTvMore2);
						tvMore2.setText("更多+");
						tvMore2.setTextColor(Color.BLACK);
						tvMore2.setTextSize(18);
						tvMore2.setPadding(0, 5, 10, 5);
						tvMore2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								UIHelper.showUserSelect(WorkBenchFormDetail.this, llc2.getId(), tvUserName2.getText().toString());
							}
						});
						llTv2.addView(tvMore2);
					}
					// Shows this route's panel when it is chosen and, the first time after
					// checkbox routes were active, unchecks every optional CheckBox directly in llOgt
					// so radio and checkbox routes don't mix; fixed (disabled) routes stay checked. When another radio button in the group
					// is picked, this one unchecks and its panel hides again.
					rb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(buttonView.isChecked()){
								if (ogt.userName != null) {
									ll2.setVisibility(View.VISIBLE);
								}
								if(isCheckBoxEnable==true) {
									for (int i = 0; i < llOgt.getChildCount(); i++) {
										if (llOgt.getChildAt(i) instanceof CheckBox) {
											CheckBox cbllOgt = (CheckBox) llOgt.getChildAt(i);
											if (cbllOgt.isEnabled())
												cbllOgt.setChecked(false);
										}
									}
									isCheckBoxEnable=false;
								}
							}else{
								ll2.setVisibility(View.GONE);
							}
						}
					});
				} break;
				case 3:{
						final CheckBox cb3 = new CheckBox(this);
						cb3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						cb3.setText(ogt.name);
						cb3.setTextSize(15);
						cb3.setTextColor(Color.BLACK);
						cb3.setButtonDrawable(R.drawable.checkbox_selector);
						cb3.setTag(ogt);
						llOgt.addView(cb3);
						final LinearLayout ll3 = new LinearLayout(this);
						ll3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						ll3.setOrientation(LinearLayout.VERTICAL);
						ll3.setPadding(0, 10, 0, 0);
						ll3.setVisibility(View.GONE);
						final RelativeLayout llTv3 = new RelativeLayout(this);
						llTv3.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						llTv3.setBackgroundResource(R.color.workbench_form_title_bg);
						final TextView tvl3 = new TextView(this);
						tvl3.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						tvl3.setText(ogt.taskName);
						tvl3.setTextColor(Color.BLACK);
						tvl3.setTextSize(18);
						tvl3.setPadding(10, 5, 0, 5);
						llTv3.addView(tvl3);
						ll3.addView(llTv3);
						final LinearLayout lln3 = new LinearLayout(this);
						lln3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						lln3.setOrientation(LinearLayout.VERTICAL);
						lln3.setPadding(10, 0, 0, 0);
						final TextView tvUserName3 = new TextView(this);
						tvUserName3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						tvUserName3.setVisibility(View.GONE);
						tvUserName3.setText(ogt.userName);
						tvUserName3.setId(llID + 9999);
						lln3.addView(tvUserName3);
						if (!StringUtils.isEmpty(ogt.realName)) {
							final String[] realnames3 = ogt.realName.split(",");
							final String[] usernames3 = ogt.userName.split(",");
							for (int i = 0; i < realnames3.length; i++) {
								final CheckBox cbn3 = new CheckBox(this);
								cbn3.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
								cbn3.setText(realnames3[i]);
								cbn3.setTextSize(15);
								cbn3.setTextColor(Color.BLACK);
								cbn3.setButtonDrawable(R.drawable.checkbox_selector);
								cbn3.setChecked(StringUtils.toInt(ogt.selectAll, 0) == 1);
								cbn3.setTag(usernames3[i] + "$" + ogt.taskDefKey);
								lln3.addView(cbn3);
							}
						}
						final LinearLayout llc3 = new LinearLayout(this);
						llc3.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						llc3.setOrientation(LinearLayout.VERTICAL);
						llc3.setPadding(10, 0, 0, 0);
						llc3.setId(llID++);
						llc3.setTag(ogt);
						ll3.addView(lln3);
						ll3.addView(llc3);
						llOgts.addView(ll3);
						if (StringUtils.toInt(ogt.selectOther, 0) == 1) {
							TextView tvMore3 = new TextView(this);
							RelativeLayout.LayoutParams lpTvMore3 = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,
									RelativeLayout.LayoutParams.WRAP_CONTENT);
							lpTvMore3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							tvMore3.setLayoutParams(lpTvMore3);
							tvMore3.setText("更多+");
							tvMore3.setTextColor(Color.BLACK);
							tvMore3.setTextSize(18);
							tvMore3.setPadding(0, 5, 10, 5);
							tvMore3.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									UIHelper.showUserSelect(WorkBenchFormDetail.this, llc3.getId(), tvUserName3.getText().toString());
								}
							});
							llTv3.addView(tvMore3);
						}
						// Mirror of the radio listener: checking this route shows its panel and,
						// if a radio route was active, clears the RadioGroup, which in turn hides
						// the radio panels through their own listeners.
						cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if(buttonView.isChecked()){
									if(ogt.userName !=null){
										ll3.setVisibility(View.VISIBLE);
									}
									if(isCheckBoxEnable == false) {
										for (int i = 0; i < llOgt.getChildCount(); i++) {
											if (llOgt.getChildAt(i) instanceof RadioGroup) {
												RadioGroup rg = (RadioGroup) llOgt.getChildAt(i);
												rg.clearCheck();
											}
										}
										isCheckBoxEnable=true;
									}
								}else{
									ll3.setVisibility(View.GONE);
								}
							}
						});
						// Set after the listener is attached so a preselected route also shows its
						// panel and runs the exclusion step.
						if(StringUtils.toInt(ogt.isSelected,0)==1) {
							cb3.setChecked(true);
						}
				} break;
				default:
					break;
			}
		}
		LinearLayout llTrk = new LinearLayout(this);
		llTrk.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llTrk.setOrientation(LinearLayout.VERTICAL);
		llTrk.setPadding(0, 10, 0, 0);
		TextView tvTrk = new TextView(this);
		tvTrk.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tvTrk.setText("处理意见");
		tvTrk.setTextColor(Color.BLACK);
		tvTrk.setTextSize(18);
		tvTrk.setPadding(10, 5, 0, 5);
		tvTrk.setBackgroundResource(R.color.workbench_form_title_bg);
		llTrk.addView(tvTrk);
		final Spinner sprTrk = new Spinner(this);
		sprTrk.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Index 0 is always the prompt entry, with the preset remarks from getTmpRemark after it.
		List<String> list = new ArrayList<String>();
		if (workbench.getTmpRemark().size() > 0) {
			list = new ArrayList<String>(workbench.getTmpRemark());
			list.add(0, "请选择处理意见");
		} else {
			list.add("请选择处理意见");
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, android.R.id.text1, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprTrk.setAdapter(adapter);
		sprTrk.setPrompt("处理意见");
		llTrk.addView(sprTrk);
		etTrk = new EditText(this);
		etTrk.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		etTrk.setMinLines(4);
		etTrk.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		etTrk.setFocusable(true);
		llTrk.addView(etTrk);
		mLinearLayout.addView(llTrk);
		// Picking a preset copies it into the remark box; picking the prompt at index 0 clears it.
		// A Spinner also reports its initial selection, so the box starts empty.
		sprTrk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				if (i==0){
					etTrk.setText("");
				}else{
					etTrk.setText(sprTrk.getSelectedItem().toString());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// Hides the soft keyboard once the remark box loses focus.
		etTrk.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(etTrk.hasFocus()==false){
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});
		// The back button and its divider are shown only when the form lists a button with id
		// BU1004; otherwise they keep the visibility set by the layout.
		if(workbench.getFormButton().size()>0){
			ImageView cutLine = (ImageView) findViewById(R.id.workbench_detail_footbar_cutline);
			RadioButton backBtn = (RadioButton) findViewById(R.id.workbench_detail_footbar_back);
			for (WorkBenchForm.FormButton  button : workbench.getFormButton()){
				if("BU1004".equals(button.id)){
					cutLine.setVisibility(View.VISIBLE);
					backBtn.setVisibility(View.VISIBLE);
				}
			}
		}
		headButtonSwitch(DATA_LOAD_COMPLETE);
	}

	/**
	 * Switches header and body visibility for a load state; any other value changes nothing.
	 */
	private void headButtonSwitch(int type) {
		switch (type) {
			case DATA_LOAD_ING:
				mScrollView.setVisibility(View.GONE);
				mProgressbar.setVisibility(View.VISIBLE);
				mRefresh.setVisibility(View.GONE);
				mFooter.setVisibility(View.GONE);
				break;
			case DATA_LOAD_COMPLETE:
				mScrollView.setVisibility(View.VISIBLE);
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				mFooter.setVisibility(View.VISIBLE);
				break;
			case DATA_LOAD_FAIL:
				mScrollView.setVisibility(View.GONE);
				mProgressbar.setVisibility(View.GONE);
				mRefresh.setVisibility(View.VISIBLE);
				mFooter.setVisibility(View.GONE);
				break;
		}

	}

	/**
	 * Handles the user picker result (request code 5). LLID names a participant container; the
	 * TextView at LLID plus 9999 holds that node's comma list of user ids. Each returned user is
	 * either matched against that list or added as a checked CheckBox, and the list text is kept
	 * in step with the boxes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 5: {
				if (resultCode == RESULT_OK) {
					// Final local copy, shadowing the field, so the listener below can rebuild the
					// TextView id; 0 means no container and the result is ignored.
					final int llID = data.getIntExtra("LLID", 0);
					if (llID > 0) {
						ArrayList<UserList.User> user = (ArrayList<UserList.User>) data.getSerializableExtra("User");
						LinearLayout ll = (LinearLayout) findViewById(llID);
						TextView tv = (TextView)findViewById(llID+9999);
						final String  [] existsUsers = tv.getText().toString().split(",");
						for (int i = 0; i < user.size(); i++) {
							boolean isExists = false;
							for (int j = 0; j < existsUsers.length; j++) {
								// A user counts as existing when already listed or when opt is
								// false; for an opt false user the CheckBox whose tag starts with
								// that user's id is removed from the container and the list text
								// is edited.
								if(existsUsers[j].equals(user.get(i).id) || !user.get(i).opt){
									isExists = true;
									if(!user.get(i).opt){
										for(int k = 0 ; k < ll.getChildCount();k++){
											String tag = ((CheckBox)ll.getChildAt(k)).getTag().toString();
											// The part of the tag before "$" is the user id.
											String id = tag.substring(0,tag.indexOf("$"));
											if(id.equals(user.get(i).id)){
												ll.removeViewAt(k);
												String tvText = tv.getText().toString();
												String txt = tvText.replace("," + user.get(i).id, "");
												tv.setText(txt);
											}
										}
									}
									break;
								}
							}
							// A new user gets a checked CheckBox tagged id$taskDefKey, with the
							// key taken from the container's OutgoingTransition tag, and its id is
							// appended to the list text.
							if(!isExists) {
								final CheckBox cbn1 = new CheckBox(this);
								cbn1.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
								cbn1.setText(user.get(i).name);
								cbn1.setTextSize(15);
								cbn1.setTextColor(Color.BLACK);
								cbn1.setButtonDrawable(R.drawable.checkbox_selector);
								cbn1.setChecked(true);
								cbn1.setTag(user.get(i).id + "$" + ((WorkBenchForm.OutgoingTransition) ll.getTag()).taskDefKey);
								ll.addView(cbn1);
								// Unchecking removes the box from its container and the id from
								// the list text, so the box cannot be rechecked; checking appends
								// the id again.
								cbn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(CompoundButton cb, boolean checked) {
										TextView tv = (TextView) findViewById(llID + 9999);
										String tag = cb.getTag().toString();
										tag = tag.substring(0, tag.indexOf("$"));
										if (!checked) {
											String txt = tv.getText().toString();
											txt = txt.replace("," + tag, "");
											tv.setText(txt);
											LinearLayout ll = (LinearLayout) cb.getParent();
											ll.removeView(cb);
										} else {
											tv.setText(tv.getText().toString() + "," + tag);
										}
									}
								});
								tv.setText(tv.getText().toString() + "," + user.get(i).id);
							}
						}
					}
				}
				break;
			}
		}
	}
}
