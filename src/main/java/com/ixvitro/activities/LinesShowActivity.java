/*
 * Shows the lines-show category screen. After the container layout, back button and title are set
 * up, it runs the LINES_CLASS_LIST task with the arguments 0 and 20. Only when that task succeeds
 * does it build a LinesShowFragment, pass it the returned LinesClass under the "info" key and
 * place it in the container.
 */
package com.ixvitro.activities;

import android.os.Bundle;

import com.torvira.api.bean.LinesClass;
import com.ixvitro.fragment.LinesShowFragment;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.xuanling.R;

/**
 * 台词(有声有色): 按分类显示台词, 选一条录音
 */
public class LinesShowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_container);
        onBack();
        setTitle(getString(R.string.lines_show_title));
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.LINES_CLASS_LIST, this,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        LinesShowFragment fragment = new LinesShowFragment();
                        Bundle bundle = new Bundle();
                        // The fragment reads its categories from this "info" argument, so the task
                        // result must be a LinesClass or the cast throws.
                        bundle.putSerializable("info", (LinesClass) object);
                        fragment.setArguments(bundle);
                        showFragment(R.id.container, fragment);
                    }

                    // A failure is ignored: no fragment is added and the container stays empty.
                    @Override
                    public void onFailListener(Object object) {
                    }
                }, 0, 20);
    }
}
