/*
 * Shows one featured selection as a header picture above a list of goods. GetSliderDetailListener
 * returns a SliderData for the slider id from the launching intent; its item list feeds a
 * GoodsTableAdapter and its header URL is fetched by the inner ImageDownloader. imgCnt counts
 * header downloads in flight: onSuccess raises it, a placed image lowers it, and the list replaces
 * the progress bar when it reaches zero or when a download fails. onActivityResult refreshes the
 * goods rows through the header wrapper the ListView puts around the adapter.
 */
package com.dalvivia.dalvivia.act;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.adapter.GoodsTableAdapter;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.data.SliderData;
import com.dalvivia.dalvivia.net.GetSliderDetailListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class SliderDetail extends ActionBarActivity {

	Toolbar toolbar;
	ProgressBar circleProgressBar;
	Bundle bundle;
	private int slider;
	ListView contentList;
	Context context;
	GetSliderDetailListener getSliderDetailListener;
	/**
	 * Number of header images requested but not yet placed in their views.
	 */
	int imgCnt = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slider_detail);
        initialize();
        setToolBar();
        // getSliderId must run before getSlider, which sends the slider field it sets.
        getSliderId();
        getSlider();
	}
	
	private void initialize() {
		toolbar = (Toolbar) findViewById(R.id.tl_custom);
		context = this;
		circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		circleProgressBar.setIndeterminate(false);
		contentList = (ListView) findViewById(R.id.sliding_content);
	}
	//标题控件
	private void setToolBar() {
		toolbar.setTitle("精选");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					public void onBackStackChanged() {
						finish();
					}
				});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getSliderId() {
		bundle = this.getIntent().getExtras();
		// Extras must be present; a missing slider key gives 0 from getInt.
		slider = bundle.getInt("slider");
	}

	//新的精选信息 调用该方法
	private void getSlider() {
		circleProgressBar.setVisibility(View.VISIBLE);
		getSliderDetailListener = new GetSliderDetailListener(context, slider,
				new GetSliderDetailListener.SuccessCallback() {
			@Override
			public void onSuccess(SliderData sliderData) {
				imgCnt++;
				ImageView headImage = new ImageView(context);
				// The header is added before setAdapter, the order older ListView versions
				// require, and it makes getAdapter return a HeaderViewListAdapter wrapping the
				// goods adapter.
				contentList.addHeaderView(headImage);
				ArrayList<GoodsData> itemList = sliderData.itemList;
				contentList.setAdapter(new GoodsTableAdapter(context, itemList));
				// The list is not revealed here; the download's onPostExecute decides when to show
				// it.
				new ImageDownloader(headImage).execute(sliderData.headImgURL);
			}
		}, new HttpGetDataListener.FailCallback() {
			@Override
			public void onFail(ErrorData errorData) {
				if (errorData.errorCode == 14) {
					Intent intent = new Intent(SliderDetail.this, NetworkUnavailable.class);
					startActivity(intent);
					finish();
				} else {
					// Errors other than code 14 leave the activity open and show only a short
					// toast.
					Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Whenever a started activity returns, the goods rows are redrawn by unwrapping the
	 * GoodsTableAdapter from the HeaderViewListAdapter; the request and result codes are not
	 * checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        ((GoodsTableAdapter)((HeaderViewListAdapter)contentList.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * 下载头图，按控件宽度缩放后显示
     */
	private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		public ImageDownloader(ImageView imageView) {
			this.imageView = imageView;
		}

		/**
		 * Runs off the UI thread and uses only the first URL; any failure to open or decode is
		 * logged and yields a null result.
		 */
		protected Bitmap doInBackground(String... urls) {
			String url = urls[0];
			Bitmap bitmap = null;
			try {
				InputStream in = new URL(url).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e));
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				// The goods are shown without the header picture.
				contentList.setVisibility(View.VISIBLE);
				circleProgressBar.setVisibility(View.GONE);
				return;
			}
			// measure(0, 0) passes unspecified specs; the scaling below reads getWidth, the width
			// from the last layout pass.
			imageView.measure(0, 0);
			// The mutable copy is used only to check for a non-zero size, and the original bitmap
			// is the one displayed.
			Bitmap content = result.copy(Bitmap.Config.ARGB_8888, true);
			if (content.getWidth() != 0 && content.getHeight() != 0) {
				int scaledWidth = imageView.getWidth();
				// The height follows the view's width to keep the aspect ratio: a 360x180 bitmap
				// in a 720-pixel-wide view gives scale 2.0 and height 360.
				float scale = (float) imageView.getWidth() / (float) content.getWidth();
				int scaledHeight = Math.round(content.getHeight() * scale);
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.width = scaledWidth;
				params.height = scaledHeight;
				imageView.setLayoutParams(params);
				imageView.setImageBitmap(result);
				// Only a placed image lowers the count, and the list replaces the progress bar
				// once no header download remains.
				imgCnt--;
				if (imgCnt == 0) {
					contentList.setVisibility(View.VISIBLE);
					circleProgressBar.setVisibility(View.GONE);
				}
			}
		}
	}
}
