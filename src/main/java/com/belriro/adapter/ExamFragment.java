/*
 * Builds the exam home screen as a three-column RecyclerView grid: the first row is an ad slider
 * and the other cells are five fixed shortcut tiles. onCreateView fills cat_list with the header
 * and tiles, then loadAd posts a request. When ads arrive, loadAd fills ad_list and swaps the
 * header entry so that the next bind builds the slides. The inner adapter's header holder stores
 * the slider, indicator and container in fragment fields, which setAdHeight, onBindViewHolder,
 * onStart and onStop then use, so those only act once the header row exists. hasInitAd keeps the
 * slides from being rebuilt on every rebind.
 */
package com.belriro.adapter;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belriro.entity.News;
import com.belriro.entity.SchoolIndex;
import com.belriro.exam.BaseFragment;
import com.belriro.exam.ExerciseActivity;
import com.belriro.exam.ExerciseDoActivity;
import com.belriro.exam.MainActivity;
import com.belriro.exam.PaperActivity;
import com.belriro.exam.R;
import com.belriro.exam.ShenlunAreaActivity;
import com.belriro.global.Global;
import com.belriro.util.CustomRequest;
import com.belriro.util.SysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamFragment extends BaseFragment {
    /**
     * Ads parsed from the server response; cleared and refilled each time a non-empty list
     * arrives, and read by position when slides are built.
     */
    public ArrayList<News> ad_list;
    /**
     * Backing list for the adapter: index 0 is the header entry (view type 1) and the rest are
     * tiles (view type 3); these view types drive both the span lookup and onCreateViewHolder.
     */
    public ArrayList<SchoolIndex> cat_list;
    private RecyclerView lv_content;
    private SchoolIndexAdapter adapter;
    private GridLayoutManager layoutManager;
    private MainActivity mainAct;
    SliderLayout slider;
    private PagerIndicator custom_indicator;
    private RelativeLayout ll;

    /**
     * False until the slides for the current view have been added; reset in onCreateView and set
     * at the end of the header bind.
     */
    private boolean hasInitAd =false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainAct = (MainActivity) getActivity();
    }

    public static ExamFragment newInstance() {
        ExamFragment f = new ExamFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam, container, false);
        // A new view has a new, empty slider, so its slides are built again.
        hasInitAd = false;
        cat_list = new ArrayList<SchoolIndex>();
        ad_list = new ArrayList<News>();

        lv_content = (RecyclerView) view.findViewById(R.id.lv_content);


        layoutManager =new GridLayoutManager(getActivity(),3);
        // content items take one column, the header spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Worked example: the header at position 0 fills a whole row, and the five tiles
                // at positions 1 to 5 fill a row of three and a row of two. adapter is assigned a
                // few lines below, before any layout pass calls this lookup.
                if(adapter.getItemViewType(position)==3){
                    return 1;
                }else{
                    return 3;
                }
            }
        });

        lv_content.setLayoutManager(layoutManager);
        adapter = new SchoolIndexAdapter();
        lv_content.setAdapter(adapter);

        initView();

        return view;
    }

    private void initView() {
        // The header starts with 0 as its last argument, and the header bind only builds slides
        // when getCid()==1, so no slider content is built before loadAd swaps this entry.
        SchoolIndex bean = new SchoolIndex(1, "轮播", 1, 0);
        cat_list.add(bean);

        // Each tile entry carries a drawable used as the tile image, a title, view type 3, and the
        // number from 1 to 5 that the click handler switches on.
        SchoolIndex bean1 = new SchoolIndex(R.drawable.exam1, "单题训练", 3, 1);
        cat_list.add(bean1);

        SchoolIndex bean2 = new SchoolIndex(R.drawable.exam2, "专项练习", 3, 2);
        cat_list.add(bean2);

        SchoolIndex bean3 = new SchoolIndex(R.drawable.exam3, "真题模考", 3, 3);
        cat_list.add(bean3);

        SchoolIndex bean4 = new SchoolIndex(R.drawable.exam4, "随机组卷", 3, 4);
        cat_list.add(bean4);

        SchoolIndex bean5 = new SchoolIndex(R.drawable.exam5, "申论", 3, 5);
        cat_list.add(bean5);

        adapter.notifyDataSetChanged();

        // The ad request starts after the tiles are already listed, so the grid shows without
        // waiting for the network.
        loadAd();
    }


    private void setAdHeight(){
        // Height keeps a 305:750 ratio to Global.magicWidth, e.g. 1080 gives 1080*305/750 = 439
        // after integer division; with no ads the container collapses to 0. It uses ll, so it may
        // only run after the header holder has been created.
        int i=ad_list.size() > 0?Global.magicWidth * 305 / 750:0;
        RelativeLayout.LayoutParams frame_layout = new RelativeLayout.LayoutParams(
                Global.magicWidth, i);
        ll.setLayoutParams(frame_layout);
    }

    private void loadAd() {

        Map<String, String> map = new HashMap<String, String>();

        // Posts an empty parameter map; the response carries an error flag and, on success, an
        // ad_list array.
        CustomRequest r = new CustomRequest(Request.Method.POST, SysUtils.getServiceUrl("exam/ad"),
                map, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    int error = jsonObject.getInt("error");

                    // A positive error shows the server message and leaves the ads and the header
                    // entry untouched.
                    if (error > 0) {
                        String errstr = jsonObject.getString("errmsg");
                        SysUtils.showError(errstr);
                    } else {

                        JSONArray ad_array = jsonObject.getJSONArray("ad_list");
                        // An empty array changes nothing, so the header keeps its initial entry
                        // and no slides are built.
                        if (ad_array != null && ad_array.length() > 0) {
                            ad_list.clear();


                            for (int i = 0; i < ad_array.length(); i++) {
                                JSONObject data = ad_array.optJSONObject(i);
                                // Every field is read with a throwing getter, so one missing key
                                // jumps to the catch below before the header entry is swapped,
                                // leaving the slides unbuilt.
                                News b = new News(data.getInt("tid"), data.getInt("setlink"), data.getInt("digest"),
                                        data.getString("subject"), data.getString("linkurl"), data.getString("pic_url"),
                                        data.getString("resume"), "");
                                ad_list.add(b);


                            }
                            // Swapping in a header entry with 1 as its last argument and notifying
                            // makes the adapter rebind row 0, where the getCid()==1 check now lets
                            // the slides be built from ad_list.
                            cat_list.set(0, new SchoolIndex(1, "轮播", 1, 1));
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures only show a generic network message; no retry is made.
                SysUtils.showNetworkError();
            }
        });

        executeRequest(r);
    }


    private class SchoolIndexAdapter extends RecyclerView.Adapter<SchoolIndexAdapter.ViewHolder> {

        public SchoolIndexAdapter() {

        }

        @Override
        public SchoolIndexAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            SchoolIndexAdapter.ViewHolder viewHolder = null;
            // Only view types 1 and 3 occur in cat_list, and each has its own layout and holder.
            if(viewType==1){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad3, viewGroup, false);
                viewHolder = new SchoolIndexAdapter.ViewHeaderHolder(view);
            }else if(viewType==3){
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_exam_index_content, viewGroup, false);
                viewHolder = new SchoolIndexAdapter.ViewContentHolder(view);
            }

            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            SchoolIndex bean = cat_list.get(position);
            return bean.getViewType();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            SchoolIndex bean = cat_list.get(i);
            if (getItemViewType(i) == 1) {
                // hasInitAd ensures slides are added only once per view. Later rebinds from
                // scrolling or notifies keep the existing slides. This relies on slider and ll
                // having been set by ViewHeaderHolder.
                if(bean.getCid()==1&&!hasInitAd) {
                    setAdHeight();
                    slider.removeAllSliders();
                    if(ad_list.size()>0){
                        for(int j=0;j<ad_list.size();j++) {
                            final News adBean =ad_list.get(j);
                            DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                            // Each slide keeps its News in its own bundle under "data", and the
                            // click listener reads it back from the clicked slider, so News must
                            // be Parcelable.
                            textSliderView.description(adBean.getSubject())
                                    .image(adBean.getPic_url())
                                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            News clickBean = slider.getBundle().getParcelable("data");
                                            SysUtils.newsClick(getActivity(),  clickBean);
                                        }
                                    });

                            //add your extra information
                            textSliderView.bundle(new Bundle());
                            textSliderView.getBundle()
                                    .putParcelable("data",adBean);

                            slider.addSlider(textSliderView);
                        }
                    }
                    hasInitAd=true;
                }
            } else if (getItemViewType(i) == 3) {
                // The entry's id is used directly as the drawable resource for the tile image.
                int resource_id = bean.getId();

                ((ViewContentHolder) viewHolder).imageView1.setImageResource(resource_id);
                ((ViewContentHolder) viewHolder).tv_content.setText(bean.getTitle());

            }
        }

        @Override
        public int getItemCount() {
            return cat_list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ViewHeaderHolder extends ViewHolder {
            public ViewHeaderHolder(View itemView) {
                super(itemView);


                // These lookups write fragment fields, so creating this holder is what makes
                // slider and ll usable by setAdHeight, the header bind, onStart and onStop.
                slider = (SliderLayout) itemView.findViewById(R.id.slider);
                custom_indicator = (PagerIndicator)itemView.findViewById(R.id.custom_indicator);

                ll = (RelativeLayout) itemView.findViewById(R.id.ad_layout);

                slider.setPresetTransformer(SliderLayout.Transformer.Default);
                // Configures the slider once per holder: the default page transformer, a duration
                // of 5000, and the indicator taken from the same layout.
                slider.setDuration(5000);
                slider.setCustomIndicator(custom_indicator);
            }
        }

        public class ViewContentHolder extends ViewHolder {

            public TextView tv_content;
            public ImageView imageView1;

            public DisplayImageOptions options;

            public ViewContentHolder(View itemView) {
                super(itemView);

                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                imageView1 = (ImageView) itemView.findViewById(R.id.imageView1);

                options = SysUtils.imageOption();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // getPosition() gives the position at click time, so the tile's entry is
                        // looked up fresh; its cid picks the screen, and 2 and 4 pass a boolean
                        // flag in the extras.
                        SchoolIndex bean = cat_list.get(getPosition());
                        int cid = bean.getCid();

                        if(cid==1){
                            SysUtils.startAct(getActivity(),new ExerciseActivity());
                        }else if(cid==2){
                            Bundle b =new Bundle();
                            b.putBoolean("isZx",true);
                            SysUtils.startAct(getActivity(),new ExerciseActivity(),b);
                        }else if(cid==3){
                            SysUtils.startAct(getActivity(),new PaperActivity());
                        }else if(cid==4){
                            Bundle b =new Bundle();
                            b.putBoolean("isZujuan",true);
                            SysUtils.startAct(getActivity(),new  ExerciseDoActivity(),b);

                        }else if(cid==5){
                            SysUtils.startAct(getActivity(),new ShenlunAreaActivity());
                        }

                    }
                });


            }
        }
    }

    @Override
    public void onStart() {
        // slider stays null until the header row has been created, so an onStart before the first
        // layout skips auto-cycling.
        if (slider != null)
            slider.startAutoCycle();
        super.onStart();
    }

    @Override
    public void onStop() {
        if (slider != null) {
            // Stops cycling while the fragment is stopped, mirroring onStart.
            slider.stopAutoCycle();
        }
        super.onStop();
    }
}
