/*
 * Adapts the game entries to WikiFragment's list. It holds every entry that addRoms was given and
 * shows those that the last search matched. Each row's like control and play button carry the
 * row's position as their tag.
 */
package com.belberel.street;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WikiAdapter extends BaseAdapter {

    private Context mContext;
    private View.OnClickListener mPlayListener;
    private View.OnClickListener mLikeListener;

    /**
     * mRoms keeps every entry in the order added; mShownRoms is the visible subset, and its
     * indexes are the positions that getView puts in the button tags.
     */
    private List<WikiInfo> mRoms = new ArrayList<>();
    private List<WikiInfo> mShownRoms = new ArrayList<>();

    public WikiAdapter(Context context, View.OnClickListener playListener,
                       View.OnClickListener likeListener) {
        mContext = context;
        mPlayListener = playListener;
        mLikeListener = likeListener;
    }

    /**
     * Adds the entries of the JSON list that it does not hold yet. "" adds nothing.
     */
    public void addRoms(String json) {
        // Gson gives null for "", so an empty or blank body adds nothing.
        WikiInfo[] roms = new Gson().fromJson(json, WikiInfo[].class);
        if (roms != null) {
            for (WikiInfo wi : roms) {
                // contains uses WikiInfo.equals, so fetching the same list twice adds no duplicate
                // rows.
                if (!mRoms.contains(wi)) {
                    mRoms.add(wi);
                }
            }
        }
        // Any search in force is dropped and every entry is shown again.
        resetList();
    }

    /**
     * Shows the entries whose title contains text, ignoring case.
     */
    public void searchRom(String text) {
        // Locale.ROOT keeps case folding the same on every device locale. For example, "HARB"
        // becomes "harb" and matches "Harbour Fighter"; "" matches every title.
        String part = text.toLowerCase(Locale.ROOT);
        mShownRoms = new ArrayList<>();
        for (WikiInfo wi : mRoms) {
            if (wi.getTitle().toLowerCase(Locale.ROOT).contains(part)) {
                mShownRoms.add(wi);
            }
        }
        notifyDataSetChanged();
    }

    public void resetList() {
        mShownRoms = new ArrayList<>(mRoms);
        notifyDataSetChanged();
    }

    public WikiInfo getWikiInfo(int position) {
        // Indexes the shown list, so after a search position 0 is the first match, not the first
        // entry held.
        return mShownRoms.get(position);
    }

    @Override
    public int getCount() {
        return mShownRoms.size();
    }

    @Override
    public Object getItem(int position) {
        return getWikiInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when a search reorders the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is; every field below is set again so that it shows
        // nothing of its previous entry.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.wiki_item, parent, false);
        }
        WikiInfo wi = getWikiInfo(position);

        ImageView icon = view.findViewById(R.id.wiki_icon);
        // Picasso loads the icon in the background and sets it later, so the icon may appear after
        // the row does.
        Picasso.with(mContext).load(wi.getIconUrl()).into(icon);
        ((TextView) view.findViewById(R.id.wiki_title)).setText(wi.getTitle());
        ((TextView) view.findViewById(R.id.wiki_sub_text)).setText(wi.getSubText());

        ImageView like = view.findViewById(R.id.wiki_like);
        // The star reflects the favourite state when the row is bound, so a toggle shows only
        // after the list is redrawn.
        like.setImageResource(FavouriteGameManager.getInstance(mContext).contains(wi)
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        // The listeners read this position back and pass it to getWikiInfo to find the row's
        // entry.
        like.setTag(position);
        like.setOnClickListener(mLikeListener);

        Button play = view.findViewById(R.id.wiki_play);
        // The label comes from whether the ROM file exists under Utils.getRomFile when the row is
        // bound.
        play.setText(Utils.checkRomExist(mContext, wi.getGameName()) ? "Play" : "Download");
        play.setTag(position);
        play.setOnClickListener(mPlayListener);
        return view;
    }
}
