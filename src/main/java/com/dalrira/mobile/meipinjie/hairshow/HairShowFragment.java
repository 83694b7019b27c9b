/*
 * Shows one tab of a staggered hair-show feed: tab 1 is the followed users' feed, tab 2 the
 * hottest and tab 3 the nearby city. Each tab first shows the last cached response from SPHelper,
 * then pulls page 1 from the server; pull-up adds the next pages. The city tab waits for a
 * location message from BDLocationManager before it requests anything. AddItemToContainer and
 * httpCallBack share the isVolleyBusy flag and currentPage, so only one request is outstanding at
 * a time. The adapter and the item-click handler share the mInfos list.
 */
package com.dalrira.mobile.meipinjie.hairshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dodowaterfall.widget.CircularScaleImageView;
import com.dodowaterfall.widget.ScaleImageView;
import com.huewu.pla.lib.MultiColumnXListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.ServerContent;
import com.dalrira.mobile.meipinjie.http.HttpCallBack;
import com.dalrira.mobile.meipinjie.http.VolleyRequest;
import com.dalrira.mobile.meipinjie.json.ParserJson;
import com.dalrira.mobile.meipinjie.ui.activity.WebLoginActivity;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.util.BDLocationManager;
import com.dalrira.mobile.meipinjie.util.NetUtils;
import com.dalrira.mobile.meipinjie.util.SPHelper;
import com.dalrira.mobile.meipinjie.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("ValidFragment")
public class HairShowFragment extends Fragment implements MultiColumnXListView.IMXListViewListener,
		HttpCallBack, PLA_AdapterView.OnItemClickListener {
	/**
	 * The list view's header takes positions 0 and 1, so list positions start at 2 (see
	 * onItemClick).
	 */
	private MultiColumnXListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	private LinearLayout tipsLayout;// 提示
	private ImageView tipsImageView;
	private ProgressBar tipsProgressBar;
	private TextView tipsView, tipsButton;
	private FinalBitmap imgFinalBitmap;

	/**
	 * Stays -1 until the first refresh sets it to 1; load-more raises it and a failed or skipped
	 * load-more lowers it again.
	 */
	private int currentPage = -1;
	private int userId, pageNo;// 用户ID；关注：pageNo=1，最热：pageNo=2，城市：pageNo=3
	/**
	 * Both stay 0 until a location message arrives; 0,0 is taken as "no fix".
	 */
	private double latitude = 0, longitude = 0;// 位置信息
	private boolean isVolleyBusy;// 是否执行网络请求
	public boolean isInit;// 是否初始化
	private VolleyRequest volleyRequest;// 网络请求类
	private BDLocationManager locationManager;
	/**
	 * Uptime of the last refresh started by a location message, used to drop messages that come
	 * within 2 seconds of it.
	 */
	private long lastLocationTime;// 定位的时间
	private static final int RQUEST_CODE_REFRESH = 201;// 网络请求
	private static final int RQUEST_CODE_LOADMORE = 202;
	private static final int RQUEST_CODE_DETAIL = 203;
	/**
	 * Created by StaggeredAdapter's constructor, so it is null until onActivityCreated has built
	 * the adapter.
	 */
	private LinkedList<HS_Server> mInfos;

	// 位置更新通知
	private Handler mHandler = new Handler() {
		// Runs on the main thread for each location report. If there is no fix, the refresh ends
		// with the city tip. If there is a fix, a request is made at most once per 2 seconds: for
		// example, reports at uptime 10000 and 11500 start only one request, and the second report
		// just ends the pull.
		public void handleMessage(Message msg) {
			if (msg.what == BDLocationManager.MSG_CODE_RECEIVE_LOCATION) {
				Bundle bundle = msg.getData();
				latitude = bundle.getDouble("latitude", 0d);
				longitude = bundle.getDouble("longitude", 0d);
				if (latitude == 0 && longitude == 0 && locationManager != null) {
					mAdapterView.stopRefresh();
					showTips(3);
				} else if (SystemClock.uptimeMillis() - lastLocationTime > 2000) {// 两次刷新至少间隔2秒
					lastLocationTime = SystemClock.uptimeMillis();
					AddItemToContainer(currentPage, RQUEST_CODE_REFRESH);
				} else {
					mAdapterView.stopRefresh();
				}
			}
		};
	};

	/**
	 * Only the city tab (pageNo 3) gets a location manager. onRefresh and the handler rely on it
	 * being present for that tab.
	 */
	public HairShowFragment(int pageNo) {
		this.pageNo = pageNo;
		if (pageNo == 3)
			locationManager = new BDLocationManager(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's tip views are used by showTips, and its list view shows the feed.
		View view = inflater.inflate(R.layout.fragment_hairshow, null);
		// 动画提示文字
		tipsLayout = (LinearLayout) view.findViewById(R.id.tips_layout);
		tipsImageView = (ImageView) view.findViewById(R.id.tips_img);
		tipsView = (TextView) view.findViewById(R.id.tips_txt);
		tipsButton = (TextView) view.findViewById(R.id.tips_btn);
		tipsProgressBar = (ProgressBar) view.findViewById(R.id.tips_progress);
		tipsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Login is offered only on the focus tab, without a user and with network; the
				// result comes back as Constants.ACTIVITY_BACK_UPDATE.
				if (pageNo == 1 && userId < 1
						&& NetUtils.getInstance().checkNetWork())
					startActivityForResult(new Intent(getActivity(),
							WebLoginActivity.class), Constants.ACTIVITY_BACK_UPDATE);
			}
		});

		// Load-more stays off until a server response lacks the "Tips":"yes" flag.
		mAdapterView = (MultiColumnXListView) view.findViewById(R.id.list);
		mAdapterView.setPullLoadEnable(false);
		mAdapterView.setXListViewListener(this);
		mAdapterView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		volleyRequest = new VolleyRequest(getActivity());
		mAdapter = new StaggeredAdapter(getActivity(), mAdapterView);
		imgFinalBitmap = FinalBitmap.create(getActivity());
		mAdapterView.setAdapter(mAdapter);
		// The stored value is 0-based and tabs are 1-based. A stored 1, for example, initializes
		// only tab 2 here; the other tabs wait for init to be called.
		int index = SPHelper.getInt(getActivity(), "HS_CURR_PAGE_NO", 1);

		if (pageNo == index + 1)
			init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After a successful login, init reruns the focus tab. init resets isInit there because
		// the user id was below 1.
		case Constants.ACTIVITY_BACK_UPDATE: {// 登录回调
			if (resultCode == Activity.RESULT_OK)
				init();
			break;
		}
		case RQUEST_CODE_DETAIL: {// 详情回调
			// The detail screen reports a deleted item's ID. A missing extra gives 0, which
			// removeByHSID ignores.
			if (resultCode == Activity.RESULT_OK)
				mAdapter.removeByHSID(data.getIntExtra("DELETE_HS_ID", 0));
			break;
		}
		}
	}

	/**
	 * 初始化
	 */
	public void init() {
		// The focus tab is never treated as initialized while it has no user or no items, so each
		// call retries it.
		if ((userId < 1 || mAdapter.getCount() < 1) && pageNo == 1)
			isInit = false;

		// volleyRequest is null before onActivityCreated, so an early call does nothing and is not
		// marked as done.
		if (isInit || volleyRequest == null)
			return;
		showTips(-1);
		String jsonStr = "";
		// The cached JSON for this tab fills the list at once. An empty or missing cache gives the
		// parser an empty string.
		if (pageNo == 1)
			jsonStr = SPHelper.getString(getActivity(), "HairShowData_Focus",
					"");
		else if (pageNo == 2)
			jsonStr = SPHelper.getString(getActivity(), "HairShowData_Hot", "");
		else if (pageNo == 3)
			jsonStr = SPHelper.getString(getActivity(), "HairShowData_City", "");
		if (mAdapter != null)
			mAdapter.addAll(ParserJson.getHairShowSData(jsonStr));
		if (NetUtils.getInstance().checkNetWork()) {
			try {
				// The user id is reread on each init. A value that does not parse leaves the
				// previous userId in place.
				userId = Integer.valueOf(SPHelper.getString(getActivity(),
						"User_ID", "0"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Without a user, the focus tab disables pull-to-refresh, shows the login tip and
			// drops any cached items.
			if (userId < 1 && pageNo == 1) {
				mAdapterView.setPullRefreshEnable(false);
				showTips(1);
				mAdapter.clear();
			} else {
				mAdapterView.setPullRefreshEnable(true);
				mAdapterView.setToRefresh();// 执行刷新
			}
		}
		// Set even when there is no network, so a later call only retries the focus tab (see the
		// reset above).
		isInit = true;
	}

	/**
	 * 返回顶部
	 */
	public void scrollToTop() {
		// Position 1 is the first row after the list's header position 0.
		if (mAdapterView != null)
			mAdapterView.scrollToPosition(1);
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * 弹出界面，跳转界面的动画
	 */
	@Override
	public void startActivity(Intent intent) {
		// Each launch from this fragment uses the slide-in-right and fade-out transition.
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.alpha_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.alpha_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics page time
		// covers the visible period.
		MobclickAgent.onPageStart("HairShowHotFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HairShowHotFragment");
	}

	@Override
	public void onRefresh() {
		// While a request is pending the pull is ended, and the page number stays with that request.
		if (isVolleyBusy) {
			mAdapterView.stopRefresh();
			return;
		}
		// A new refresh always restarts at page 1. A response then replaces the list instead of
		// appending to it.
		currentPage = 1;// 初始化
		// The city tab requests nothing here; the location manager's message starts the request.
		if (pageNo == 3)
			locationManager.initLocation();// 定位完成后再刷新
		else
			AddItemToContainer(currentPage, RQUEST_CODE_REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment asks for the next page; for example, page 1 becomes a request for page 2.
		// If that request fails or is skipped, currentPage goes back to 1.
		AddItemToContainer(++currentPage, RQUEST_CODE_LOADMORE);
	}

	/**
	 * Only one request runs at a time. The flag is set after doPost and cleared only in
	 * httpCallBack, whatever the response code. A request that is not sent ends its own animation,
	 * and a load-more gives back its page.
	 */
	private synchronized void AddItemToContainer(int pageindex, int requestCode) {
		if (isVolleyBusy) {
			if (requestCode == RQUEST_CODE_LOADMORE) {
				currentPage--;
				mAdapterView.stopLoadMore();
			} else
				mAdapterView.stopRefresh();
			return;
		}
		// The page goes at the end of the URL path. The tab's type and its extra fields go in the
		// POST body.
		String url = "http://m.app.example//HairShow/Load/" + currentPage;
		Map<String, Object> params = new HashMap<String, Object>();
		if (pageNo == 1) {// 关注
			params.put("type", 0);
			params.put("userId", userId);
		} else if (pageNo == 2) {// 最热
			params.put("type", 1);
		} else if (pageNo == 3) {// 城市
			params.put("type", 2);
			params.put("lon", longitude);
			params.put("lat", latitude);
		}
		// The flag is set only after doPost returns. A callback delivered later on the main thread
		// therefore finds it set and clears it.
		volleyRequest.doPost(requestCode, this, url, params);
		isVolleyBusy = true;
	}

	/**
	 * 网络请求回调
	 */
	@Override
	public void httpCallBack(int requestId, int responseCode, String returnStr) {
		// Cleared first, so a failed or odd response never blocks later requests.
		isVolleyBusy = false;
		if (responseCode == 200) {
			Map<String, String> jsonObj = ParserJson.getJsonData(returnStr);
			// String.valueOf turns a missing key into "null", so only an explicit "yes" turns
			// load-more off.
			if (String.valueOf(jsonObj.get("Tips")).equals("yes"))
				mAdapterView.setPullLoadEnable(false);
			else
				mAdapterView.setPullLoadEnable(true);
			switch (requestId) {
			case RQUEST_CODE_REFRESH: {// 刷新
				showTips(-1);
				// The refresh result replaces the whole list, and the raw response becomes the
				// tab's cache for the next init. The focus tab caches only when a user is logged
				// in.
				List<HS_Server> list = ParserJson.getHairShowSData(returnStr);

				mAdapter.addAll(list);
				mAdapterView.stopRefresh();
				if (pageNo == 1 && userId > 0)
					SPHelper.saveString(getActivity(), "HairShowData_Focus",
							returnStr);
				else if (pageNo == 2)
					SPHelper.saveString(getActivity(), "HairShowData_Hot",
							returnStr);
				else if (pageNo == 3)
					SPHelper.saveString(getActivity(), "HairShowData_City",
							returnStr);

				// An empty refresh shows the list's own empty view instead of the fragment's tip
				// layout.
				if (list == null || list.size() < 1) {
					mAdapterView
							.setTipsViewContent("没找到相关的内容\n赶快去关注自己感兴趣的人吧^_^",R.drawable.empty);
					mAdapterView.setTipsViewEnable(true);
				} else {
					mAdapterView.setTipsViewEnable(false);
				}
				break;
			}
			case RQUEST_CODE_LOADMORE: {// 加载
				// Load-more appends. A null or empty parse result leaves the list unchanged.
				mAdapter.addItemLast(ParserJson.getHairShowSData(returnStr));
				mAdapterView.stopLoadMore();
				break;
			}
			}
		} else {
			// Code 1 is treated as a network failure; every non-200 code still ends the refresh
			// animation, and a failed load-more ends its own and gives back its page.
			if (responseCode == 1)
				MyToast.getInstance().showText("出错了：请检查网络是否正常",
						Toast.LENGTH_SHORT);
			// stopRefresh is called for every failed request. Only a failed load-more also ends
			// the load-more footer and gives its page back.
			mAdapterView.stopRefresh();
			if (requestId == RQUEST_CODE_LOADMORE) {
				currentPage--;
				mAdapterView.stopLoadMore();
			}
		}

	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are the header rows, so position p opens mInfos entry p-2; position 2,
		// for example, opens the first item.
		if (position >= 2) {
			System.out.println("position -->" + position);
			System.out.println("ID -->" + mInfos.get(position - 2).ID);
			Intent intent = new Intent(getActivity(),
					HairShowDetailActivity.class);
			intent.putExtra("User_ID", userId);
			// The detail screen is opened for a result so that a deletion made there can be
			// removed here (see onActivityResult).
			intent.putExtra("HS_Server", mInfos.get(position - 2));
			startActivityForResult(intent, RQUEST_CODE_DETAIL);
		}
	}

	/**
	 * @param tip
	 *            -1:不显示，0：获取数据，1：登录提示，2：关注提示，3：城市异常
	 */
	private void showTips(int tip) {
		// Tip 0 hides the message layout and shows only the spinner. Every value outside 0 to 3,
		// including -1, hides both.
		if (tip == 0) {
			tipsLayout.setVisibility(View.GONE);
			tipsProgressBar.setVisibility(View.VISIBLE);
		} else if (tip == 1) {
			{
				tipsProgressBar.setVisibility(View.GONE);
				tipsLayout.setVisibility(View.VISIBLE);
				tipsImageView.setVisibility(View.GONE);
				tipsView.setText("您还没有登录哟^_^");
				tipsView.setVisibility(View.VISIBLE);
				tipsButton.setText("立即登录");
				tipsButton.setVisibility(View.VISIBLE);
			}
		} else if (tip == 2) {
			tipsProgressBar.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsImageView.setVisibility(View.VISIBLE);
			tipsButton.setVisibility(View.GONE);
			tipsView.setText("没找到相关的内容\n赶快去关注自己感兴趣的人吧^_^");
			tipsView.setVisibility(View.VISIBLE);
		} else if (tip == 3) {
			tipsProgressBar.setVisibility(View.GONE);
			tipsProgressBar.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsImageView.setVisibility(View.GONE);
			tipsView.setText("获取不到您当前的位置,请稍后重试Orz");
			tipsView.setVisibility(View.VISIBLE);
			tipsButton.setText("下拉刷新");
			tipsButton.setVisibility(View.VISIBLE);
		} else {
			tipsProgressBar.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.GONE);
		}
	}

	// 主页适配器
	// -------------------------------------------------------
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private MultiColumnXListView mListView;

		/**
		 * Replaces the fragment's mInfos with a new empty list. The adapter and onItemClick then
		 * read this same list.
		 */
		public StaggeredAdapter(Context context, MultiColumnXListView xListView) {
			mContext = context;
			mInfos = new LinkedList<HS_Server>();
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HS_Server entity = mInfos.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_hairshow, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.news_img_icon);
				holder.iconView = (CircularScaleImageView) convertView
						.findViewById(R.id.news_icon);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.news_time);
				holder.diatanceView = (TextView) convertView
						.findViewById(R.id.news_distance);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The video's stored width and height are set on the image view before the bitmap
			// loads.
			holder.imageView.setImageWidth(entity.VideoWidth);
			holder.imageView.setImageHeight(entity.VideoHeight);

			// A new random placeholder color is chosen on each bind and stored on the entity. The
			// same item can show a different color when it is rebound.
			entity.loadingColor = getRedomColor();

			// The thumbnail URL has a fixed suffix appended, and the loading color is passed as
			// the placeholder. The avatar URL is built from the item's UserId.
			imgFinalBitmap.display(holder.imageView, ServerContent.HS_VIDEO_ + entity.ThumbUrl
					+ "@!quan-300", entity.loadingColor);
			imgFinalBitmap.display(holder.iconView, "http://m.app.example/upload/"
					+ entity.UserId + "/avator.png",
					R.drawable.hairshow_default_icon);

			// The icon overlay is shown only for items without a video address.
			if (StringUtils.isEmpty(entity.VideoAddr))
				holder.imgIcon.setVisibility(View.VISIBLE);
			else
				holder.imgIcon.setVisibility(View.INVISIBLE);

			if (pageNo == 1) {
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeView.setText(String.valueOf(entity.Distance));
			} else if (pageNo == 3) {
				holder.diatanceView.setVisibility(View.VISIBLE);
				// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
				// are set to its natural size first.
				Drawable drawable = getResources().getDrawable(
						R.drawable.nav);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				holder.diatanceView.setCompoundDrawables(drawable, null, null,
						null);
				holder.diatanceView.setText(String
						.valueOf(entity.Distance));
			} else {
				holder.diatanceView.setVisibility(View.VISIBLE);
				holder.diatanceView.setText(String.valueOf(entity.PointCount));
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return (mInfos == null) ? 0 : mInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public void addItemLast(List<HS_Server> datas) {
			if (mInfos != null && datas != null) {
				mInfos.addAll(datas);
				this.notifyDataSetChanged();
			}
		}

		public void addItemTop(List<HS_Server> datas) {
			for (HS_Server info : datas) {
				mInfos.addFirst(info);
			}
		}

		/**
		 * Replaces the contents, not appends. A null or empty list leaves the adapter empty and
		 * still notifies the view.
		 */
		public void addAll(List<HS_Server> datas) {
			mInfos.clear();
			if (datas != null && datas.size() > 0)
				mInfos.addAll(datas);
			this.notifyDataSetChanged();
		}

		public void removeByHSID(int hs_id) {
			// IDs below 1, including the 0 returned for a missing extra, are ignored.
			if (hs_id < 1)
				return;
			for (HS_Server hs_Server : mInfos) {
				if (hs_Server.ID == hs_id) {
					// Only the first matching item is removed. The break is needed because
					// continuing the for-each loop after a LinkedList removal would throw
					// ConcurrentModificationException.
					mInfos.remove(hs_Server);
					break;
				}
			}
			this.notifyDataSetChanged();
		}

		public void clear() {
			mInfos.clear();
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			CircularScaleImageView iconView;
			ImageView imgIcon;
			ScaleImageView imageView;
			TextView timeView, diatanceView, contentView;
		}
	}

	private String getRedomColor() {
		String[] colors = new String[] { "#898992", "#6B5B5C", "#67695C", "#676A5A", "#655A6D", "#52616E"};

		// nextInt(6) returns 0 to 5, matching the six entries in the array.
		int i = new Random().nextInt(6);
		return colors[i];
	}
}
