/*
 * Lets the user pick one idol, from a grid of followed idols or a grid of other idols, before
 * buying the item named by the "props_type" intent extra. onCreate reads that extra, binds the
 * views, wires the listeners and loads the first page. Each load appends products to the two
 * shared lists, shows or hides each grid's region and advances page. A pull from the top resets
 * page and clears both lists, and a pull from the bottom fetches the next page. The two adapters
 * keep the selection in lastProduct, and the buy button passes the chosen id and props_type on to
 * the count screen.
 */
package com.sybeno.superidol.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sybeno.superidol.R;
import com.sybeno.superidol.activity.module.StorePurchaseIdolRelatedAdapter;
import com.sybeno.superidol.base.BaseActivity;
import com.sybeno.superidol.base.BaseRequest;
import com.sybeno.superidol.base.Constant;
import com.sybeno.superidol.base.HttpAsyncTask;
import com.sybeno.superidol.metadata.Product;
import com.sybeno.superidol.request.StorePurchaseRequest;
import com.sybeno.superidol.utils.AndroidUtils;
import com.sybeno.superidol.widget.PullToRefreshBase;
import com.sybeno.superidol.widget.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <打赏偶像>相关Activity
 * <p>
 * <包括 打赏 ：粉丝会勋章、昵称变色（虚拟道具的偶像相关：偶像的选择）>
 * <p>
 */
public class StorePurchaseIdolRelatedActivity extends BaseStoreActivity {

    private String props_type;// 道具类型
    private PullToRefreshScrollView refreshScroll;
    private ScrollView scoller;

    /*
     * 左上角返回上级页面按钮
     */
    private ImageButton btnBack;

    /*
     * 右上角前往购买按钮
     */
    private Button btnBuy;

    /*
     * 奖章图片
     */
    private ImageView imgMedal;

    /*
     * 名称
     */
    private TextView tvIdolMetalTag;

    /*
     * 文字
     */
    private TextView tvIdolMetalContent;

    /*
     * 价格
     */
    private TextView tvIdolMetalPrice;

    /*
     * 我关注的偶像区域，包含一个GridView
     */
    public View idolAttentionRegion;

    /*
     * 更多偶像的区域，包含一个GridView
     */
    public View idolOtherRegion;

    /*
     * 关注的偶像
     */
    private GridView idolAttentionGrid;

    /*
     * 其他的偶像
     */
    private GridView idolOtherGrid;

    /*
     * 偶像的标签
     */
    private TextView idolTag;

    /*
     * “我关注的偶像”gridview的adapter
     */
    StorePurchaseIdolRelatedAdapter idolAttentionAdapter;

    /*
     * “其他偶像”gridview的adapter
     */
    StorePurchaseIdolRelatedAdapter idolOtherAdapter;

    /*
     * 关注的偶像
     */
    public List<Product> mIdolAttentions;

    /*
     * 其他的偶像
     */
    public List<Product> mIdolOthers;

    /*
     * 粉丝的标签
     */
    private TextView userTag;

    /**
     * Latest load task, kept so onDestroy can cancel it while it is still running.
     */
    private AsyncTask<Object, Object, BaseRequest> task;

    /**
     * Page number sent with the next request. It goes up by one after each result, so after the
     * first load it is 2 and a bottom pull asks for page 2.
     */
    int page = 1; // 页数，默认为1

    /**
     * Created during onCreate, so it posts to the thread that built the activity; used only for
     * the delayed scroll to the top.
     */
    Handler handler = new Handler();

 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_purchase_idol_related);

        // Read before findView and setListeners, which both use it for the header texts and for
        // the adapters.
        props_type = this.getIntent().getStringExtra("props_type");

        // These two list instances are wrapped by the adapters created in setListeners, and later
        // loads mutate them in place, so they must not be replaced.
        mIdolAttentions = new ArrayList<Product>();
        mIdolOthers = new ArrayList<Product>();
        // setListeners needs the grids and scroll view bound here, and loadIdols needs the
        // adapters that setListeners creates.
        findView();
        setListeners();
        loadIdols();

    }

    private void setListeners() {

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StorePurchaseIdolRelatedActivity.this.finish();
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {
            // Field of this listener, so it holds the id from the previous click until the next
            // successful pick overwrites it.
            String parentId;
            @Override
            public void onClick(View v) {
                // With no logged-in user the click goes to registration, and the selection is not
                // checked.
                if (Constant.currentUser == null) {
                    startRegisterActivity();
                }
                else{

                if(idolAttentionAdapter.lastProduct==null&&idolOtherAdapter.lastProduct==null){
                    _activity.showToast("亲,你还没有选择要购买的偶像哦");
                }else{
                    // The followed-idols grid wins if both adapters report a lastProduct. Clicking
                    // either grid first clears the other through switchGridCancelChecked, so
                    // normally only one is set.
                    if(idolAttentionAdapter.lastProduct!=null){
                       parentId = idolAttentionAdapter.lastProduct.id;
                    }else{
                        parentId = idolOtherAdapter.lastProduct.id;
                    }
                    Intent intent = new Intent(_activity, StorePurchaseCountIdolRelatedActivity.class);
                    intent.putExtra("props_type", props_type);
                    intent.putExtra("parentId", parentId);
                    startActivity(intent);
                }
                }
            }
        });

        // Each adapter shares a list with the activity, so addAll or clear followed by
        // notifyDataSetChanged is how the grids change.
        idolAttentionAdapter = new StorePurchaseIdolRelatedAdapter(this, mIdolAttentions, props_type);
        idolOtherAdapter = new StorePurchaseIdolRelatedAdapter(this, mIdolOthers, props_type);
        idolAttentionGrid.setAdapter(idolAttentionAdapter);
        idolOtherGrid.setAdapter(idolOtherAdapter);

      

        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A top pull restarts at page 1 and empties both lists, so the reload replaces the
                // content. A bottom pull keeps the lists and appends the next page.
                if (refreshScroll.hasPullFromTop()) {
                    page = 1;

                    mIdolAttentions.clear();
                    mIdolOthers.clear();
                    loadIdols();
                } else {
                    loadIdols();
                }
            }
        });
    }

    private void findView() {
        refreshScroll = (PullToRefreshScrollView) findViewById(R.id.refresh_scroll);
        scoller = refreshScroll.getRefreshableView();
        btnBack = (ImageButton) findViewById(R.id.back);
        btnBuy = (Button) findViewById(R.id.btnBuy);

        imgMedal = (ImageView) findViewById(R.id.imgMedal);
        tvIdolMetalTag = (TextView) findViewById(R.id.tvIdolMetalTag);
        tvIdolMetalPrice = (TextView) findViewById(R.id.tvIdolMetalPrice);
        tvIdolMetalContent = (TextView) findViewById(R.id.tvIdolMetalContent);

        idolAttentionRegion = findViewById(R.id.idol_attention_region);
        idolOtherRegion = findViewById(R.id.idol_other_region);
        idolAttentionGrid = (GridView) findViewById(R.id.idol_attention_grid);
        idolOtherGrid = (GridView) findViewById(R.id.idol_other_grid);
        idolTag = (TextView) findViewById(R.id.idol_attention_tag);
        userTag = (TextView) findViewById(R.id.user_tag);

        // Only these two values change the header image and texts; any other props_type keeps the
        // layout's defaults.
        if (props_type.equals("idol_medal")) {
            this.imgMedal.setImageResource(R.drawable.store_idol_medal);
            this.tvIdolMetalTag.setText("粉丝会勋章");
            this.tvIdolMetalContent.setText(R.string.store_idol_metal_content);

        } else if (props_type.equals("name_colors")) {
            this.imgMedal.setImageResource(R.drawable.store_special_name);
            this.tvIdolMetalContent.setText(R.string.store_special_name_content);
            this.tvIdolMetalTag.setText("昵称变色");

        }

        idolAttentionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clearing the other grid's check first keeps a single selection across both
                // grids.
                idolOtherAdapter.switchGridCancelChecked();

                Product m = mIdolAttentions.get(position);
                idolAttentionAdapter.changeState(m, position);

            }
        });
        idolOtherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                idolAttentionAdapter.switchGridCancelChecked();

                Product m = mIdolOthers.get(position);
                idolOtherAdapter.changeState(m, position);
            }
        });

    }

    /**
     * onProgress serves as the message path: it hides progress, shows the message and ends the
     * refresh. onGetResult merges the response into the lists.
     */
    private void loadIdols() {
        refreshScroll.showHeadView();
        task = new HttpAsyncTask(this, new BaseActivity.OnUICallback() {
            @Override
            public void onProgress(int current, String message) {

                _activity.dismisProgress();
                _activity.showToast(message);
                refreshScroll.onRefreshComplete();
            }

            @Override
            public void onGetResult(BaseRequest result) {
                refreshScroll.onRefreshComplete(true);
                _activity.dismisProgress();
                StorePurchaseRequest r = (StorePurchaseRequest) result;

                // Index 0 refers to the accumulated list, so on later pages it is still the first
                // followed idol that gets marked.
                if (!AndroidUtils.isEmpty(r.idolProducts)) {
                    mIdolAttentions.addAll(r.idolProducts);
                    idolAttentionAdapter.notifyDataSetChanged();

                    // 默认第一个选中
                    Product product = mIdolAttentions.get(0);
                    product.isChecked = true;
                }

                if (AndroidUtils.isEmpty(mIdolAttentions)) {
                    idolAttentionRegion.setVisibility(View.GONE);
                } else {
                    idolAttentionRegion.setVisibility(View.VISIBLE);
                }

                if (!AndroidUtils.isEmpty(r.products)) {
                    mIdolOthers.addAll(r.products);
                    idolOtherAdapter.notifyDataSetChanged();
                    
                    // The price label is updated only when the response carries other products.
                    tvIdolMetalPrice.setText(r.unit_price);

                    // 默认第一个选中
                    if (AndroidUtils.isEmpty(mIdolAttentions)) {
                        Product product = mIdolOthers.get(0);
                        product.isChecked = true;
                    }
                }

                if (AndroidUtils.isEmpty(mIdolOthers)) {
                    idolOtherRegion.setVisibility(View.GONE);
                } else {
                    idolOtherRegion.setVisibility(View.VISIBLE);
                }

                // page is still 1 only on the first load after start or a top pull, so only then
                // is the scroll view moved back to the top, through a post delayed by 10 ms.
                if (page < 2) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scoller.scrollTo(0, 0);
                        }
                    }, 10);
                }
                page++;

            }
        }).execute(new StorePurchaseRequest(_activity, props_type, "", page));
    }

    /**
     * Reports pause to the analytics agent, paired with onResume.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Only a task still running is cancelled; a finished one, or none at all, is left alone.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        super.onDestroy();
    }

}
