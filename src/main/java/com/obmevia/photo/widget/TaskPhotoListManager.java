/*
 * Builds and feeds a RefreshListView of photo rows for one task, optionally limited to sold
 * photos. Rows are always read from the local FinalDb store. Pull-to-refresh and load-more fetch a
 * page of JSON over HTTP, and saveNewPics inserts or updates rows by photoid before the adapter is
 * refilled from the store. The row views share one MediaPlayer, and playingPhotoId records which
 * photo's button shows the pause label, so recycled rows get the right label when rebound.
 */
package com.obmevia.photo.widget;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obmevia.photo.OssConfig;
import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.R;
import com.obmevia.photo.SpaceActivity6;
import com.obmevia.photo.model.NewPic;
import com.obmevia.photo.util.FinalHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TaskPhotoListManager {
    private Context context;
    private PhotoApplication app = null;
    private int index = 0;
    private int taskid = 0;
    private int sold = 0;
    /**
     * Offset put into the b= parameter by onLoadMore; replaced by the local row count in
     * createListView and by the server's begin value in saveNewPics.
     */
    private int begin = 21;
    private RefreshListView listView;
    /**
     * TASK_ID and PHOTO_FILTER are filled in by the constructor and the rest by buildSignedUrl;
     * b=0 is swapped for begin when loading more.
     */
    private String urlTemplate = "https://www.photo-service.example/qz/taskdetail.php?u=USER_ID&t=TASK_ID&f=PHOTO_FILTER&b=0&s=21&lo=LONGTITUDE&la=LATITUDE&l=LOCATION&i=IMEI&d=DEVICE&m=MODAL&o=OS&v=OS_VERSION";
    private PhotoAdapter adapter;
    private int networkState = 0;
    private MediaPlayer mediaPlayer;
    /**
     * Photo id whose audio is playing, 0 when none.
     */
    private int playingPhotoId;

    public TaskPhotoListManager(Context context, PhotoApplication app, int index, int tid, int sold, int netstate) {
        this.context = context;
        this.app = app;
        this.index = index;
        this.taskid = tid;
        // replaceAll takes a regex, but this pattern has no special characters; task 42 turns
        // &t=TASK_ID into &t=42.
        this.urlTemplate = this.urlTemplate.replaceAll("&t=TASK_ID", "&t=" + this.taskid);
        this.sold = sold;
        // Filter value 0 for all of the task's photos and 2 for sold ones, matching the sold flag
        // that picks loadLocalPics or loadSoldPics.
        if (sold == 0) {
            this.urlTemplate = this.urlTemplate.replaceAll("PHOTO_FILTER", "0");
        } else {
            this.urlTemplate = this.urlTemplate.replaceAll("PHOTO_FILTER", "2");
        }
        this.networkState = netstate;
    }

    public RefreshListView createListView(View headerView) {
        listView = new RefreshListView(context);

        // header layout
    	if(headerView != null){
    		// An extra header goes after the refresh header that RefreshListView added in its
    		// constructor.
    		listView.addHeaderView(headerView);
    	}

        LinearLayout.LayoutParams params_for_list_view = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params_for_list_view);

        List<NewPic> listItems;
        if (sold == 0) {
            listItems = loadLocalPics();
        } else {
            listItems = loadSoldPics();
        }

        // The first load-more asks for rows after those already stored.
        begin = listItems.size();

        // With no rows an info header is shown instead; its text names a network problem when
        // networkState is 0, otherwise an empty task.
        if (listItems.size() == 0) {
        	FrameLayout noneLayout = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.none_task_content, null);
        	listView.addHeaderView(noneLayout);
        	TextView tTextView = (TextView)noneLayout.findViewById(R.id.none_content_title);
        	if(this.networkState == 0){
        		tTextView.setText("网络不给力。");
        	}
        	else{
        		if(this.sold == 0){
        			tTextView.setText("这个任务还没有照片。");
        		}
        		else{
        			tTextView.setText("这个任务还没有成交的照片。");
        		}
        	}
        }
        adapter = new PhotoAdapter(context);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // ArrayAdapter.add notifies the list by default, so rows added after setAdapter show
        // without an explicit notify.
        adapter.clear();

        if(listItems.size() == 0){
        	// With nothing to page through, the footer is removed.
        	listView.removeFooter();
        }
        int tempSize = listItems.size();
        // Under eight rows the refresh header is removed, turning pull-to-refresh off, and the
        // footer shows its tap-to-load text; onDataFetched adds the header back once eight or more
        // rows exist.
        if(tempSize < 8){
        	listView.removeHeader();
        	listView.resetFooter();
        }
        
        for (int i = 0; i < tempSize; i++) {
        	NewPic value = listItems.get(i);
            adapter.add(new PhotoItem(value));
        }


        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public Object fetchData() {
                // Runs on RefreshListView's fetch thread and only starts the request; it returns
                // null at once, so onDataFetched later receives null and reloads from the store
                // instead.
                String requestUrl = urlTemplate;
                requestUrl = app.buildSignedUrl(requestUrl);
                FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
                fh.addHeader("Cookie", app.getCookieJson());
                fh.get(requestUrl, new AjaxCallBack<Object>() {
                    @Override
                    public void onLoading(long count, long current) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        String result = (String) t;
                        // Rows are stored before refreshDone so the handler's call to
                        // onDataFetched reads the new data.
                        saveNewPics(result, 0);
                        listView.refreshDone();

                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Resets the header without calling onDataFetched.
                        listView.refreshFailed();
                    }
                });
                return null;
            }

            @Override
            public void onDataFetched(Object data) {

                // Rebuilds every row from the store in id order rather than appending, so rows
                // updated by saveNewPics show their new values.
                adapter.clear();
                List<NewPic> listItems;
                if (sold == 0) {
                    listItems = loadLocalPics();
                } else {
                    listItems = loadSoldPics();
                }
                int tempSize = listItems.size();
                for (int i = 0; i < tempSize; i++) {
                	NewPic value = listItems.get(i);
                    adapter.add(new PhotoItem(value));
                }

                adapter.notifyDataSetChanged();
                listView.resetFooter();
                // Once the list reaches eight rows, the refresh header is restored if no header is
                // present, and position 1 is selected to keep it hidden.
                if(tempSize >= 8 && listView.getHeaderViewsCount() == 0){
                	listView.addHeader();
                	listView.setSelection(1);
                }
            }

            @Override
            public void onLoadMore() {
                // E.g. begin 21 turns &b=0 into &b=21; the rest of the template is unchanged.
                String requestUrl = urlTemplate.replaceAll("&b=0", "&b=" + begin);
                requestUrl = app.buildSignedUrl(requestUrl);
              
                FinalHttp fh = FinalHttpUtils.getFinalHttp(context);
                fh.addHeader("Cookie", app.getCookieJson());
                fh.get(requestUrl, new AjaxCallBack<Object>() {
                    @Override
                    public void onLoading(long count, long current) {
                    }

                    @Override
                    public void onSuccess(Object t) {
                        String result = (String) t;
                        saveNewPics(result, 0);
                        // Called directly, not through refreshDone, so the header state and update
                        // time are untouched.
                        onDataFetched(null);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        listView.resetFooter();
                    }
                });
            }
        });

        // Starts past the first row, which hides the refresh header when it is present.
        listView.setSelection(1);
        return listView;
    }

    public void bindItem(final PhotoAdapter.ViewHolder holder, final NewPic pic) {
        if (pic == null) {
            return;
        }
        // The owner id is kept on the image's tag so the click listener reads the id of the row it
        // belongs to.
        ImageLoader.getInstance().displayImage("http://www.photo-media.example/" + pic.getHeader(), holder.headerImage);
        holder.headerImage.setTag(pic.getOwner());
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, SpaceActivity6.class);
                intent.putExtra("uid", (Integer) view.getTag());
                intent.putExtra("flag", 1);
                context.startActivity(intent);
            }
        });
        holder.locationText.setText(pic.getLocation());
        // The duration label comes from getWidth, shown in whole seconds by formatDuration.
        holder.durationText.setText(formatDuration(pic.getWidth()));

        final String path = pic.getLandscape();

        // Views are recycled, so the label is set again on each bind from playingPhotoId rather
        // than kept from the previous row.
        if (this.playingPhotoId != pic.getPhotoid()) {
            holder.playButton.setText("播放");
        } else {
            holder.playButton.setText("暂停");
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label itself holds the play state: starting a track first marks every
                // visible row as stopped, then this one as playing, so only one visible row shows
                // the pause label.
                if (holder.playButton.getText().equals("播放")) {
                    playingPhotoId = pic.getPhotoid();
                    resetPlayButtons();
                    holder.playButton.setText("暂停");
                    togglePlay(holder, path, true);
                } else {
                    playingPhotoId = 0;
                    holder.playButton.setText("播放");
                    togglePlay(holder, path, false);
                }
            }
        });
    }

    private void resetPlayButtons() {
    	// getChildAt counts from the first visible position, so indexes 0 to last minus first
    	// cover every row on screen; children without a ViewHolder tag, such as headers, are
    	// skipped.
    	int firstPosition = listView.getFirstVisiblePosition();  
        int lastPosition = listView.getLastVisiblePosition();  
        for(int count = 0; count <= lastPosition - firstPosition; count++)  
        {  
            View child = listView.getChildAt(count);  
            if(child == null)  
            {  
                continue;  
            }  
            if(child.getTag() instanceof PhotoAdapter.ViewHolder){
        	   PhotoAdapter.ViewHolder holder = (PhotoAdapter.ViewHolder)child.getTag();  
        	   holder.playButton.setText("播放");
            } 
        }
    }

    private void handlePlayback(PhotoAdapter.ViewHolder holder, boolean play, String path_url) {
        if (play) {
            playAudio(holder, path_url);
        } else {
            stopPlaying();
        }
    }

    private void playAudio(final PhotoAdapter.ViewHolder holder, String path_url) {
        // One player is reused across rows; reset() below clears whatever it was playing before
        // the new source is set.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Completion, the error listener and the catch below all clear playingPhotoId,
                // restore this row's label and release the player; the next play creates a new
                // one.
                playingPhotoId = 0;
                holder.playButton.setText("播放");
                releasePlayer();
            }
        });
        try {
            mediaPlayer.reset();
            // Streams the object at path_url from the storage host in OssConfig.
            mediaPlayer.setDataSource("http://" + OssConfig.ossBucketHost + "/" + path_url);
            // prepareAsync() returns at once; playback starts when the stream is ready.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called.
                    playingPhotoId = 0;
                    holder.playButton.setText("播放");
                    releasePlayer();
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("LOG_TAG", "Play prepare() failed");
            playingPhotoId = 0;
            holder.playButton.setText("播放");
            releasePlayer();
        }
    }

    /**
     * Used when the user taps pause: stops, then releases, leaving mediaPlayer null.
     */
    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void releasePlayer() {
        // Does nothing when no player exists; otherwise releases it and clears the field.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void togglePlay(PhotoAdapter.ViewHolder holder, String pathString, boolean play) {
        handlePlayback(holder, play, pathString);
    }


    private String formatDuration(int duration) {
        // Milliseconds to whole seconds, rounded up: 2500 gives 3, 3000 gives 3, 0 gives 0.
        return "" + (duration % 1000 == 0 ? duration/1000 : (duration / 1000 + 1));
    }



    public class PhotoAdapter extends ArrayAdapter<PhotoItem> {
        public int selectedPosition = -1;

        public PhotoAdapter(Context context) {
            // Resource 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default one.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row and looks up its views once per new view; recycled views bring
            // their ViewHolder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.audio_table, null);
                holder = buildViewHolder(convertView, app.selectedTab);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindItem(holder, getItem(position).photo);

            return convertView;
        }

        private ViewHolder buildViewHolder(View view, int tab) {
            ViewHolder holder = new ViewHolder();
            holder.headerImage = (ImageView) view.findViewById(R.id.photo_row_header);
            holder.locationText = (TextView) view.findViewById(R.id.photo_row_location);
            holder.durationText = (TextView) view.findViewById(R.id.photo_row_duration);
            holder.playButton = (Button) view.findViewById(R.id.photo_row_play);
            holder.rowLayout = (LinearLayout) view.findViewById(R.id.photo_row);
            return holder;
        }

        /**
         * Tagged onto each row view; resetPlayButtons uses instanceof on this class to pick out
         * item rows.
         */
        class ViewHolder {
            ImageView headerImage;
            TextView locationText;
            TextView durationText;
            Button playButton;
            LinearLayout rowLayout;
        }
    }

    /**
     * 照片列表项
     */
    private class PhotoItem {

        public PhotoItem(NewPic item) {
            photo = item;
        }

        public NewPic photo;
    }

    public void saveNewPics(String jsonContent, int flag) {
        FinalDb db = FinalDb.create(context);
        // Malformed JSON or a top-level value of the wrong type ends the parse without any error;
        // rows saved before that point stay saved.
        try {
            JSONTokener jsonParser = new JSONTokener(jsonContent);
            JSONObject person = (JSONObject) jsonParser.nextValue();
            // The server's begin value becomes the next load-more offset even when the list below
            // turns out empty.
            begin = person.getInt("begin");

            List<NewPic> starEntries = new ArrayList<NewPic>();

            JSONArray newpics = person.getJSONArray("tasklist");
            // Only the first tasklist entry is read; an empty tasklist stores nothing.
            if (newpics.length() < 1) {
                return;
            }
            JSONObject onetasklist = (JSONObject) newpics.get(0);
            JSONArray concernlist = onetasklist.getJSONArray("concernlist");
            int n = concernlist.length();
            for (int i = 0; i < n; i++) {
                JSONObject entry = (JSONObject) concernlist.get(i);
                NewPic newPic = new NewPic();
                newPic.data(entry, this.taskid);
                // Upsert by photoid: a new photo is saved and a known one updated in place, so
                // repeated pages don't create duplicate rows.
                List<NewPic> localEntities = db.findAllByWhere(NewPic.class, "photoid=" + newPic.getPhotoid());
                int m = localEntities.size();
                if(m == 0){
                	 db.save(newPic);
                }
                else{
                	db.update(newPic, "photoid=" + newPic.getPhotoid());
                }
               
            }


        } catch (JSONException jsonException) {
        } catch (ClassCastException jsonException) {

        }
    }

    public List<NewPic> loadLocalPics() {
        FinalDb db = FinalDb.create(context);

        // Every stored row for this task, ordered by id, the same order every reload uses.
        List<NewPic> starEntries = db.findAllByWhere(NewPic.class, "taskid=" + this.taskid, "id");

        return starEntries;
    }
    
    public List<NewPic> loadSoldPics() {
        FinalDb db = FinalDb.create(context);

        // Only rows of this task whose sold value is above 0.
        List<NewPic> starEntries = db.findAllByWhere(NewPic.class, "sold>0 and taskid=" + this.taskid, "id");

      return starEntries;
    }
}
