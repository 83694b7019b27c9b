/*
 * Composes a post with text, a group, people to @, a show-location flag and an anonymous flag.
 * onCreate restores the draft from SPHelper and starts a location request whose result reaches
 * mHandler. The group and @ rows open SelectGroupActivity with a URL and get JSON back in
 * onActivityResult. Both back paths run leave, which saves the draft; send posts the fields
 * through VolleyRequest, and httpCallBack clears the draft and returns RESULT_OK only when the
 * reply's IsSuccess is "true".
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.http.HttpCallBack;
import com.dalrira.mobile.meipinjie.http.VolleyRequest;
import com.dalrira.mobile.meipinjie.json.AtPerson;
import com.dalrira.mobile.meipinjie.json.ParserJson;
import com.dalrira.mobile.meipinjie.json.QGroup;
import com.dalrira.mobile.meipinjie.ui.view.HeaderTitleLayout;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.util.BDLocationManager;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fireking.app.imagelib.entity.ImageBean;

/**
 * 发帖：文字、圈子、@的人、是否显示位置、是否匿名。
 * 打开时读草稿，未发送就离开时存草稿；发表成功后清空草稿，返回RESULT_OK。
 */
public class PublishedActivity extends BaseAbstractActivity implements HttpCallBack {

	/**
	 * Codes 1 and 2 tell the two selection results apart; 3 is the Volley request id, which
	 * httpCallBack does not check.
	 */
	private static final int REQUEST_SELECT_GROUP = 1;
	private static final int REQUEST_SELECT_AT = 2;
	private static final int REQUEST_SUBMIT = 3;

	private EditText contentView;
	private TextView groupView;
	private TextView atView;
	private CheckBox showAddrBox;
	private CheckBox anonymousBox;

	private QGroup qGroup;
	private List<AtPerson> atPersons;
	private List<ImageBean> pics;// 草稿里的图片，原样保留
	private String address;// 定位得到的地址，未定位时为null，定位失败时为空
	private double latitude;
	private double longitude;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == BDLocationManager.MSG_CODE_RECEIVE_LOCATION) {
				address = String.valueOf(msg.obj);
				// The coordinates come from the message's Bundle; a missing key reads as 0.
				latitude = msg.getData().getDouble("latitude");
				longitude = msg.getData().getDouble("longitude");
				// Only the label changes here; send includes the location only when the box is
				// checked.
				showAddrBox.setText("显示我的位置：" + address);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_published);
		HeaderTitleLayout titleBar = (HeaderTitleLayout) findViewById(R.id.title_bar);
		titleBar.setTitle("发帖");
		titleBar.setLeftIcon(R.drawable.back);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leave();
			}
		});
		titleBar.setRightIconAndText(R.drawable.send, "发送", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		contentView = (EditText) findViewById(R.id.publish_content);
		groupView = (TextView) findViewById(R.id.publish_group);
		groupView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(ServerContent.URL_SELECT_GROUP, REQUEST_SELECT_GROUP);
			}
		});
		atView = (TextView) findViewById(R.id.publish_at);
		atView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(ServerContent.URL_SELECT_AT, REQUEST_SELECT_AT);
			}
		});
		showAddrBox = (CheckBox) findViewById(R.id.publish_show_addr);
		anonymousBox = (CheckBox) findViewById(R.id.publish_anonymous);

		// 草稿
		contentView.setText(SPHelper.getQContent(this, ""));
		// A null group or @ list means nothing is chosen; showGroup and showAtPersons render that
		// as the prompt text.
		qGroup = SPHelper.getQuanZi(this);
		atPersons = SPHelper.getAtPersons(this);
		pics = SPHelper.getPics(this);
		showAddrBox.setChecked(SPHelper.getIsShowAddr(this));
		anonymousBox.setChecked(SPHelper.getIsAnonymous(this));
		showGroup();
		showAtPersons();

		new BDLocationManager(mHandler).initLocation();
	}

	private void select(String url, int requestCode) {
		// Both selections open the same activity; only the URL and the request code differ.
		Intent intent = new Intent(this, SelectGroupActivity.class);
		intent.putExtra("URL", url);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection can come back with no Intent at all, so data is checked before the
		// JSON is read.
		String json = data == null ? null : data.getStringExtra("JSON");
		if (resultCode != RESULT_OK || json == null)
			return;// 没有选择（如标题栏返回）时保留原来的选择
		try {
			if (requestCode == REQUEST_SELECT_GROUP) {
				qGroup = new Gson().fromJson(json, QGroup.class);
				showGroup();
			} else if (requestCode == REQUEST_SELECT_AT) {
				atPersons = new Gson().fromJson(json, new TypeToken<List<AtPerson>>() {
				}.getType());
				showAtPersons();
			}
		} catch (JsonSyntaxException e) {
			// Malformed JSON leaves the earlier selection in place, since the field is assigned
			// only after parsing succeeds.
			e.printStackTrace();
		}
	}

	private void showGroup() {
		groupView.setText(qGroup != null ? "圈子：" + qGroup.gname : "选择圈子");
	}

	private void showAtPersons() {
		StringBuilder sb = new StringBuilder();
		if (atPersons != null) {
			for (AtPerson person : atPersons) {
				// Names A and B build "@A @B " and trim drops the last space; an empty or null
				// list shows the prompt.
				sb.append("@" + person.name + " ");
			}
		}
		atView.setText(sb.length() > 0 ? sb.toString().trim() : "@ 提醒谁看");
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	/**
	 * 未发送就离开：保存草稿
	 */
	private void leave() {
		// The draft is saved as it stands, even when the text is empty.
		SPHelper.saveQContent(this, contentView.getText().toString(), atPersons,
				qGroup, pics, showAddrBox.isChecked(), anonymousBox.isChecked());
		finish();
	}

	private void send() {
		String content = contentView.getText().toString();
		if (StringUtils.isEmpty(content)) {
			MyToast.getInstance().showText("请输入内容", Toast.LENGTH_SHORT);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		// Without a stored user id the post goes out with userId "0".
		params.put("userId", SPHelper.getString(this, "User_ID", "0"));
		if (qGroup != null)
			params.put("groupId", qGroup.gid);
		// Chosen uids are joined with commas, so uids 5 and 9 give "5,9"; with nobody chosen the
		// value is empty.
		StringBuilder atIds = new StringBuilder();
		if (atPersons != null) {
			for (AtPerson person : atPersons) {
				if (atIds.length() > 0)
					atIds.append(",");
				atIds.append(person.uid);
			}
		}
		params.put("atIds", atIds);
		params.put("isShowAddr", showAddrBox.isChecked() ? 1 : 0);
		params.put("isAnonymous", anonymousBox.isChecked() ? 1 : 0);
		// Coordinates go only with a checked box and a non-empty address, so before a location
		// arrives the post carries just isShowAddr.
		if (showAddrBox.isChecked() && StringUtils.isNotEmpty(address)) {
			params.put("address", address);
			params.put("lat", latitude);
			params.put("lon", longitude);
		}
		new VolleyRequest(this).doPost(REQUEST_SUBMIT, this, ServerContent.URL_SUBMIT_ESSAY, params);
	}

	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		// On any status other than 200 the draft and the screen stay as they are, so the user can
		// send again.
		if (responseCode != 200) {
			MyToast.getInstance().showText("发表失败，请检查网络", Toast.LENGTH_SHORT);
			return;
		}
		Map<String, String> map = ParserJson.getJsonData(returnStr);
		if ("true".equals(map.get("IsSuccess"))) {
			// Resets the draft to empty text, no @, no group, no pictures, location shown and not
			// anonymous, so the next open starts from these defaults.
			SPHelper.saveQContent(this, "", null, null, null, true, false);// 清空草稿
			setResult(RESULT_OK);
			finish();
		} else {
			// The server's Tips text explains a rejected post; the draft is kept.
			MyToast.getInstance().showText(map.get("Tips"), Toast.LENGTH_SHORT);
		}
	}
}
