/*
 * Shows a looping image carousel on a ViewPager that holds n+2 pages: a copy of the last image,
 * the n real images, then a copy of the first, so silent jumps at the two ends make scrolling wrap
 * around. setImages or setBannerData refills the lists and calls start(), which updates the
 * indicators, builds the page views through an ImageLoader and sets up the pager and auto-play.
 * Touches and the auto-play runnable share animationState to shrink the pager to 0.9 scale before
 * a move and grow it back afterwards. While pages scroll, per-page background images are loaded
 * with Glide into two rounded overlays and a background view, and pager events are forwarded with
 * positions mapped to 0-based image indices.
 */
package com.youth.banner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.view.BannerViewPager;
import com.youth.banner.view.RoundAngleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the pager's page-change listener in initViewPager and forwards each event to
 * pageChangeListener after its own indicator, wrap-around and background handling.
 */
public class Banner2 extends FrameLayout implements ViewPager.OnPageChangeListener {


    //轮播布局
    private int layoutResId = R.layout.banner2;
    //指示器的方位
    private int indicatorGravity;
    //轮播文本
    private TextView titleText;
    //指示器样式，圆点，带数字的，带文字的
    private int indicatorStyle;
    //指示器宽高，间距，默认图片
    private int indicatorWidth, indicatorHeight, indicatorMargin, defaultImageResId;
    //适配器
    private BannerPagerAdapter pagerAdapter;
    //滚动器
    private BannerScroller scroller;
    /**
     * Screen metrics, read once in the constructor to size the default indicator dot.
     */
    private DisplayMetrics dm;
    private int selectedIndicatorRes;
    private int unselectedIndicatorRes;
    /**
     * Milliseconds the auto-play runnable waits before its next tick after it has moved to a new
     * page; the first tick scheduled by startAutoPlay uses a fixed 3000 ms instead.
     */
    private int delayTime;
    private List<String> titles;
    /**
     * Page-change animation length in milliseconds, handed to the BannerScroller that initScroller
     * puts into the pager.
     */
    private int scrollTime;
    private boolean isAutoPlay;
    /**
     * Selects an ImageView.ScaleType in setScaleType, from 0 (CENTER) to 7 (MATRIX); any other
     * value leaves each view's default scale type.
     */
    private int imageScaleType;
    //标题背景色，高度，字体大小，字体颜色
    private int titleHeight, titleBackground, titleTextColor, titleTextSize;
    //是否循环
    private boolean loop;
    //页面数量
    private int imageCount;
    private Context context;
    /**
     * Page views in pager order, n+2 of them for n images; the adapter reuses these views and
     * never creates its own.
     */
    private List<View> imageViews;
    /**
     * One indicator dot per real image, in image order; onPageSelected switches dots by index.
     */
    private List<ImageView> indicatorViews;
    /**
     * Posts and cancels autoPlayRunnable; startAutoPlay removes pending callbacks first so at most
     * one tick is waiting.
     */
    private WeakHandler delayHandler;
    //当前页面位置
    private int currentPosition;
    private ImageLoader imageLoader;
    /**
     * Image sources as handed to setImages; imageCount mirrors its size.
     */
    private List images;
    private ViewPager.OnPageChangeListener pageChangeListener;//内部滚动事件
    /**
     * The pager is scaled around its own pivot by the shrink and grow animations, and its private
     * scroller is replaced in initScroller.
     */
    private BannerViewPager viewPager;
    //默认指示器大小
    private int defaultIndicatorSize;
    //circleIndicator指示器,indicatorInside指示器
    private LinearLayout circleIndicator, indicatorInside, titleLayout;
    //默认首页
    private ImageView defaultImage;
    private TextView numIndicatorInside;
    private TextView numIndicator;
    /**
     * Pager slot of the last selected page, starting at 1 (the first real image), so
     * onPageSelected can switch that dot back to the unselected drawable.
     */
    private int lastIndicatorPosition=1;
    // 动画状态，结束,开始,过度,动画执行中
    private int animationState = 0;
    /**
     * Background image sources, one per image at the same index; onPageScrolled uses them only
     * when this list is at least as long as images.
     */
    private List imagebgUrls;
    /**
     * The two rounded overlays get the current page's background and a share of the scroll offset
     * through setRound; which one is visible follows the swipe direction.
     */
    private RoundAngleImageView leftImage;
    private RoundAngleImageView rightImage;
    /**
     * Holds the background of the page being scrolled toward; its tag records the loaded source so
     * Glide only reloads on a change.
     */
    private ImageView backgroundImage;
    public String tag = "banner2";

    /**
     * One auto-play tick: shrinks the pager, then in onAnimationEnd advances one page and
     * schedules the next tick; growing back happens later in scaleUp, which onPageScrolled calls
     * once the pager settles.
     */
    private final Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs only from the start state or after a grow; while shrunk (1) or mid-animation
            // (3) the tick does nothing and is not rescheduled here.
            if (animationState == 0 || animationState == 2) {
                AnimatorSet animatorSet = new AnimatorSet();
                final ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewPager, "scaleX", 1, 0.9f);
                final ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewPager, "scaleY", 1, 0.9f);
                animatorSet.setDuration(300);
                animatorSet.setInterpolator(new LinearInterpolator());
                animatorSet.play(animator1).with(animator2);
                animatorSet.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // loop is cleared while the animation runs and set again at its end.
                        setLoop(false);
                        animationState = 3;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setLoop(true);
                        if (imageCount > 1 && isAutoPlay) {
                            //缩放动画结束后再进行页面户动画
                            currentPosition = currentPosition % (imageCount + 1) + 1;
                            // Landing on slot 1 this way is a jump without animation, so the next
                            // tick is posted at once instead of after delayTime.
                            if (currentPosition == 1) {
                                viewPager.setCurrentItem(currentPosition, false);
                                delayHandler.post(autoPlayRunnable);
                            } else {
                                viewPager.setCurrentItem(currentPosition);
                                delayHandler.postDelayed(autoPlayRunnable, delayTime);
                            }
                        }
                        // Set after the page move is requested, marking the pager as shrunk so the
                        // next tick waits until scaleUp has run.
                        animationState = 1;
                    }

                });

                animatorSet.start();


            }


        }
    };
    /**
     * Pager slot recorded when a drag starts; onPageScrolled compares the scroll position with it
     * to tell the swipe direction.
     */
    private int dragStartPosition = 0;
    private OnBannerClickListener oldClickListener;
    private OnBannerListener clickListener;
    /**
     * True between ACTION_DOWN and the matching up, cancel or outside event, as tracked in
     * dispatchTouchEvent.
     */
    private boolean touching = false;
    /**
     * True from a DRAGGING scroll state until the pager is IDLE again, so it stays set while a
     * released swipe settles.
     */
    private boolean dragging = false;
    /**
     * Last state reported to onPageScrollStateChanged.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public Banner2(Context context) {
        this(context, null);
    }

    public Banner2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets defaults before initView, because initAttrs uses defaultIndicatorSize and these values
     * as fallbacks for missing attributes.
     */
    public Banner2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        delayHandler = new WeakHandler();
        titles = new ArrayList<>();
        images = new ArrayList<>();
        imageViews = new ArrayList<>();
        imagebgUrls = new ArrayList<>();
        indicatorViews = new ArrayList<>();
        indicatorStyle = 1;
        delayTime = 2000;
        scrollTime = 800;
        loop = true;
        isAutoPlay = true;
        selectedIndicatorRes = R.drawable.accent_radius;
        unselectedIndicatorRes = R.drawable.white_radius;
        indicatorMargin = 5;
        imageScaleType = 1;
        indicatorGravity = -1;
        dm = context.getResources().getDisplayMetrics();
        // One eightieth of the screen width; on a 1080 px wide screen a dot defaults to 13 px.
        defaultIndicatorSize = dm.widthPixels / 80;
        initView(context, attrs);
    }

    /**
     * Attributes are read before inflating because the layout resource itself can be overridden by
     * the banner_layout attribute.
     */
    private void initView(Context context, AttributeSet attrs) {
        imageViews.clear();
        initAttrs(context, attrs);
        //加载轮播布局
        View view = LayoutInflater.from(context).inflate(layoutResId, this, true);
        defaultImage = (ImageView) view.findViewById(R.id.bannerDefaultImage);
        viewPager = (BannerViewPager) view.findViewById(R.id.bannerViewPager);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleView);
        circleIndicator = (LinearLayout) view.findViewById(R.id.circleIndicator);
        leftImage = (RoundAngleImageView) view.findViewById(R.id.roundImage);
        rightImage = (RoundAngleImageView) view.findViewById(R.id.roundImagetwo);
        backgroundImage = (ImageView) view.findViewById(R.id.im_bg);
        indicatorInside = (LinearLayout) view.findViewById(R.id.indicatorInside);
        titleText = (TextView) view.findViewById(R.id.bannerTitle);
        numIndicator = (TextView) view.findViewById(R.id.numIndicator);
        numIndicatorInside = (TextView) view.findViewById(R.id.numIndicatorInside);
        //设置首页
        defaultImage.setImageResource(defaultImageResId);

        // Starts with only the left overlay visible; onPageScrolled switches the two overlays as
        // the swipe direction changes.
        leftImage.setVisibility(VISIBLE);
        leftImage.setLeftOrRight(false);
        rightImage.setVisibility(INVISIBLE);
        rightImage.setLeftOrRight(true);
        // Runs after inflation because it needs the pager found above.
        initScroller();
    }

    //初始化属性
    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;
        // The array must be recycled once read, as done at the end of this method.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        //指示器属性
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_width, defaultIndicatorSize);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_height, defaultIndicatorSize);
        indicatorMargin = typedArray.getDimensionPixelSize(R.styleable.Banner_indicator_margin, 5);
        selectedIndicatorRes = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_selected, R.drawable.accent_radius);
        unselectedIndicatorRes = typedArray.getResourceId(R.styleable.Banner_indicator_drawable_unselected, R.drawable.white_radius);
        //属性参数
        imageScaleType = typedArray.getInt(R.styleable.Banner_image_scale_type, imageScaleType);
        delayTime = typedArray.getInt(R.styleable.Banner_delay_time, 2000);
        scrollTime = typedArray.getInt(R.styleable.Banner_scroll_time, 800);
        isAutoPlay = typedArray.getBoolean(R.styleable.Banner_is_auto_play, true);
        //标题属性
        titleBackground = typedArray.getColor(R.styleable.Banner_title_background, -1);
        titleHeight = typedArray.getDimensionPixelSize(R.styleable.Banner_title_height, -1);
        titleTextColor = typedArray.getColor(R.styleable.Banner_title_textcolor, -1);
        titleTextSize = typedArray.getDimensionPixelSize(R.styleable.Banner_title_textsize, -1);
        //自定义布局
        layoutResId = typedArray.getResourceId(R.styleable.Banner_banner_layout, layoutResId);
        //默认图片
        defaultImageResId = typedArray.getResourceId(R.styleable.Banner_banner_default_image, R.drawable.no_banner);

        typedArray.recycle();
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller field with a BannerScroller set to
     * scrollTime, so page moves take that long; if the field cannot be found or set, the error
     * message is logged and the pager keeps its own scroller.
     */
    private void initScroller() {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            scroller = new BannerScroller(viewPager.getContext());
            scroller.setDuration(scrollTime);
            mField.set(viewPager, scroller);
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * 设置图片加载器
     */
    public Banner2 setImageLoader(ImageLoader imageLoader) {


        this.imageLoader = imageLoader;
        return this;
    }

    /**
     * Grows the pager from 0.9 back to full size over 500 ms, only when idle or shrunk; on start
     * it pauses auto-play and on end restarts it, with the first tick 3000 ms later, and marks the
     * state 2.
     */
    private void scaleUp() {
        if (animationState == 0 || animationState == 1) {
            AnimatorSet animatorSet = new AnimatorSet();
            final ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewPager, "scaleX", 0.9f, 1);
            final ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewPager, "scaleY", 0.9f, 1);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(animator1).with(animator2);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setLoop(false);
                    stopAutoPlay();
                    animationState = 3;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setLoop(true);
                    startAutoPlay();
                    animationState = 2;
                }
            });
            animatorSet.start();
        }
    }

    /**
     * Shrinks the pager to 0.9 over 200 ms when a finger goes down; if the finger has already
     * lifted by the end, it grows straight back through scaleUp.
     */
    private void scaleDown() {
        if (animationState == 0 || animationState == 2) {
            AnimatorSet animatorSet = new AnimatorSet();
            final ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewPager, "scaleX", 1, 0.9f);
            final ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewPager, "scaleY", 1, 0.9f);
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(animator1).with(animator2);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setLoop(false);
                    stopAutoPlay();
                    animationState = 3;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setLoop(true);
                    animationState = 1;
                    // An up event that came while this animation ran found state 3, so its own
                    // scaleUp did nothing; this call makes up for it.
                    if (!touching) {
                        scaleUp();
                    }
                }
            });
            animatorSet.start();


        }

    }


    public Banner2 setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change what onPageScrolled
     * loads.
     */
    public List getImagebgUrls() {
        return this.imagebgUrls;
    }

    /**
     * @param imageUrls
     * @param imagebgUrls 大图背景
     * @param titles      大图标题
     */

    public void setBannerData(List<?> imageUrls, List<?> imagebgUrls, List<String> titles) {
        this.titles.clear();
        this.titles.addAll(titles);
        this.imagebgUrls.clear();
        this.imagebgUrls.addAll(imagebgUrls);
        setImages(imageUrls);
    }

    /**
     * 设置图片集合
     */
    public void setImages(List<?> imageUrls) {
        this.images.clear();
        this.imageViews.clear();
        this.indicatorViews.clear();
        this.images.addAll(imageUrls);
        this.imageCount = images.size();
        start();
    }

    /**
     * 创建轮播
     */
    public Banner2 start() {

        updateIndicatorVisibility();
        setImageList(images);
        initViewPager();

        return this;
    }

    /**
     * 设置标题，指示器状态
     */
    private void applyTitleStyle() {
        //判断标题数量是否和图片数量相等
        if (titles.size() != images.size()) {
            throw new RuntimeException("[Banner] --> The number of titles and images is different");
        }
        // -1 means the attribute was not given, so the layout's own look is kept.
        if (titleBackground != -1) {
            titleLayout.setBackgroundColor(titleBackground);
        }
        if (titleHeight != -1) {
            // Replaces the title bar's layout params with a full-width RelativeLayout params of
            // the given height.
            titleLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));
        }

        if (titleTextColor != -1) {
            titleText.setTextColor(titleTextColor);
        }
        if (titleTextSize != -1) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (titles != null && titles.size() > 0) {
            titleText.setText(titles.get(0));
            titleText.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }


    }

    // 指示器样式：1 圆点，2 数字，3 数字加标题，4 圆点加标题，5 内嵌圆点加标题
    private void updateIndicatorVisibility() {
        // Indicators are hidden when there is at most one image, since nothing can be switched to.
        int visibility = imageCount > 1 ? VISIBLE : GONE;
        switch (indicatorStyle) {
            case 1: {
                circleIndicator.setVisibility(visibility);
                break;
            }
            case 2: {
                numIndicator.setVisibility(visibility);
                break;
            }
            case 3: {
                numIndicatorInside.setVisibility(visibility);
                applyTitleStyle();
                break;
            }
            case 4: {
                circleIndicator.setVisibility(visibility);
                applyTitleStyle();
                break;
            }
            case 5: {
                indicatorInside.setVisibility(visibility);
                applyTitleStyle();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Resets the indicators to the first image: dots for styles 1, 4 and 5, and text such as "1/3"
     * for styles 2 and 3.
     */
    private void initIndicatorText() {
        imageViews.clear();
        switch (indicatorStyle) {
            case 1:
            case 4:
            case 5:
                initCircleIndicators();
                break;
            case 3:

                numIndicatorInside.setText("1/" + imageCount);
                break;
            case 2:
                numIndicator.setText("1/" + imageCount);
                break;
            default:
                break;
        }
    }

    /**
     * Builds imageCount + 2 views; for images a, b, c the pages hold c, a, b, c, a, so slots 0 and
     * 4 mirror the real ends. An empty or null list shows the default image and builds no pages.
     */
    private void setImageList(List<?> imagesUrl) {
        if (imagesUrl == null || imagesUrl.size() <= 0) {
            defaultImage.setVisibility(VISIBLE);
            Log.e(tag, "The image data set is empty.");
            return;
        }
        defaultImage.setVisibility(GONE);

        initIndicatorText();
        //调整图片顺序
        for (int i = 0; i <= imageCount + 1; i++) {

            View imageView = null;
            // The loader may return a custom view; when it returns null a plain ImageView is used.
            if (imageLoader != null)
                imageView = imageLoader.createImageView(context);

            if (imageView == null) {
                imageView = new ImageView(context);
            }
            setScaleType(imageView);
            Object url = null;
            // Slot 0 takes the last image, slot imageCount + 1 the first, and slot i in between
            // takes image i - 1.
            if (i == 0)
                url = imagesUrl.get(imageCount - 1);
            else if (i == imageCount + 1)
                url = imagesUrl.get(0);
            else
                url = imagesUrl.get(i - 1);
            imageViews.add(imageView);


            if (imageLoader != null)
                imageLoader.displayImage(context, url, (ImageView) imageView);
            else
                Log.e(tag, "Please set images loader.");
        }

    }

    /**
     * Only ImageView instances are changed; other views from the loader keep their own scaling.
     */
    private void setScaleType(View imageView) {
        if (imageView instanceof ImageView) {
            ImageView view = (ImageView) imageView;
            switch (imageScaleType) {
                case 0:
                    view.setScaleType(ImageView.ScaleType.CENTER);
                    break;
                case 1:
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case 3:
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    break;
                case 4:
                    view.setScaleType(ImageView.ScaleType.FIT_END);
                    break;
                case 5:
                    view.setScaleType(ImageView.ScaleType.FIT_START);
                    break;
                case 6:
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                case 7:
                    view.setScaleType(ImageView.ScaleType.MATRIX);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Creates one dot per image, the first selected, and adds it to the outer row for styles 1 and
     * 4 or the inner row for style 5; both rows are emptied first so rebuilds do not pile up dots.
     */
    private void initCircleIndicators() {
        indicatorViews.clear();
        circleIndicator.removeAllViews();
        indicatorInside.removeAllViews();
        for (int i = 0; i < imageCount; i++) {

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, indicatorHeight);
            params.leftMargin = params.rightMargin = indicatorMargin;
            if (i == 0) imageView.setImageResource(selectedIndicatorRes);
            else
                imageView.setImageResource(unselectedIndicatorRes);
            indicatorViews.add(imageView);
            switch (indicatorStyle) {
                case 1:
                case 4:
                    circleIndicator.addView(imageView, params);
                    break;
                case 5:
                    indicatorInside.addView(imageView, params);
                    break;
                default:
                    break;
            }

        }

    }


    /**
     * Each call shows slot 1, the first real image, and resets currentPosition to match.
     */
    private void initViewPager() {
        currentPosition = 1;


        // The adapter and listener are created once, so repeated starts reuse the adapter and do
        // not register this listener twice.
        if (pagerAdapter == null) {
            pagerAdapter = new BannerPagerAdapter();
            viewPager.addOnPageChangeListener(this);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setFocusable(true);
        viewPager.setCurrentItem(1);
        if (indicatorGravity != -1)
            circleIndicator.setGravity(indicatorGravity);
        // Scrolling by hand is enabled only with loop set and more than one image.
        if (loop && imageCount > 1) {
            viewPager.setScrollable(true);
        } else {
            viewPager.setScrollable(false);
        }

        if (isAutoPlay) {
            startAutoPlay();
        }

    }


    /**
     * Cancels any pending tick first, so repeated calls leave one tick scheduled 3000 ms later.
     */
    public void startAutoPlay() {
        delayHandler.removeCallbacks(autoPlayRunnable);
        delayHandler.postDelayed(autoPlayRunnable, 3000);
    }

    public void stopAutoPlay() {
        delayHandler.removeCallbacks(autoPlayRunnable);
    }

    /**
     * With auto-play on, a finger down pauses play and shrinks the pager, and lifting or
     * cancelling restarts play and grows it back; the event is always passed on afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (isAutoPlay) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
                touching = false;
                scaleUp();

            } else if (action == MotionEvent.ACTION_DOWN) {
                touching = true;
                scaleDown();
                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a pager slot to a 0-based image index; with imageCount 3, slot 0 gives -1 % 3 = -1,
     * raised to 2, and slot 4 gives 3 % 3 = 0. imageCount must not be 0, or the modulo throws
     * ArithmeticException.
     */
    public int getRealPosition(int position) {

        int realPosition = (position - 1) % imageCount;
        if (realPosition < 0)
            realPosition += imageCount;

        return realPosition;
    }


    /**
     * ViewPager.SCROLL_STATE_IDLE 0 空闲状态
     * 1表示用户正在拖动
     * 2 表示视图正在自由衰减到最终的位置。
     *
     * @param state
     */

    @Override
    public void onPageScrollStateChanged(int state) {
        //内部监听变化事件
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
        // The slot at drag start is what onPageScrolled compares its position against to find the
        // direction.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragStartPosition = viewPager.getCurrentItem();
        }
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            dragging = false;
        } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            dragging = true;
        }

        scrollState = state;
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // When the pager comes to rest on a copy slot, it jumps without animation to the
                // real page with the same image: slot 0 goes to imageCount and slot imageCount + 1
                // goes to 1.
                if (currentPosition == 0) {
                    viewPager.setCurrentItem(imageCount, false);
                } else if (currentPosition == imageCount + 1) {
                    viewPager.setCurrentItem(1, false);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // The same jump when a drag starts on a copy slot, so the finger always moves from
                // a real page with a neighbour on each side.
                if (currentPosition == imageCount + 1) {
                    viewPager.setCurrentItem(1, false);
                } else if (currentPosition == 0) {
                    viewPager.setCurrentItem(imageCount, false);
                }
                break;
        }
    }

    /**
     * Updates the overlays and background only when a pageChangeListener is set; any exception
     * inside, such as an index out of range, is caught and printed so scrolling carries on.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try{

            if (pageChangeListener != null) {
                // Background lookups below index imagebgUrls by image index, so they need at least
                // one entry per image.
                if (imagebgUrls.size() < images.size()) {
                    // Without a background for every image (images set on their own), only the
                    // rounding, the scale-up and the listener below run.
                } else if (positionOffset > 0) {

                    // During a finger drag both overlays get the current page's background;
                    // currentPosition imageCount + 1 maps to entry 0, 0 maps to the last entry,
                    // and any other slot p to entry p - 1.
                    if (touching) {
                        Object one;
                        Object oneLeft;
                        Object bg1;
                        if (currentPosition == images.size() + 1) {
                            one = this.imagebgUrls.get(0);
                            oneLeft = this.imagebgUrls.get(0);
                        } else if (currentPosition == 0) {
                            one = this.imagebgUrls.get(this.imagebgUrls.size() - 1);
                            oneLeft = this.imagebgUrls.get(this.imagebgUrls.size() - 1);
                        } else {
                            one = this.imagebgUrls.get(currentPosition - 1);
                            oneLeft = this.imagebgUrls.get(currentPosition - 1);

                        }
                        // Tags are compared by reference, so Glide is asked to load only when a
                        // different source object is shown, not on every scroll frame.
                        if (one != leftImage.getTag(R.id.img_res)) {
                            leftImage.setTag(R.id.img_res, one);
                            Glide.with(context).load(one).into(leftImage);
                        }
                        if (oneLeft != rightImage.getTag(R.id.img_res)) {
                            rightImage.setTag(R.id.img_res, oneLeft);
                            Glide.with(context).load(oneLeft).into(rightImage);
                        }
                        // position equal to the drag-start slot means the next page is coming in
                        // from the right, so the background is that page's entry, index position,
                        // with slot imageCount wrapping to 0.
                        if (position == dragStartPosition) {
                            Log.e("tt", "左");
                            int bgIndex = position == images.size() ? 0 : position;
                            bg1 = this.imagebgUrls.get(bgIndex);
                            leftImage.setVisibility(VISIBLE);
                            rightImage.setVisibility(INVISIBLE);
                        } else {
                            Log.e("tt", "右");
                            // Otherwise the previous page is coming in; with 3 images and a drag
                            // from slot 2, position is 1 and entry 0 is loaded, while position 0
                            // maps to entry imageCount - 1.
                            int bgIndex = position == 0 ? images.size() : position;
                            bg1 = this.imagebgUrls.get(bgIndex - 1);
                            rightImage.setVisibility(VISIBLE);
                            leftImage.setVisibility(INVISIBLE);
                        }

                        if (bg1 != backgroundImage.getTag(R.id.img_res)) {
                            backgroundImage.setTag(R.id.img_res, bg1);
                            Glide.with(context).load(bg1).into(backgroundImage);
                        }
                    }else {
                        // 非手指拖动
                        if (!dragging && position < currentPosition) {
                            //非拖动状态下，如果这一页变到上一页时，判断为左
                            leftImage.setVisibility(VISIBLE);
                            rightImage.setVisibility(INVISIBLE);
                        }

                        Object bg1;
                        // position imageCount is the last real page moving toward the copy of the
                        // first, so entry 0 is used; position 0 moves from the copy of the last
                        // toward the first real page, so the last entry is used.
                        if (position == images.size()) {
                            bg1 = this.imagebgUrls.get(0);
                        }else if (position == 0) {
                            int size = images.size();
                            bg1 = this.imagebgUrls.get(size - 1);
                        } else {
                            if (position == dragStartPosition) {
                                bg1 = this.imagebgUrls.get(position);
                            } else {
                                // After a drag is released, dragging stays true until IDLE, so a
                                // settle toward the previous page uses entry position - 1 and
                                // switches to the right overlay; otherwise the next page's entry
                                // is used.
                                if (!dragging) {

                                    bg1 = this.imagebgUrls.get(position);

                                } else {
                                    bg1 = this.imagebgUrls.get(position - 1);
                                    //拖动状态变为右
                                    leftImage.setVisibility(INVISIBLE);
                                    rightImage.setVisibility(VISIBLE);
                                }
                            }
                        }
                        if (bg1 != backgroundImage.getTag(R.id.img_res)) {

                            backgroundImage.setTag(R.id.img_res, bg1);
                            Glide.with(context).load(bg1).into(backgroundImage);
                        }
                    }


                } else {

                    // At offset 0 the pager rests on a page, so both overlays show the current
                    // page's background.
                    rightImage.setVisibility(VISIBLE);
                    leftImage.setVisibility(VISIBLE);
                    Object oneLeft;
                    Object twoRight;
                    if (currentPosition == images.size() + 1) {
                        oneLeft = this.imagebgUrls.get(0);
                        twoRight = this.imagebgUrls.get(0);
                    } else if (currentPosition == 0) {
                        oneLeft = this.imagebgUrls.get(this.imagebgUrls.size() - 1);
                        twoRight = this.imagebgUrls.get(this.imagebgUrls.size() - 1);
                    } else {
                        oneLeft = this.imagebgUrls.get(currentPosition - 1);
                        twoRight = this.imagebgUrls.get(currentPosition - 1);

                    }
                    if (oneLeft != leftImage.getTag(R.id.img_res)) {
                        leftImage.setTag(R.id.img_res, oneLeft);
                        Glide.with(context).load(oneLeft).into(leftImage);

                    }
                    if (twoRight != rightImage.getTag(R.id.img_res)) {
                        rightImage.setTag(R.id.img_res, twoRight);
                        Glide.with(context).load(twoRight).into(rightImage);
                    }
                }
                // Both rounding values move together: at offset 0.25 the right overlay gets 0.75
                // and the left one 0.25.
                rightImage.setRound(1 - positionOffset);
                leftImage.setRound(positionOffset);

                // Once the pager has settled with no finger down, it grows back from an auto-play
                // shrink; scaleUp itself ignores the call unless the state is 0 or 1.
                if(positionOffset==0&&!touching){

                    scaleUp();
                }

                pageChangeListener.onPageScrolled(getRealPosition(position), positionOffset, positionOffsetPixels);
            }
        }catch (Exception e){
            e.printStackTrace();
        }






    }

    /**
     * Keeps currentPosition in step with the pager, which the copy-slot jumps and the auto-play
     * runnable rely on, then updates the indicator for the chosen style.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(getRealPosition(position));
        }
        if (indicatorStyle == 1 || indicatorStyle == 4 || indicatorStyle == 5) {

            // (slot - 1 + imageCount) % imageCount maps copy slots onto real dots; with 3 images
            // slot 0 gives dot 2 and slot 4 gives dot 0.
            indicatorViews.get((lastIndicatorPosition - 1 + imageCount) % imageCount).setImageResource(unselectedIndicatorRes);
            indicatorViews.get((position - 1 + imageCount) % imageCount).setImageResource(selectedIndicatorRes);
            lastIndicatorPosition = position;
        }
        switch (indicatorStyle) {
            case 1:
                break;

            case 2:
                // Copy slots are mapped to their real page numbers, 0 to imageCount and anything
                // above imageCount to 1, before showing text such as "2/3".
                if (position == 0)
                    position = imageCount;
                if (position > imageCount) {
                    position = 1;
                }
                numIndicator.setText(position + "/" + imageCount);
                break;
            case 3:
                if (position == 0)
                    position = imageCount;
                if (position > imageCount) {
                    position = 1;
                }

                numIndicatorInside.setText(position + "/" + imageCount);
                // Titles are indexed by the 1-based page number minus one.
                titleText.setText(titles.get(position - 1));
                break;
            case 4:
                if (position == 0)
                    position = imageCount;
                if (position > imageCount) {
                    position = 1;
                }
                titleText.setText(titles.get(position - 1));
                break;
            case 5:
                if (position == 0)
                    position = imageCount;
                if (position > imageCount) {
                    position = 1;
                }
                titleText.setText(titles.get(position - 1));
                break;
            default:
                break;
        }
    }


    /**
     * 轮播点击事件（适用于新版）
     *
     * @param clickListener
     * @return
     */

    public Banner2 setOnBannerListener(OnBannerListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
    }

    /**
     * Serves the prebuilt page views from imageViews, so the page count is always imageCount + 2,
     * or 0 before any images are set.
     */
    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The container must have RelativeLayout params; that same params object gets the
            // CENTER_IN_PARENT rule and is reused for the child.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(imageViews.get(position), layoutParams);
            View view = imageViews.get(position);

            // This listener receives the raw pager slot, where the first real image is 1.
            if (oldClickListener != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Log.e(tag, "你正在使用旧版点击事件接口，下标是从1开始，为了体验请更换为setOnBannerListener，下标从0开始计算");
                        oldClickListener.OnBannerClick(position);
                    }
                });
            }

            // Set after the other listener, so with both present this one replaces it; it receives
            // the 0-based image index from getRealPosition.
            if (clickListener != null) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        clickListener.OnBannerClick(getRealPosition(position));
                    }
                });
            }


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in imageViews and is added again when the page
            // comes back.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, as returned from instantiateItem.
            return view == object;
        }


    }

}
