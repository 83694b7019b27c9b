/*
 * Shows full-screen, zoomable pictures described by a "PICS_JSON" extra, a JSON object with "pics"
 * (a comma list), "index" and "url". A url of "0" means the pics are local file paths, and it also
 * hides the more button. The pager adapter inflates one PhotoView per page, loads it through
 * FinalBitmap and closes the screen on tap. The more button opens an action sheet whose save and
 * share entries act on currentPage, which onPageSelected keeps current.
 */
package com.dalrira.mobile.meipinjie.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrira.mobile.meipinjie.R;
import com.dalrira.mobile.meipinjie.content.Constants;
import com.dalrira.mobile.meipinjie.http.HttpCallBack;
import com.dalrira.mobile.meipinjie.http.VolleyRequest;
import com.dalrira.mobile.meipinjie.ui.view.ActionSheetDialog;
import com.dalrira.mobile.meipinjie.ui.view.MyToast;
import com.dalrira.mobile.meipinjie.util.FileUtils;
import com.dalrira.mobile.meipinjie.util.SendShare;
import com.dalrira.mobile.meipinjie.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowPictureAvtivity extends BaseAbstractActivity implements ViewPager.OnPageChangeListener {

	private TextView mTextView;
	private String mUrl;
	private Button mMoreButton;
	private String picsJson;
	private ViewPager mViewPager;
	private ImagePagerAdapter myPageAdapter;
	private FinalBitmap fbm;
	/**
	 * The filtered picture list; the adapter, the counter and both actions all index into it.
	 */
	private List<String> mImageUrls = new ArrayList<String>();
	private int currentPage = 0;

	private VolleyRequest volleyRequest;
	private static final int REQUEST_CODE_DOWNLOAD_IMAGE = 1123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picsJson = getIntent().getStringExtra("PICS_JSON");
		// A missing or empty extra closes the screen at once; the return keeps initView from
		// parsing nothing.
		if (StringUtils.isEmpty(picsJson)) {
			finish();
			return;
		}
		this.fbm = FinalBitmap.create(this);
		volleyRequest = new VolleyRequest(this);
		initView();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation applies on every close path, including the picture taps.
		overridePendingTransition(R.anim.alpha_in, R.anim.zoom_out);
	}

	private void initView() {
		setContentView(R.layout.activity_show_picture);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextView = (TextView) findViewById(R.id.pic_num);
		mMoreButton = (Button) findViewById(R.id.more_btn);
		mViewPager.setOnPageChangeListener(this);

		try {
			JSONObject jsonObject = new JSONObject(picsJson);
			// getString throws if a key is missing, which jumps to the catch; the pager is then
			// left without an adapter.
			String pics = jsonObject.getString("pics");
			String index = jsonObject.getString("index");
			mUrl = jsonObject.getString("url");

			// Empty entries are dropped, and i-- re-checks the element that shifts into slot i.
			// For example, "a.jpg,,b.jpg" splits into three entries and ends with two.
			String[] picss = pics.split(",");
			
			mImageUrls = new ArrayList<String>(Arrays.asList(picss));
			for (int i = 0; i < mImageUrls.size(); i++) {
				if(StringUtils.isEmpty(mImageUrls.get(i))){
					mImageUrls.remove(i);
					i--;
				}
			}

			if("0".equals(mUrl)){
				mMoreButton.setVisibility(View.GONE);
			}
			myPageAdapter = new ImagePagerAdapter();
			mViewPager.setAdapter(myPageAdapter);
			// index must be a decimal string; for example, "2" opens the third picture.
			mViewPager.setCurrentItem(Integer.valueOf(index));

			// The total counts the pictures left after filtering, as onPageSelected does.
			mTextView.setText(new StringBuilder().append((Integer.valueOf(index)+1))
					.append("/").append(mImageUrls.size()));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes any sheet that is already open before showing a new one.
				ActionSheetDialog.stopDialog();
				// A TreeMap keeps the entry labels sorted by key.
				Map<String, View.OnClickListener> changeMap = new TreeMap<String, View.OnClickListener>();
				changeMap.put("保存到手机", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActionSheetDialog.stopDialog();
						// Guards against a currentPage beyond the list, which would make get()
						// throw.
						if (currentPage < mImageUrls.size()) {
							String url = mImageUrls.get(currentPage);
							if (StringUtils.isNotEmpty(url)) {
								// Downloads by URL through Volley; the ImageView overload is not
								// used here.
								downloadImage(mImageUrls.get(currentPage));
							} else {
								MyToast.getInstance().showText("保存图片失败，图片不存在！",
										Toast.LENGTH_SHORT);
							}

						} else {
							MyToast.getInstance().showText("保存图片失败！！",
									Toast.LENGTH_SHORT);
						}
					}
				});
				changeMap.put("分享", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (currentPage < mImageUrls.size()) {
							String title = "一张很有价值的图片";
							String describ = "我在示例平台找到了一张很有价值的图片，分享给你，一起来欣赏吧。";
							String url = mImageUrls.get(currentPage);
							// Sharing goes ahead if either the picture URL or the page url is
							// present.
							if (StringUtils.isNotEmpty(url) || StringUtils.isNotEmpty(mUrl)) {
								SendShare.send(ShowPictureAvtivity.this, title, describ, url, mUrl);
							} else {
								MyToast.getInstance().showText("分享失败，网络图片不存在！",
										Toast.LENGTH_SHORT);
							}

						} else {
							MyToast.getInstance()
									.showText("分享失败！", Toast.LENGTH_SHORT);
						}

						// The share entry closes the sheet after sending, whereas the save entry
						// closes it first.
						ActionSheetDialog.stopDialog();
					}
				});
				ActionSheetDialog.startDialog(ShowPictureAvtivity.this,
						changeMap, null);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		currentPage = index;
		mTextView.setText(new StringBuilder().append((index+1)).append("/")
				.append(myPageAdapter.getCount()));
	}

	public class ImagePagerAdapter extends PagerAdapter {
		public Map<Integer, PhotoView> viewMap = new HashMap<Integer, PhotoView>();
		private LayoutInflater inflater;

		ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated unattached; it is added by hand below at index 0.
			View view = inflater.inflate(
					R.layout.growth_record_gallery, container, false);
			PhotoView touchView = (PhotoView) view.findViewById(R.id.touch_view);

			final FrameLayout spinner = (FrameLayout) view
					.findViewById(R.id.loading_layout);
			touchView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			spinner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			String uri = "";
			// "0"表示本地图片
			if ("0".equals(mUrl)) {
				uri = "file://" + mImageUrls.get(position);
			} else {
				uri = mImageUrls.get(position);
			}
			// The loading overlay is stored as the PhotoView's tag before display starts.
			touchView.setTag(spinner);
			fbm.display(touchView, uri);

			container.addView(view, 0);
			return view;
		}

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its inflated view itself.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Writes the bitmap currently shown in touchView to PIC_PATH as a PNG, named from the URL.
	 */
	public void downloadImage(String uri, ImageView touchView) {

		if (StringUtils.isNotEmpty(uri)) {
			String fileName = FileUtils.getInstance().getDownloadName(uri);
			// A null name ends the method silently with no toast.
			if (fileName != null) {
				File destDir = new File(Constants.PIC_PATH);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				File f = new File(Constants.PIC_PATH, fileName);
				// An existing file is never overwritten; the user is only told that the file is
				// there.
				if (f.exists()) {
					Toast.makeText(ShowPictureAvtivity.this, "图片已经存在",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						f.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					Drawable drawable = touchView.getDrawable();
					if (drawable != null) {
						// The cast requires the shown drawable to be a BitmapDrawable.
						BitmapDrawable bd = (BitmapDrawable) drawable;
						Bitmap bitmap = bd.getBitmap();
						// try-with-resources closes the stream even when compress or flush throws.
						try (FileOutputStream out = new FileOutputStream(f)) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
							out.flush();
							Toast.makeText(
									ShowPictureAvtivity.this,
									"图片已保存到" + Constants.PIC_PATH,
									Toast.LENGTH_SHORT).show();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			Toast.makeText(ShowPictureAvtivity.this, "图片保存失败！",
					Toast.LENGTH_SHORT).show();
		}

	}

	private void downloadImage(String uri) {
		// The name is appended directly to PIC_PATH, with no separator added.
		String savePath = Constants.PIC_PATH
				+ FileUtils.getInstance().getDownloadName(uri);

		volleyRequest.downloadFile(REQUEST_CODE_DOWNLOAD_IMAGE,
				new HttpCallBack() {

					@Override
					public void httpCallBack(int requestId, int responseCode,
							String returnStr) {
						// Callbacks for other request ids are ignored.
						if (requestId == REQUEST_CODE_DOWNLOAD_IMAGE) {
							switch (responseCode) {
							// Codes 4 and 5 show nothing, 6 reports success, and any other code
							// reports failure.
							case 4:
							case 5:
								break;
							case 6:
								MyToast.getInstance().showText(
										"图片已保存到" + Constants.PIC_PATH,
										Toast.LENGTH_SHORT);
								break;
							default:
								MyToast.getInstance().showText("图片保存失败！",
										Toast.LENGTH_SHORT);
								break;
							}
						}
					}
				}, uri, savePath);

	}
}
