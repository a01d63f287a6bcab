/*
 * Hosts the song list and drives every operation on it. onCreate builds the views, registers
 * receivers for the "apply" and "progress" broadcasts, starts billing setup and an interstitial
 * load, and posts the switch away from the splash. A drawer item opens a popup, starts playback,
 * or, for actions 2 to 5, stores its position in action and loads waveforms; handleCode,
 * setOutputFormat, executeAction and startConversion later read action back to choose the task.
 * Tasks return results through setSongs and rebuildList, and FileBuilderService status arrives in
 * onTaskResult. Playback is a chain: playNext starts one clip and a PlayAllTask, whose end calls
 * playNext again.
 */
package com.tool.audio.mix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.a.BillingHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tool.audio.mix.adapter.SongEditAdapter;
import com.tool.audio.mix.clip.AudioClip;
import com.tool.audio.mix.customview.SADDListView;
import com.tool.audio.mix.task.ConcatenateTask;
import com.tool.audio.mix.task.ConvertTask;
import com.tool.audio.mix.task.CutTask;
import com.tool.audio.mix.task.MixTask;
import com.tool.audio.mix.utils.AppUtils;
import com.tool.audio.mix.utils.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Splash, then the song list with the drawer menu. Menu positions double as action codes: 2 Cut,
 * 3 Concatenate, 4 Convert, 5 Mix.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    DrawerLayout drawerLayout;
    /**
     * Read by onClick to pick which runner the menu button triggers.
     */
    boolean drawerOpen;
    /**
     * Raw list of AudioClip objects; every reader casts its elements. setSongs and onTaskResult
     * replace the list object, so anything still holding an old reference keeps the old list.
     */
    ArrayList songs;
    SongEditAdapter songAdapter;
    SADDListView songListView;
    ViewSwitcher viewSwitcher;
    /**
     * Defaults to true when the preference has never been written; prefsEditor is kept for writing
     * it back.
     */
    boolean firstLaunch;
    SharedPreferences.Editor prefsEditor;
    final String firstLaunchKey = "first_launch";
    BillingHelper billingHelper;
    InventoryListener billingListener;
    ActivationManager purchaseManager;

    private SongChooserPopup songChooser;
    private ProcessingDialog processingDialog;
    private UpdateReceiver updateReceiver;
    private ProgressReceiver progressReceiver;
    private InterstitialAd interstitialAd;
    /**
     * Drawer position of the chosen action, 2 to 5. Set in onItemClick and read later by
     * executeAction and startConversion, because the waveform load runs between them.
     */
    private int action;
    private String outputFormat;
    /**
     * Rows whose waveform has finished loading since the last rebuildList; see updateLoadProgress.
     */
    private int loadedRows;
    /**
     * Index of the clip being played. stopPlayback sets it to the list size, so the next playNext
     * returns at once.
     */
    private int playIndex;
    /**
     * True from the start of MixTask until a completion or failure status arrives; while it is
     * set, onDestroy broadcasts a cancel.
     */
    private boolean mixRunning;
    /**
     * The package name, sent with the purchase and compared again in verifyDeveloperPayload.
     */
    private String developerPayload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ffmpeg cannot write into a missing folder, and nothing else makes them.
        String[] dirs = {StoragePaths.BASE_DIR, StoragePaths.CUT_DIR, StoragePaths.CONCAT_DIR,
                StoragePaths.MIXED_DIR, StoragePaths.CONVERTED_DIR};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
        // getPreferences gives a file private to this activity, so the first-launch key is not
        // shared with other screens.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        firstLaunch = prefs.getBoolean(firstLaunchKey, true);
        prefsEditor = prefs.edit();

        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        findViewById(R.id.btnMenu).setOnClickListener(this);
        ListView menuList = (ListView) findViewById(R.id.lvMenu);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.menu_items)));
        menuList.setOnItemClickListener(this);

        songs = new ArrayList();
        // The adapter wraps this same list object, so adding to songs and then calling
        // refreshAdapter shows the change; replacing the list needs rebuildList.
        songAdapter = new SongEditAdapter(this, 0, 0, songs);
        songListView = (SADDListView) findViewById(R.id.lvSongs);
        songListView.setItemMoveListener(new ListChangeListener(this));
        songListView.setListViewCallback(new ViewHighlighter(this));
        songListView.setDragSortable(new ActivityRefListener(this));
        songListView.setPlayerListener(new SongListListener(this));
        // Multiple modal choice lets SADDListView's long press check rows and open the action mode
        // handled by SelectionActionModeCallback.
        songListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        songListView.setMultiChoiceModeListener(new SelectionActionModeCallback(this));
        songListView.setAdapter(songAdapter);

        updateReceiver = new UpdateReceiver(this);
        progressReceiver = new ProgressReceiver(this);
        // Both receivers are local to the app and are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("apply"));
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("progress"));

        purchaseManager = ActivationManager.getInstance(this);
        developerPayload = getPackageName();
        billingListener = new InventoryListener(this);
        billingHelper = new BillingHelper(this);
        billingHelper.startSetup(new SetupListener(this));
        loadInterstitialAd();

        // The splash stays a second before StartupRunnable switches to the main screen.
        new Handler().postDelayed(new StartupRunnable(this), 1000);
    }

    @Override
    protected void onDestroy() {
        if (mixRunning) {
            // The action "cancel" matches the filter FileBuilderService registers for its
            // CancelReceiver.
            Intent cancel = new Intent("cancel");
            cancel.putExtra("message", "cancel");
            LocalBroadcastManager.getInstance(this).sendBroadcast(cancel);
        }
        // Stops any clip player still running, so audio does not outlive the screen.
        stopPlayback();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        billingHelper = null;
        dismissStatus();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (drawerOpen) {
            new ActivityUiRunner(this).run();
        } else {
            new PostDrawerTask(this).run();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Runs for every item before that item's own action, whatever the position.
        new ActivityUiRunner(this).run();
        switch (position) {
            case 0:
                songChooser = new SongChooserPopup(this, songs.size());
                songChooser.show();
                break;
            case 1:
                // Play from the top: stopPlayback ends any running chain, then an index of -1
                // makes playNext start at clip 0.
                stopPlayback();
                playIndex = -1;
                playNext();
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // The message is filled with the item's own label, lower-cased.
                if (songs.isEmpty()) {
                    Toast.makeText(this, "No songs to " + parent.getItemAtPosition(position).toString().toLowerCase() + "!", Toast.LENGTH_SHORT).show();
                    break;
                }
                stopPlayback();
                action = position;
                showStatus("Loading waveforms...");
                // The thread pool lets this task run alongside other AsyncTasks, such as a
                // PlayAllTask, instead of queueing behind them.
                new WaveformLoadTask(this, songListView, songs, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 6:
                new HelpPopup(this).show();
                break;
            case 7:
                // BillingHelper gets the product id and payload; PurchaseListener handles the
                // result.
                billingHelper.launchPurchaseFlow(this, "active_full_features", new PurchaseListener(this), developerPayload);
                break;
        }
    }

    public ArrayList getSongs() {
        return songs;
    }

    public void refreshAdapter() {
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the tasks' threads; rebuildList shows the list on the UI thread.
     */
    public void setSongs(ArrayList list) {
        songs = list;
    }

    public void rebuildList() {
        // A fresh adapter redraws every row, so the count of loaded rows starts again from zero.
        // SADDListView.setAdapter also moves its observer to the new adapter.
        loadedRows = 0;
        songAdapter = new SongEditAdapter(this, 0, 0, songs);
        songListView.setAdapter(songAdapter);
        dismissStatus();
    }

    public void showStatus(String text) {
        if (processingDialog == null) {
            processingDialog = new ProcessingDialog(this);
            processingDialog.show();
        }
        processingDialog.setMessage(text);
    }

    public void dismissStatus() {
        if (processingDialog != null) {
            processingDialog.dismiss();
            processingDialog = null;
        }
    }

    /**
     * Each row calls this once its waveform has loaded; the status closes once every row shown
     * has loaded.
     */
    public void updateLoadProgress() {
        // Calls that arrive after loading has finished do nothing.
        if (loadedRows >= songs.size()) {
            return;
        }
        loadedRows++;
        // Only rows on screen load, so with 10 songs and 6 visible rows the sixth load sets
        // loadedRows to 10 and closes the status.
        if (loadedRows >= songs.size() || loadedRows >= songListView.getChildCount()) {
            loadedRows = songs.size();
            dismissStatus();
        } else {
            showStatus("Loading songs: " + loadedRows + "/" + songs.size());
        }
    }

    public void reloadSongs() {
        // Appends to the current list object, then rebuilds. This needs songChooser, which only
        // menu item 0 creates.
        songs.addAll(songChooser.getChosenSongs());
        rebuildList();
    }

    /**
     * Stops the song that Play started and the rest of the list.
     */
    public void stopPlayback() {
        // Moving the index past the end makes the playNext called by the ending PlayAllTask
        // return, which stops the chain.
        playIndex = songs.size();
        for (Object song : songs) {
            AudioClip clip = (AudioClip) song;
            // Only clips flagged as playing are stopped. Clearing the flag also makes
            // PlayAllTask's loop exit.
            if (clip.isPlaying()) {
                clip.setPlaying(false);
                clip.getPlayer().stop();
            }
        }
    }

    public void executeAction() {
        new CutTask(this, songs, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void handleCode(int code) {
        FormatChooserDialog dialog;
        // Codes are the same drawer positions as action. Code 2 and any other value open no
        // dialog.
        switch (code) {
            case 3:
                dialog = new FormatChooserDialog(this, true);
                // The join copies streams, so the speed notes do not apply.
                dialog.refreshLabels();
                dialog.show();
                break;
            case 4:
                new FormatChooserDialog(this, true).show();
                break;
            case 5:
                new FormatChooserDialog(this, false).show();
                break;
        }
    }

    public void setOutputFormat(String format) {
        outputFormat = format;
    }

    public void startConversion() {
        // Reads the action stored by onItemClick and the format from setOutputFormat, which must
        // be called first. Code 2 starts nothing here.
        switch (action) {
            case 3:
                new ConcatenateTask(this, songs, outputFormat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 4:
                new ConvertTask(this, songs, outputFormat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 5:
                // Set before the task starts, so an onDestroy during the mix sends a cancel.
                mixRunning = true;
                new MixTask(this, songs, outputFormat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    /**
     * Status from FileBuilderService; the finished mix becomes the list.
     */
    public void onTaskResult(String title, String path, int progress) {
        // Every status is shown, the final ones included, before the titles below are matched.
        showStatus(title);
        // These titles must match the text the service broadcasts character for character.
        if ("Completed Mixing!".equals(title)) {
            mixRunning = false;
            File file = new File(path);
            String name = file.getName();
            AudioClip mixed = new AudioClip();
            mixed.setSelected(true);
            mixed.setFileName(name);
            mixed.setPath(path);
            // For path /x/mix.mp3 the name is mix.mp3, the title is mix and the label is MP3.
            mixed.setTitle(name.substring(0, name.lastIndexOf('.')));
            mixed.setArtist("<unknown>");
            mixed.setDurationText(AppUtils.formatTime(AppUtils.getAudioDuration(path)));
            mixed.setLabel(name.substring(name.lastIndexOf('.') + 1).toUpperCase());
            AppUtils.scanMediaFile(file, this);
            // The mix result replaces the whole list with one selected clip instead of adding to
            // it.
            songs = new ArrayList();
            songs.add(mixed);
            rebuildList();
        } else if ("Failed to prepare file!".equals(title)) {
            mixRunning = false;
            dismissStatus();
            Toast.makeText(this, title, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the next song of the list, from its start marker to its end marker.
     */
    public void playNext() {
        // The index is advanced first, so both the IOException branch and PlayAllTask can call
        // this method to move on.
        playIndex++;
        if (playIndex >= songs.size()) {
            return;
        }
        AudioClip clip = (AudioClip) songs.get(playIndex);
        MediaPlayer player = clip.getPlayer();
        try {
            // reset lets the clip's own player be reused after an earlier play or stop.
            player.reset();
            player.setDataSource(clip.getPath());
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable file is skipped by recursing to the next one; the recursion ends at
            // the end of the list.
            playNext();
            return;
        }
        // For example, start column 500 at 2.0 ms per column seeks to 1000 ms.
        player.seekTo((int) (clip.getStartColumn() * clip.getMsPerColumn()));
        player.start();
        clip.setPlaying(true);
        // The task watches the end marker and calls playNext when this clip is done.
        new PlayAllTask(this, playIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdListener(new AdCloseListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showError(String text) {
        new AlertDialog.Builder(this)
                .setMessage(text)
                .setNeutralButton("OK", null)
                .setOnCancelListener(new DialogCancelListener(this))
                .create()
                .show();
    }

    /**
     * A purchase counts only with the payload this app sent with it.
     */
    boolean verifyDeveloperPayload(com.google.android.a.m purchase) {
        return developerPayload.equals(purchase.getDeveloperPayload());
    }
}
