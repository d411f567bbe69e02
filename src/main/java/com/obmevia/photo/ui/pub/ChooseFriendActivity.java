package com.obmevia.photo.ui.pub;

import android.os.Bundle;

import com.obmevia.photo.ui.joind.TeamInviteSetActivity;

/**
 * Picks the friends a post is visible to: the friend picker of TeamInviteSetActivity, which
 * returns the picks as "list". Without a "team_size" it offers the nine slots that fit in its row.
 */
public class ChooseFriendActivity extends TeamInviteSetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("team_size")) {
            getIntent().putExtra("team_size", 10);
        }
        super.onCreate(savedInstanceState);
    }
}
