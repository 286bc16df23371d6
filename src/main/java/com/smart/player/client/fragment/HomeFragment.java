/*
 * Builds the main menu: seven buttons that each open another screen through the shared
 * IScreenService, four of them with a fading mirror image drawn below. For a mirrored button,
 * createReflectedImage renders the button into its drawing cache on the main thread. A worker
 * thread then flips and fades the bottom slice, and rHander brings the result back to set on the
 * matching ImageView. The title TextView it changes belongs to the hosting activity, not to this
 * fragment's layout.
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
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;

/**
 * 主界面
 */
@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements View.OnClickListener {

    // HomeFragment所有按钮
    private TextView songNameTxt;
    private TextView singerTxt;
    private TextView languageTxt;
    private TextView sortTxt;
    private TextView rankingTxt;
    private TextView cloundTxt;
    private TextView downloadTxt;
    private ImageView songNameRefView;
    private ImageView languageRefView;
    private ImageView rankingRefView;
    private ImageView downloadRefView;
    private TextView titleTxt;
    private View view;
    // 接收生成好的倒影图片并显示
    private Handler rHander = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Reflected mReflected = (Reflected) msg.obj;
            mReflected.refView.setImageBitmap(mReflected.reflectionImage);
            mReflected.view.destroyDrawingCache();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment, null);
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
        titleTxt = (TextView) getActivity().findViewById(R.id.title);
        // 显示LOGO图片
        Drawable drawable = getResources().getDrawable(R.drawable.home_logo);
        // 该方法不可少，否则看不到图片
        drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.song_mode_title_drawable_width), (int) getResources().getDimension(R.dimen.song_mode_title_drawable_height));
        titleTxt.setCompoundDrawables(drawable, null, null, null);
        titleTxt.setText(R.string.home);
        // 初始化HomeFragment所有按钮
        songNameTxt = (TextView) view.findViewById(R.id.song_name);
        songNameTxt.setOnClickListener(this);
        // 初始化点播歌名按钮的倒影部分
        songNameRefView = (ImageView) view.findViewById(R.id.song_name_reflection);
        // grade sets how much of the button is mirrored: the slice is the bottom height/grade
        // pixels, so 3.5 mirrors about 29% of the height and 2 mirrors the lower half.
        createReflectedImage(songNameTxt, songNameRefView, 3.5f);
        singerTxt = (TextView) view.findViewById(R.id.singer);
        singerTxt.setOnClickListener(this);
        languageTxt = (TextView) view.findViewById(R.id.language);
        languageTxt.setOnClickListener(this);
        // 初始化点播语种按钮的倒影部分
        languageRefView = (ImageView) view.findViewById(R.id.language_reflection);
        createReflectedImage(languageTxt, languageRefView, 1.2f);
        sortTxt = (TextView) view.findViewById(R.id.sort);
        sortTxt.setOnClickListener(this);
        rankingTxt = (TextView) view.findViewById(R.id.ranking);
        rankingTxt.setOnClickListener(this);
        // 初始化点播排行按钮的倒影部分
        rankingRefView = (ImageView) view.findViewById(R.id.ranking_reflection);
        createReflectedImage(rankingTxt, rankingRefView, 2f);
        cloundTxt = (TextView) view.findViewById(R.id.clound);
        cloundTxt.setOnClickListener(this);
        downloadTxt = (TextView) view.findViewById(R.id.download);
        downloadTxt.setOnClickListener(this);
        // 初始化已下载按钮的倒影部分
        downloadRefView = (ImageView) view.findViewById(R.id.download_reflection);
        createReflectedImage(downloadTxt, downloadRefView, 1.8f);
    }

    // 创建图片的倒影效果
    private void createReflectedImage(final TextView txtView, final ImageView refView, final float grade) {
        // Measures with UNSPECIFIED specs and lays the view out at its natural size by hand, so
        // the drawing cache has real dimensions even before the first layout pass.
        txtView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        txtView.layout(0, 0, txtView.getMeasuredWidth(), txtView.getMeasuredHeight());
        txtView.buildDrawingCache();
        // Captured on the calling thread; the worker thread below only reads this bitmap.
        final Bitmap originalImage = txtView.getDrawingCache();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 原图片的高宽
                int width = originalImage.getWidth();
                int height = originalImage.getHeight();
                // 用于图片翻转的矩阵
                Matrix matrix = new Matrix();
                // 将矩阵沿X轴翻转180度
                matrix.preScale(1, -1);
                // 获得原图片底部的图片
                Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, (int) (height * (grade - 1) / grade), width, (int) (height / grade), matrix, false);
                if (originalImage != null) {
                    originalImage.recycle();
                }
                // 在倒影图片上创建画布
                Canvas canvas = new Canvas(reflectionImage);
                // 将倒影图片绘到画布上
                canvas.drawBitmap(reflectionImage, 0, 0, null);
                // 用于绘制的画笔
                Paint paint = new Paint();
                // 半透明到透明的渐变
                LinearGradient shader = new LinearGradient(0, 0, 0, height / grade, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, 0, width, height / grade, paint);
                // Sent back through rHander because the ImageView may only be changed on the
                // thread that owns it.
                Reflected mReflected = new Reflected(txtView, reflectionImage, refView);
                Message msg = new Message();
                msg.obj = mReflected;
                rHander.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Obtained once per fragment instance; every menu button hands its new screen to this service.
     */
    private final IScreenService screenService = SongServiceManager.getScreenService();

    // 切换界面
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.song_name: {
            // Each tap builds a fresh screen, and the screens that need it get their start values
            // before show, since they read them when their views are created.
            SongNameFragment sFragment = new SongNameFragment();
            sFragment.setSearch(0, "", 1);
            screenService.show(sFragment);
            break;
        }
        case R.id.singer: {
            SingerFragment mFragment = new SingerFragment();
            mFragment.setSinger("ATP/STP", "", 1);
            screenService.show(mFragment);
            break;
        }
        case R.id.language:
            screenService.show(new LanguageFragment());
            break;
        case R.id.sort:
            screenService.show(new SortFragment());
            break;
        case R.id.ranking:
            screenService.show(new RankingFragment());
            break;
        case R.id.clound: {
            CloundFragment fragment = new CloundFragment();
            // Starts the search with words 0, empty pinyin, singer and sort, and page 1.
            // CloundFragment requires a word button whose tag is 0 and a non-null spellStr, which
            // these values supply.
            fragment.setSearch(0, 0, "", "", "", 1);
            screenService.show(fragment);
            break;
        }
        case R.id.download:
            screenService.show(new DownloadFragment());
            break;
        }

    }
}
