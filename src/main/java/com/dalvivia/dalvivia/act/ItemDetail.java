/*
 * Shows one product's detail page for the launching intent's int "id" extra, plus a two-column
 * grid of related products. The product and each related item get add and remove buttons backed by
 * the cart cache in Config. onCreate binds the views, sets up the toolbar and sends the request.
 * The content stays hidden behind a spinner until the success callback has filled in the text,
 * pictures, tags, buttons and grid. Each add or remove writes the cart through Config and
 * broadcasts the new total as "cart_info_of_changes". Tapping a related product opens another
 * ItemDetail for a result, and on return each button here is redrawn from the cache.
 */
package com.dalvivia.dalvivia.act;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivia.dalvivia.Config;
import com.dalvivia.dalvivia.ImageDownloader;
import com.dalvivia.dalvivia.R;
import com.dalvivia.dalvivia.data.ErrorData;
import com.dalvivia.dalvivia.data.GoodsData;
import com.dalvivia.dalvivia.data.ItemDetailData;
import com.dalvivia.dalvivia.net.GetItemDetailListener;
import com.dalvivia.dalvivia.net.HttpGetDataListener;

import java.util.ArrayList;

public class ItemDetail extends ActionBarActivity {
    Context context;
    ProgressBar circleProgressBar;
    int itemId;
    Bundle bundle;
    ImageView detailImageView;
    ImageView itemImageView;
    LinearLayout relatedItemsLayout;
    LinearLayout itemDetailContent;
    TextView title;
    TextView price;
    TextView originalPrice;
    TextView description;
    TextView tip;
    /**
     * Starts empty so that onActivityResult can loop over it even before any data has arrived.
     */
    ArrayList<GoodsData> relatedItems = new ArrayList<>();
    Toolbar toolbar;
    int cnt = 0;

    GetItemDetailListener getItemDetailListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_detail);
        initialize();
        setToolBar();
        getItemDetail();

    }

    private void initialize() {
        context = this;
        toolbar = (Toolbar) findViewById(R.id.tl_custom);
        title = (TextView) findViewById(R.id.item_title);
        price = (TextView) findViewById(R.id.item_price);
        originalPrice = (TextView) findViewById(R.id.item_original_price);
        description = (TextView) findViewById(R.id.item_description);
        tip = (TextView) findViewById(R.id.item_tip);
        itemImageView = (ImageView) findViewById(R.id.item_image);
        detailImageView = (ImageView) findViewById(R.id.item_detail_image);
        relatedItemsLayout = (LinearLayout) findViewById(R.id.related_items);
        itemDetailContent = (LinearLayout) findViewById(R.id.item_detail_content);
        circleProgressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
        circleProgressBar.setIndeterminate(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent back = new Intent();
                ItemDetail.this.setResult(RESULT_CANCELED, back);
                ItemDetail.this.finish();
            }
        });
    }

    private void setToolBar() {
        toolbar.setTitle("商品详情");
        toolbar.setTitleTextColor(0xFF689A3A);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.theme_green), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Any change to the framework fragment back stack closes this activity.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                finish();
            }
        });

        // A later setNavigationOnClickListener replaces the earlier one, so this listener is the
        // one the toolbar keeps: the up arrow just finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void getItemDetail() {

        // The content is hidden and the spinner shown until the success callback reveals one and
        // hides the other.
        circleProgressBar.setVisibility(View.VISIBLE);
        itemDetailContent.setVisibility(View.GONE);
        // Must run before itemId is read below. It needs extras on the intent, and an absent "id"
        // key reads as 0.
        getItemId();
        System.out.println("id"+itemId);
        // The district and user token cached by Config are sent along with the item id.
        int district = Config.getCachedDistrict(this);
        String userToken = Config.getCachedToken(this);
        getItemDetailListener = new GetItemDetailListener(this, district, userToken, itemId,
            new GetItemDetailListener.SuccessCallback() {
                @Override
                public void onSuccess(final ItemDetailData itemDetailData) {
                    title.setText(itemDetailData.title);
                    price.setText(itemDetailData.price);
                    description.setText(itemDetailData.description);
                    // An empty originalPrice hides the field; otherwise it is drawn struck
                    // through. setFlags sets the paint's flags to exactly this one rather than
                    // adding it to the existing flags.
                    if ("".equals(itemDetailData.originalPrice)) {
                        originalPrice.setVisibility(View.GONE);
                    } else {
                        originalPrice.setText(itemDetailData.originalPrice);
                        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    // An empty tip hides the tip line.
                    if (itemDetailData.tip.equals("")) {
                        tip.setVisibility(View.GONE);
                    } else {
                        tip.setText(itemDetailData.tip);
                    }

                    // Both large pictures pass needScale true, so each view's height is resized to
                    // follow its picture's aspect ratio.
                    getSpecificDownloader(itemImageView, true).execute(itemDetailData.itemImg);
                    getSpecificDownloader(detailImageView, true).execute(itemDetailData.detailImg);
                    relatedItems = itemDetailData.relatedItemList;
                    int size = relatedItems.size();
                    System.out.println(size);
                    // Related products are laid out two per row. Each inflated goods_table_line
                    // takes index i on the left and i + 1 on the right. With 5 items the rows hold
                    // 0–1 and 2–3, and item 4 sits alone with its right cell left unfilled.
                    for (int i = 0; i < size; i += 2) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View itemLine = inflater.inflate(R.layout.goods_table_line, null);
                        relatedItemsLayout.addView(itemLine);

                        RelativeLayout leftItem = (RelativeLayout) itemLine.findViewById(R.id.goods_table_item_left);
                        final GoodsData leftGoods = relatedItems.get(i);
                        ImageView leftImg = (ImageView) leftItem.findViewById(R.id.goods_image);
                        getSpecificDownloader(leftImg, false).execute(relatedItems.get(i).imgURL);
                        // Makes the thumbnail square once its width is known.
                        setViewHeightByWidth(leftImg);
                        showItem(leftItem, leftGoods);

                        if (i + 1 < size) {
                            RelativeLayout rightItem = (RelativeLayout) itemLine.findViewById(R.id.goods_table_item_right);
                            final GoodsData rightGoods = relatedItems.get(i + 1);
                            ImageView rightImg = (ImageView) rightItem.findViewById(R.id.goods_image);
                            getSpecificDownloader(rightImg, false).execute(relatedItems.get(i + 1).imgURL);
                            setViewHeightByWidth(rightImg);
                            showItem(rightItem, rightGoods);
                        }
                    }

                    ImageView tag_img1 = (ImageView) findViewById(R.id.goods_tag_img1);
                    ImageView tag_img2 = (ImageView) findViewById(R.id.goods_tag_img2);

                    // tag2 is only considered when tag1 is set; a null tag1 hides both tag views.
                    if (itemDetailData.tag1 == null) {
                        tag_img1.setVisibility(View.INVISIBLE);
                        tag_img2.setVisibility(View.INVISIBLE);
                    } else {
                        setTagImage(itemDetailData.tag1, tag_img1);
                        if (itemDetailData.tag2 == null) {
                            tag_img2.setVisibility(View.INVISIBLE);
                        } else {
                            setTagImage(itemDetailData.tag2, tag_img2);
                        }
                    }

                    final Button add = (Button) findViewById(R.id.goods_add);
                    final Button remove = (Button) findViewById(R.id.goods_remove);

                    final int goods_id = itemDetailData.id;
                    // The cached quantity sets the starting state. For example, 3 shows "+   3"
                    // with remove visible, while 0 shows the plain add label with remove hidden.
                    int goods_quantity = Config.getCachedOrder(context, goods_id).number;
                    if (goods_quantity > 0) {
                        remove.setVisibility(View.VISIBLE);
                        add.setText("+   " + goods_quantity);
                    } else {
                        remove.setVisibility(View.INVISIBLE);
                        add.setText(R.string.add);
                    }
                    // Shared by both buttons and told apart by view id. Add increments the cached
                    // order and shows the new count, so a second add shows "+   2". Remove
                    // decrements it, and at 0 it hides remove and restores the add label. Either
                    // way the new cart total is broadcast as a string in the "data" extra.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.goods_add:
                                    remove.setVisibility(View.VISIBLE);
                                    Config.cacheAddOrder(context, goods_id, itemDetailData.title, itemDetailData.price, itemDetailData.priceDouble, itemDetailData.itemImg, itemDetailData.tag1, itemDetailData.tag2);
                                    add.setText("+   " + Config.getCachedOrder(context, goods_id).number);
                                    break;
                                case R.id.goods_remove:
                                    Config.cacheRemoveOrder(context, goods_id, itemDetailData.priceDouble);
                                    int quantity = Config.getCachedOrder(context, goods_id).number;
                                    if (quantity == 0) {
                                        remove.setVisibility(View.GONE);
                                        add.setText(R.string.add);
                                    } else {
                                        add.setText("+   " + quantity);
                                    }
                                    break;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("data", "" + Config.getCachedTotalPrice(context));
                            intent.setAction("cart_info_of_changes");
                            context.sendBroadcast(intent);
                        }
                    };
                    add.setOnClickListener(listener);
                    remove.setOnClickListener(listener);
                    // Runs after the quantity label is set, so a sold-out product always shows the
                    // sold-out text on a disabled add button with the sold-out colours.
                    if (itemDetailData.storage == 0) {
                        add.setText("售  罄");
                        add.setEnabled(false);
                        add.setTextColor(context.getResources().getColor(R.color.outOfStorage));
                        add.setBackgroundResource(R.drawable.sold_out_border);
                    }
                    itemDetailContent.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                }
            }, new HttpGetDataListener.FailCallback() {
            @Override
            public void onFail(ErrorData errorData) {
                // Error code 14 switches to NetworkUnavailable and finishes. Other errors only
                // hide the spinner, so the content stays hidden.
                if (errorData.errorCode == 14) {
                    Intent intent = new Intent(ItemDetail.this, NetworkUnavailable.class);
                    startActivity(intent);
                    finish();
                } else {
                    circleProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Makes a view square after layout. At the first pre-draw after the call, the measured width
     * is copied into the layout height, so a 320 px wide view becomes 320 px tall. The listener
     * then removes itself so it runs once, and returning true lets that frame draw.
     */
    public static void setViewHeightByWidth(final View view) {

        ViewTreeObserver vto = view.getViewTreeObserver();
        ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = view.getMeasuredWidth();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = width;
                view.setLayoutParams(lp);

                // The observer is fetched again rather than reusing the one from registration,
                // because a ViewTreeObserver can stop being alive and must not be used then.
                ViewTreeObserver vto = view.getViewTreeObserver();
                vto.removeOnPreDrawListener(this);
                return true;
            }
        };

        vto.addOnPreDrawListener(preDrawListener);
    }

    private void getItemId() {
        bundle = getIntent().getExtras();
        itemId = bundle.getInt("id");
    }

    /**
     * Fills one grid cell with the same text, tags and cart buttons as the main product. The
     * cell's view id is set to the product id; onActivityResult uses it to find the cell again,
     * and the click handler reads it as the id to open.
     */
    private void showItem(RelativeLayout itemLayout, final GoodsData item) {
        TextView title = (TextView) itemLayout.findViewById(R.id.goods_title);
        TextView price = (TextView) itemLayout.findViewById(R.id.goods_price);
        TextView specification = (TextView) itemLayout.findViewById(R.id.goods_specifications);
        ImageView tag_img1 = (ImageView) itemLayout.findViewById(R.id.goods_tag_img1);
        ImageView tag_img2 = (ImageView) itemLayout.findViewById(R.id.goods_tag_img2);

        title.setText(item.title);
        price.setText(item.price);
        specification.setText(item.specification);

        if (item.tag1 == null) {
            tag_img1.setVisibility(View.INVISIBLE);
            tag_img2.setVisibility(View.INVISIBLE);
        } else {
            setTagImage(item.tag1, tag_img1);
            if (item.tag2 == null) {
                tag_img2.setVisibility(View.INVISIBLE);
            } else {
                setTagImage(item.tag2, tag_img2);
            }
        }

        final Button add = (Button) itemLayout.findViewById(R.id.goods_add);
        final Button remove = (Button) itemLayout.findViewById(R.id.goods_remove);

        final int goods_id = item.id;
        itemLayout.setId(goods_id);
        // Same starting rule as the main product: a positive quantity shows "+   n" with remove
        // visible, and 0 shows the add label with remove hidden.
        int goods_quantity = Config.getCachedOrder(context, goods_id).number;
        if (goods_quantity > 0) {
            remove.setVisibility(View.VISIBLE);
            add.setText("+   " + goods_quantity);
        } else {
            remove.setVisibility(View.INVISIBLE);
            add.setText(R.string.add);
        }
        // Same add and remove behaviour as the main product's buttons, including the broadcast of
        // the new cart total.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.goods_add:
                        remove.setVisibility(View.VISIBLE);
                        Config.cacheAddOrder(context, goods_id, item.title, item.price, item.priceDouble, item.imgURL, item.tag1, item.tag2);
                        add.setText("+   " + Config.getCachedOrder(context, goods_id).number);
                        break;
                    case R.id.goods_remove:
                        Config.cacheRemoveOrder(context, goods_id, item.priceDouble);
                        int quantity = Config.getCachedOrder(context, goods_id).number;
                        if (quantity == 0) {
                            remove.setVisibility(View.GONE);
                            add.setText(R.string.add);
                        } else {
                            add.setText("+   " + quantity);
                        }
                        break;
                }
                Intent intent = new Intent();
                intent.putExtra("data", "" + Config.getCachedTotalPrice(context));
                intent.setAction("cart_info_of_changes");
                context.sendBroadcast(intent);
            }
        };
        add.setOnClickListener(listener);
        remove.setOnClickListener(listener);
        // A sold-out cell gets a disabled add button with recoloured text but keeps its normal
        // background.
        if (item.storage == 0) {
            add.setText("售  罄");
            add.setEnabled(false);
            add.setTextColor(getResources().getColor(R.color.outOfStorage));
        }
        itemLayout.setId(item.id);
        // The cell's id is the product id, so tapping opens a new ItemDetail for it. Request code
        // 0 brings the result back to onActivityResult here.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                Intent gotoItemDetail = new Intent(context, ItemDetail.class);
                gotoItemDetail.putExtras(bundle);
                startActivityForResult(gotoItemDetail, 0);
            }
        });
    }

    /**
     * Makes the view visible and maps each known tag name to its picture. An unknown name leaves
     * the view visible with whatever image it already had.
     */
    private void setTagImage(String tag, ImageView tag_img) {
        tag_img.setVisibility(View.VISIBLE);
        switch (tag) {
            case "getfree":
                tag_img.setImageResource(R.mipmap.getfreetwo);
                break;
            case "discount":
                tag_img.setImageResource(R.mipmap.discount2);
                break;
            case "getfree1":
                tag_img.setImageResource(R.mipmap.getfreeone);
                break;

            case "isnew":
                tag_img.setImageResource(R.mipmap.isnew);
                break;
            case "getfree1of2":
                tag_img.setImageResource(R.mipmap.getfree1of2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The item's own buttons and every related item's are refreshed from the cart cache on
        // any result. requestCode and resultCode are not checked.
        resetQuantity(itemDetailContent, itemId);
        // Each related cell is found by the product id that showItem set as its view id.
        int size = relatedItems.size();
        for (int i = 0; i < size; i++) {
            RelativeLayout item = (RelativeLayout) relatedItemsLayout.findViewById(relatedItems.get(i).id);
            resetQuantity(item, relatedItems.get(i).id);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Redraws one item's buttons from the cached quantity, with the same rule as when they were
     * first shown. A disabled add button marks a sold-out item, so the sold-out label is put back
     * over the count.
     */
    private void resetQuantity(ViewGroup item, int goods_id) {
        final Button add = (Button) item.findViewById(R.id.goods_add);
        final Button remove = (Button) item.findViewById(R.id.goods_remove);

        int goods_quantity = Config.getCachedOrder(context, goods_id).number;
        if (goods_quantity > 0) {
            remove.setVisibility(View.VISIBLE);
            add.setText("+   " + goods_quantity);
        } else {
            remove.setVisibility(View.INVISIBLE);
            add.setText(R.string.add);
        }
        if (!add.isEnabled()) {
            add.setText("售  罄");
        }
    }

    /**
     * Builds a downloader bound to one ImageView. Its result handler checks the picture,
     * optionally resizes the view to keep the picture's aspect ratio, then shows the picture.
     */
    private ImageDownloader getSpecificDownloader(final ImageView imageView, final boolean needScale) {
        return new ImageDownloader(imageView) {
            @Override
            protected void onPostExecute(Bitmap result) {
                // A picture that failed to download leaves the view as it is.
                if (result == null) {
                    return;
                }
                imageView.measure(0, 0);

                Bitmap content = result.copy(Bitmap.Config.ARGB_8888, true);
                // A picture with zero width or height is not shown, which also keeps the scale
                // below from dividing by zero.
                if (content.getWidth() == 0 || content.getHeight() == 0) {
                    return;
                }
                // The height follows the width ratio. A 720 px wide view and a 360 × 200 picture
                // give a scale of 2.0 and a height of 400 px.
                if (needScale) {
                    int scaledWidth = imageView.getWidth();
                    float scale = (float) imageView.getWidth() / content.getWidth();
                    int scaledHeight = Math.round(content.getHeight() * scale);
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.width = scaledWidth;
                    params.height = scaledHeight;
                    imageView.setLayoutParams(params);
                }
                imageView.setImageBitmap(result);
            }
        };
    }

}
