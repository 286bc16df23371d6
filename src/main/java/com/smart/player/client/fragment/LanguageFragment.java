/*
 * Presents the language menu, where each language label opens a LanguageDetailFragment for the
 * type held in that label's tag and text. For three of the labels, initView renders the label into
 * a bitmap on the main thread and builds a faded, upside-down reflection from it on a worker
 * thread. It then hands the result back through rHander, which puts the reflection into the
 * matching ImageView and frees the label's drawing cache.
 */
package com.smart.player.client.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.Reflected;
import com.smart.player.client.been.Type;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;

/**
 * Description : 语种界面
 */
@SuppressLint("InflateParams")
public class LanguageFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView titleTxt, nationalLanguageTxt, cantoneseTxt, taiwaneseTxt, englishTxt, koreanTxt, japaneseTxt;
	private ImageView englishRefView, koreanRefView, japaneseRefView;    
	/**
	 * Because dispatchMessage is overridden, every message reaching this handler is treated as a
	 * Reflected result, whatever its what; it runs on the looper of the thread that constructed
	 * the fragment.
	 */
	private Handler rHander = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			Reflected mReflected = (Reflected) msg.obj;
			// 绘制倒影图
			mReflected.refView.setImageBitmap(mReflected.reflectionImage);
			mReflected.view.destroyDrawingCache();
		};
	};

    private final IScreenService screenService = SongServiceManager.getScreenService();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.language_fragment, null);
			initView();	
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initView() {
        // Writes the title view shared through the host activity, replacing the icon and text the
        // previous screen set.
        titleTxt = (TextView) getActivity().findViewById(R.id.title);
        Drawable drawable = getResources().getDrawable(R.drawable.language_logo);
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.song_mode_title_drawable_width), (int) getResources().getDimension(R.dimen.song_mode_title_drawable_height));
        titleTxt.setCompoundDrawables(drawable, null, null, null);
        titleTxt.setText(R.string.language);
        
		nationalLanguageTxt = (TextView) view.findViewById(R.id.national_language);
		nationalLanguageTxt.setOnClickListener(this);

		cantoneseTxt = (TextView) view.findViewById(R.id.cantonese);
		cantoneseTxt.setOnClickListener(this);

		taiwaneseTxt = (TextView) view.findViewById(R.id.taiwanese);
		taiwaneseTxt.setOnClickListener(this);
		
		englishTxt = (TextView) view.findViewById(R.id.english);
		englishTxt.setOnClickListener(this);
		
        englishRefView = (ImageView) view.findViewById(R.id.english_ref);
        createReflectedImage(englishTxt, englishRefView, 3);
        
		koreanTxt = (TextView) view.findViewById(R.id.korean);
		koreanTxt.setOnClickListener(this);
		
        koreanRefView = (ImageView) view.findViewById(R.id.korean_ref);
        createReflectedImage(koreanTxt, koreanRefView, 3);		
		
		japaneseTxt = (TextView) view.findViewById(R.id.japanese);
		japaneseTxt.setOnClickListener(this);
		
		japaneseRefView = (ImageView) view.findViewById(R.id.japanese_ref);
        createReflectedImage(japaneseTxt, japaneseRefView, 3);       		
	}

	/**
	 * 创建倒影图
	 * 
	 * @param txtView
	 *            倒影的目标视图
	 * @param refView
	 *            倒影的显示视图
	 * @param grade
	 *            倒影比例 > 1
	 */
	private void createReflectedImage(final TextView txtView, final ImageView refView, final float grade) {
		// 测量并布局视图，用于创建倒影图
		final int MeasuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// UNSPECIFIED specs let the label measure to its natural size, with no limit from a
		// parent.
		final int MeasuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// 调用measure(width, height)后即可获取测量值
		txtView.measure(MeasuredWidth, MeasuredHeight);
		// Laying the label out at its measured size gives the drawing cache dimensions before the
		// fragment's view has been laid out.
		txtView.layout(0, 0, txtView.getMeasuredWidth(), txtView.getMeasuredHeight());
		// 构建view的绘图缓存
		txtView.buildDrawingCache();
		// 原始图片
		final Bitmap originalImage = txtView.getDrawingCache();
		// Only the bitmap work runs on this thread; the measure, layout and cache steps above
		// touch the view and stay on the calling thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 原始图片的宽
				int width = originalImage.getWidth();
				// 原始图片的高
				int height = originalImage.getHeight();

				// With grade 3 and a 90-pixel-high label, the crop starts at y = 2*90/3 = 60 and
				// is 30 pixels high, so the reflection is the bottom third of the label, flipped
				// by the -1 y scale.
				Matrix matrix = new Matrix();
				// 图片缩放，第一个参数为x坐标的缩放，第二个是y坐标的缩放
				// 这里是x坐标不变，y坐标进行反转
				matrix.preScale(1, -1);
				// 创建倒影图 注意裁剪的时候是建议y的裁剪坐标为(int) ((grade-1) * height /
				// grade)
				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, (int) ((grade - 1) * height / grade), width, (int) (height / grade), matrix, false);
				// 释放资源
				if (originalImage != null)
					originalImage.recycle();

				// 创建画布
				Canvas canvas = new Canvas(reflectionImage);
				// 先画倒影图
				canvas.drawBitmap(reflectionImage, 0, 0, null);
				// With DST_IN the gradient's alpha multiplies the reflection's own alpha, so it
				// fades from 0x70 opacity at the top to fully transparent at height/grade.
				Paint paint = new Paint();
				// 线性渐变
				LinearGradient shader = new LinearGradient(0, 0, 0, height / grade, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
				paint.setShader(shader);
				// 用遮罩层效果
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				// 画渐变
				canvas.drawRect(0, 0, width, height / grade, paint);
				// The label travels with the result so the main thread can free its drawing cache
				// once the reflection is shown.
				Reflected mReflected = new Reflected(txtView, reflectionImage, refView);
				Message msg = new Message();
				msg.obj = mReflected;
				rHander.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Every clickable view is a TextView whose tag is the language type id and whose text is
		// its name; the detail page opens with word count 0, no spelling and page 1.
		TextView txtView = (TextView) v;

		Type mType = new Type(txtView.getTag().toString(), txtView.getText().toString());

		LanguageDetailFragment mFragment = new LanguageDetailFragment();
		mFragment.setType(mType, 0, "", 1);
        screenService.show(mFragment);
	}


}
