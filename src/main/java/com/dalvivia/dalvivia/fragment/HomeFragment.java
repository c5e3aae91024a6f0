package com.dalvivia.dalvivia.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivia.dalvivia.CartBarManager;
import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.ImageDownloader;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.SliderViewPager;
import com.dalvivia.dalvivia.act.CategoriesList;
import com.dalvivia.dalvivia.act.LimitedDiscount;
import com.dalvivia.dalvivia.act.NetworkUnavailable;
import com.dalvivia.dalvivia.act.RecipeList;
import com.dalvivia.dalvivia.act.SliderDetail;
import com.dalvivia.dalvivia.adapter.GoodsTableAdapter;
import com.dalvivia.dalvivia.adapter.ImageSliderAdapter;
import com.dalvivia.dalvivia.data.CategoryData;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.data.RecipeCategoryData;
import com.dalvivia.dalvivia.data.SliderImageData;
import com.dalvivia.dalvivia.net.GetCategoryListener;
import com.dalvivia.dalvivia.net.GetLimitedDiscountImgListener;
import com.dalvivia.dalvivia.net.GetRecipeCategoryListener;
import com.dalvivia.dalvivia.net.GetRecommendedItemsListener;
import com.dalvivia.dalvivia.net.GetSliderImageListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class HomeFragment extends Fragment
{
    /**
     * Begins at zero for each fragment instance; the spinner and the hidden content wait for it to
     * drop back to zero after the image downloads have raised it.
     */
    private int cnt = 0;
    private SliderViewPager viewPager;
    /**
     * Built along with the fragment and holding it only through a weak reference, so queued slider
     * messages do not keep a discarded fragment reachable; handleMessage drops messages once the
     * reference is cleared.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<>(this));
    LinearLayout contentLayout;
    LinearLayout categoriesTab;
    ProgressBar circleProgressBar;
    /**
     * Inflated without a parent in initialize; the slider, banner, tiles and recommended list live
     * inside it, and it is shown only after getGoodsList adds it as the goods list's header.
     */
    View homePageHeader;
    LinearLayout rcLayout;
    ListView rmdItems;
    View sliderShadow;
    ImageView singleSlider;
    View discountDivider;
    ImageView limitedDiscountImg;
    LinearLayout categoriesLayout;
    ListView itemListView;
    Context context;
    LayoutInflater mInflater;
    GetRecipeCategoryListener getRecipeCategoryListener;
    GetRecommendedItemsListener getRecommendedItemsListener;
    GetSliderImageListener getSliderImagesListener;
    GetCategoryListener getCategoryListener;
    GetLimitedDiscountImgListener getLimitedDiscountImgListener;
    CartBarManager cartBarManager;
    /**
     * Read from the config cache in initialize and passed to every request, so all sections load
     * for the same district.
     */
    private int district;
    /**
     * Root of the inflated layout; setTabBorder searches it for the category tabs by their numeric
     * ids.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, as a fragment must; the framework adds the returned view to
        // the container.
        view = inflater.inflate(R.layout.home_page, container, false);
        // Must run before the request methods below, because their callbacks write into the views,
        // inflater and district that it sets.
        initialize();
        // The spinner shows until every counted image download has finished. beginImageSlider,
        // getLimitedDiscountImg, getCategories and getRecipeCategories raise the count, while
        // getRecommendList and getGoodsList add no images.
        circleProgressBar.setVisibility(View.VISIBLE);
        beginImageSlider();
        getLimitedDiscountImg();
        getCategories();
        getRecipeCategories();
        getRecommendList();
        getGoodsList();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Undoes the registerBar call made in initialize, before the superclass tears the view
        // down.
        cartBarManager.unregisterBar();
        super.onDestroyView();
    }

    private void initialize()
    {
        context = getActivity();
        // Inflater used for the header and for the dividers and tabs that the success callbacks
        // create later.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        homePageHeader = mInflater.inflate(R.layout.home_page_header, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.home_page);
        categoriesTab = (LinearLayout) view.findViewById(R.id.categories_tab);
        viewPager = (SliderViewPager) homePageHeader.findViewById(R.id.home_page_image_slider);
        singleSlider = (ImageView) homePageHeader.findViewById(R.id.home_page_single_slider);
        limitedDiscountImg = (ImageView) homePageHeader.findViewById(R.id.home_page_limited_discount);
        rcLayout = (LinearLayout) homePageHeader.findViewById(R.id.home_page_recipe_categories);
        categoriesLayout = (LinearLayout) homePageHeader.findViewById(R.id.home_page_categories);
        rmdItems = (ListView) homePageHeader.findViewById(R.id.home_page_recommended_items);
        district = Config.getCachedDistrict(context);
        circleProgressBar = (ProgressBar) view.findViewById(R.id.circleProgressBar);
        // The bar is only shown and hidden through its visibility; no progress value is set
        // anywhere in this fragment.
        circleProgressBar.setIndeterminate(false);
        sliderShadow = (View) homePageHeader.findViewById(R.id.slider_shadow);
        discountDivider = (View) homePageHeader.findViewById(R.id.discount_divider);
        itemListView = (ListView) view.findViewById(R.id.home_page_item_list);
        cartBarManager = new CartBarManager(context, view);
        cartBarManager.registerBar("cart_info_of_changes", null, null);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void getCategories()
    {
        getCategoryListener = new GetCategoryListener(context, district, new GetCategoryListener.SuccessCallback()
        {
            @Override
            public void onSuccess(ArrayList<CategoryData> categoryList) throws MalformedURLException
            {
                // Two tiles per row: 5 categories give ceil(5 / 2.0) = 3 rows, the last of which
                // holds a single tile.
                int row = (int) Math.ceil(categoryList.size() / 2.0); //计算分类行数
                for (int i = 0; i < row; i++)
                {
                    LinearLayout categoryLine = new LinearLayout(context);
                    categoryLine.setOrientation(LinearLayout.HORIZONTAL);
                    categoriesLayout.addView(categoryLine);
                    for (int j = 0; j < 2; j++)
                    {
                        if (i * 2 + j < categoryList.size())  //防止数组越界
                        {
                            ImageView categoryImage = new ImageView(context);
                            // The category id becomes the view id, and the click handler passes it
                            // on to onViewClick.
                            categoryImage.setId(categoryList.get(i * 2 + j).id);
                            categoryLine.addView(categoryImage);
                            categoryImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            // Only the left tile of each row gets 4 px of right padding, which
                            // makes the gap between the pair.
                            if (j == 0)
                                categoryImage.setPadding(0, 0, 4, 0);
                            ViewGroup.LayoutParams params = categoryImage.getLayoutParams();
                            // Width comes from the container's current width: a 720 px container
                            // gives 720 / 2 - 2 = 358 px per tile.
                            params.width = categoriesLayout.getWidth() / 2 - 2;
                            categoryImage.setLayoutParams(params);
                            categoryImage.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    onViewClick("categories", v.getId());
                                }
                            });
                            cnt++;
                            getSpecificDownloader(categoryImage, 0.35).execute(categoryList.get(i * 2 + j).image);
                        }
                    }
                    if (i != row - 1)  //除最后一行外都添加间隔条
                    {
                        View divider = mInflater.inflate(R.layout.divider, null);
                        categoriesLayout.addView(divider);
                    }
                }
            }
        }, new HttpGetDataListener.FailCallback()
        {
            @Override
            public void onFail(ErrorData errorData)
            {
                // Error code 14 replaces the whole screen with the network-unavailable page (once
                // for all the home requests) and closes this activity. Any other error hides the
                // spinner and shows the message.
                if (errorData.errorCode == 14)
                {
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    if (!getActivity().isFinishing())
                        startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    circleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void beginImageSlider()
    {
        getSliderImagesListener = new GetSliderImageListener(context, district, new GetSliderImageListener.SuccessCallback()
        {
            @Override
            public void onSuccess(ArrayList<SliderImageData> sliderImageList)
            {
                // Three cases by count: no slides hides the pager and its shadow, one slide uses
                // the static image view, and more than one builds a paging slider.
                int size = sliderImageList.size();
                if (size == 0)
                {
                    // No download starts in this case, so cnt is not raised by the slider.
                    viewPager.setVisibility(View.GONE);
                    sliderShadow.setVisibility(View.GONE);
                }
                else if (size == 1)
                {
                    singleSlider.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                    // The slide id is stored as the view id and read back in the click handler.
                    singleSlider.setId(sliderImageList.get(0).id);
                    // Each image download is counted in cnt just before it starts, this
                    // single-slider download too, since its arrival lowers cnt like the others.
                    cnt++;
                    getSpecificDownloader(singleSlider, 0).execute(sliderImageList.get(0).imageURL);
                    singleSlider.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            onViewClick("sliders", v.getId());
                        }
                    });
                }
                else
                {
                    ArrayList<ImageView> imageViews = new ArrayList<>();
                    for (int i = 0; i < size; i++)
                    {
                        ImageView sliderImage = new ImageView(context);
                        sliderImage.setId(sliderImageList.get(i).id);
                        imageViews.add(sliderImage);
                        sliderImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        cnt++;
                        getSpecificDownloader(sliderImage, 0).execute(sliderImageList.get(i).imageURL);
                        // The height is set at the first draw, after layout has given the view its
                        // width.
                        setViewHeightByWidth(sliderImage);  //设置轮播图控件的高度等于宽度
                        sliderImage.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onViewClick("sliders", v.getId());
                            }
                        });
                    }
                    // The adapter receives the views built above, in the order the server listed
                    // the slides.
                    viewPager.setAdapter(new ImageSliderAdapter(imageViews));
                    // Starting at page 100 matches the initial currentItem in ImageHandler, so the
                    // first automatic step moves to page 101.
                    viewPager.setCurrentItem(100);
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
                    {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                        {
                        }

                        @Override
                        public void onPageSelected(int position)
                        {
                            // Sends the selected position back to the handler, so automatic steps
                            // continue from a page the user swiped to.
                            handler.sendMessage(Message.obtain(handler, ImageHandler.MSG_PAGE_CHANGED, position, 0));
                        }

                        @Override
                        public void onPageScrollStateChanged(int state)
                        {
                            switch (state)  //State目前有以下三种：
                            {
                                case ViewPager.SCROLL_STATE_IDLE:  //滑动结束
                                    // After a swipe settles, autoplay resumes with the next page
                                    // turn 3000 ms later.
                                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                                    break;
                                case ViewPager.SCROLL_STATE_DRAGGING:  //开始滑动
                                    // Every handled message first clears any pending
                                    // MSG_UPDATE_IMAGE, so this message stops autoplay while the
                                    // finger is down.
                                    handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
                                    break;
                            }
                        }
                    });
                    // Starts autoplay the first time; after that, the handler queues each next
                    // step itself.
                    handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
                }
            }
        }, new HttpGetDataListener.FailCallback()
        {
            @Override
            public void onFail(ErrorData errorData)
            {
                if (errorData.errorCode == 14)
                {
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    if (!getActivity().isFinishing())
                        startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    circleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //在绘制前将控件高度设置为其测量宽度
    public static void setViewHeightByWidth(final View view)
    {
        // The observer is taken before layout, and the listener is later removed through a fresh
        // getViewTreeObserver call, because an observer taken before the view is attached may no
        // longer be alive once it is.
        ViewTreeObserver vto = view.getViewTreeObserver();
        final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Runs before the first draw, when measuring has produced a width: a slide 720 px
                // wide gets a height of 720 px, making it square.
                int width = view.getMeasuredWidth();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = width;
                view.setLayoutParams(lp);
                ViewTreeObserver vto = view.getViewTreeObserver();
                // Removed on its first call, so the height is set once and later draws are not
                // intercepted.
                vto.removeOnPreDrawListener(this);
                // Returning true lets this draw pass go ahead.
                return true;
            }
        };
        vto.addOnPreDrawListener(preDrawListener);
    }

    private void getLimitedDiscountImg()
    {
        getLimitedDiscountImgListener = new GetLimitedDiscountImgListener(context, district, new HttpGetDataListener.SuccessCallback()
        {
            @Override
            public void onSuccess(String... strings)
            {
                // The first string is used as the banner URL; the banner stays hidden unless this
                // request succeeds.
                String imgUrl = strings[0];
                limitedDiscountImg.setVisibility(View.VISIBLE);
                cnt++;
                getSpecificDownloader(limitedDiscountImg, 0).execute(imgUrl);
                limitedDiscountImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onViewClick("limit_discount", v.getId());
                    }
                });
            }
        }, new HttpGetDataListener.FailCallback()
        {
            @Override
            public void onFail(ErrorData errorData)
            {
                if (errorData.errorCode == 14)
                {
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    if (!getActivity().isFinishing())
                        startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    circleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getGoodsList()
    {
        // Builds a GetCategoryListener with the same context and district as getCategories; the
        // field is reassigned, so it now holds this listener.
        getCategoryListener = new GetCategoryListener(context, district, new GetCategoryListener.SuccessCallback()
        {
            @Override
            public void onSuccess(ArrayList<CategoryData> categoryList) throws MalformedURLException
            {
                final int size = categoryList.size();
                // Several categories get a tab strip and exactly one hides the strip; an empty
                // list leaves the header unattached and the list without an adapter.
                if (size > 1)
                {
                    String[] titles = new String[size];
                    final int[] startRows = new int[size];
                    int index = 0;
                    ArrayList<GoodsData> itemList = new ArrayList<>();
                    for (int i = 0; i < size; i++)
                    {
                        CategoryData categoryData = categoryList.get(i);
                        titles[i] = categoryData.title;
                        // startRows[i] holds the row where category i starts. The running item count is
                        // halved because the goods table shows two items per row. Example:
                        // categories of 4, 3 and 5 items give starts 0, 2 and 3 (7 / 2 rounds
                        // down).
                        startRows[i] = index / 2;
                        index += categoryData.itemList.size();
                        // Items are flattened in category order, so the row offsets in startRows
                        // line up with the adapter's rows.
                        itemList.addAll(categoryData.itemList);
                    }
                    // Adding the header first puts it at list position 0, which moves every goods
                    // row down by one position.
                    itemListView.addHeaderView(homePageHeader);
                    itemListView.setAdapter(new GoodsTableAdapter(context, itemList));
                    for (int i = 0; i < size; i++)
                    {
                        RelativeLayout tab = (RelativeLayout) mInflater.inflate(R.layout.home_page_tab, null);
                        TextView tabText = (TextView) tab.findViewById(R.id.tab_title);
                        tabText.setText(titles[i]);
                        // The tab index doubles as its view id, which setTabBorder uses to find
                        // the tab again.
                        tab.setId(i);
                        categoriesTab.addView(tab);
                        ViewGroup.LayoutParams params = tab.getLayoutParams();
                        // Each tab loses size - 1 px of width: a 360 px strip with 3 tabs gives
                        // 360 / 3 - 3 + 1 = 118 px per tab, beside two 1 px dividers.
                        params.width = categoriesTab.getWidth() / size - size + 1;
                        params.height = categoriesTab.getHeight();
                        tab.setLayoutParams(params);
                        final int finalI = i;
                        // A one-element array lets the anonymous listeners change the highlighted
                        // index; the click handler and the scroll listener made in the same pass
                        // share it.
                        final int[] state = {0};
                        tab.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Adding 1 skips the header at position 0: a category that starts
                                // at row 2 is shown by selecting position 3.
                                itemListView.setSelection(startRows[finalI] + 1);
                                setTabBorder(size, finalI);
                                state[0] = finalI;
                            }
                        });
                        // Only the first tab starts highlighted, which matches the initial
                        // state[0] of 0.
                        if (i == 0)
                            tab.findViewById(R.id.tab_border).setVisibility(View.VISIBLE);
                        if (i != size - 1)
                        {
                            View divider = (View) mInflater.inflate(R.layout.vertical_divider, null);
                            categoriesTab.addView(divider);
                            ViewGroup.LayoutParams params1 = divider.getLayoutParams();
                            // Each divider is forced to a width of 1 px.
                            params1.width = 1;
                            divider.setLayoutParams(params1);
                        }
                        // The listener is set again on every pass of the loop; only the last one
                        // set is kept. Each one reads the same size and startRows arrays but a different
                        // state array.
                        itemListView.setOnScrollListener(new AbsListView.OnScrollListener()
                        {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState)
                            {

                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                            {
                                // The header is position 0, so category i matches once
                                // firstVisibleItem reaches startRows[i] + 1, and the last match
                                // wins. With starts 0, 2, 3 and firstVisibleItem 3, tabs 0 and 1
                                // match and tab 1 is chosen.
                                int newState = 0;
                                for (int i = 0; i < size; i++)
                                {
                                    if (firstVisibleItem > startRows[i])
                                        newState = i;
                                }
                                // Borders are redrawn only when the current category changes, not
                                // on every scroll callback.
                                if (newState != state[0])
                                {
                                    setTabBorder(size, newState);
                                    state[0] = newState;
                                }
                            }
                        });
                    }
                }
                else if (size == 1)
                {
                    // A single category needs no tabs; its items go straight to the adapter.
                    categoriesTab.setVisibility(View.GONE);
                    itemListView.addHeaderView(homePageHeader);
                    itemListView.setAdapter(new GoodsTableAdapter(context, categoryList.get(0).itemList));
                }
            }
        }, new HttpGetDataListener.FailCallback()
        {
            @Override
            public void onFail(ErrorData errorData)
            {
                if (errorData.errorCode == 14)
                {
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    if (!getActivity().isFinishing())
                        startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    circleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setTabBorder(int size, int position)
    {
        // Finds the tabs by the ids 0 to size - 1 given in getGoodsList and shows the border only
        // on the one at position. The rest are set to INVISIBLE, so each tab keeps its layout
        // space.
        for (int i = 0; i < size; i++)
        {
            RelativeLayout tab = (RelativeLayout) view.findViewById(i);
            if (i == position)
                tab.findViewById(R.id.tab_border).setVisibility(View.VISIBLE);
            else
                tab.findViewById(R.id.tab_border).setVisibility(View.INVISIBLE);
        }
    }

    private void getRecipeCategories()
    {
        getRecipeCategoryListener = new GetRecipeCategoryListener(context, district, new GetRecipeCategoryListener.SuccessCallback()
        {
            @Override
            public void onSuccess(ArrayList<RecipeCategoryData> rcList)
            {
                int size = rcList.size();
                // With no recipe categories the discount divider is hidden and no downloads start
                // here.
                if (size == 0)
                {
                    discountDivider.setVisibility(View.GONE);
                }
                else
                {
                    for (int i = 0; i < size; i++)
                    {
                        ImageView rcImage = new ImageView(context);
                        // The recipe category id is stored as the view id, for onViewClick.
                        rcImage.setId(rcList.get(i).id);
                        cnt++;
                        getSpecificDownloader(rcImage, 0).execute(rcList.get(i).imgURL);
                        rcLayout.addView(rcImage);
                        rcImage.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onViewClick("recipeCategories", v.getId());
                            }
                        });
                        // Dividers go only between images, so n images get n - 1 dividers.
                        if (i != size - 1)
                        {
                            View divider = mInflater.inflate(R.layout.divider, null);
                            rcLayout.addView(divider);
                        }
                    }
                }
            }
        }, new HttpGetDataListener.FailCallback()
        {
            @Override
            public void onFail(ErrorData errorData)
            {
                if (errorData.errorCode == 14)
                {
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    if (!getActivity().isFinishing())
                        startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    circleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getRecommendList()
    {
        getRecommendedItemsListener = new GetRecommendedItemsListener(context, district, new GetRecommendedItemsListener.SuccessCallback()
        {
            @Override
            public void onSuccess(ArrayList<GoodsData> recommendList)
            {
                // onActivityResult later refreshes the adapter set here.
                rmdItems.setAdapter(new GoodsTableAdapter(context, recommendList));
            }
        }, new HttpGetDataListener.FailCallback()
        {
            @Override
            public void onFail(ErrorData errorData)
            {
                if (errorData.errorCode == 14)
                {
                    Intent intent = new Intent(context, NetworkUnavailable.class);
                    if (!getActivity().isFinishing())
                        startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    circleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, errorData.getErrorInfo(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //各入口跳转函数
    private void onViewClick(String which, int id)
    {
        Intent gotoDetail;
        Bundle bundle = new Bundle();
        // A switch on a String compares with equals; an unknown tag falls back to the category
        // list screen with an empty bundle.
        switch (which)
        {
            case "categories":
                gotoDetail = new Intent(getActivity(), CategoriesList.class);
                bundle.putInt("id", id);
                break;
            // The category and recipe screens receive the id under the key "id", the slider screen
            // under "slider".
            case "sliders":
                gotoDetail = new Intent(getActivity(), SliderDetail.class);
                bundle.putInt("slider", id);
                break;
            case "recipeCategories":
                gotoDetail = new Intent(getActivity(), RecipeList.class);
                bundle.putInt("id", id);
                break;
            case "limit_discount":
                // The limited-discount screen gets no id, so its bundle stays empty.
                gotoDetail = new Intent(getActivity(), LimitedDiscount.class);
                break;
            default:
                gotoDetail = new Intent(getActivity(), CategoriesList.class);
                break;

        }
        gotoDetail.putExtras(bundle);
        // Returning from any detail screen lands in onActivityResult, which refreshes the goods
        // list and the recommended goods so cart changes show up.
        startActivityForResult(gotoDetail, 1);
        // Called right after the activity starts, so the switch uses the platform's
        // slide-in-from-left and slide-out-to-right animations.
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    private ImageDownloader getSpecificDownloader(ImageView imageView, double scaler)
    {

        return new ImageDownloader(imageView)
        {
            @Override
            protected void onPostExecute(Bitmap result)
            {
                // result为图片
                imageView.measure(0, 0);
                // The copy is used only to test the size; the original result is what gets shown.
                // A failed download (null result) shows no picture but still counts as done.
                Bitmap content = result == null ? null : result.copy(Bitmap.Config.ARGB_8888, true);
                // && binds tighter than ||, so this reads content == null || (width != 0 && height
                // != 0).
                if (content == null || content.getWidth() != 0 && content.getHeight() != 0)
                {
                    imageView.setImageBitmap(result);
                    cnt--;
                    // cnt counts image downloads still pending; it is raised just before each
                    // execute and lowered here, so the content appears only after every started
                    // download has delivered a bitmap or failed. A download that returns an empty
                    // bitmap never lowers cnt, leaving the spinner up.
                    if (cnt == 0)
                    {
                        contentLayout.setVisibility(View.VISIBLE);
                        circleProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    private static class ImageHandler extends Handler
    {
        /**
         * Message codes for the slider: advance one page, pause, resume after a delay, and record
         * a page reached by swiping.
         */
        protected static final int MSG_UPDATE_IMAGE = 1;
        protected static final int MSG_KEEP_SILENT = 2;
        protected static final int MSG_BREAK_SILENT = 3;
        protected static final int MSG_PAGE_CHANGED = 4;
        /**
         * The autoplay interval: 3000 ms between automatic page turns.
         */
        protected static final long MSG_DELAY = 3000;
        /**
         * Tracks the pager's page; it starts at 100 to match setCurrentItem(100) in
         * beginImageSlider.
         */
        private int currentItem = 100;
        private WeakReference<HomeFragment> weakReference;

        protected ImageHandler(WeakReference<HomeFragment> wk)
        {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg)
        {
            HomeFragment fragment = weakReference.get();
            if (fragment == null)
            {
                //Activity已经回收，无需再处理UI了
                return;
            }
            //检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
            if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE))
            {
                fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
            }
            switch (msg.what)
            {
                case MSG_UPDATE_IMAGE:
                    // Advances from the tracked page rather than reading the pager: from 100 the
                    // first step shows 101.
                    currentItem++;
                    fragment.viewPager.setCurrentItem(currentItem);
                    //准备下次播放
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_KEEP_SILENT:
                    //只要不发送消息就暂停了
                    break;
                case MSG_BREAK_SILENT:
                    fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                    break;
                case MSG_PAGE_CHANGED:
                    //记录当前的页号，避免播放的时候页面显示不正确。
                    currentItem = msg.arg1;
                    break;
                default:
                    break;
            }
            // Passes the message on to Handler's own handleMessage after it has been handled here.
            super.handleMessage(msg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  //刷新界面展示的购物车：商品列表和推荐商品
    {
        // Assumes the adapter was set after addHeaderView, so ListView wrapped it in a
        // HeaderViewListAdapter; if the goods list never loaded (no categories or a failed
        // request) the adapter is null and this cast chain throws.
        // The recommended goods' list has no header, so its adapter is theirs, null if they never loaded.
        GoodsTableAdapter adapter = ((GoodsTableAdapter) ((HeaderViewListAdapter) itemListView.getAdapter()).getWrappedAdapter());
        adapter.notifyDataSetChanged();
        ((GoodsTableAdapter) rmdItems.getAdapter()).notifyDataSetChanged();
        // requestCode and resultCode are not checked, so any activity started from this fragment
        // triggers the refresh when it returns.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
