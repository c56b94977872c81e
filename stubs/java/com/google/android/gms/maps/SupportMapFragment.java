// Stand-in for Google Maps' SupportMapFragment (the map service can't be had): a fragment with a plain view and a map that keeps its markers and camera.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(Color.rgb(0xE0, 0xE8, 0xD8));
		return view;
	}

	public final GoogleMap getMap() {
		// Never null, even before onCreateView, unlike the Maps fragment, which gives null until
		// its view exists.
		return map;
	}
}
