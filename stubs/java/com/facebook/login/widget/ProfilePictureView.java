// Stand-in for the Facebook SDK's profile picture view: a plain grey square that keeps the profile id and fetches no picture.
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

	private String profileId = null;

	public ProfilePictureView(Context context) {
		this(context, null);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public final void setProfileId(String profileId) {
		this.profileId = profileId;
	}
}
