/*
 * Shows a grid of song category buttons and sets the host activity's title to this section's name
 * and icon. initView gives each button a top icon sized from dimension resources, and four of the
 * buttons also get a faded mirror image. For those, createReflectedImage snapshots the button on
 * the calling thread, a worker thread flips and fades the bottom part of that snapshot, and
 * rHander hands the result back to be set into the paired ImageView. Clicking a button plays a
 * short 3D rotation and, only once that ends, opens a SortDetailFragment built from the button's
 * tag and label through the shared screen service.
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
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.player.client.R;
import com.smart.player.client.been.Reflected;
import com.smart.player.client.been.Type;
import com.smart.player.client.myinterface.IScreenService;
import com.smart.player.client.myinterface.impl.SongServiceManager;
import com.smart.player.client.view.Rotate3dAnimation;

/**
 * 分类浏览
 */
@SuppressLint("InflateParams")
public class SortFragment extends Fragment implements View.OnClickListener
{
    private View view;
    
    private TextView titleTxt;
    
    private TextView operaTxt;
    
    private ImageView operaRefView;
    
    private TextView danceTxt;
    
    private ImageView danceRefView;
    
    private TextView revolutionTxt;
    
    private ImageView revolutionRefView;
    
    private TextView childrenTxt;
    
    private ImageView childrenRefView;
    
    private TextView popularTxt;
    
    private TextView sketchTxt;
    
    private TextView chorusTxt;
    
    private TextView decoTxt;
    
    /**
     * Fetched once when the fragment is constructed and reused for every navigation started from a
     * click.
     */
    private final IScreenService screenService=SongServiceManager.getScreenService();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initView must run after this assignment because it looks up every category button inside
        // view.
        view = inflater.inflate(R.layout.sort_fragment, null);
        initView();
        return view;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }
    
    /**
     * 初始化控件
     */
    private void initView()
    {
        // The title view is looked up in the host activity's layout, not this fragment's, so the
        // activity must already contain R.id.title when onCreateView runs or the calls below throw
        // NullPointerException.
        titleTxt = (TextView)getActivity().findViewById(R.id.title);
        Drawable drawable = getResources().getDrawable(R.drawable.sort_logo);
        // setCompoundDrawables draws a drawable at the bounds it already has, so each icon gets
        // explicit bounds from dimension resources before it is attached.
        drawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_title_drawable_width),
            (int)getResources().getDimension(R.dimen.song_mode_title_drawable_height));
        titleTxt.setCompoundDrawables(drawable, null, null, null);
        titleTxt.setText(R.string.sort);
        
        popularTxt = (TextView)view.findViewById(R.id.popular);
        Drawable popularDrawable = getResources().getDrawable(R.drawable.popular);
        popularDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        // The icon goes in the top slot so it sits above the label; each category button repeats
        // this sequence with its own drawable.
        popularTxt.setCompoundDrawables(null, popularDrawable, null, null);
        popularTxt.setOnClickListener(this);
        popularTxt.setOnClickListener(this);
        
        sketchTxt = (TextView)view.findViewById(R.id.sketch);
        Drawable sketchDrawable = getResources().getDrawable(R.drawable.sketch);
        sketchDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        sketchTxt.setCompoundDrawables(null, sketchDrawable, null, null);
        sketchTxt.setOnClickListener(this);
        
        decoTxt = (TextView)view.findViewById(R.id.deco);
        Drawable decoDrawable = getResources().getDrawable(R.drawable.deco);
        decoDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        decoTxt.setCompoundDrawables(null, decoDrawable, null, null);
        decoTxt.setOnClickListener(this);
        
        chorusTxt = (TextView)view.findViewById(R.id.chorus);
        Drawable chorusDrawable = getResources().getDrawable(R.drawable.chorus);
        chorusDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        chorusTxt.setCompoundDrawables(null, chorusDrawable, null, null);
        chorusTxt.setOnClickListener(this);
        
        operaTxt = (TextView)view.findViewById(R.id.opera);
        Drawable operaDrawable = getResources().getDrawable(R.drawable.opera);
        operaDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        operaTxt.setCompoundDrawables(null, operaDrawable, null, null);
        // The reflection is made only after the icon is set, because it is a snapshot of the whole
        // button as it looks at this moment, icon included.
        operaRefView = (ImageView)view.findViewById(R.id.opera_ref);
        // A grade of 4.5 makes the reflection the bottom 1/4.5 of the button's height, about 22
        // percent.
        createReflectedImage(operaTxt, operaRefView, 4.5f);
        operaTxt.setOnClickListener(this);
        
        danceTxt = (TextView)view.findViewById(R.id.dance);
        Drawable danceDrawable = getResources().getDrawable(R.drawable.dance);
        danceDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        danceTxt.setCompoundDrawables(null, danceDrawable, null, null);
        danceRefView = (ImageView)view.findViewById(R.id.dance_ref);
        createReflectedImage(danceTxt, danceRefView, 4.5f);
        danceTxt.setOnClickListener(this);
        
        revolutionTxt = (TextView)view.findViewById(R.id.revolution);
        Drawable revolutionDrawable = getResources().getDrawable(R.drawable.revolution);
        revolutionDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        revolutionTxt.setCompoundDrawables(null, revolutionDrawable, null, null);
        revolutionRefView = (ImageView)view.findViewById(R.id.revolution_ref);
        createReflectedImage(revolutionTxt, revolutionRefView, 4.5f);
        revolutionTxt.setOnClickListener(this);
        
        childrenTxt = (TextView)view.findViewById(R.id.children);
        Drawable childrenDrawable = getResources().getDrawable(R.drawable.children);
        childrenDrawable.setBounds(0, 0, (int)getResources().getDimension(R.dimen.song_mode_sort_img_width),
            (int)getResources().getDimension(R.dimen.song_mode_sort_img_height));
        childrenTxt.setCompoundDrawables(null, childrenDrawable, null, null);
        childrenRefView = (ImageView)view.findViewById(R.id.children_ref);
        createReflectedImage(childrenTxt, childrenRefView, 4.5f);
        childrenTxt.setOnClickListener(this);
    }
    
    /**
     * Created in a field initializer with no Looper argument, so it is bound to the looper of the
     * thread that constructs the fragment; the worker in createReflectedImage sends here so that
     * the ImageView is only touched on that thread.
     */
    private final Handler rHander = new Handler()
    {
        
        @Override
        public void dispatchMessage(Message msg)
        {
            // dispatchMessage is overridden rather than handleMessage, so every message reaching
            // this handler is cast to Reflected whatever its what field; createReflectedImage is
            // the only sender here.
            Reflected mReflected = (Reflected)msg.obj;
            mReflected.refView.setImageBitmap(mReflected.reflectionImage);
            mReflected.view.destroyDrawingCache();// 销毁图片缓存
        }
    };
    
    /**
     * 创建图片倒影
     * 
     * @param txtView
     *            需要倒影的图片
     * @param grade
     *            倒影等级
     */
    private void createReflectedImage(final TextView txtView, final ImageView refView, final float grade)
    {
        // Measuring with UNSPECIFIED specs and laying out at the origin gives the button its
        // natural size before its parent has laid it out, so the drawing cache has a real width
        // and height instead of zero.
        txtView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED));
        txtView.layout(0, 0, txtView.getMeasuredWidth(), txtView.getMeasuredHeight());
        // The cache must be built and taken here on the calling thread, because the worker thread
        // below only reads the bitmap.
        txtView.buildDrawingCache();// 启用图片缓存
        final Bitmap originalImage = txtView.getDrawingCache();// 获取图片缓存
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                /**
                 * 原始图片创建
                 */
                int width = originalImage.getWidth();
                int height = originalImage.getHeight();
                Matrix matrix = new Matrix();
                // createBitmap applies this matrix to the cut region, so the copy comes out upside
                // down: the button's bottom row becomes the reflection's top row, next to the
                // button.
                matrix.preScale(1, -1);// 镜像垂直翻转
                // Copies the bottom rows of the cached image, flipped vertically; with grade 4.5
                // and a height of 90 the source rows start at y = 90 * 3.5 / 4.5 = 70 and take 90
                // / 4.5 = 20 rows, down to the bottom edge.
                Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, (int)(height * (grade - 1) / grade),
                    width, (int)(height / grade), matrix, false);
                // From here on only reflectionImage is used; the view's own cache is released
                // later in rHander, after the reflection has been set.
                if(originalImage != null)
                {
                    originalImage.recycle();// 销毁原始图片资源
                }
                Canvas canvas = new Canvas(reflectionImage);
                canvas.drawBitmap(reflectionImage, 0, 0, null);
                
                /**
                 * 前景色创建
                 */
                Paint paint = new Paint();
                // The gradient spans the reflection's height, e.g. 90 / 4.5 = 20 px, running from
                // alpha 0x70 at the top to alpha 0 at the bottom; CLAMP holds the end colours
                // beyond that span.
                LinearGradient shader = new LinearGradient(0, 0, 0, height / grade, 0x70FFFFFF, 0x00FFFFFF,
                    Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // With DST_IN the reflection's pixels are kept and their alpha is multiplied by
                // the paint's alpha, so the image is partly see-through next to the button and
                // fades to nothing at its far edge; the gradient's colour channels have no effect.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawRect(0, 0, width, height / grade, paint);
                
                // The button, the finished bitmap and the target ImageView travel together so
                // rHander can set the image and destroy the button's cache in one step.
                Reflected mReflected = new Reflected(txtView, reflectionImage, refView);
                Message msg = new Message();
                msg.obj = mReflected;
                rHander.sendMessage(msg);
            }
        }).start();
    }
    
    @Override
    public void onClick(View v)
    {
        // Every button registered in initView gets the same rotation; navigation waits until the
        // animation ends.
        rotate3dAnimation(v);
    }
    
    private void rotate3dAnimation(View view)
    {
        // 创建3D旋转动画效果
        final float centerX = view.getWidth() / 2.0f;
        final float centerY = view.getHeight() / 2.0f;
        final Rotate3dAnimation rotation =
            new Rotate3dAnimation(0f, 180f, centerX, centerY, -20.0f, false, false);
        // 200 ms; setFillAfter(true) leaves the button in its end state instead of snapping back.
        rotation.setDuration(200);
        rotation.setFillAfter(true);
        rotation.setAnimationListener(new Animation.AnimationListener()
        {
            
            @Override
            public void onAnimationStart(Animation arg0)
            {
                // 动画开始时执行
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0)
            {
                // 动画重复执行时执行
            }
            
            @Override
            public void onAnimationEnd(Animation arg0)
            {
                // view is the clicked button, so this cast holds for every listener set in
                // initView; its tag must be non-null, or toString throws NullPointerException and
                // nothing opens.
                TextView txtView = (TextView)view;
                // The button's tag and its visible label are passed, in that order, into the Type
                // handed to the detail fragment.
                Type mType = new Type(txtView.getTag().toString(), txtView.getText().toString());
                SortDetailFragment mFragment = new SortDetailFragment();
                mFragment.setType(mType, 0, "", 1);
                screenService.show(mFragment);
            }
        });
        // Starting through post runs the animation on the view's UI thread after the current click
        // dispatch has returned.
        view.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                // 开启动画
                view.startAnimation(rotation);
            }
        });
    }
}
