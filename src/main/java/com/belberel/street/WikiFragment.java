/*
 * Shows a searchable list of game entries that is fetched as JSON once a network probe succeeds,
 * and lets the user favourite an entry or play it. Playing an entry whose ROM is already present
 * shows an interstitial ad and launches the game when the ad closes. Otherwise it shows a rewarded
 * video and, when the video ends, downloads the ROM with a progress dialog. mStartGameFlag arms
 * the ad listener, and mCurGame, gameUrl and gameInfoName carry the tapped entry across the ad.
 * Callbacks change the UI by posting to mHandler.
 */
package com.belberel.street;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.ybq.android.spinkit.style.Circle;
import com.ironsource.mediationsdk.IronSource;
import com.mancj.materialsearchbar.MaterialSearchBar;
import com.belberel.street.exfighterboston.IronSrcAdsController;
import com.belberel.street.exfighterboston.MyAdsListener;

public class WikiFragment extends Fragment {

    private static final String TAG = "WikiFragment";

    private Context mContext;

    private WikiAdapter mWikiAdapter;

    /**
     * Created when the fragment is constructed, so posted runnables run on that thread's looper.
     * Fragments are normally built on the main thread, which lets the callbacks below touch views
     * through it.
     */
    private Handler mHandler = new Handler();

    /**
     * Stays true until a non-empty list arrives, so each checkNetwork call, including the one in
     * every onResume, fetches the list again until then.
     */
    private boolean mCheckRomListFlag = true;
    private boolean mShowAdFlag = false;
    private boolean mStartGameFlag = false;

    private ListView mListView;
    private ImageView refreshRomList;
    private ProgressBar mLoadRomListProgress;
    private LinearLayout mLinearLayout;
    private MaterialSearchBar searchBar;

    private ImageView moreGame;

    private ProgressDialog progressDialog;

    private String gameUrl;
    private String gameInfoName;
    private IronSrcAdsController ironSrcAdsController;

    /**
     * Keeps overlapping list fetches from starting when several network probes succeed close
     * together, such as the one from onCreateView and the one from the first onResume.
     */
    private boolean jsonListDownloading = false;


    public static WikiFragment newInstance() {
        return new WikiFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wiki, container, false);

        mLinearLayout = rootView.findViewById(R.id.wiki_linear_layout);

        refreshRomList = rootView.findViewById(R.id.refresh);

        mListView = rootView.findViewById(R.id.wiki_list);
        // mContext is already set here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        mWikiAdapter = new WikiAdapter(mContext, onPlayClickListener, onLikeClickListener);
        mListView.setAdapter(mWikiAdapter);

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancellable by back press or an outside touch, so the Cancel button, which calls
        // DownloadUtil's cancelDownload, is the only way to dismiss it early.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Downloading");
        // Matches the 0 to 100 progress values that onDownloading passes to setProgress.
        progressDialog.setMax(100);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DownloadUtil.get().cancelDownload();
                    }
                });
        refreshRomList.setOnClickListener(new View.OnClickListener() {
            // Manual retry after a failed fetch: it shows the spinner, hides this button and
            // requests the list with the same listener as the automatic fetch, marking it in
            // progress so a probe meanwhile starts no second fetch.
            public void onClick(View view) {
                setLoadRomListVisible(true);
                refreshRomList.setVisibility(View.GONE);
                jsonListDownloading = true;
                DownloadUtil.get().getJsonList(getResources().getString(R.string.roms_url),
                        mRomListDownloadListener);
            }
        });

        mLoadRomListProgress = rootView.findViewById(R.id.loading_romlist);

        mLoadRomListProgress.setIndeterminateDrawable(new Circle());

        ironSrcAdsController = new IronSrcAdsController(this.getActivity());


        moreGame = rootView.findViewById(R.id.image_more_game);
        moreGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "No Internet Connection", Toast.LENGTH_SHORT).show();
                checkNetwork();
            }
        });

        // update mWikiAdapter data.
        mWikiAdapter.resetList();

        checkNetwork();

        mCurGame = new GameInfo();

        searchBar = rootView.findViewById(R.id.searchBar);
        searchBar.setOnSearchActionListener(new MaterialSearchBar.OnSearchActionListener() {
            @Override
            public void onButtonClicked(int buttonCode) {
            }

            @Override
            public void onSearchStateChanged(boolean enabled) {
            }

            @Override
            public void onSearchConfirmed(CharSequence text) {
                mWikiAdapter.searchRom(text.toString());
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            }

        });

        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                mWikiAdapter.searchRom(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkNetwork();
        IronSource.onResume(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();
        IronSource.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Holds the type and name of an entry whose ROM is already present, so onAdClosed can launch
     * it after the interstitial.
     */
    private class GameInfo {
        String type;
        String name;
    }

    private GameInfo mCurGame;

    private View.OnClickListener onLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the row view's tag to be the boxed list position; the cast fails for any
            // other tag.
            int pos = (int) v.getTag();
            WikiInfo wi = mWikiAdapter.getWikiInfo(pos);
            // Toggles membership, so each tap alternately adds and removes the entry; the list is
            // then redrawn to reflect the new state.
            if (FavouriteGameManager.getInstance(mContext).contains(wi)) {
                FavouriteGameManager.getInstance(mContext).removeFavourite(wi);
            } else {
                FavouriteGameManager.getInstance(mContext).addFavourite(wi);
            }
            mWikiAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Cleared on every tap so a previous selection cannot be launched if this entry takes
            // the download path.
            mCurGame.type = "";
            mCurGame.name = "";

            int pos = (int) v.getTag();
            WikiInfo wi = mWikiAdapter.getWikiInfo(pos);
            String romName = wi.getGameName();
            // If the ROM is present, the game starts from onAdClosed after the interstitial. If
            // not, the URL and name are stored for onAdEnded, which starts the download after the
            // rewarded video.
            if (Utils.checkRomExist(mContext, romName)) {
                mCurGame.type = wi.getGameType();
                mCurGame.name = wi.getGameName();

                mStartGameFlag = true;

                showInterstitialAd(true);

            } else {
                gameUrl = wi.getGameUrl();
                gameInfoName = wi.getGameName();
                mStartGameFlag = true;

                showVideoAd(true);
            }
        }
    };

    void downloadRom(String downUrl, final String name) {
        // Progress callbacks update the dialog that onAdEnded opened at 0; success and failure
        // both dismiss it.
        DownloadUtil.get().download(mContext, downUrl, "/DS_BLACK/downloads", "/DS_BLACK/ROMS", name, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Posted through mHandler so the toast and the adapter refresh run on the
                // handler's thread. The refresh lets the row pick up the newly present ROM.
                mHandler.post(new Runnable() {
                    public void run() {
                        Utils.showMyToast(Toast.makeText(mContext, name + " download success!", Toast.LENGTH_LONG), 1000);
                        mWikiAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                if (progressDialog != null) {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onDownloadFailed() {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void checkNetwork() {

        // Utils uses a Comparable as a one-shot result callback: compareTo receives whether the
        // probe URL answered. The returned 0 carries no meaning here.
        Utils.isNetWorkAvailableOfGet(mContext, getResources().getString(R.string.check_network_url), new Comparable<Boolean>() {
            @Override
            public int compareTo(final Boolean available) {
                if (available) {
                    if (mCheckRomListFlag) {
                        setLoadRomListVisible(true);
                        // Only the first successful probe starts a fetch; the flag is cleared
                        // again in both download callbacks.
                        if (jsonListDownloading == false) {
                            jsonListDownloading = true;
                            DownloadUtil.get().getJsonList(getResources().getString(R.string.roms_url),
                                    mRomListDownloadListener);
                        }
                    }
                    // With a network the moreGame image is hidden, and without one it is shown, so
                    // tapping it reruns the probe. The layout is requested again because the
                    // view's visibility toggles to and from GONE.
                    mHandler.post(new Runnable() {
                        public void run() {
                            moreGame.setVisibility(View.GONE);
                            mLinearLayout.requestLayout();
                        }
                    });
                } else {

                    mHandler.post(new Runnable() {
                        public void run() {
                            moreGame.setVisibility(View.VISIBLE);
                            mLinearLayout.requestLayout();
                        }
                    });
                }
                return 0;
            }
        });
    }

    /**
     * Posts the change instead of applying it directly because callers include download and
     * network callbacks that may not be on the handler's thread.
     */
    private void setLoadRomListVisible(final boolean visibility) {
        mHandler.post(new Runnable() {
            public void run() {
                if (visibility) {
                    mLoadRomListProgress.setVisibility(View.VISIBLE);
                } else {
                    mLoadRomListProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setRefreshButtonVisible(final boolean visibility) {
        mHandler.post(new Runnable() {
            public void run() {
                if (visibility) {
                    refreshRomList.setVisibility(View.VISIBLE);
                } else {
                    refreshRomList.setVisibility(View.GONE);
                }
            }
        });
    }

    private DownloadUtil.OnDownloadListener mRomListDownloadListener = new DownloadUtil.OnDownloadListener() {
        @Override
        public void onDownloadSuccess(final String json) {
            // Clearing jsonListDownloading here lets a later checkNetwork fetch again while
            // mCheckRomListFlag is still set.
            setLoadRomListVisible(false);
            setRefreshButtonVisible(false);
            jsonListDownloading = false;
            mHandler.post(new Runnable() {
                public void run() {
                    mWikiAdapter.addRoms(json);
                    // An empty body leaves mCheckRomListFlag set, so the next onResume retries the
                    // fetch; any non-empty body stops further automatic fetches.
                    if (!json.equals("")) {
                        mCheckRomListFlag = false;
                    }
                }
            });
        }

        @Override
        public void onDownloading(int progress) {
        }

        @Override
        public void onDownloadFailed() {
            // Replaces the spinner with the refresh button so the user can retry by hand.
            setLoadRomListVisible(false);
            setRefreshButtonVisible(true);
            jsonListDownloading = false;
        }
    };


    public void setListener() {

        // A new listener replaces the previous one before every ad. onAdClosed serves the
        // play-local path and onAdEnded serves the download path. Each runs only while
        // mStartGameFlag is set and then clears it, so a repeated callback from the same ad does
        // nothing.
        ironSrcAdsController.setListener(new MyAdsListener() {
            @Override
            public void onAdClosed() {
                if (mStartGameFlag){
                    System.out.println("dev_a  2");
                    Utils.startGame(mContext, mCurGame.type, mCurGame.name);
                    mStartGameFlag = false;
                    mShowAdFlag = true;
                }
            }

            @Override
            public void onAdEnded() {
                System.out.println("dev_b video");

                if (mStartGameFlag) {
                    // The dialog is shown and reset to 0 before the download starts, so a second
                    // download never opens at the previous download's final percentage.
                    progressDialog.show();
                    progressDialog.setProgress(0);

                    downloadRom(gameUrl , gameInfoName);
                    mStartGameFlag = false;
                    mShowAdFlag = true;
                }
            }
        });
    }

    private void showInterstitialAd(boolean isLoading){
        // The listener is installed before the ad is shown so that callbacks from this ad reach
        // it.
        setListener();
        ironSrcAdsController.showInterstitial();
        mShowAdFlag = false;
    }

    private void showVideoAd(boolean isLoading){
        setListener();
        ironSrcAdsController.showRewardedVideo();
        mShowAdFlag = false;
    }

}
