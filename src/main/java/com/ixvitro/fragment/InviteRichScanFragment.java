/*
 * Inflates the static invite_richscan_fram layout without attaching it to the container; the
 * fragment adds no data or listeners of its own.
 */
package com.ixvitro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvitro.xuanling.R;

public class InviteRichScanFragment extends Fragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.invite_richscan_fram, container, false);
		
		return view;
	}
}
