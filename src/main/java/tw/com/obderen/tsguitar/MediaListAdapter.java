/*
 * Builds each row of a music list: a title, a genre label and image looked up by resource key, and
 * an equalizer icon on the track now playing. Play state is read from static fields of
 * MainActivity on every call, so a row reflects that state only when the list redraws. Favorites
 * lists (listType 0) take a genre key per row, while other lists use one key for all rows.
 */
package tw.com.obderen.tsguitar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class MediaListAdapter extends ArrayAdapter<String> {
    /**
     * 0 selects favorites mode; any other value is compared with MainActivity.currentGenre to
     * decide whether this list holds the playing track.
     */
    private int listType;
    private String resourceKey; // resourceKey is the key passed to ResourceLookup.loadString()/loadDrawable()
    /**
     * Per-row genre keys, parallel to the titles; set only by the second constructor and read only
     * when listType is 0.
     */
    private ArrayList<String> genreKeys;

    public MediaListAdapter(Context context, int resource, String[] musicTitles, int listType, String resourceKey) {
        super(context, resource, musicTitles);
        this.listType = listType;
        this.resourceKey = resourceKey;
    }

    public MediaListAdapter(Context context, int resource, String[] favoriteMusicTitles, int listType, String resourceKey, ArrayList<String> genreKeys)
    {
        super(context, resource, favoriteMusicTitles);
        this.listType = listType;
        this.resourceKey = resourceKey;
        this.genreKeys=genreKeys;
    }

    /**
     * A fresh view is inflated for every row and convertView is ignored, so no recycled view
     * carries an old equalizer state.
     */
    @Override
    @SuppressLint("ViewHolder")
    public View getView(int position, View convertView, ViewGroup parent) {
        // 建立自定義的view
        View customView = View.inflate(getContext(), R.layout.media_list_item, null);
        //Get matched component views.
        ImageView imgGenre = customView.findViewById(R.id.imgGenre);
        TextView txtMusicTitle = customView.findViewById(R.id.title);
        TextView txtGenreTitle = customView.findViewById(R.id.description);
        ImageView imgEqualizer = customView.findViewById(R.id.play_eq);

        txtMusicTitle.setText(getItem(position)); // 顯示文字

        ResourceLookup resLookup=new ResourceLookup();
        // 顯示圖片
        if(listType==0){
            txtGenreTitle.setText(resLookup.loadString(genreKeys.get(position)));
            imgGenre.setImageDrawable(resLookup.loadDrawable(genreKeys.get(position)));

            // When currentSources is null, no row shows the equalizer.
            if(MainActivity.currentSources!=null) {
                // A row matches when its position equals the index of the current source within
                // favoriteIds; indexOf gives -1 for a source not among the favorites, so then no
                // row matches. State 1 shows the animated icon and state 2 a still one.
                if ((position == MainActivity.favoriteIds.indexOf(MainActivity.currentSources[MainActivity.currentIndex])) && MainActivity.playStates[MainActivity.currentIndex] == 1) {
                    // 如果是目前播下之我的最愛之曲目, Play
                    AnimationDrawable animDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer_white_36dp);
                    // The animation is started before it is set, so the bars already move when the
                    // row appears.
                    animDrawable.start();
                    imgEqualizer.setImageDrawable(animDrawable);
                    imgEqualizer.setVisibility(View.VISIBLE);
                } else if ((position == MainActivity.favoriteIds.indexOf(MainActivity.currentSources[MainActivity.currentIndex])) && MainActivity.playStates[MainActivity.currentIndex] == 2) {
                    // Pause
                    Drawable animPause = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer1_white_36dp);
                    imgEqualizer.setImageDrawable(animPause);
                    imgEqualizer.setVisibility(View.VISIBLE);
                } else {
                    imgEqualizer.setVisibility(View.GONE);
                }
            } else {
                imgEqualizer.setVisibility(View.GONE);
            }
        }else {
            txtGenreTitle.setText(resLookup.loadString(resourceKey));
            imgGenre.setImageDrawable(resLookup.loadDrawable(resourceKey));

            // In a genre list the row position is the track index, so it must equal currentIndex
            // and this list's type must equal the playing genre; for example position 3,
            // currentIndex 3, currentGenre equal to listType and playStates[3] of 1 gives the
            // animated icon.
            if ((position == MainActivity.currentIndex) && listType==MainActivity.currentGenre && MainActivity.playStates[position] == 1) {
                // 如果是目前播下之曲目, Play
                AnimationDrawable animDrawable = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer_white_36dp);
                animDrawable.start();
                imgEqualizer.setImageDrawable(animDrawable);
                imgEqualizer.setVisibility(View.VISIBLE);
            } else if ((position == MainActivity.currentIndex) && listType==MainActivity.currentGenre && MainActivity.playStates[position] == 2) {
                // Pause
                Drawable animPause = ContextCompat.getDrawable(getContext(), R.drawable.ic_equalizer1_white_36dp);
                imgEqualizer.setImageDrawable(animPause);
                imgEqualizer.setVisibility(View.VISIBLE);
            } else {
                imgEqualizer.setVisibility(View.GONE);
            }
        }
        return customView;
    }
}
