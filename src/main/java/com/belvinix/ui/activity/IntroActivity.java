/*
 * Shows the welcome screen: a logo row, an illustration, a title and a short text positioned from
 * the display height, plus two buttons along the bottom. Either button starts LaunchActivity with
 * a "fromIntro" extra, 1 for Login or 2 for StartNow, and closes this screen. The launched flag
 * lets only the first tap do so. While the activity exists, it also listens for didLogin and, if
 * the session is logged in, moves on to LaunchActivity without the extra.
 */
package com.belvinix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.components.LayoutHelper;

public class IntroActivity extends Activity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Set by the first button tap and never cleared, so a second tap that arrives before finish()
     * completes starts nothing more.
     */
    private boolean launched = false;

    private void buildLayout() {
        RelativeLayout mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);

        int maxContentHeight = AndroidUtilities.dp(301);
        // delta is half the height left over after the 301dp content block and a 48dp strip,
        // converted back from pixels by dividing by density. For example, a 1600 px display at
        // density 2, where those come to 602 and 96 px, gives (1600-602-96)/2/2 = 225 and a
        // deltaSmall of 112.
        int delta = (int) ((AndroidUtilities.displaySize.y - maxContentHeight - AndroidUtilities.dp(48)) / 2 / AndroidUtilities.density);
        int deltaSmall = delta / 2;

        LinearLayout lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.HORIZONTAL);
        lin.setGravity(Gravity.CENTER_HORIZONTAL);
        lin.setBaselineAligned(false);
        // The logo row sits deltaSmall - 11 from the top, which is 101 in the example above.
        mainLayout.addView(lin, LayoutHelper.createFrame(-1, -2, 0, deltaSmall - 11, 0, 0));

        ImageView textView1 = new ImageView(this);
        textView1.setImageResource(R.drawable.i_n);
        lin.addView(textView1, LayoutHelper.createLinearWrap(-2, -2));

        ImageView textView2 = new ImageView(this);
        textView2.setImageResource(R.drawable.c_h_a_t_z);
        lin.addView(textView2, LayoutHelper.createLinearMargins(-2, -2, 4.9f, 0, 0, 0));

        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.ill_back);
        back.setScaleType(ImageView.ScaleType.CENTER);
        mainLayout.addView(back, LayoutHelper.createFrame(-2, -2, 0, delta + 65, 0, 0));

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.main_ill2);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        mainLayout.addView(imageView, LayoutHelper.createFrame(-1, -2, 0, delta, 0, 0));

        TextView textView = new TextView(this);
        textView.setTextColor(0xffffffff);
        textView.setText(LocaleController.getString("IntroTitle", R.string.IntroTitle));
        textView.setTypeface(AndroidUtilities.getTypeface(1));
        textView.setTextSize(1, 20.0f);
        textView.setTextAlignment(4);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // maxContentHeight / density recovers 301 from the pixel height, so the title top is delta
        // + 301 + deltaSmall - 25. That is 613 in the example, and the text below starts 25 lower
        // at 638.
        mainLayout.addView(textView, LayoutHelper.createFrame(-1, -2, 0, delta + (int) (maxContentHeight / AndroidUtilities.density) + deltaSmall - 25, 0, 0));

        textView = new TextView(this);
        textView.setTextColor(0xffffffff);
        textView.setText(LocaleController.getString("IntroText", R.string.IntroText));
        textView.setTextSize(1, 16.0f);
        textView.setAlpha(0.6f);
        textView.setTextAlignment(4);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.addView(textView, LayoutHelper.createFrame(-1, -2, 0, delta + (int) (maxContentHeight / AndroidUtilities.density) + deltaSmall, 0, 0));

        lin = new LinearLayout(this);
        lin.setOrientation(LinearLayout.HORIZONTAL);
        lin.setGravity(Gravity.BOTTOM);
        lin.setBaselineAligned(false);
        mainLayout.addView(lin, LayoutHelper.createRelative(-1, -2, 0, 0, 0, 0, 12));

        Button button = new Button(this);
        button.setText(LocaleController.getString("Login", R.string.Login));
        button.setTextSize(1, 14.0f);
        button.setTypeface(AndroidUtilities.getTypeface(1));
        button.setTextColor(0xff67BB43);
        button.setBackgroundResource(R.drawable.intro_login_button);
        button.setAllCaps(true);
        // Both buttons take weight 1.0 in this row, so they split its width evenly.
        lin.addView(button, LayoutHelper.createLinearWeight(-1, 48, 1.0f, 0));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (launched) {
                    return;
                }
                launched = true;
                Intent intent = new Intent(IntroActivity.this, LaunchActivity.class);
                intent.putExtra("fromIntro", 1);
                startActivity(intent);
                finish();
            }
        });

        button = new Button(this);
        button.setText(LocaleController.getString("StartNow", R.string.StartNow));
        button.setTextSize(1, 14.0f);
        button.setTypeface(AndroidUtilities.getTypeface(1));
        button.setTextColor(0xffffffff);
        button.setBackgroundResource(R.drawable.intro_signup_button);
        button.setAllCaps(true);
        lin.addView(button, LayoutHelper.createLinearWeight(-1, 48, 1.0f, 0));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (launched) {
                    return;
                }
                launched = true;
                Intent intent = new Intent(IntroActivity.this, LaunchActivity.class);
                intent.putExtra("fromIntro", 2);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onEvent(int event, Object... args) {
        // The event alone is not enough, because Session.isLoggedIn() must also hold before the
        // screen is replaced.
        if (event == NotificationCenter.didLogin && Session.isLoggedIn()) {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setStatusBarColor(0xff223037);
        window.setBackgroundDrawableResource(R.color.outerSpace);

        buildLayout();

        // The observer is added after the layout is built and removed in onDestroy, so it stays
        // registered for the whole life of the activity, including while it is stopped.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.didLogin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.didLogin);
    }
}
