/*
 * Settings screen where the user picks one of three sources and saves the choice. initUi reads the
 * stored value and shows the indicator image for it. Tapping a row changes only the pending type
 * field and moves the indicator. The right-hand button writes type back, sets result 1006 and
 * closes. Back closes without saving.
 */
package com.quavidex.alicsmart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavidex.alicsmart.R;
import com.quavidex.alicsmart.utils.SharePreferecnceUtils;

public class SourceActivity extends BaseActivity {
    /**
     * These values are both the switch cases and the values passed to setSource. A stored value
     * outside 0..2 matches no case, so no indicator is switched on.
     */
    private final int both = 0, net = 1, local = 2;
    @Bind(R.id.img_left)
    ImageView imgLeft;
    @Bind(R.id.lay_left)
    FrameLayout layLeft;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_right)
    TextView tvRight;
    @Bind(R.id.lay_right)
    RelativeLayout layRight;
    @Bind(R.id.img_both)
    ImageView imgBoth;
    @Bind(R.id.lay_both)
    LinearLayout layBoth;
    @Bind(R.id.img_net)
    ImageView imgNet;
    @Bind(R.id.lay_net)
    LinearLayout layNet;
    @Bind(R.id.img_local)
    ImageView imgLocal;
    @Bind(R.id.lay_local)
    LinearLayout layLocal;
    /**
     * Pending selection; it is seeded from storage in initUi and persisted only when lay_right is
     * tapped.
     */
    private int type;

    @Override
    protected int getContentView() {
        return R.layout.activity_source;
    }

    @Override
    protected boolean showPlayer() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to happen before initUi, which dereferences every bound view.
        ButterKnife.bind(this);
        initUi();
    }

    private void initUi() {
        tvTitle.setText(R.string.title_select_source);
        imgLeft.setImageResource(R.drawable.icon_back);
        tvRight.setText(R.string.source_ok);
        // Example: a stored 1 gives type net, so only imgNet is made visible. The other two images
        // keep the visibility set by the layout.
        type = SharePreferecnceUtils.getSource();
        switch (type) {
            case both:
                imgBoth.setVisibility(View.VISIBLE);
                break;
            case net:
                imgNet.setVisibility(View.VISIBLE);
                break;
            case local:
                imgLocal.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick({R.id.img_left, R.id.lay_right, R.id.lay_both, R.id.lay_net, R.id.lay_local})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Leaves without calling setSource or setResult, so the stored source is unchanged and
            // the caller receives the default cancelled result.
            case R.id.img_left:
                finish();
                break;

            case R.id.lay_right:
                // Persists whatever row was last tapped, or the value read at start if none was
                // tapped.
                SharePreferecnceUtils.setSource(type);
                setResult(1006);
                finish();
                break;
            case R.id.lay_both:
                type = both;
                // All three images are hidden first and then the chosen one is shown. Reversing
                // these two steps would hide the new choice as well.
                updataUi();
                imgBoth.setVisibility(View.VISIBLE);
                break;
            case R.id.lay_net:
                type = net;
                updataUi();
                imgNet.setVisibility(View.VISIBLE);
                break;
            case R.id.lay_local:
                type = local;
                updataUi();
                imgLocal.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void updataUi() {
        // INVISIBLE rather than GONE keeps each image's space, so the rows do not shift when the
        // indicator moves.
        imgBoth.setVisibility(View.INVISIBLE);
        imgNet.setVisibility(View.INVISIBLE);
        imgLocal.setVisibility(View.INVISIBLE);
    }
}
