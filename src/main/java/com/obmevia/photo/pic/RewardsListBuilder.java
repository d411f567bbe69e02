package com.obmevia.photo.pic;

import android.content.Context;
import android.os.Handler;

import com.obmevia.photo.PhotoApplication;
import com.obmevia.photo.model.UserInfos;
import com.obmevia.photo.widget.RefreshListView;

import java.util.List;

/**
 * The list of a task's rewarded users, five avatars a row: TaskPictureRewardsOverView under the
 * name the rewards screen uses.
 */
public class RewardsListBuilder extends TaskPictureRewardsOverView {

	public RewardsListBuilder(Context c, PhotoApplication p, String getTaskPicUrl, String taskid, Handler h) {
		super(c, p, getTaskPicUrl, taskid, h);
	}

	public RefreshListView buildListView(List<UserInfos> users) {
		return createListFor5(users);
	}
}
