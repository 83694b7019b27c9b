/*
 * Builds a page title bar and reconfigures it from a JSON command sent by a web page. The bar has
 * title text, a left button, a right menu button, and an optional extra button with text, image
 * and divider. changeFromCommand parses the command into a Body and, field by field, sets the bar
 * colour, text and icon colours, title alignment and right-button visibility. It also sets the
 * extra button's content and click action, and whether the attached web view may be pulled down;
 * an empty command restores defaults through initHeaderTitle. The title and icon ids kept by
 * setTitle, setLeftIcon and setRightIcon are reapplied whenever colours are reset. setWebView and
 * setLayout must be called before the extra button's actions, the pull setting, or the popup's
 * refresh and share items can work.
 */
package com.dalrira.mobile.meipinjie.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalrira.mobile.meipinjie.MeiPinJieApplication;
import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.content.WebPageJumpStrategy;
import com.dalrira.mobile.meipinjie.json.Body;
import com.dalrira.mobile.meipinjie.ui.activity.WebActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebDailyLessonListActivity;
import com.dalrira.mobile.meipinjie.ui.activity.WebSecondLevelActivity;
import com.dalrira.mobile.meipinjie.util.StringUtils;

import net.tsz.afinal.FinalBitmap;

/**
 * 自定义控件，实现页面的头部标题布局
 * 
 */
public class HeaderTitleLayout extends RelativeLayout {
	private RelativeLayout headerLayout;
	private TextView titleTextView;
	private ImageView leftButton;
	private LinearLayout otherButton;
	private TextView otherTextView;
	private TextView otherLine;
	private ImageView otherImageView;
	private ImageView rightButton;
	private Context mContext;
	private Body.Share myShare;
	/**
	 * Last icon ids given through setLeftIcon and setRightIcon. The white style reapplies them,
	 * while the black style swaps in fixed drawables without changing these fields.
	 */
	private int mLieftBtnImgID;
	private int mRightBtnImgID;
	/**
	 * Kept so that a colour reset can set the title text again.
	 */
	private String mTitle = null;
	private PullableWebView mWebView;
	private PullToRefreshLayout layout;

	public HeaderTitleLayout(Context context) {
		super(context);
		initView(context);
	}

	public HeaderTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HeaderTitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * The inflated bar is added as a child of this RelativeLayout, and the extra button and its
	 * divider start hidden.
	 */
	private void initView(Context context) {
		mContext = context;
		View view = View.inflate(context, R.layout.back_title_bar, null);
		headerLayout = (RelativeLayout) view
				.findViewById(R.id.center_title_layout);
		titleTextView = (TextView) view.findViewById(R.id.title);
		leftButton = (ImageView) view.findViewById(R.id.title_left);
		otherButton = (LinearLayout) view.findViewById(R.id.btn_other);
		otherButton.setVisibility(View.GONE);
		otherTextView = (TextView) view.findViewById(R.id.title_other);
		otherImageView = (ImageView) view.findViewById(R.id.imageView_other);
		otherLine = (TextView) view.findViewById(R.id.line_view);
		otherLine.setVisibility(View.GONE);
		rightButton = (ImageView) view.findViewById(R.id.title_right);
		addView(view);
	}

	private void initHeaderColor() {
		headerLayout.setBackgroundColor(getResources().getColor(
				R.color.title_bg));
	}

	private void initTitleColor() {
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setText(mTitle);
		otherTextView.setTextColor(Color.WHITE);
		leftButton.setImageResource(mLieftBtnImgID);
		rightButton.setImageResource(mRightBtnImgID);
	}

	/**
	 * 设置标题居左，居中
	 * 
	 * @param gravity
	 *            Gravity.LEFT , Gravity.CENTER
	 */
	public void setTitleGravity(int gravity) {
		titleTextView.setGravity(gravity);
	}

	private void initOtherBtn() {
		otherButton.setVisibility(View.GONE);
		otherLine.setVisibility(View.GONE);
	}

	private void initRightBtn() {
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Default look: title_bg background, white text with the stored title and icons, a centred
	 * title, the extra button hidden and the right button shown.
	 */
	private void initHeaderTitle() {
		initHeaderColor();
		initTitleColor();
		setTitleGravity(Gravity.CENTER);
		initOtherBtn();
		initRightBtn();
	}

	/**
	 * Gson throws on malformed JSON, and this method does not catch it. Each part of the command
	 * changes only its own setting. An unrecognised value for c, ta, hs or ir leaves that setting
	 * as it was, while a missing b hides the extra button.
	 */
	public void changeFromCommand(String jsonCom) {
		if (StringUtils.isNullOrEmpty(jsonCom)) {
			initHeaderTitle();
		} else {
			Gson gson = new Gson();
			final Body titleBody = gson.fromJson(jsonCom, Body.class);
			if (titleBody == null) {
				initHeaderTitle();
			} else {
				myShare = titleBody.s;

				if (!StringUtils.isNullOrEmpty(titleBody.bc)) {
					// Only values beginning with '#' go to Color.parseColor; for example "#FF0000"
					// gives red, and anything else falls back to title_bg. A '#' value that
					// parseColor cannot read throws IllegalArgumentException.
					if (titleBody.bc.startsWith("#")) {
						headerLayout.setBackgroundColor(Color
								.parseColor(titleBody.bc));
					} else {
						initHeaderColor();
					}
				} else {
					initHeaderColor();
				}

				if (StringUtils.isNullOrEmpty(titleBody.c)) {
					initTitleColor();
				} else {
					if ("w".equals(titleBody.c)) {
						titleTextView.setTextColor(Color.WHITE);
						titleTextView.setText(mTitle);
						otherTextView.setTextColor(Color.WHITE);
						leftButton.setImageResource(mLieftBtnImgID);
						rightButton.setImageResource(mRightBtnImgID);
					} else if ("b".equals(titleBody.c)) {
						titleTextView.setTextColor(Color.BLACK);
						titleTextView.setText(mTitle);
						otherTextView.setTextColor(Color.BLACK);
						leftButton.setImageResource(R.drawable.back_b);
						rightButton.setImageResource(R.drawable.more_b);
					}
				}

				if (StringUtils.isNullOrEmpty(titleBody.ta)) {
					setTitleGravity(Gravity.CENTER);
				} else {
					if ("l".equals(titleBody.ta)) {
						setTitleGravity(Gravity.LEFT);
					} else if ("m".equals(titleBody.ta)) {
						setTitleGravity(Gravity.CENTER);
					}
				}

				// 0 hides the right button but keeps its space (INVISIBLE), and 1 shows it.
				if (titleBody.hs == 0) {
					rightButton.setVisibility(View.INVISIBLE);
				} else if (1 == titleBody.hs) {
					rightButton.setVisibility(View.VISIBLE);
				}

				if (titleBody.b == null) {
					initOtherBtn();
				} else {
					otherButton.setVisibility(View.VISIBLE);
					// When the right button is visible, the divider separates the two buttons.
					// Otherwise the right button is removed from the layout (GONE) so the extra
					// button takes its place. This depends on hs having been applied just above.
					if (rightButton.getVisibility() == View.VISIBLE) {
						otherLine.setVisibility(View.VISIBLE);
					} else {
						rightButton.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(titleBody.b.n)) {
						otherTextView.setText(titleBody.b.n);
						otherTextView.setVisibility(View.VISIBLE);
					}
					if (!StringUtils.isNullOrEmpty(titleBody.b.p)) {
						FinalBitmap.create(mContext).display(otherImageView,
								titleBody.b.p);
					}
					// Click actions are bound only when a web view is attached and b.d is
					// non-empty; otherwise any earlier listener on the extra button stays.
					if (mWebView != null) {
						if (!StringUtils
								.isNullOrEmpty(titleBody.b.d)) {
							// type 1 treats b.d as a link and picks the activity through
							// WebPageJumpStrategy: the lesson-list page, the second-level page
							// started for a result, or the generic web page. A d equal to "/Raw/"
							// (case ignored) opens nothing.
							if (1 == titleBody.b.type) { // 页面跳转
								setOtherOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View view) {
										 if (StringUtils.isNotEmpty(titleBody.b.d)) {
	                                            if (WebPageJumpStrategy
	                                                    .VieoRecordStrategy(titleBody.b.d)) {
	                                                Intent intent = new Intent(mContext,
	                                                        WebDailyLessonListActivity.class);
	                                                intent.putExtra("URL",
	                                                        titleBody.b.d);
	                                                mContext.startActivity(intent);
	                                            } else if (WebPageJumpStrategy
	                                                    .isJobSearch(titleBody.b.d)) {
	                                                // Needs mContext to be an Activity for
	                                                // startActivityForResult. The result arrives with
	                                                // request code ACTIVITY_BACK.
	                                                Intent intent = new Intent(mContext,
	                                                        WebSecondLevelActivity.class);
	                                                intent.putExtra("URL",
	                                                        titleBody.b.d);
	                                                ((Activity) mContext)
	                                                        .startActivityForResult(
	                                                                intent,
	                                                                Constants.ACTIVITY_BACK);
	                                            } else if (!titleBody.b.d
	                                                    .equalsIgnoreCase("/Raw/")) {
	                                                Intent intent = new Intent(mContext,
	                                                        WebActivity.class);
	                                                intent.putExtra("URL",
	                                                        titleBody.b.d);
	                                                mContext.startActivity(intent);
	                                            }
	                                        }
									}
								});
							} else if (2 == titleBody.b.type) { // js脚本
								setOtherOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										String js = titleBody.b.d;
										mWebView.loadUrl("javascript:" + js);
									}
								});
							}

						}
					}
				}
				// 1 enables and 0 disables pull-down on the attached web view; without a web view
				// nothing changes.
				if (1 == titleBody.ir) {
					if (mWebView != null)
						mWebView.setCanPullDown(true);
				} else if (titleBody.ir == 0) {
					if (mWebView != null)
						mWebView.setCanPullDown(false);
				}
			}
		}
	}

	/**
	 * 得到组建中默认的右按钮（三个点或更多按钮）
	 * 
	 * @return
	 */
	public View getMenuButton() {
		return rightButton;
	}

	public void setTitle(String title) {
		mTitle = title;
		titleTextView.setText(mTitle);
	}

	private void setOtherOnClickListener(OnClickListener listener) {
		otherButton.setOnClickListener(listener);
	}

	/**
	 * 按钮回调函数
	 * 
	 * @param listener
	 */
	public void setLeftOnClickListener(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightOnClickListener(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public void setLeftIcon(int resId) {
		mLieftBtnImgID= resId;
		leftButton.setImageResource(resId);
	}

	/**
	 * Setting a right icon also makes the right button visible.
	 */
	public void setRightIcon(int resId) {
		mRightBtnImgID = resId;
		rightButton.setImageResource(resId);
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the right button with the extra button showing the given icon and text; the
	 * divider's visibility stays as it was.
	 */
	public void setRightIconAndText(int resId, String text,
			OnClickListener listener) {
		otherImageView.setImageResource(resId);
		otherTextView.setText(text);
		otherImageView.setVisibility(View.VISIBLE);
		otherTextView.setVisibility(View.VISIBLE);
		otherButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		setOtherOnClickListener(listener);
	}

	public void setWebView(WebView webView) {
		// The cast requires a PullableWebView; any other WebView throws ClassCastException.
		this.mWebView = (PullableWebView) webView;
	}
	
	public void setLayout(PullToRefreshLayout layout) {
		this.layout = layout;
	}

	/**
	 * 显示分享的popup
	 */
	public void showPopupWindow() {
		final TitlePopup titlePopup = new TitlePopup(mContext,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new TitlePopupItem(mContext, "主页",
				R.drawable.popup_home));
		titlePopup.addAction(new TitlePopupItem(mContext, "刷新",
				R.drawable.popup_refresh));
		titlePopup.addAction(new TitlePopupItem(mContext, "分享",
				R.drawable.popup_share));
		// The popup is anchored to the right button.
		titlePopup.show(rightButton);
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(TitlePopupItem item, int position) {
				// Positions follow the order of the addAction calls above (0 home, 1 refresh, 2
				// share), so reordering the items means changing these cases.
				switch (position) {
				case 0:// 回到主界面
					MeiPinJieApplication.getInstance().backToMain("");
					break;
				case 1:// 刷新
					// Needs setLayout to have been called first, or this throws
					// NullPointerException.
					layout.autoRefresh();
					break;
				case 2:// 分享
					// Asks the page's script to handle sharing, so setWebView must have been
					// called first.
					mWebView.loadUrl("javascript:$.Raw.CallBack(22)");
					break;
				}
			}
		});
	}
}
