/*
 * Opens one forum section. The clicked view's tag has the form "group#child", which selects
 * owner.communities.get(group).program[child], and that entry's title and fid go to
 * MicroCommunityListActivity.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belvenix.shakeshakehz.R;

class MicroCommunityItemClickListener implements View.OnClickListener {
    final MicroCommunityActivity_V1 owner;

    MicroCommunityItemClickListener(MicroCommunityActivity_V1 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        // For example, the tag "2#5" gives group 2 and child 5; a tag without "#" or with
        // non-digit parts throws.
        String[] index = tag.split("#");
        int group = Integer.valueOf(index[0]);
        int child = Integer.valueOf(index[1]);
        // The tag string itself is used as the log tag.
        Log.i(tag, "onClickListener == tag ==" + tag + "--index[0] = "
                + index[0] + "--index[1] = " + index[1]);

        Intent intent = new Intent(owner, MicroCommunityListActivity.class);
        intent.putExtra("title", owner.communities.get(group).program[child].title);
        intent.putExtra("id", owner.communities.get(group).program[child].fid);
        owner.startActivity(intent);
        owner.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_left_out);

    }
}
