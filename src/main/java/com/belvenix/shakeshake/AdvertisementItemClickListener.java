/*
 * Opens the detail screen for a tapped task. The row position picks an entry from the owner's
 * taskList, and that entry's task_id and task_name go as extras to AdvertisementPresentActivity,
 * which opens with a slide transition.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.shakeshakehz.R;

class AdvertisementItemClickListener implements AdapterView.OnItemClickListener {
    final AdvertisementShakeActivity owner;

    AdvertisementItemClickListener(AdvertisementShakeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(owner, AdvertisementPresentActivity.class);
        // The position must be a valid index into taskList, so the adapter must list tasks in
        // taskList order.
        intent.putExtra("task_id", owner.taskList.get(position).task_id);
        intent.putExtra("task_name", owner.taskList.get(position).task_name);
        owner.startActivity(intent);
        // This must come after startActivity so the animation applies to that launch.
        owner.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_left_out);
    }
}
