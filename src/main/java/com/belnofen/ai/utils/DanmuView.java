/*
 * Shows a rotating queue of inflated danmu views that slide from right to left across this layout.
 * add() inflates and measures one view per Danmu into mViews. setShow(true) posts a show message,
 * and the handler then adds the view at nowIndex, advances the index in a cycle and reposts itself
 * after a gap that shrinks as the queue grows. Each view shown is animated from the right edge to
 * just past the left edge over 15 s and then removed. mWidth and mHeight come from the setters or,
 * through startPlay, from the first layout pass.
 */
package com.belnofen.ai.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.zx.ai.document.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 描述:弹幕View的封装
 */
public class DanmuView extends FrameLayout {

    private final String TAG = "DanmuView";

    /**
     * Flight time of each view; getDuration also derives the launch gaps from it.
     */
    private static final long DEFAULT_ANIM_DURATION = 15000L;    //飞过的时间
    private static final long DEFAULT_QUERY_DURATION = 3000L;     //发送弹幕的间隔时间
    private int mWidth;                           //布局的宽
    private int mHeight;                          //布局的高
    private int mTopGravity;                      //弹幕的top方向的对齐方向
    private RequestManager mGlide;
    private boolean mTopDirectionFixed;    //top方向的对齐方向是否已经固定,即是否是view的水平居中或上、下对齐,如果true,则top值一水平居中和上、下对齐居中
    private List<View> mViews = new ArrayList<>();
    private DanmuView.OnClickListener mListener;
    private Set existMarginValues = new HashSet();
    /**
     * Index in mViews of the next view to launch; it wraps to 0 and is reset on hide.
     */
    private int nowIndex=0;
    private boolean mIsShow=true;
    private final int TIP_SHOW_DANMU=0x100;
    private final int TIP_HIDE_DANMU=0x101;


    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanmuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTopGravity = Gravity.CENTER_VERTICAL;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTopGravity(int topGravity) {
        mTopGravity = topGravity;
    }

    /**
     * Replaces the queue and the margin set rather than appending to them.
     */
    public void add(List<Danmu> list, RequestManager glide) {
        mGlide = glide;
        mViews = new ArrayList<>();
        existMarginValues = new HashSet();
        for (int i = 0; i < list.size(); i++) {
            addDanmuToQueue(list.get(i));
        }
    }

    /**
     * Appends to the current queue; the handler reads mViews.size() on each pass, so the new view
     * joins the rotation.
     */
    public void add(Danmu danmu) {
        addDanmuToQueue(danmu);
    }

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * this view.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TIP_SHOW_DANMU) {
                handler.removeMessages(msg.what);
                // While hidden, the message is dropped without reposting, which ends the cycle
                // until setShow(true).
                if (!mIsShow)
                    return ;

                // With an empty queue nothing is reposted, so the cycle stops.
                if(mViews!=null && mViews.size()>0){
                    View view = mViews.get(nowIndex);
                    // A view still in flight, as after a hide and show within its flight, keeps
                    // its parent and is skipped this turn.
                    if(view!=null && view.getParent()==null)
                        showDanmu(view);

                    nowIndex++;

                    // Example: with 3 views the index goes 0, 1, 2, then back to 0.
                    if(nowIndex==mViews.size())
                        nowIndex=0;

                    long duration = getDuration();
                    Log.d("glc","sendEmptyMessageDelayed");
                    handler.sendEmptyMessageDelayed(TIP_SHOW_DANMU,duration);
                }

            } else if(msg.what == TIP_HIDE_DANMU){
                handler.removeMessages(msg.what);
                // Views already in flight keep animating; only the next launch restarts from the
                // first view.
                nowIndex=0;
            }


        }
    };

    /**
     * Gap between launches: 1 view 18300 ms, 2 views 15000, 3 views 10000, 4 views 7000, 5 views
     * 6000, 6 views 5500, more views 3000. Each view comes round again after count times gap, for
     * example 3 × 10000 = 30 s. For every count that is at least the 15 s flight, so a view has
     * normally landed and been removed before it is reused.
     */
    private long getDuration(){
        if(mViews!=null){
            if(mViews.size()==1){
                return DEFAULT_ANIM_DURATION + 3300;
            }else if(mViews.size()==2){
                return DEFAULT_ANIM_DURATION;
            }else if(mViews.size()==3){
                return DEFAULT_ANIM_DURATION - 5000;
            }else if(mViews.size()==4){
                return DEFAULT_ANIM_DURATION - 8000;
            }else if(mViews.size()==5){
                return DEFAULT_ANIM_DURATION - 9000;
            }else if(mViews.size()==6){
                return DEFAULT_ANIM_DURATION - 9500;
            }else {
                return DEFAULT_QUERY_DURATION;
            }
        }
        return DEFAULT_QUERY_DURATION;
    }

    //为每条弹幕创建并测量一个视图,加入播放队列
    private void addDanmuToQueue(Danmu danmu) {
        if (danmu == null) {
            return;
        }

        View view = View.inflate(getContext(), R.layout.view_danmu,null);
        // Measuring before attach gives showDanmu a natural width and height for its layout params
        // and the end point of the slide.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mViews.add(view);
    }

    public void setOnClickListener(DanmuView.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Records the alignment mode for showDanmu. If either size is unset, it waits for the first
     * global layout and removes the listener at once, so the sizes are taken only once. The show
     * cycle itself is started by setShow(true).
     */
    public void startPlay(boolean topDirectionFixed) {
        mTopDirectionFixed = topDirectionFixed;
        if (mWidth == 0 || mHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    //获取宽、高
                    if (mWidth == 0) {
                        // Example: 1080 px wide with 16 px padding on each side gives 1048.
                        mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                    }
                    if (mHeight == 0) {
                        mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                    }
                    if(mViews!=null && mViews.size()>0){
                        Log.d("glc","sendEmptyMessage");
                    }
                }
            });
        } else {
            if(mViews!=null && mViews.size()>0){
                Log.d("glc","sendEmptyMessage");
            }
        }
    }

    private void showDanmu(final View view) {
        //初始布局
        final LayoutParams params = new LayoutParams(
                view.getMeasuredWidth(), view.getMeasuredHeight());
        params.leftMargin = mWidth; //初始在右边
        if (mTopDirectionFixed) {   //top对齐方向已经固定
            // Vertical placement follows mTopGravity (CENTER_VERTICAL by default), so topMargin
            // stays 0.
            params.gravity = mTopGravity | Gravity.LEFT;
        } else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // nowIndex still holds this view's index, because the handler increments it only
            // afterwards; even indices use the 16 dp row and odd ones the 44 dp row.
            if(nowIndex % 2 == 0){
                params.topMargin =  Utils.INSTANCE.dip2px(16f);
            }else {
                params.topMargin =  Utils.INSTANCE.dip2px(44f);
            }
        }
        if (nowIndex == 0) {
            Log.d("glc","mWidth: "+mWidth);
            Log.d("glc","view.getMeasuredWidth(): "+-view.getMeasuredWidth());
        }
        view.setLayoutParams(params);

        // The boxed top margin is the key removed from existMarginValues when the flight ends.
        view.setTag(params.topMargin);

        //水平平移动画
        ValueAnimator animator = ValueAnimator.ofInt(mWidth, -view.getMeasuredWidth());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (int) animation.getAnimatedValue();
                // Reapplying the params on every frame triggers a new layout pass, which moves the
                // view.
                view.setLayoutParams(params);
            }
        });

        addView(view);

        animator.setDuration(DEFAULT_ANIM_DURATION);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
                existMarginValues.remove(view.getTag());
                // Detaching clears the view's parent, so the handler may show it again on a later
                // turn.
                removeView(view);
                animation.cancel();
            }
        });
    }

    /**
     * Splits the height into rows of one view height each, with at least 1 row, and picks one row
     * at random. Example: mHeight 300 and a view 80 high give 3 rows of 100, so the result is 0,
     * 100 or 200.
     */
    private int getRandomTopMargin(View view) {
        //总行数
        int linesCount = mHeight / view.getMeasuredHeight();
        if (linesCount <= 1) {
            linesCount = 1;
        }
        Log.d(TAG, "linesCount:" + linesCount);

        return (int) (Math.random() * linesCount) * (mHeight / linesCount);
    }

    public void setShow(boolean show){
        mIsShow = show;
        // Both message types are cleared first, so only one cycle is ever pending; the show
        // message is sent at once, so the first view appears without a delay.
        if(show){
            handler.removeMessages(TIP_HIDE_DANMU);
            handler.removeMessages(TIP_SHOW_DANMU);
            handler.sendEmptyMessage(TIP_SHOW_DANMU);
        }else {
            handler.removeMessages(TIP_SHOW_DANMU);
            handler.removeMessages(TIP_HIDE_DANMU);
            handler.sendEmptyMessage(TIP_HIDE_DANMU);
        }
    }

    public boolean hasViews() {
        return mViews!= null && mViews.size() > 0;
    }

    public void removeHandler() {
        // Drops every pending message, so no further views are launched.
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnClickListener {
        void onItemClick(long id, int position);
    }

    /**
     * Starts a Glide load of url into img using the given request manager.
     */
    public void loadImage(RequestManager glide,String url, ImageView img){
        glide.load(url).into(img);
    }


}
