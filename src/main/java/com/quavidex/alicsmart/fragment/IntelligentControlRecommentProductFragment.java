/*
 * Shows a grid of recommended products supplied by IntelligentControlRecommentProductAdapter.
 * Columns are separated by 16.0 passed through AppUtil.Dp2Px, used as the pixel spacing. A
 * transparent selector means tapped cells draw no highlight.
 */
package com.quavidex.alicsmart.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.adapter.IntelligentControlRecommentProductAdapter;
import com.quavidex.alicsmart.utils.AppUtil;

public class IntelligentControlRecommentProductFragment extends Fragment {

	private GridView mGridView;
	private DisplayMetrics screeMessage;
	private int space_distance;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_intelligent_control_recomment_product, container,false);
		mGridView = (GridView) view.findViewById(R.id.grid_view);
		IntelligentControlRecommentProductAdapter myAdapter = new IntelligentControlRecommentProductAdapter(inflater, getActivity());
		space_distance = AppUtil.Dp2Px(16.0F);

		mGridView.setAdapter(myAdapter);
		// Color 0 is fully transparent, which replaces the default pressed highlight with nothing.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setHorizontalSpacing(space_distance);

		return view;
	}

}
