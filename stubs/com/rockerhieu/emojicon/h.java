/*
 * Stand-in for the emoji keyboard library's keyboard, which no registry serves. Its callers know
 * it only by short names: h is the keyboard fragment (a grid of emoji and a backspace key, made
 * by a()), a(EditText, Emojicon) types an emoji into a field, a(EditText) presses backspace in
 * it, and h.b is the listener, the activity, told of the backspace key. The activity is told of
 * a picked emoji through b.a.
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

public class h extends Fragment {

    private static final int EMOJI_COUNT = 32;
    private static final String BACKSPACE = "\u232B";

    public static h a() {
        return new h();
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
                    if (getActivity() instanceof h.b) {
                        ((h.b) getActivity()).onEmojiconBackspaceClicked(view);
                    }
                } else if (getActivity() instanceof com.rockerhieu.emojicon.b.a) {
                    ((com.rockerhieu.emojicon.b.a) getActivity()).a(new Emojicon(keys.get(position)));
                }
            }
        });
        return grid;
    }

    /** Puts the emoji's text in place of the field's selection, or at its cursor. */
    public static void a(EditText editText, Emojicon emojicon) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    /** Sends the field a backspace key press, as a keyboard's delete key does. */
    public static void a(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    public interface b {
        void onEmojiconBackspaceClicked(View v);
    }
}
