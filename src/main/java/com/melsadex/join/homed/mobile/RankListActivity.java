/*
 * Shows ranking charts as a horizontally paged list, with one page for each category in the
 * application's root type list except those labelled as channels. onCreate fills tempList, sets
 * the header for page 0, then calls initRankViewPager to build colorList before attaching
 * RankAdapter. The adapter constructors read colorList, so colorList must exist before any page is
 * bound. For each page, RankAdapter inflates a list view and getData fetches that category's chart
 * from the server. The JSON is parsed with Gson and bound through MyAdapter, which tints the top
 * three rows from the page's ColorArray and sends taps to ProgramTypeDispatch. Page changes update
 * the header name and arrow icon through initTitle.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.Config;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TopListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.utils.ProgramTypeDispatch;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.RankViewPager;
import com.melsadex.join.homed.widget.HFreeListView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends BaseActivity {

    /**
     * Pager that RankAdapter registers each page's list view with, through setObjectForPosition;
     * it stays null when no categories are loaded.
     */
    RankViewPager viewPager;
    TextView indicator_name;
    ImageView indicator_icon;

    RankAdapter rankAdapter = null;
    /**
     * Colour sets indexed by page; filled in initRankViewPager and read by both list adapters.
     */
    List<ColorArray> colorList;
    /**
     * Filtered categories in pager order; RankAdapter holds this same list object, so header
     * positions and page positions match.
     */
    List<TypeListObject.TypeChildren> tempList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_list);

        indicator_name = (TextView) findViewById(R.id.indicator_name);
        indicator_icon = (ImageView) findViewById(R.id.indicator_icon);
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // When the root list is missing or empty, none of the setup below runs: the pager gets no
        // adapter and the header keeps its layout text.
        if (MobileApplication.sApp.root != null && MobileApplication.sApp.root.getChildren() != null &&
                MobileApplication.sApp.root.getChildren().size() > 0) {
            for (TypeListObject.TypeChildren item : MobileApplication.sApp.root.getChildren()) {
                // Categories labelled as channels get no ranking page.
                if (item.getLabelPosition() == Config.LABEL_CHANNEL)
                    continue;
                tempList.add(item);
            }

            // initTitle reads tempList, so it has to run after filtering; it can run before the
            // pager exists because it only touches the header views.
            initTitle(0);
            initRankViewPager();
            // The null check keeps a second adapter from being attached if this block runs again
            // on the same instance.
            if (rankAdapter == null) {
                rankAdapter = new RankAdapter(tempList);
                viewPager.setAdapter(rankAdapter);
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finds the pager, hooks page selection to the header, and builds the colour table that the
     * row adapters index into.
     */
    private void initRankViewPager() {
        viewPager = (RankViewPager) findViewById(R.id.viewpager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only the selection event matters here; scroll progress and state changes are
                // ignored.
                initTitle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Each page position picks an entry here by index, taken modulo the list size, so pages
        // beyond the 15th reuse the colours from the start.
        colorList = new ArrayList<ColorArray>();
        colorList.add(new ColorArray("#e7507b", "#ff7aa0", "#ffb3c9"));
        colorList.add(new ColorArray("#ee6054", "#fa897f", "#ffbbb5"));
        colorList.add(new ColorArray("#7687f1", "#8d9cfa", "#b1bbfc"));
        colorList.add(new ColorArray("#faa404", "#80faa404", "#ffe3ad"));
        colorList.add(new ColorArray("#57b2d4", "#72d4f9", "#bbecfe"));
        colorList.add(new ColorArray("#69ba52", "#85db6d", "#b4f5a2"));
        colorList.add(new ColorArray("#f28300", "#ffb45c", "#ffd29e"));
        colorList.add(new ColorArray("#66ccee", "#86ddfa", "#c8f1ff"));
        colorList.add(new ColorArray("#c47b91", "#f77bc1", "#feb6df"));
        colorList.add(new ColorArray("#b16b37", "#df9258", "#fec69c"));
        colorList.add(new ColorArray("#b16b37", "#df9258", "#fec69c"));
        colorList.add(new ColorArray("#b16b37", "#df9258", "#fec69c"));
        colorList.add(new ColorArray("#b16b37", "#df9258", "#fec69c"));
        colorList.add(new ColorArray("#b16b37", "#df9258", "#fec69c"));
        colorList.add(new ColorArray("#b16b37", "#df9258", "#fec69c"));

    }

    /**
     * Shows the category name and an arrow icon that points to where more pages lie. With 3 pages:
     * page 0 gets the right arrow, page 2 the left arrow, and page 1 both. With a single page, i
     * == 0 is tested first, so it shows the right arrow.
     */
    private void initTitle(int i) {

        indicator_name.setText(tempList.get(i).getName());

        if (i == 0)
            indicator_icon.setImageResource(R.drawable.ic_rank_list_right);
        else if (i == tempList.size() - 1)
            indicator_icon.setImageResource(R.drawable.ic_rank_list_left);
        else
            indicator_icon.setImageResource(R.drawable.ic_rank_list_both);
    }

    /**
     * One page per category. Each page is a list view that fills itself asynchronously once its
     * chart data arrives.
     */
    private class RankAdapter extends PagerAdapter {
        List<TypeListObject.TypeChildren> list;

        public RankAdapter(List<TypeListObject.TypeChildren> _list) {
            list = _list;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 80% of the pager width, so part of the next page stays visible.
            return 0.8f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
            // Inflated with attachToRoot false, so the list view's parent is this temporary root
            // rather than the container.
            View root = layoutInflater.inflate(R.layout.homed_hfreelistview, container, false);

            HFreeListView listview = (HFreeListView) root
                    .findViewById(R.id.HFreeListView);
            listview.setBackgroundColor(getResources().getColor(R.color.white));

            // Starts the fetch before the view is attached. The adapter is set later, from the
            // network callback.
            getData(list.get(position), listview, position);
            viewPager.setObjectForPosition(listview, position);

            // A view can have only one parent, so the list view is detached from the inflated root
            // before it is added to the container; addView would throw otherwise.
            ViewGroup vp = (ViewGroup) listview.getParent();
            if (vp != null) {
                vp.removeAllViews();
            }

            container.addView(listview);
            // The list view itself is the page key, which is why isViewFromObject compares by
            // identity.
            return listview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


    /**
     * Requests the chart for one category from the server's top/get_list endpoint, sending the
     * category id as label plus the access token and fixed chart parameters. On success, MyAdapter
     * is bound to the given list view, and index selects the page's colour set. ForceUpdate is
     * passed as the callback type for every call here.
     */
    private void getData(TypeListObject.TypeChildren children, final ListView listview, final int index) {

        String url = Config.SERVER_SLAVE + "top/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("charttype", "2");
        params.put("num", "30");
        params.put("label", children.getId() + "");
        params.put("postersize", "246x138");

        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
                url, params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String json) {
                        // A null response, or a parsed object with no list, leaves the page empty;
                        // no error is shown.
                        if (json != null) {
                            Gson gson = new GsonBuilder().create();
                            TopListObject alldata = gson.fromJson(json, TopListObject.class);
                            if (alldata.getList() != null) {
                                final List<TopListObject.TopListItem> temp = alldata.getList();
                                // post runs the binding on the view's UI thread. The Thread is
                                // used only as a Runnable: its run is called, and it is never
                                // started.
                                listview.post(new Thread() {
                                    public void run() {
                                        MyAdapter adapter = new MyAdapter(RankListActivity.this,
                                                temp, index);

                                        listview.setAdapter(adapter);
                                    }
                                });
                            }
                        }
                    }
                });
    }


    /**
     * Same flow as getData against rank/get_list, keyed by the category's program content type
     * instead of its id, and bound through MyAdapter2 over ProgramListItem rows.
     */
    private void getData2(TypeListObject.TypeChildren children, final ListView listview, final int index) {

        String url = Config.SERVER_SLAVE + "rank/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("contenttype", children.getProgram_property().getContent_type() + "");
        params.put("accordtype", "0");
        params.put("period", "1");
        params.put("num", "25");
        params.put("postersize", "246x138");
        params.put("isdesc", "1");

        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate,
                url, params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String json) {
                        if (json != null) {
                            Gson gson = new GsonBuilder().create();
                            ProgramListObject alldata = gson.fromJson(json, ProgramListObject.class);
                            if (alldata.getList() != null) {
                                final List<ProgramListObject.ProgramListItem> temp = alldata.getList();
                                listview.post(new Thread() {
                                    public void run() {
                                        MyAdapter2 adapter = new MyAdapter2(RankListActivity.this,
                                                temp, index);
                                        listview.setAdapter(adapter);
                                    }
                                });
                            }
                        }
                    }
                });
    }


    /**
     * Renders one ranking page. Row 0 is a large poster entry, and the rest are numbered text rows
     * whose backgrounds depend on rank.
     */
    public class MyAdapter extends ArrayAdapter<TopListObject.TopListItem> {

        int index = 0;

        public MyAdapter(Context context, List<TopListObject.TopListItem> objects, int _index) {
            super(context, 0, objects);
            // Folds the page index into the colour table's range; for example, page 16 with 15
            // entries uses entry 1.
            index = _index % colorList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and does not use convertView, so styling never
            // carries over between positions.
            View view = null;
            if (position == 0) {
                view = LayoutInflater.from(RankListActivity.this)
                        .inflate(R.layout.list_item_ranklist2, parent, false);
                view.setBackgroundColor(Color.parseColor(colorList.get(index).color1));
            } else {
                view = LayoutInflater.from(RankListActivity.this)
                        .inflate(R.layout.list_item_ranklist1, parent, false);

                // Order matters: position 1 is odd and first gets the grey, then the colour2 line
                // below overwrites it. The results are position 3 grey, position 4 the layout
                // default, position 1 colour2 and position 2 colour3.
                if (position % 2 == 1)
                    view.setBackgroundColor(Color.parseColor("#f5f5f5"));
                if (position == 1)
                    view.setBackgroundColor(Color.parseColor(colorList.get(index).color2));
                if (position == 2)
                    view.setBackgroundColor(Color.parseColor(colorList.get(index).color3));
            }

            final TopListObject.TopListItem data = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setSingleLine(true);
            TextView score = (TextView) view.findViewById(R.id.score);
            if (position == 0) {
                name.setText(data.getName());
                // The show count is set but hidden with INVISIBLE, which keeps its space in the
                // layout.
                score.setText(data.getShowTimes());
                score.setVisibility(View.INVISIBLE);
                ImageView poster = (ImageView) view.findViewById(R.id.img);
                SharedImageFetcher.getSharedFetcher(getContext())
                        .loadImage(data.getPoster_list().getPostUrl(), poster);
            } else {
                // The displayed rank is position + 1, because row 0 is the poster entry; position
                // 1 shows as "2、" followed by the name.
                name.setText((position + 1) + "、" + data.getName());
                score.setVisibility(View.INVISIBLE);
            }

            // Score colour goes by rank: positions 3 and up use the current theme colour,
            // positions 1–2 use black, and row 0 is left as laid out.
            if (position >= 3)
                score.setTextColor(getResources().getColor(Config.currentThemeColorId));
            else if (position > 0)
                score.setTextColor(getResources().getColor(R.color.black_textcolor));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String topLabel = "";
                    TypeListObject.TypeChildren typeChildren = null;
                    // The label id is resolved only for a positive content type that maps to a
                    // known category; otherwise an empty label is sent.
                    if (data.getContentType() > 0) {
                        typeChildren =
                                MobileApplication.getTypeChildrenByContentType(data.getContentType());
                    }
                    if (typeChildren != null) {
                        topLabel = "" + typeChildren.getId();
                    }
                    // Hands the item's type, id, series and music data to the dispatcher, which
                    // decides what to open. Only login tips get a response, the login dialog;
                    // other tip types are ignored.
                    ProgramTypeDispatch programTypeDispatch =
                            new ProgramTypeDispatch.Builder(RankListActivity.this, data.getType(),
                                    data.getId())
                                    .setLabelParam(topLabel)
                                    .setActionParam(23L)
                                    .setSeriesId(data.getSeries_id())
                                    .setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data))
                                    .setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
                                        @Override
                                        public void showTip(int tipType, boolean isLoginTip) {
                                            if (isLoginTip) {
                                                showLoginDialog();
                                            }
                                        }
                                    }).build();
                    programTypeDispatch.start();
                }
            });

            return view;
        }
    }

    /**
     * Three colour strings for ranks 1 to 3. They are parsed with Color.parseColor only when a row
     * is bound, so a malformed string throws at that point rather than here.
     */
    private class ColorArray {
        String color1;//第一名颜色
        String color2;//第二名颜色
        String color3;//第三名颜色

        public ColorArray(String color1, String color2, String color3) {
            this.color1 = color1;
            this.color2 = color2;
            this.color3 = color3;
        }
    }

    /**
     * Same row styling and click handling as MyAdapter, for results from getData2; the content
     * type is read through getContent_type.
     */
    public class MyAdapter2 extends ArrayAdapter<ProgramListObject.ProgramListItem> {

        int index = 0;

        public MyAdapter2(Context context, List<ProgramListObject.ProgramListItem> objects, int _index) {
            super(context, 0, objects);
            // Same folding as in MyAdapter: page 16 with 15 colour sets uses entry 1.
            index = _index % colorList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if (position == 0) {
                view = LayoutInflater.from(RankListActivity.this)
                        .inflate(R.layout.list_item_ranklist2, parent, false);
                view.setBackgroundColor(Color.parseColor(colorList.get(index).color1));
            } else {
                view = LayoutInflater.from(RankListActivity.this)
                        .inflate(R.layout.list_item_ranklist1, parent, false);

                if (position % 2 == 1)
                    view.setBackgroundColor(Color.parseColor("#f5f5f5"));
                if (position == 1)
                    view.setBackgroundColor(Color.parseColor(colorList.get(index).color2));
                if (position == 2)
                    view.setBackgroundColor(Color.parseColor(colorList.get(index).color3));
            }

            final ProgramListObject.ProgramListItem data = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setSingleLine(true);
            TextView score = (TextView) view.findViewById(R.id.score);
            if (position == 0) {
                name.setText(data.getName());
                score.setText(data.getShowTimes());
                score.setVisibility(View.INVISIBLE);
                ImageView poster = (ImageView) view.findViewById(R.id.img);
                SharedImageFetcher.getSharedFetcher(getContext())
                        .loadImage(data.getPoster_list().getPostUrl(), poster);
            } else {
                name.setText((position + 1) + "、" + data.getName());
                score.setVisibility(View.INVISIBLE);
            }

            if (position >= 3)
                score.setTextColor(getResources().getColor(Config.currentThemeColorId));
            else if (position > 0)
                score.setTextColor(getResources().getColor(R.color.black_textcolor));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String topLabel = "";
                    TypeListObject.TypeChildren typeChildren = null;
                    // Same lookup as MyAdapter: a positive content type with a matching category
                    // gives its id as the label, and anything else leaves the label empty.
                    if (data.getContent_type() > 0) {
                        typeChildren =
                                MobileApplication.getTypeChildrenByContentType(data.getContent_type());
                    }
                    if (typeChildren != null) {
                        topLabel = "" + typeChildren.getId();
                    }
                    ProgramTypeDispatch programTypeDispatch =
                            new ProgramTypeDispatch.Builder(RankListActivity.this, data.getType(),
                                    data.getId())
                                    .setLabelParam(topLabel)
                                    .setActionParam(23L)
                                    .setSeriesId(data.getSeries_id())
                                    .setMusicPlayItem(new MusicPlayObject.MusicPlayItem(data))
                                    .setOnTipCallBack(new ProgramTypeDispatch.OnTipCallBack() {
                                        @Override
                                        public void showTip(int tipType, boolean isLoginTip) {
                                            if (isLoginTip) {
                                                showLoginDialog();
                                            }
                                        }
                                    }).build();
                    programTypeDispatch.start();
                }
            });

            return view;
        }
    }
}
