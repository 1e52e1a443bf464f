/*
 * Entry screen for making one's own rings, with four tiles: cut, record, lines show and audio mix.
 * onCreateView attaches this fragment as the click listener of each tile, and onClick opens the
 * matching activity through ActivityManager without a request code, so no result comes back here.
 */
package com.ixvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvitro.activities.AudioMixActivity;
import com.ixvitro.activities.ImportActivity;
import com.ixvitro.activities.LinesShowActivity;
import com.ixvitro.activities.RecordActivity;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.xuanling.R;

public class DiyFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.diy_fram_new, container, false);
        layout.findViewById(R.id.cut_a).setOnClickListener(this);
        layout.findViewById(R.id.record_a).setOnClickListener(this);
        layout.findViewById(R.id.lines_show).setOnClickListener(this);
        layout.findViewById(R.id.audio_mix).setOnClickListener(this);

        return layout;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cut_a:
                // Cutting goes through ImportActivity with type 1 (the call and SMS ring choosers
                // use type 2) to pick the source audio first.
                Intent intent = new Intent(getActivity(), ImportActivity.class);
                intent.putExtra("type", 1);
                ActivityManager.showActivity(getActivity(), intent);
                break;
            case R.id.record_a:
                ActivityManager.showActivity(getActivity(), RecordActivity.class);

                break;
            case R.id.lines_show:
                ActivityManager.showActivity(getActivity(), LinesShowActivity.class);

                break;
            case R.id.audio_mix:
                ActivityManager.showActivity(getActivity(), AudioMixActivity.class);

                break;
            default:
                break;
        }
    }

}
