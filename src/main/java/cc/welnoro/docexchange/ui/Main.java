package cc.welnoro.docexchange.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import cc.welnoro.docexchange.common.DocExchangeUIHelper;
import cc.welnoro.docexchange.common.HomeUtils;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppManager;
import cc.welnoro.moa.R;
import com.velvovel.lssypt.bean.TodoNumTip;
import cc.welnoro.moa.bean.UserPriv;
import cc.welnoro.moa.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 公文交换首页：按用户权限排列模块入口（HomeUtils），带待办角标；连不上服务器时显示提示和 VPN 按钮。
 */
public class Main extends Activity {

	/** 未连接提示与 VPN 按钮，DocExchangeUIHelper.showMainUnconnect 切换其显示 */
	public static View unConnect;
	public static View vpnBtn;
	/** 首页角标，BroadCast 收到待办数时更新 */
	public static BadgeView bv_dz_indoc, bv_dz_notice, bv_dz_supervision, bv_sfb_notice, bv_sfb_mail, bv_sfb_notes, bv_sfb_duty;

	/**
	 * Entries from HomeUtils, each a map with ItemImage and ItemText for the adapter and PrivTag
	 * naming the module; grid position i is entry i.
	 */
	private ArrayList<HashMap<String, Object>> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.getAppManager().addActivity(this);
		unConnect = findViewById(R.id.connect_error);
		vpnBtn = findViewById(R.id.vpn_connect_btn);
		vpnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DocExchangeUIHelper.showLoginVPN(Main.this, false);
			}
		});
		UserPriv userPriv = (UserPriv) getIntent().getSerializableExtra("UserPriv");
		// A missing UserPriv extra falls back to a default UserPriv, so the grid is built from
		// whatever that object grants.
		items = HomeUtils.getDzGridViewItem(userPriv != null ? userPriv : new UserPriv());
		GridView grid = (GridView) findViewById(R.id.docexchagne_home_gridview_docexchange);
		grid.setAdapter(new SimpleAdapter(this, items, R.layout.home_item,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.home_item_image, R.id.home_item_text }));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((String) items.get(position).get("PrivTag"));
			}
		});
		// Posted so it runs after the grid is attached and has had a chance to create its child
		// views, since badge can only find items among children that exist.
		grid.post(new Runnable() {
			public void run() {
				bv_dz_indoc = badge(grid, HomeUtils.HOME_ITEM_TAG_SWGL);
				bv_dz_notice = badge(grid, HomeUtils.HOME_ITEM_TAG_TZGG);
				bv_dz_supervision = badge(grid, HomeUtils.HOME_ITEM_TAG_ZWDC);
				TodoNumTip tip = (TodoNumTip) getIntent().getSerializableExtra("Notice");
				if (tip != null) {
					DocExchangeUIHelper.sendBroadCast(Main.this, tip);
				}
			}
		});
	}

	/** A badge on the grid item of that tag, or null when the user has no such item. */
	private BadgeView badge(GridView grid, String tag) {
		// Assumes grid child i shows entry i and stops at the child count, so an entry with no
		// child view yet gets no badge.
		for (int i = 0; i < items.size() && i < grid.getChildCount(); i++) {
			if (tag.equals(items.get(i).get("PrivTag"))) {
				return new BadgeView(this, grid.getChildAt(i).findViewById(R.id.home_item_image));
			}
		}
		return null;
	}

	/** Opens the module of a home item. */
	void open(String tag) {
		// Any curAppID above 0 selects the agent variants of the modules that take the flag; 0
		// selects the normal ones.
		boolean agent = ((AppContext) getApplication()).curAppID > 0;
		if (HomeUtils.HOME_ITEM_TAG_DZXXMH.equals(tag)) {
			DocExchangeUIHelper.showInfoFrame(this);
		} else if (HomeUtils.HOME_ITEM_TAG_SWGL.equals(tag)) {
			DocExchangeUIHelper.showInDocFrame(this, agent);
		} else if (HomeUtils.HOME_ITEM_TAG_FWGL.equals(tag)) {
			DocExchangeUIHelper.showOutDocFrame(this, agent);
		} else if (HomeUtils.HOME_ITEM_TAG_WJK.equals(tag)) {
			DocExchangeUIHelper.showDocArchiveFrame(this);
		} else if (HomeUtils.HOME_ITEM_TAG_TZGG.equals(tag)) {
			DocExchangeUIHelper.showNoticeFrame(this, agent);
		} else if (HomeUtils.HOME_ITEM_TAG_ZWDC.equals(tag)) {
			DocExchangeUIHelper.showSupervisionFrame(this);
		} else if (HomeUtils.HOME_ITEM_TAG_DZQK.equals(tag)) {
			DocExchangeUIHelper.showPeriodicalFrame(this);
		} else if (HomeUtils.HOME_ITEM_TAG_XXBS.equals(tag)) {
			DocExchangeUIHelper.showInfoStatFrame(this);
		} else if (HomeUtils.HOME_ITEM_TAG_GWTXL.equals(tag)) {
			DocExchangeUIHelper.showAddressBookFrame(this, agent);
		} else if (HomeUtils.HOME_ITEM_TAG_WZJC.equals(tag)) {
			DocExchangeUIHelper.showSiteMonitorFrame(this);
		} else if (HomeUtils.HOME_ITEM_TAG_XTSZ.equals(tag)) {
			DocExchangeUIHelper.showSetting(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here and handed to the exit helper instead of closing only this
			// screen.
			DocExchangeUIHelper.Exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The static fields would otherwise keep this destroyed activity's views reachable; the
		// three badges set in onCreate are cleared with them.
		unConnect = vpnBtn = null;
		bv_dz_indoc = bv_dz_notice = bv_dz_supervision = null;
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
