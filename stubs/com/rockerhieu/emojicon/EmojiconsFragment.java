/*
 * Stand-in for the emoji keyboard library's keyboard, which no registry serves: the keyboard
 * fragment (a grid of emoji and a backspace key, made by newInstance(); the emoji are typed as
 * text, so useSystemDefault changes nothing here), input(EditText, Emojicon) types an emoji into
 * a field, backspace(EditText) presses backspace in it, and OnEmojiconBackspaceClickedListener,
 * the activity, is told of the backspace key. The activity is told of a picked emoji through
 * EmojiconGridFragment.OnEmojiconClickedListener.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconsFragment extends Fragment {

    private static final int EMOJI_COUNT = 32;
    private static final String BACKSPACE = "\u232B";

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        return new EmojiconsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final List<String> keys = new ArrayList<>();
        for (int i = 0; i < EMOJI_COUNT; i++) {
            keys.add(new String(Character.toChars(0x1F600 + i)));
        }
        keys.add(BACKSPACE);
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, keys));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == keys.size() - 1) {
                    if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                        ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(view);
                    }
                } else if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
                    ((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
                            .onEmojiconClicked(new Emojicon(keys.get(position)));
                }
            }
        });
        return grid;
    }

    /** Puts the emoji's text in place of the field's selection, or at its cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    /** Sends the field a backspace key press, as a keyboard's delete key does. */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
