/*
 * Builds and then switches a grid of camera preview cells split into pages. Each page is a
 * vertical LinearLayout holding up to four horizontal rows, and each cell is a RelativeLayout
 * stacking a MonitorP2PView, a progress bar, an add-device image and a name label. Every view gets
 * an id made from a base constant plus its page index or cell location. That lets viewSingle,
 * viewMore, fullScreenView, selectChannel and the setters find views again through the activity.
 * Those methods need createMonitors to have run first with the same channelTotal and screenType,
 * and its LinearLayout to sit in the activity's view tree.
 */
package com.welteren.gcd10000.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.global.Constants;
import com.welteren.ushacam.R;
import com.lingdian.common.tools.util.Tools;
import com.ralrino.p2pcms.model.MonitorInfo;
import com.ralrino.p2pcms.view.MonitorP2PView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the activity: all later lookups go through activity.findViewById, so it
 * owns no references to the views it creates.
 */
public class MonitorView {
    /**
     * Used both as the Context for every created view and as the root for findViewById lookups.
     */
    private Activity activity;
    // View ids are built as base id + page index or channel location
    public static final int MAIN_ID=11000;
    /**
     * The four row bases are 100 apart, so a page index of 100 or more would give a row id equal
     * to the next base's ids, and findViewById could return the wrong row.
     */
    public static final int FORMAT_UP_ID =12000;
    public static final int FORMAT_DOWN_ID =12100;
    public static final int FORMAT_BUTTOM_ID =12200;
    public static final int FORMAT_LAST_ID =12300;
    /**
     * Cell bases are 1000 apart, so cell locations must stay below 1000 to keep each kind of view
     * in its own id range.
     */
    public static final int MONITOR_RL_ID=13000;
    public static final int MONITOR_ID =14000;
    public static final int HEADER_ID=15000;
    public static final int PROGRESSBAR_ID=16000;
    public static final int TEXT_ID=17000;

    /**
     * Must be the activity whose content holds the LinearLayout passed to createMonitors, or the
     * lookup methods find nothing.
     */
    public MonitorView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds every page and cell and returns the monitors in location order, so list index j is
     * the monitor with id MONITOR_ID + j.
     */
    @SuppressLint("NewApi")
    public List<MonitorP2PView> createMonitors(LinearLayout ll, List<MonitorInfo> vos, int locationCurSelect,
                                                  int channelTotal, int screenType) {
        // Cells at or past this count get no MonitorInfo and stay empty.
        int size = vos.size();
        List<MonitorP2PView> list = new ArrayList<MonitorP2PView>();
        // Integer division drops a partial page, e.g. channelTotal 18 with screenType 4 gives 4
        // pages and 16 cells.
        int count = channelTotal / screenType;
        for (int i = 0; i < count; i++) {
            // A page starts visible only when it holds the cell at locationCurSelect.
            int visible = locationCurSelect/screenType==i? View.VISIBLE:View.GONE;
            LinearLayout addMainLL = addMainLL(i, visible);
            // All four rows are created for every page, but only the ones the layout needs are
            // attached below.
            LinearLayout up = addFormatLL(i, FORMAT_UP_ID,visible);
            LinearLayout down = addFormatLL(i, FORMAT_DOWN_ID,visible);
            LinearLayout buttom = addFormatLL(i, FORMAT_BUTTOM_ID,visible);
            LinearLayout last = addFormatLL(i, FORMAT_LAST_ID,visible);

            // Cells of page i are numbered globally, e.g. page 1 with screenType 4 covers
            // locations 4 to 7, which keeps their ids unique across pages.
            for (int j = i * screenType; j < (i + 1) * screenType; j++) {
                RelativeLayout rl = addRelative(j,visible);
                if (locationCurSelect == j){
                    // Replaces the white frame set in addRelative, marking the preselected cell.
                    rl.setBackground(activity.getResources().getDrawable(R.drawable.video_frame_bg));
                }
                String did = null;
                int channel = 0;
                String alias="";
                // Every cell starts with its progress bar hidden and its add-device image shown.
                int progress=View.GONE;
                int add=View.VISIBLE;

                // An empty cell keeps a null DID and channel 0, which later makes viewSingle and
                // viewMore show its add-device image.
                if (size > j) {
                   MonitorInfo vo=vos.get(j);
                    did = vo.getDid();
                    channel = vo.getChannel();
                    alias=vo.getName();
                }
                MonitorP2PView monitor = addMonitor(j, did, channel,visible);
                // Children are drawn in index order, so the progress bar, image and label added
                // after the monitor draw over it.
                rl.addView(monitor, 0);
                rl.addView(addProgressBar(j,progress),1);
                rl.addView(addHeaderView(j,add),2);
                rl.addView(addText(j,alias,visible),3);

                // Uses the position within the page to choose a row, e.g. location 6 in a
                // four-cell layout gives 6 % 4 = 2, so it goes in the down row; with any other
                // screenType the cell is added to no row and never joins the view tree.
                switch (screenType) {
                    case Constants.ScreenType.FOUR:
                        if (j%screenType<2){
                            up.addView(rl);
                        }else {
                            down.addView(rl);
                        }
                        break;
                    case Constants.ScreenType.NINE:
                        if (j%screenType<3){
                            up.addView(rl);
                        }else if(j%screenType<6){
                            down.addView(rl);
                        }else {
                            buttom.addView(rl);
                        }
                        break;
                    case Constants.ScreenType.SIXTEEN:
                        if (j%screenType<4){
                            up.addView(rl);
                        }else if(j%screenType<8){
                            down.addView(rl);
                        }else if (j%screenType<12){
                            buttom.addView(rl);
                        }else{
                            last.addView(rl);
                        }
                        break;
                    default:
                        break;
                    }
                list.add(monitor);
            }
            addMainLL.addView(up);
            addMainLL.addView(down);
            // Rows not attached here are not found by findViewById later, so buttom and last come
            // back null for a four-cell layout.
            if (Constants.ScreenType.NINE == screenType) {
                addMainLL.addView(buttom);
            }else if (Constants.ScreenType.SIXTEEN == screenType){
                addMainLL.addView(buttom);
                addMainLL.addView(last);
            }
            ll.addView(addMainLL);

        }
        return list;
    }



    /**
     * Shows only the cell at locationCurSelected filling its page, hiding every other cell, row
     * and page.
     */
    public void viewSingle(int locationCurSelected, int channelTotal, int screenType,boolean isReopen) {
        // This expects the views built by createMonitors with the same channelTotal and
        // screenType. A missing cell id gives null and fails on the first call on it.
        int size = channelTotal / screenType;
        // Page and position of the selected cell, e.g. location 6 with screenType 4 gives page 1
        // and position 2.
        int cursize=locationCurSelected/screenType;
        int curchl=locationCurSelected%screenType;
        for (int i=0;i<size;i++){
               // buttom and last may be null here when the layout did not attach them.
               View main = activity.findViewById(MAIN_ID + i);
               View up = activity.findViewById(FORMAT_UP_ID + i);
               View down = activity.findViewById(FORMAT_DOWN_ID + i);
               View buttom = activity.findViewById(FORMAT_BUTTOM_ID + i);
               View last = activity.findViewById(FORMAT_LAST_ID + i);
               for (int j=i*screenType;j<(i+1)*screenType;j++) {
                   View rl = activity.findViewById(MONITOR_RL_ID + j);
                   MonitorP2PView monitor = (MonitorP2PView) activity.findViewById(MONITOR_ID + j);
                   View header = activity.findViewById(HEADER_ID + j);
                   View pd=activity.findViewById(PROGRESSBAR_ID +j);
                   View text=activity.findViewById(TEXT_ID+j);
                   if (locationCurSelected == j) {
                       monitor.setVisibility(View.VISIBLE);
                       // The spinner shows only when reopening a cell that has a device bound.
                       pd.setVisibility(isReopen&&!Tools.isEmpty(monitor.getDID())?View.VISIBLE:View.GONE);
                       rl.setVisibility(View.VISIBLE);
                   } else {
                       // GONE cells take no space in a LinearLayout, so the one remaining weighted
                       // cell stretches across its row.
                       monitor.setVisibility(View.GONE);
                        rl.setVisibility(View.GONE);
                       pd.setVisibility(View.GONE);
                       monitor.support_zoom=false;
                   }

                   // Shown for any cell without a DID, but its parent cell being GONE still hides
                   // it on screen.
                   if (Tools.isEmpty(monitor.getDID())) {
                       header.setVisibility(View.VISIBLE);
                   } else {
                       header.setVisibility(View.GONE);
                   }
                   // Name labels are hidden in single view whatever their earlier state.
                   text.setVisibility(View.GONE);
               }

               // Only the row holding the selected cell stays visible, so with the other rows GONE
               // it takes the page's whole height.
               if (cursize==i){
                   switch (screenType){
                       case Constants.ScreenType.FOUR:
                           if (curchl<2){
                               up.setVisibility(View.VISIBLE);
                               down.setVisibility(View.GONE);
                           }else{
                               up.setVisibility(View.GONE);
                               down.setVisibility(View.VISIBLE);
                           }
                           break;
                       case Constants.ScreenType.NINE:
                           if (curchl<3){
                               up.setVisibility(View.VISIBLE);
                               down.setVisibility(View.GONE);
                               buttom.setVisibility(View.GONE);
                           }else if (curchl<6){
                               up.setVisibility(View.GONE);
                               down.setVisibility(View.VISIBLE);
                               buttom.setVisibility(View.GONE);
                           }else{
                               up.setVisibility(View.GONE);
                               down.setVisibility(View.GONE);
                               buttom.setVisibility(View.VISIBLE);
                           }
                           break;
                       case Constants.ScreenType.SIXTEEN:
                           if (curchl<4){
                               up.setVisibility(View.VISIBLE);
                               down.setVisibility(View.GONE);
                               buttom.setVisibility(View.GONE);
                               last.setVisibility(View.GONE);
                           }else if (curchl<8){
                               up.setVisibility(View.GONE);
                               down.setVisibility(View.VISIBLE);
                               buttom.setVisibility(View.GONE);
                               last.setVisibility(View.GONE);
                           }else if (curchl<12){
                               up.setVisibility(View.GONE);
                               down.setVisibility(View.GONE);
                               buttom.setVisibility(View.VISIBLE);
                               last.setVisibility(View.GONE);
                           }else{
                               up.setVisibility(View.GONE);
                               down.setVisibility(View.GONE);
                               buttom.setVisibility(View.GONE);
                               last.setVisibility(View.VISIBLE);
                           }
                           break;
                       default:
                           break;
                   }
                   // The selected page must itself be visible, as it may have been GONE since
                   // createMonitors.
                   main.setVisibility(View.VISIBLE);
               }else{
                   // up and down are not null-checked because createMonitors attaches them to
                   // every page.
                   up.setVisibility(View.GONE);
                   down.setVisibility(View.GONE);
                   if (buttom!=null)
                       buttom.setVisibility(View.GONE);
                   if (last!=null)
                       last.setVisibility(View.GONE);

                   main.setVisibility(View.GONE);

               }

           }
    }

    /**
     * Shows every cell of the page containing channelCurSelected and hides all other pages,
     * returning from single view to the grid.
     */
    public void viewMore(int channelCurSelected, int channelTotal, int screenType,boolean isReopen) {
        int size = channelTotal / screenType;
        int cursize=channelCurSelected/screenType;
        for (int i=0;i<size;i++){
            View main = activity.findViewById(MAIN_ID + i);
            View up = activity.findViewById(FORMAT_UP_ID + i);
            View down = activity.findViewById(FORMAT_DOWN_ID + i);
            View buttom = activity.findViewById(FORMAT_BUTTOM_ID + i);
            View last = activity.findViewById(FORMAT_LAST_ID + i);
            for (int j=i*screenType;j<(i+1)*screenType;j++) {
                View rl = activity.findViewById(MONITOR_RL_ID + j);
                MonitorP2PView monitor = (MonitorP2PView) activity.findViewById(MONITOR_ID + j);
                View header = activity.findViewById(HEADER_ID + j);
                View pd=activity.findViewById(PROGRESSBAR_ID +j);
                View text=activity.findViewById(TEXT_ID+j);
                // Unlike viewSingle, every cell on the current page is shown, not only the
                // selected one.
                if (cursize==i) {
                    monitor.setVisibility(View.VISIBLE);
                    rl.setVisibility(View.VISIBLE);
                    // Same rule as single view: a spinner only on reopen for a cell with a DID.
                    pd.setVisibility(isReopen&&!Tools.isEmpty(monitor.getDID())?View.VISIBLE:View.GONE);
                } else {
                    monitor.setVisibility(View.GONE);
                    pd.setVisibility(View.GONE);
                    rl.setVisibility(View.GONE);
                    // Hidden cells have zoom turned off, as in viewSingle.
                    monitor.support_zoom=false;
                }
                if (Tools.isEmpty(monitor.getDID())) {
                    header.setVisibility(View.VISIBLE);
                } else {
                    header.setVisibility(View.GONE);
                }
                text.setVisibility(View.GONE);
            }
            // Rows not attached by createMonitors return null, hence each check.
            if (cursize==i){
                if (up!=null)
                    up.setVisibility(View.VISIBLE);
                if (down!=null)
                    down.setVisibility(View.VISIBLE);
                if (main!=null)
                    main.setVisibility(View.VISIBLE);
                if (buttom!=null)
                    buttom.setVisibility(View.VISIBLE);
                if (last!=null)
                    last.setVisibility(View.VISIBLE);
            }else{
                if (up!=null)
                    up.setVisibility(View.GONE);
                if (down!=null)
                    down.setVisibility(View.GONE);
                if (main!=null)
                    main.setVisibility(View.GONE);
                if (buttom!=null)
                    buttom.setVisibility(View.GONE);
                if (last!=null)
                    last.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Adds a base id to a location, e.g. findView(TEXT_ID, 5) looks up id 17005; it returns null
     * when that view is not in the activity's tree.
     */
    public View findView(int type, int location) {
        return activity.findViewById(type + location);
    }

    /**
     * Sets each page's height to fill its parent, or back to the device_img_h dimension used in
     * addMainLL.
     */
    public void fullScreenView(int channelTotal, int screenType, boolean isFullScreen) {
        int count = channelTotal / screenType;
        for (int i = 0; i < count; i++) {
            // The cast and call expect the page to exist, so this must follow createMonitors with
            // the same arguments.
            LinearLayout main = (LinearLayout) activity.findViewById(MAIN_ID + i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, isFullScreen ? LinearLayout.LayoutParams.MATCH_PARENT : (int) activity.getResources().getDimension(R.dimen.device_img_h));
            main.setLayoutParams(params);
        }
    }

    /**
     * Moves the selected frame within one page only, e.g. channel 5 with screenType 4 touches
     * cells 4 to 7, giving 5 the selected frame and the rest the white one.
     */
    @SuppressLint("NewApi")
    public void selectChannel(int channel,int screenType) {
        int count=channel/screenType;
        for (int i=count*screenType;i<(count+1)*screenType;i++) {
            // Cells on other pages keep whatever background they had.
            RelativeLayout view = (RelativeLayout) findView(MONITOR_RL_ID, i);
            if (view != null) {
                if (i == channel) {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.video_frame_bg));
                } else {
                    view.setBackground(activity.getResources().getDrawable(R.drawable.video_frame_white_bg));
                }
            }
        }
    }

    /**
     * Sets 1dp padding on some sides of view by the pair (current, channel), each from 0 to 3:
     * equal values pad all four sides, while other pairs zero some sides, e.g. current 0 with
     * channel 3 gives left and top 0, right and bottom 1dp; values outside 0 to 3 leave the
     * padding as it was.
     */
    protected void borderLocation(View view, int channel, int current) {
        int padding = PublicFunction.dip2px(activity, 1);
        switch (current) {
            case 0:
                switch (channel) {
                    case 0:
                        view.setPadding(padding, padding, padding, padding);
                        break;
                    case 1:
                        view.setPadding(0, padding, padding, padding);
                        break;
                    case 2:
                        view.setPadding(padding, 0, padding, padding);
                        break;
                    case 3:
                        view.setPadding(0, 0, padding, padding);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (channel) {
                    case 0:
                        view.setPadding(padding, padding, 0, padding);
                        break;
                    case 1:
                        view.setPadding(padding, padding, padding, padding);
                        break;
                    case 2:
                        view.setPadding(padding, 0, 0, padding);
                        break;
                    case 3:
                        view.setPadding(padding, 0, padding, padding);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (channel) {
                    case 0:
                        view.setPadding(padding, padding, padding, 0);
                        break;
                    case 1:
                        view.setPadding(0, padding, padding, padding);
                        break;
                    case 2:
                        view.setPadding(padding, padding, padding, padding);
                        break;
                    case 3:
                        view.setPadding(0, 0, padding, padding);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (channel) {
                    case 0:
                        view.setPadding(padding, padding, 0, 0);
                        break;
                    case 1:
                        view.setPadding(padding, padding, padding, 0);
                        break;
                    case 2:
                        view.setPadding(padding, padding, 0, padding);
                        break;
                    case 3:
                        view.setPadding(padding, padding, padding, padding);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A page has a fixed height from device_img_h, and its rows split that height by weight.
     */
    private LinearLayout addMainLL(int location, int visible) {
        LinearLayout ll = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.device_img_h));
        params.gravity = Gravity.CENTER_VERTICAL;
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setId(MAIN_ID + location);
        ll.setVisibility(visible);
        return ll;
    }

    private LinearLayout addFormatLL(int location, int upDown, int visible) {
        LinearLayout ll = new LinearLayout(activity);
        // Weight 1 inside the vertical page makes the attached rows share the page height equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        ll.setLayoutParams(params);
        // Horizontal, so the cells of a row sit side by side and share its width by their weight
        // of 1.
        ll.setOrientation(LinearLayout.HORIZONTAL);

        ll.setVisibility(visible);
        ll.setId(upDown + location);
        return ll;
    }

    /**
     * The white background shows through the 1dp padding as a frame around the monitor.
     */
    @SuppressLint("NewApi")
    private RelativeLayout addRelative(int location, int visible) {
        RelativeLayout rl = new RelativeLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        rl.setLayoutParams(params);
        rl.setBackground(activity.getResources().getDrawable(R.drawable.video_frame_white_bg));
        int padding = PublicFunction.dip2px(activity, 1);
        rl.setPadding(padding, padding, padding, padding);
        rl.setId(MONITOR_RL_ID + location);
        rl.setVisibility(visible);
        return rl;
    }

    /**
     * Creates the preview for one cell, bound to did and realChannel; did is null for an empty
     * cell.
     */
    @SuppressLint("ClickableViewAccessibility")
    private MonitorP2PView addMonitor(int location, String did, int realChannel, int visible) {
        MonitorP2PView monitor = new MonitorP2PView(activity,null);
        // A translucent surface format is requested on the monitor's holder before it is attached.
        monitor.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        monitor.setLayoutParams(params);
        monitor.setId(MONITOR_ID + location);
        monitor.setVisibility(visible);
        // Every monitor starts with zoom off, matching the state that viewSingle and viewMore
        // reset on hidden cells.
        monitor.support_zoom=false;
        monitor.setDID(did);
        monitor.setMchannel(realChannel);
        return monitor;

    }

    /**
     * The add-device image is centred in the cell and drawn above the monitor.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private ImageView addHeaderView(int location, int visible) {
        ImageView iv = new ImageView(activity,null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setBackground(activity.getResources().getDrawable(R.drawable.add_dev_bg_selector));
        iv.setLayoutParams(params);
        iv.setId(HEADER_ID + location);
        iv.setVisibility(visible);
        return iv;
    }
    /**
     * A square spinner sized by progress_width_height and centred over the monitor.
     */
    private ProgressBar addProgressBar(int channel,int visible) {
        ProgressBar pb = new ProgressBar(activity);
        int size = (int) activity.getResources().getDimension(R.dimen.progress_width_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pb.setLayoutParams(params);
        pb.setId(PROGRESSBAR_ID+ channel);
        pb.setVisibility(visible);
        return pb;
    }

    /**
     * Posts the visibility change to the view's own queue, so it is applied on the UI thread
     * later, not at once; an id that finds no view does nothing, and exceptions thrown here are
     * dropped.
     */
    public void setViewVisibility(final int viewId, final int visible, final int channel){
        try{
            final View view = findView(viewId,channel);
            if(view!=null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(visible);
                    }
                });
            }
        }catch(Exception e){}
    }
    /**
     * The name label sits at the bottom left of the cell, one line high, and starts GONE.
     */
    private TextView addText(int location,String name,int visible){
        TextView tv = new TextView(activity,null);
        int size = (int) activity.getResources().getDimension(R.dimen.device_tv_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv.setLayoutParams(params);
        tv.setId(TEXT_ID + location);
        // A null name becomes an empty string for the label.
        tv.setText(null==name?"":name);
        tv.setTextColor(activity.getResources().getColor(com.welteren.module.R.color.white));
        tv.setSingleLine(true);
        tv.setGravity(Gravity.LEFT);
        tv.setVisibility(View.GONE);
        return tv;
    }
    /**
     * Posts the new title to the label at TEXT_ID + channel so it is set on the UI thread; nothing
     * happens when no label has that id.
     */
    public void setTextTitle(int channel,String title){
        final TextView view=(TextView) findView(TEXT_ID,channel);
        if (view!=null){
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setText(title);
                }
            });
        }
    }
}
